/*
 * Backs the notes screen, which can show notes either in a ListView or in a StaggeredGridView
 * through this one adapter. setShowingGridView picks the mode; the view type, the inflated layout
 * and the holder type all follow it, and each notifyDataSetChanged shows the matching widget and
 * hides the other. Both modes fill the title, text, selection overlay, reminder label and theme
 * background through displayDetails; grid rows also get a pager of image thumbnails backed by
 * AdapterGridThumb, with a page indicator when there is more than one image. Selection lives on
 * the NoteData items, and setSelectedItem and deselectAll refresh after changing it.
 */
package com.jalrovia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.viewpagertransformer.ViewPagerTransformers;
import com.cyterix.allinone.notes.ImagesData;
import com.cyterix.allinone.notes.NoteData;
import com.cyterix.allinone.notes.NotesListViewListener;
import com.cyterix.allinone.notes.R;
import com.cyterix.allinone.notes.utils.PageIndicator;
import com.cyterix.allinone.widget.calender.DateTimeSelectedData;

import java.util.ArrayList;

public class AdapterNotes extends ArrayAdapter<NoteData> {
	
	private static final int VIEW_TYPE_GRID = 0;
	private static final int VIEW_TYPE_LIST = 1;
	private static final int MAX_ITEM_TYPE = 2;
	/**
	 * Pixel height of a grid row's thumbnail pager: 100 dp times the display density, e.g. 200 px
	 * at density 2.0.
	 */
	private int gridViewPagerHeight;

	private Context mContext;
	private ArrayList<NoteData> arrNotes;
	private LayoutInflater inflator;
	private NotesListViewListener notesListListener;
	/**
	 * Starts false, so the list layout and list widget are used until setShowingGridView(true).
	 */
	private Boolean showingGridView = false; 
	/**
	 * Positions of grid rows that currently have images, each stored as both key and value;
	 * updated under a lock on the array itself.
	 */
	private SparseArray<Integer> mapGridThumbNailsPosition = new SparseArray<Integer>();
	private StaggeredGridView gridView;
	private ListView lv;

	public AdapterNotes(Context context, int textViewResourceId,
			ArrayList<NoteData> objects, ListView lv ,StaggeredGridView gridView, 
				NotesListViewListener notesListListener ) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.arrNotes = objects;
		this.lv = lv;
		this.gridView = gridView;
		gridViewPagerHeight=  (int) (DisplayConfig.getInstance(mContext).getDisplayDensity() * 100f);
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.notesListListener = notesListListener;
		startGridTranslateThread();
	}

	/**
	 * pos must be a valid index into the current list; the refresh redraws the selection overlay.
	 */
	public void setSelectedItem(int pos, boolean isSelected) {
		arrNotes.get(pos).setSelected(isSelected);
		notifyDataSetChanged();
	}
	
	/**
	 * Changing the mode does not refresh by itself; a following notifyDataSetChanged swaps the
	 * visible widget and rebinds rows with the new layout.
	 */
	public void setShowingGridView(boolean isShowingGrid) {
		showingGridView = isShowingGrid;
	}

	public void deselectAll() {
		for (NoteData data : arrNotes) {
			data.setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the local reference is replaced; the list held by the ArrayAdapter base stays the one
	 * given to the constructor, so getCount and getItem read the local one.
	 */
	public void notifyDataSetChanged(
			ArrayList<NoteData> arrNotes) {
		this.arrNotes = arrNotes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrNotes.size();
	}

	@Override
	public NoteData getItem(int position) {
		return arrNotes.get(position);
	}
	
	/**
	 * Every refresh, including those from setSelectedItem and deselectAll, also re-applies which
	 * of grid and list is visible.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		setComponentVisibility();
	}

	private int getLayout() {
		return showingGridView ? R.layout.notes_item_view_grid : R.layout.notes_item_view_list;
	}

	/**
	 * Two types stop the recycler from handing a list row to grid code or the reverse, since
	 * getView casts each recycled tag to the holder of the current type.
	 */
	@Override
	public int getViewTypeCount() {
		// Grid And List Item Types.
		return MAX_ITEM_TYPE;
	}
	
	@Override
	public int getItemViewType(int position) {
		return showingGridView ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;
	}
	
	private void setComponentVisibility() {
		if(showingGridView) {
			gridView.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
	}

	private void startGridTranslateThread() {
	}
	
	/**
	 * A reminder counts as set only when it is non-null, non-empty and not the text "null"; the
	 * icon then marks completed or not completed. Without one the label becomes INVISIBLE, keeping
	 * its space in the layout.
	 */
	private void displayReminderText(String reminderTime , MTextView tvCLReminder , boolean isReminded) {
		if(reminderTime!=null && !reminderTime.equals("") && !reminderTime.equalsIgnoreCase("null")) {
			DateTimeSelectedData dateTime = DBSchema
					.convertedDbInsertedToData(reminderTime);
			tvCLReminder.setVisibility(View.VISIBLE);
			if (dateTime != null) {
				tvCLReminder.setText(" " + dateTime.getDisplayableDateTime() + " ");
			}
			tvCLReminder
					.setCompoundDrawablesWithIntrinsicBounds(
							isReminded ? R.drawable.alarm_in_display_completed
									: R.drawable.alarm_in_display_not_completed,
							0, 0, 0);
		} else {
			tvCLReminder.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * position doubles as the row index handed to AdapterGridThumb, which reports it back when a
	 * thumbnail is tapped.
	 */
	private void displayItemDetails(View convertView, HolderGrid holder,
			NoteData itemData , int position) {
		displayDetails(itemData, holder.tvTitle, holder.tvDesc,
				holder.selectedView, holder.tvCLReminder, holder.ivNotesItemBG , convertView);

		ArrayList<ImagesData> arrImages = itemData.getArrImages();
		RelativeLayout.LayoutParams mThumbNailParam;
		// If the pager has no layout params, full-width params with the pager height are created;
		// otherwise the existing params object is edited in place.
		if (holder.viewPagerThumb.getLayoutParams() == null) {
			mThumbNailParam = new RelativeLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
					gridViewPagerHeight);
			holder.viewPagerThumb.setLayoutParams(mThumbNailParam);
		} else {
			mThumbNailParam = (android.widget.RelativeLayout.LayoutParams) holder.viewPagerThumb
					.getLayoutParams();
		}
		// The height collapses to 0 when the note has no images, e.g. a note with 3 images keeps
		// the 100 dp pager, one with none shows no pager space.
		int ivHeight = gridViewPagerHeight;
		if (arrImages != null && arrImages.size() != 0) {
			
			synchronized (mapGridThumbNailsPosition) {
				mapGridThumbNailsPosition.put(position, position);
			}
			// A recycled row keeps its pager adapter, so it is reused with this note's images and
			// row; calling setAdapter again makes the pager drop its old pages and start at the
			// first one.
			if (holder.viewPagerThumb.getAdapter() == null) {
				AdapterGridThumb adapterImages = new AdapterGridThumb(
						mContext, -1, arrImages, position , notesListListener);
				holder.viewPagerThumb.setAdapter(adapterImages);
				// The accordion transformer and paging are set only when the adapter is first
				// created, and recycled rows keep them.
				holder.viewPagerThumb.setPageTransformer(true, ViewPagerTransformers.getTransformer(ViewPagerTransformers.TYPE_ACCORDION));
				holder.viewPagerThumb.setPagingEnabled(true);
			} else {
				AdapterGridThumb adapterImages = (AdapterGridThumb) holder.viewPagerThumb
						.getAdapter();
				adapterImages.notifyDataSetChanged(arrImages , position);
				holder.viewPagerThumb.setAdapter(adapterImages);
			}
			// The indicator is bound after the adapter is set, so it follows the current adapter's
			// page count.
			holder.indicator.setViewPager(holder.viewPagerThumb);
		} else {
			synchronized (mapGridThumbNailsPosition) {
				mapGridThumbNailsPosition.remove(position);
			}
			ivHeight = 0;
		}
		
		// The indicator shows only with two or more images; a single thumbnail needs no paging
		// hint.
		if(arrImages!=null && arrImages.size() > 1) {
			((View) holder.indicator).setVisibility(View.VISIBLE);
		} else {
			((View) holder.indicator).setVisibility(View.GONE);
		}

		// Set last so both branches above, including the 0 height, reach the shared params object.
		mThumbNailParam.height = ivHeight;
	}

	private void displayItemDetails(View convertView, HolderList holder,
			NoteData itemData) {
		displayDetails(itemData, holder.tvTitle, holder.tvDesc,
				holder.selectedView, holder.tvCLReminder, holder.ivNotesItemBG , convertView);
	}
	
	/**
	 * The selection overlay takes the row's current height, which is 0 for a row not yet laid out;
	 * the background colour comes from the note's theme through AppTheme.
	 */
	private void displayDetails(NoteData itemData, MTextView tvTitle,
			MTextView tvDesc,
			View selectedView, MTextView tvCLReminder , View bgView , View convertView) {
		tvTitle.setText(itemData.getTitle());
		tvDesc.setText(itemData.getText());
		if (itemData.isSelected()) {
			selectedView.getLayoutParams().height = convertView.getHeight();
			selectedView.setVisibility(View.VISIBLE);
		} else {
			selectedView.setVisibility(View.GONE);
		}
		displayReminderText(itemData.getReminder() , tvCLReminder , itemData.isReminderCompleted());
		bgView.setBackgroundColor(AppTheme.THEME_CONFIG.getTheme(itemData.getTheme()).getColorWithOpacity("88"));
	}

	/**
	 * The view type is computed once and picks both the holder class and the layout; a recycled
	 * convertView of the same type already carries the matching holder in its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoteData itemData = arrNotes.get(position);
		final int viewType = getItemViewType(position);
		
		if(viewType == VIEW_TYPE_GRID) {
			HolderGrid holderGrid;
			if (convertView == null) {
				convertView = inflator.inflate(getLayout(), parent, false);
				holderGrid = new HolderGrid(convertView);
				convertView.setTag(holderGrid);
			} else {
				holderGrid = (HolderGrid) convertView.getTag();
			}
			displayItemDetails(convertView, holderGrid, itemData , position);
		} else {
			HolderList holderList;
			if (convertView == null) {
				convertView = inflator.inflate(getLayout(), parent, false);
				holderList = new HolderList(convertView);
				convertView.setTag(holderList);
			} else {
				holderList = (HolderList) convertView.getTag();
			}
			displayItemDetails(convertView, holderList, itemData);
		}
		
		return convertView;
	}

	/**
	 * Caches a list row's child views so a recycled row skips the findViewById lookups.
	 */
	private class HolderList {
		public MTextView tvTitle, tvDesc,tvCLReminder;
		public View selectedView;
		public RelativeLayout ivNotesItemBG;

		public HolderList(View convertView) {
			tvTitle = (MTextView) convertView.findViewById(R.id.tvNotesItemTitle);
			tvDesc = (MTextView) convertView.findViewById(R.id.tvNotesItemSummary);
			tvCLReminder = (MTextView) convertView.findViewById(R.id.tvCLReminder);
			selectedView = convertView.findViewById(R.id.selectedBg);
			ivNotesItemBG = (RelativeLayout) convertView.findViewById(R.id.ivNotesItemBG);
		}
	}

	/**
	 * Holds the same fields as a list row plus the thumbnail pager and its page indicator.
	 */
	private class HolderGrid {
		public MTextView tvTitle, tvDesc,tvCLReminder;
		public View selectedView;
		public RelativeLayout ivNotesItemBG;
		public NotesImageViewPager viewPagerThumb;
		private PageIndicator indicator;

		public HolderGrid(View convertView) {
			tvTitle = (MTextView) convertView.findViewById(R.id.tvNotesItemTitle);
			tvDesc = (MTextView) convertView.findViewById(R.id.tvNotesItemSummary);
			tvCLReminder = (MTextView) convertView.findViewById(R.id.tvCLReminder);
			selectedView = convertView.findViewById(R.id.selectedBg);
			ivNotesItemBG = (RelativeLayout) convertView.findViewById(R.id.ivNotesItemBG);
			viewPagerThumb = (NotesImageViewPager) convertView
					.findViewById(R.id.ivGridThumbnail);
			indicator = (PageIndicator) convertView.findViewById(R.id.indicator);
		}
	}
}
