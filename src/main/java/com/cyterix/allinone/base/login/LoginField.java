/*
 * A compound input widget that inflates one EditText layout into itself and sets it up from XML
 * attributes: hint, input type and a border colour. init reads the attributes once and draws the
 * coloured border. After that, callers reach the inner EditText only through setText, getText and
 * setError.
 */
package com.cyterix.allinone.base.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinonebase.R;

public class LoginField extends RelativeLayout{
    private Context mContext;
    private EditText etInput;

    public LoginField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        
        init(attrs);
    }

    /**
     * Runs from the constructor, so etInput is set before any accessor can run. The TypedArray is
     * recycled straight after its three reads; with no bg_color attribute the border falls back to
     * the fixed colour parsed here.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.login_edit_field, this);
        etInput = (EditText) findViewById(R.id.etLoginInput);
        TypedArray arr = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.LoginField, 0, 0);
        String hint = arr.getString(R.styleable.LoginField_hint);
        String inputType = arr.getString(R.styleable.LoginField_inputType);
        int bgColor = arr.getColor(R.styleable.LoginField_bg_color, Color.parseColor("#ffe400"));
        arr.recycle();
        
        setBG(bgColor);
        // The hint and password settings are skipped in the layout editor preview, where only the
        // border is drawn.
        if ( !isInEditMode()  && hint != null){
            etInput.setHint(hint);
        }
        // Only the value "password", in any letter case, changes the input type; any other value
        // keeps the layout's own type.
        if ( !isInEditMode() && inputType != null && inputType.equalsIgnoreCase("password")){
            etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void setBG(int color) {
        int leftStrokeWidth = getResources().getDimensionPixelSize(R.dimen.login_edit_field_left_stroke_width);
        int bottomStrokeWidth = getResources().getDimensionPixelSize(R.dimen.login_edit_field_bottom_stroke_width);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0, 0 });
        gd.setStroke(leftStrokeWidth, color);
        Drawable[] drawarray = {gd};
        LayerDrawable layerdrawable = new LayerDrawable(drawarray);
        // Negative insets push the top, right and part of the bottom edge outside the view, so the
        // full left stroke stays visible. Only bottomStrokeWidth of the bottom stroke stays
        // visible: with left 4px and bottom 2px, the insets are top -4, right -4 and bottom -2.
        layerdrawable.setLayerInset(0, 0, -leftStrokeWidth, -leftStrokeWidth, -(leftStrokeWidth-bottomStrokeWidth));  
        ImageUtils.setBackgroundDrawable(this,layerdrawable);
    }
    
    public void setError(String error){
        etInput.setError(error);
    }
    
    public String getText(){
        return etInput.getText().toString();
    }
    
    public void setText(String text){
        etInput.setText(text);
    }
}
