/*
 * A TextView that reads a custom font name and background selector from its XML attributes, offers
 * paint-flag toggles for strike-through and underline, and can replace one character of its text
 * with an image. When a listener is given, that image also becomes tappable. A tap calls the
 * listener and removes the view's own click listener for 100 ms, so one tap does not fire both.
 * The listener set through setOnClickListener is kept in a field so it can be put back afterwards.
 */
package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyterix.allinonebase.R;

public class MTextView extends TextView {

	private Context mContext;

	public interface IMTextViewListener {
		void onClickImageSpan();
	}

	private IMTextViewListener tvListener;
	private OnClickListener tvClickListener;

	private ClickableSpan clickableSpan = new ClickableSpan() {

		@Override
		public void onClick(View widget) {
			Spanned s = (Spanned) ((TextView) widget).getText();
			// Collapses the selection to offset 0 and unselects the view, so the tapped span does
			// not stay highlighted.
			Selection.setSelection((Spannable) s, 0);
			widget.setSelected(false);

			tvListener.onClickImageSpan();
			// suppress the view's own click listener briefly so the span click doesn't also trigger it
			setViewOnClickListener(null);
			// The Handler is bound to the calling thread's looper, which is the UI thread during a
			// click. After 100 ms it restores whatever listener was last passed to
			// setOnClickListener, even null.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setViewOnClickListener(tvClickListener);
				}
			}, 100);
		}
	};

	public MTextView(Context context) {
		this(context, null);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Skips attribute and font work in the layout editor preview.
		if (!isInEditMode()) {
			String fontName = null;
			if (attrs != null) {
				TypedArray typedArray = mContext.getTheme()
						.obtainStyledAttributes(attrs, R.styleable.MTextView, 0,
								0);
				CustomViewUtils.setBackGroundSelector(this, typedArray);
				fontName = typedArray
						.getString(R.styleable.MTextView_font);
				// The TypedArray must be recycled after use; fontName is already copied out by
				// this point.
				typedArray.recycle();
			}
			// Runs with a null name when no attributes were given or the font attribute is
			// missing.
			setFontType(fontName);
		}
	}

	public void setFontType(String fontName){
		FontFactory.setFont(mContext, this, fontName);
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Remembering the listener lets the span click take it off and then restore it.
		tvClickListener = l;
		setViewOnClickListener(l);
	}

	private void setViewOnClickListener(OnClickListener l) {
		// Goes straight to the base class so that a temporary removal leaves tvClickListener
		// untouched.
		super.setOnClickListener(l);
	}

	
	public void strikeThru(boolean doStrike) {
		if (doStrike)
			   setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			else
			   setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	}
	
	public void underLine(){
		// & binds tighter than |, so this clears strike-through and then sets underline.
		setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG) | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	public void underLine(boolean underLine){
		if (underLine){
			underLine();
		} else {
			setPaintFlags(getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
	}
	
	
	public void setImageSpan(String text, int index, int drawableResourceID,
			int extraPadding) {
		setImageSpan(text, index, drawableResourceID, extraPadding, null);
	}

	public void setImageSpan(String text, int index, int drawableResourceID,
			int extraPadding, IMTextViewListener tvListener) {
		SpannableStringBuilder ss = new SpannableStringBuilder(text);
		PaddingableImageSpan imgSpan = new PaddingableImageSpan(mContext,
				drawableResourceID, extraPadding);
		// index must leave room for index + 1 within text, or setSpan throws
		// IndexOutOfBoundsException.
		ss.setSpan(imgSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (tvListener != null) {
			// A call with a null listener does not clear one stored by an earlier call.
			this.tvListener = tvListener;
			// Without LinkMovementMethod, a ClickableSpan gets no touch events.
			setMovementMethod(LinkMovementMethod.getInstance());
			ss.setSpan(clickableSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}
}
