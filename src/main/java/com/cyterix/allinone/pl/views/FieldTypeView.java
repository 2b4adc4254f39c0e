/*
 * Radio button that shows a field type as an icon plus a label, both chosen from static maps keyed
 * by Field_Type. The constructor fixes padding, background and black text; setFieldType then looks
 * up the type's drawable and string, tints the icon and sets both on the button.
 */
package com.cyterix.allinone.pl.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.cyterix.allinone.base.customviews.MRadioButton;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.controller.Field_Type;

import java.util.HashMap;

public class FieldTypeView extends MRadioButton{

    /**
     * Built once at class load in declaration order; only PASSWORD, TEXT and URL have entries, so
     * get returns null for any other type, and unboxing that null in setFieldType throws
     * NullPointerException.
     */
    private static final HashMap<Field_Type, Integer> mapFieldTypeDrawable = getFieldTypeDrawable();
    private static final HashMap<Field_Type, Integer> mapFieldTypeString = getFieldTypeString();

    private static HashMap<Field_Type, Integer> getFieldTypeDrawable(){
        HashMap<Field_Type, Integer>mapFieldTypeDrawable = new HashMap<Field_Type, Integer>();
        mapFieldTypeDrawable.put(Field_Type.PASSWORD, R.drawable.pl_field_type_password);
        mapFieldTypeDrawable.put(Field_Type.TEXT, R.drawable.pl_field_type_text);
        mapFieldTypeDrawable.put(Field_Type.URL, R.drawable.pl_field_type_url);
        return mapFieldTypeDrawable;
    }

    private static HashMap<Field_Type, Integer> getFieldTypeString(){
        HashMap<Field_Type, Integer>mapFieldTypeString = new HashMap<Field_Type, Integer>();
        mapFieldTypeString.put(Field_Type.PASSWORD, R.string.pl_field_type_passowrd);
        mapFieldTypeString.put(Field_Type.TEXT, R.string.pl_field_type_text);
        mapFieldTypeString.put(Field_Type.URL, R.string.pl_field_type_url);
        return mapFieldTypeString;
    }
    /**
     * Field initializers run right after super() returns, so mRes is set before the constructor
     * body uses it.
     */
    private Resources mRes = getResources();
    public FieldTypeView(Context context, AttributeSet attrs){
        super(context, attrs);
        setCompoundDrawablePadding(mRes.getDimensionPixelSize(R.dimen.pl_field_type_drawable_padding));
        int panding_hor = mRes.getDimensionPixelSize(R.dimen.pl_field_type_radio_hor_padding);
        int panding_ver = mRes.getDimensionPixelSize(R.dimen.pl_field_type_padding);
        setPadding(panding_hor, panding_ver, panding_hor, panding_ver);
        ImageUtils.setBackgroundDrawable(this, mRes.getDrawable(R.drawable.pl_field_type_bg));
        setTextColor(Color.BLACK);
    }

    /**
     * Lint's API-level warning is suppressed because the relative-drawable call is reached only
     * behind the version check.
     */
    @SuppressLint("NewApi")
    public void setFieldType(Field_Type fieldType){
        Drawable drawable = mRes.getDrawable(mapFieldTypeDrawable.get(fieldType));
        // The drawable from Resources is passed to ImageUtils.drawOverlay with black, matching the
        // text color set in the constructor.
        ImageUtils.drawOverlay(drawable, Color.BLACK);
        String strLabel = mRes.getString(mapFieldTypeString.get(fieldType));
        // When HardWareUtils reports a version newer than JELLY_BEAN, the relative call places the
        // icon at the start edge, following layout direction; otherwise the icon goes on the left.
        if(HardWareUtils.isCurrentOSGreaterThan(Build.VERSION_CODES.JELLY_BEAN))
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        else
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        setText(strLabel);
    }
}
