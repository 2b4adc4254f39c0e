/*
 * A RelativeLayout overlay for naming a new field and picking its type. The constructor inflates
 * the layout and wires the cancel and done buttons. It then fills a RadioGroup with one button per
 * default field read from the database. showAddNew clears the text and animates the content in;
 * hideAddNew animates it out and sets the view GONE when the animation ends. Done only notifies
 * the listener given to initView, which can then read getFieldName and getFieldType; cancel hides
 * the overlay.
 */
package com.cyterix.allinone.pl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.utils.AnimListener;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLDetails;

import java.util.ArrayList;

public class AddNewView extends RelativeLayout {

	/**
	 * Integer tags put on the two buttons so that the one shared click listener can tell them
	 * apart.
	 */
	private static final int	ID_BTN_CANCEL		= 200;
	private static final int	ID_BTN_DONE			= 201;

	/**
	 * Static, so the database is queried once and every later instance reuses the same list of
	 * default fields.
	 */
	private static ArrayList<PLDetails>	arrDefaultFields	= null;

	private RadioGroup					radioTypes;
	private EditText					tvValue;

	private AddNewLisetener				addNewListener;

	private View						llAddNewContent;

	public interface AddNewLisetener {
		public void onDoneClicked();
	}

	public AddNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pl_add_new_field, this);
		// init must run first, because bindFieldTypes adds its buttons into the radioTypes group
		// that init looks up.
		init();
		bindFieldTypes();
	}

	private void init() {
		radioTypes = (RadioGroup) findViewById(R.id.radioTypes);
		tvValue = (EditText) findViewById(R.id.tvValue);
		llAddNewContent = findViewById(R.id.llAddNewContent);
		View btnAddNewCancel = findViewById(R.id.btnAddNewCancel);
		View btnAddNewDone = findViewById(R.id.btnAddNewDone);
		btnAddNewCancel.setTag(ID_BTN_CANCEL);
		btnAddNewDone.setTag(ID_BTN_DONE);
		btnAddNewCancel.setOnClickListener(onClick);
		btnAddNewDone.setOnClickListener(onClick);
	}

	/**
	 * Until this is called addNewListener is null, and clicks on done are ignored.
	 */
	public void initView(int contentMarginTop, AddNewLisetener addNewListener) {
		this.addNewListener = addNewListener;
	}

	public void showAddNew() {
		setVisibility(VISIBLE);
		animateMainContent(true);
		// Cleared on every show, so a reopened overlay never keeps the previous name.
		tvValue.setText("");
	}

	public void hideAddNew() {
		animateMainContent(false);
	}

	private void animateMainContent(final boolean doShow) {
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		// Show fades from 0 to 1 and slides down from -100 px to its place over 300 ms; hide runs
		// the same in reverse. Fill-after on the set keeps the end state, so hidden content stays
		// faded out instead of snapping back.
		final AlphaAnimation alpha = new AlphaAnimation(doShow ? 0 : 1,
				!doShow ? 0 : 1);
		alpha.setDuration(300);
		alpha.setFillAfter(true);
		TranslateAnimation translate = new TranslateAnimation(0,
				0,
				doShow ? -100 : 0,
				doShow ? 0 : -100);
		translate.setDuration(300);
		set.setInterpolator(Interpolators.getInterpolator(doShow ? Interpolators.TYPE_ACCELERATE_INTERPOLATOR : Interpolators.TYPE_DECELERATE_INTERPOLATOR));
		set.addAnimation(translate);
		set.addAnimation(alpha);
		llAddNewContent.startAnimation(set);

		set.setAnimationListener(new AnimListener() {

			@Override
			public void onAnimEvent(int eventType, Object extra) {
				// Only the end event is handled; the keyboard opens after the show and the view
				// becomes GONE after the hide, so a hidden overlay never keeps input focus.
				if (eventType == AnimListener.ANIM_ON_END) {
					if (doShow) {
						HardWareUtils.showKeyboard(tvValue);
					} else {
						setVisibility(GONE);
						HardWareUtils.hideKeyBoard(tvValue);
					}
				}
			}
		});
	}

	public String getFieldName() {
		return tvValue.getText().toString();
	}

	/**
	 * Reads the type from the PLDetails tag of the checked radio button.
	 */
	public int getFieldType() {
		return getCheckedType().getType();
	}

	private void bindFieldTypes() {

		// Skipped in a layout editor preview, so no database query runs there.
		if (!isInEditMode()) {

			if (arrDefaultFields == null) {
				arrDefaultFields = new PLDBController(getContext()).selectDetailsDefaultField("-1");
			}

			LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutID = R.layout.pl_add_new_field_type_item;
			int index = 0;

			for (PLDetails elem : arrDefaultFields) {
				FieldTypeView fieldTypeView = (FieldTypeView) inflator.inflate(layoutID, radioTypes, false);
				fieldTypeView.setFieldType(elem.getFieldType());
				radioTypes.addView(fieldTypeView);
				fieldTypeView.setTag(elem);
				// Ids are the list positions 0, 1, 2 and so on; getCheckedType finds the checked
				// button again by that id.
				fieldTypeView.setId(index++);
			}
			((RadioButton) radioTypes.findViewWithTag(arrDefaultFields.get(0))).setChecked(true);
		}
	}

	/**
	 * bindFieldTypes checks the first button, so outside edit mode there is a checked button to
	 * look up and its tag is a PLDetails.
	 */
	private PLDetails getCheckedType() {
		int radioButtonID = radioTypes.getCheckedRadioButtonId();
		View radioButton = radioTypes.findViewById(radioButtonID);
		return (PLDetails) radioButton.getTag();
	}

	private OnClickListener	onClick	= new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The tag is one of the Integer constants set in init;
											// objToInt turns it back into an int for the switch.
											int id = TypeCastUtils.objToInt(v.getTag());
											switch (id) {
												case ID_BTN_CANCEL:
													hideAddNew();
													break;
												case ID_BTN_DONE:
													if (addNewListener != null) {
														addNewListener.onDoneClicked();
													}
													break;
											}
										}
									};
}
