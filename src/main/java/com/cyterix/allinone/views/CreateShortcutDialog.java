/*
 * Shows a dialog with three buttons that each add a launcher shortcut to an activity through
 * ShortcutHandler, and an OK button that closes it. onCreate sets the layout, then init attaches
 * the listeners, so the buttons only exist once the dialog has been created. A shortcut button
 * does not close the dialog, so the user can add several shortcuts before pressing OK.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyterix.allinone.base.core.ShortcutHandler;
import com.cyterix.allinone.base.customviews.BaseDialog;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.notes.ActivityNotes;
import com.cyterix.allinone.pl.ActivityPLMain;
import com.cyterix.allinonemain.R;

public class CreateShortcutDialog extends BaseDialog {

	/**
	 * Kept so the listeners can read their label strings from resources when a button is clicked.
	 */
	private Context context;
	private LinearLayout buttonContainer;

	/**
	 * Each listener hands a target activity, an icon and a label to createShortcut. The label is
	 * looked up at click time, not when the dialog is built.
	 */
	private View.OnClickListener onNoteCreate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			createShortcut(ActivityNotes.class, R.drawable.ic_launcher_note,
					context.getResources().getString(R.string.home_icon_notes_label));
		}
	};

	private View.OnClickListener onCLCreate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			createShortcut(ActivityCLMain.class, R.drawable.ic_launcher_checklist,
					context.getResources().getString(R.string.home_icon_cl_label));
		}
	};

	private View.OnClickListener onPLCreate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			createShortcut(ActivityPLMain.class, R.drawable.ic_launcher_pl,
					context.getResources().getString(R.string.home_icon_pl_label));
		}
	};

	public CreateShortcutDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean shouldSetAppBGColor() {
		return false;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before init, because init finds the buttons by id and would
		// get null otherwise.
		setContentView(R.layout.create_shortcut_dialog_view);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {

		View btnShortcutNote = findViewById(R.id.btnShortcutNote);
		View btnShortcutCL = findViewById(R.id.btnShortcutCL);
		View btnShortcutPL = findViewById(R.id.btnShortcutPL);

		btnShortcutNote.setOnClickListener(onNoteCreate);
		btnShortcutCL.setOnClickListener(onCLCreate);
		btnShortcutPL.setOnClickListener(onPLCreate);

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateShortcutDialog.this.dismiss();
			}
		});
	}

	/**
	 * All three listeners go through this one call into ShortcutHandler with the stored context.
	 */
	private void createShortcut(Class<?> targetClass, int drawableIcon, String name) {
		ShortcutHandler.addShortcut(context, targetClass, drawableIcon, name);
	}
}
