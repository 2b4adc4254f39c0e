/*
 * Button made of an icon and a label, inflated from a layout. Its image, text and close style come
 * from the EditItemBtn attributes set where the button is declared in XML.
 */
package com.cyterix.allinone.cl.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.cl.R;

/**
 * Edit Button with image. Use this to display Checklist Item's edit buttons such as "Move",
 * "Delete" etc..
 * 
 */
public class CLEditButton extends LinearLayout {

	public CLEditButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflator.inflate(R.layout.cl_item_edit_button, this );
		
		// In the layout editor preview it returns before reading styled attributes, so only the
		// bare inflated layout is shown there.
		if(isInEditMode()){
			return ;
		}
		
		ImageView ivSrc = (ImageView)view.findViewById(R.id.clEditBtnSrc);
		MTextView tvLabel = (MTextView)view.findViewById(R.id.clItemEditBtnLabel);
		
		 TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditItemBtn, 0, 0);
		
		String label = a.getString(R.styleable.EditItemBtn_text);
		Drawable drSrc = a.getDrawable(R.styleable.EditItemBtn_src);
		// A close button hides both its label and the separator, leaving only the icon. A null
		// text attribute leaves the layout's own label in place.
		boolean isClose = a.getBoolean(R.styleable.EditItemBtn_isClose, false);
		ivSrc.setImageDrawable(drSrc);
		if(label!=null){
			tvLabel.setText(label);
		}
		if(isClose){
			tvLabel.setVisibility(View.GONE);
			view.findViewById(R.id.clEditBtnSeperator).setVisibility(View.GONE);
		}
		// The TypedArray is recycled only after its last read; reading from it after this call is
		// not allowed.
		a.recycle();
		
	}
	
}
