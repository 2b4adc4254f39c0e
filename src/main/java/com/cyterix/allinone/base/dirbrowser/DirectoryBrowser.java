/*
 * Shows a dialog for walking the external storage tree and picking a path, which it reports
 * through DirectoryBrowserListener. onCreate builds the views and calls setAdapter. setAdapter
 * starts at the external storage root when currentDir is null, refills arrDirectoryData through
 * fill, and then either binds FileArrayAdapter or refreshes it. Tapping a folder descends into it,
 * and tapping a file dismisses the dialog and reports that file's path. OK reports the folder
 * being listed, and showBrowser reopens the same dialog at the root.
 */
package com.cyterix.allinone.base.dirbrowser;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.allinone.base.customviews.BaseDialog;
import com.cyterix.allinonebase.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryBrowser extends BaseDialog {
	private ListView lvFolderList;
	private FileArrayAdapter adapter = null;
	/**
	 * The one list shared by fill and the adapter; fill clears and refills this same instance, so
	 * the adapter always reads the current listing.
	 */
	private List<DirectoryData> arrDirectoryData = new ArrayList<DirectoryData>();

	/**
	 * These replace the layout ids on the two buttons (see onCreate), so the shared click listener
	 * can switch on 0 and 1.
	 */
	private static final int ID_BTN_CANCEL = 0;
	private static final int ID_BTN_OK = 1;
	private TextView tvDirName;
	/**
	 * Null means the next setAdapter starts at the external storage root; otherwise it is the
	 * folder shown and the path OK reports.
	 */
	private File currentDir;
	private boolean showOnlyFolder;

	public DirectoryBrowser(Context mContext, DirectoryBrowserListener mCallback, boolean showOnlyFolder) {
		super(mContext);
		this.mCallback = mCallback;
		this.showOnlyFolder = showOnlyFolder;
	}

	/**
	 * tvDirName is set only in onCreate, so on a first call the flag given here is not applied;
	 * the constructor's flag stays and onCreate builds the list. On later calls the flag is
	 * updated and the listing is reset to the root before showing.
	 */
	public void showBrowser(boolean showOnlyFolder) {
		if (tvDirName != null) {
			this.showOnlyFolder = showOnlyFolder;
			currentDir = null;
			setAdapter();
		}
		show();
	}

	@Override
	public boolean shouldSetAppBGColor() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.directory_browser);
		lvFolderList = (ListView) findViewById(R.id.lvBrowserList);
		tvDirName = (TextView) findViewById(R.id.tvDirName);
		setAdapter();

		lvFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes arrDirectoryData, which is in the same order as the rows the adapter
				// shows.
				currentDir = new File(arrDirectoryData.get(pos).path);
				// A non-directory can only be listed when showOnlyFolder is false; picking one
				// ends the dialog with the file's own path.
				if (!currentDir.isDirectory()) {
					hideDialog();
					mCallback.onDirectorySelected(currentDir.getAbsolutePath());
				} else {
					setAdapter();
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.sortBtnCancel);
		Button btnOK = (Button) findViewById(R.id.sortBtnOk);
		// Overwrites the ids from the layout so that onClickListener can tell the buttons apart by
		// 0 and 1.
		btnCancel.setId(ID_BTN_CANCEL);
		btnOK.setId(ID_BTN_OK);

		btnCancel.setOnClickListener(onClickListener);
		btnOK.setOnClickListener(onClickListener);
	}

	/**
	 * Must run after onCreate, since it writes to tvDirName and lvFolderList. The adapter is
	 * created once and then only notified, so the list keeps its adapter across folder changes.
	 */
	private void setAdapter() {
		if (currentDir == null) {
			currentDir = new File(Environment.getExternalStorageDirectory().getPath());
		}
		tvDirName.setText(currentDir.getAbsolutePath());
		fill(currentDir);
		if (adapter == null) {
			adapter = new FileArrayAdapter(context, -1, arrDirectoryData);
			lvFolderList.setAdapter(adapter);
		} else {
			// The overload stores the list reference and then notifies; here it is the same list
			// instance, so the rows simply redraw with the new contents.
			adapter.notifyDataSetChanged(arrDirectoryData);
		}
	}

	private void fill(File f) {
		// File.listFiles returns null for an unreadable path or a non-directory; the for-each
		// below then throws, the catch logs it, and the list stays empty after the clear.
		File[] dirs = f.listFiles();
		this.setTitle("Current Dir: " + f.getName());
		arrDirectoryData.clear();
		arrDirectoryData.clear();

		try {
			for (File ff : dirs) {
				boolean canAdd = true;
				// Hidden entries are always skipped, and plain files are skipped when
				// showOnlyFolder is true. For example, with the flag set, ".cache/" and
				// "notes.txt" are dropped and "Music/" is kept.
				if (ff.isHidden()) {
					canAdd = false;
				} else if (!ff.isDirectory() && showOnlyFolder) {
					canAdd = false;
				}

				if (canAdd) {
					DirectoryData dirData = new DirectoryData(ff.isDirectory(), ff.getAbsolutePath(), ff.getName());
					arrDirectoryData.add(dirData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideDialog() {
		dismiss();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case ID_BTN_OK:
				hideDialog();
				// Reports the folder currently listed, because tapping a file dismisses the dialog
				// before this can run.
				mCallback.onDirectorySelected(currentDir.getAbsolutePath());
				break;
			case ID_BTN_CANCEL:
				hideDialog();
				break;

			default:
				break;
			}
		}
	};
	private DirectoryBrowserListener mCallback;

	/**
	 * Adapter whose rows are single TextViews showing the entry name with a folder or file icon on
	 * the left.
	 */
	class FileArrayAdapter extends ArrayAdapter<DirectoryData> {
		private Context context;
		private List<DirectoryData> items;
		private LayoutInflater inflator;
		private int layoutId;
		{
			layoutId = R.layout.dir_browser_item_view;
		}

		public FileArrayAdapter(Context context, int textViewResourceId, List<DirectoryData> dirData) {
			super(context, textViewResourceId, dirData);
			this.context = context;
			this.items = dirData;
			inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void notifyDataSetChanged(List<DirectoryData> items) {
			this.items = items;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DirectoryData getItem(int index) {
			return items.get(index);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout's root is itself a TextView (see the cast below), and recycled
				// rows are reused as they are.
				convertView = inflator.inflate(layoutId, null);
			}

			DirectoryData data = arrDirectoryData.get(position);
			TextView tvLabel = (TextView) convertView;
			tvLabel.setText(data.name);
			// Chooses the icon from isFolder, which fill records as File.isDirectory at listing
			// time.
			int resId = (data.isFolder ? R.drawable.dir_browser_icon : R.drawable.dir_browser_type_file);
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			return convertView;
		}

	}

	/**
	 * One listed entry, holding the absolute path used for navigation and the bare name used for
	 * display.
	 */
	private class DirectoryData {
		public DirectoryData(boolean isFolder, String path, String name) {
			this.isFolder = isFolder;
			this.path = path;
			this.name = name;
		}

		public boolean isFolder;
		public String path;
		public String name;
	}

	public interface DirectoryBrowserListener {
		public void onDirectorySelected(String directoryPath);
	}

	@Override
	public View getBackgroundView() {
		return null;
	}

	@Override
	public boolean shouldAnimateContentView() {
		return false;
	}

	@Override
	public View getAnimateContentView() {
		return null;
	}
}
