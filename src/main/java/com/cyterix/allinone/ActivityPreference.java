/*
 * Lists preference rows in a ListView backed by PreferenceAdapter and forwards each row tap to the
 * adapter's onItemClick. onCreate's order matters: init finds the list and sets the listeners,
 * bindArrayList fills the data, and setAdapter attaches the adapter. setAdapter creates the
 * adapter on its first call; later calls only notify it that the data changed.
 */
package com.cyterix.allinone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyterix.allinone.adapter.PreferenceAdapter;
import com.cyterix.allinone.adapter.PreferenceItemData;
import com.cyterix.allinone.base.config.PreferenceStorage;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;

public class ActivityPreference extends SecureBaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		init();
		bindArrayList();
		setAdapter();
	}
	
	private ListView lvPreference;
	private ArrayList <PreferenceItemData> arrPreferenceData 
	= new ArrayList<PreferenceItemData>();
	/**
	 * Set by setAdapter during onCreate; onItemClick relies on it being non-null when a row is
	 * tapped.
	 */
	private PreferenceAdapter prefAdapter;
	
	private void init() {
		findViewById(R.id.btnBack).setOnClickListener(onClick);
		lvPreference = (ListView) findViewById(R.id.lvPreference);
		lvPreference.setOnItemClickListener(onItemClick);
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The row's view and position go to the adapter, which handles the tap for that row's
			// preference.
			prefAdapter.onItemClick(view, pos);
		}
	};
	
	private void setAdapter() {
		if (prefAdapter == null) {
			// The adapter is built on the same list object, so later changes to arrPreferenceData
			// need only notifyDataSetChanged.
			prefAdapter = new PreferenceAdapter(mContext, -1, arrPreferenceData);
			lvPreference.setAdapter(prefAdapter);
		} else {
			prefAdapter.notifyDataSetChanged();
		}
	}
	
	private void bindArrayList(){
		PreferenceItemData showContents = new PreferenceItemData(
				R.string.pref_title_show_content, R.string.pref_sub_title_show_content,
				PreferenceStorage.PreferenceType.SHOW_CONTENT_IN_NOTIFICATION);
		
		PreferenceItemData dialog = new PreferenceItemData(
				R.string.pref_title_display_dialog_for_notification, R.string.pref_sub_title_display_dialog,
				PreferenceStorage.PreferenceType.DISPLAY_DIALOG_FOR_NOTIFICATION);
		
		PreferenceItemData firstSwipeToDelete = new PreferenceItemData(
				R.string.pref_title_swipe_to_delete, R.string.pref_sub_title_swipe_to_delete,
				PreferenceStorage.PreferenceType.SWIPE_TO_DELETE);
		
		// Rows appear in the order added: the notification dialog setting first, then
		// swipe-to-delete.
		arrPreferenceData.add(dialog);
		arrPreferenceData.add(firstSwipeToDelete);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id 	= v.getId();
			if (id == R.id.btnBack) {
				finish();
			}
		}
	};
	
}
