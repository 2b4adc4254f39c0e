/*
 * Message dialog with a title, an HTML summary and one or more labelled buttons that share the
 * width equally. The constructors all chain into the eight-argument one, filling -1 for an absent
 * button position or title icon and the context's app theme when none is given. onCreate sets the
 * layout, fills the views in init(), lets BaseDialog apply tinting and title hiding, then builds
 * the buttons. Each button reports its array index to the listener, which decides whether the
 * dialog closes.
 */
package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinonebase.R;

/**
 * A simple Dialog with a text and  button
 *
 */
public class CustomDialog extends BaseDialog {


    /**
     * This private field hides BaseDialog.context; the constructor gives both the same value.
     */
    private Context context;
    private String title;
    private String summary;
    private String[] arrButtons;
    private LinearLayout buttonContainer;
    private CustomDialogListener listener;
    private AppTheme.THEME_CONFIG theme;
    /**
     * -1 means no icon beside the title.
     */
    private int titleLeftDrawable = -1;
    private int positiveBtnPos;

    public CustomDialog(Context context, String title, String summary, String btn, CustomDialogListener listener) {
        this(context, title, summary, btn, -1, listener);
    }

    public CustomDialog(Context context, String title, String summary, String btn, int titleLeftDrawable, CustomDialogListener listener) {
        this(context, title, summary, btn, titleLeftDrawable, listener, AppTheme.getAppTheme(context));
    }

    public CustomDialog(Context context, String title, String summary, String btn, int titleLeftDrawable, CustomDialogListener listener, AppTheme.THEME_CONFIG theme) {
        this(context, title, summary, new String[]{btn}, titleLeftDrawable, listener, theme);
    }

    public CustomDialog(Context context, String title, String summary, String[] arrButtons, int titleLeftDrawable, CustomDialogListener listener) {
        this(context, title, summary, arrButtons, -1, titleLeftDrawable, listener, AppTheme.getAppTheme(context));
    }

    public CustomDialog(Context context, String title, String summary, String[] arrButtons, int titleLeftDrawable, CustomDialogListener listener, AppTheme.THEME_CONFIG theme) {
        this(context, title, summary, arrButtons, -1, titleLeftDrawable, listener, theme);
    }

    public CustomDialog(Context context, String title, String summary, String[] arrButtons, int positiveBntPos, int titleLeftDrawable, CustomDialogListener listener, AppTheme.THEME_CONFIG theme) {
        super(context);
        this.context = context;
        this.title = title;
        this.summary = summary;
        this.arrButtons = arrButtons;
        this.listener = listener;
        this.theme = theme;
        this.positiveBtnPos = positiveBntPos;
        this.titleLeftDrawable = titleLeftDrawable;
    }

    /**
     * Starts true and is cleared by init() when the title is hidden. BaseDialog.onCreate reads it
     * through shouldSetAppBGColor(), so init() has to run before super.onCreate.
     */
    private boolean doSetAppBGColor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_alert_dialog);

        // added this code snippet to suppress the default black background
        // for the dialog.
        Window window = getWindow();
        // A transparent window background lets only the layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        init();
        super.onCreate(savedInstanceState);
        // Runs after init() because init() assigns buttonContainer.
        createButtons();

        // Dialog.cancel() triggers this listener, so onCancelled also follows a button click that
        // closes the dialog, not only back presses.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onCancelled();
            }
        });
    }

    /**
     * Creates one button per label with weight 1/n. For example, three labels get about 0.333
     * each. Button ids are set to indexes 0 to n-1, and the click handler passes that id back to
     * the listener.
     */
    private void createButtons() {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams btnParam;
        // An empty array gives Infinity here, but the loop then adds no buttons.
        float layoutWeight = 1 / (float) arrButtons.length;

        for (int i = 0; i < arrButtons.length; i++) {
            Button btn = (Button) inflator.inflate(R.layout.custom_alert_button, null);
            btn.setText(arrButtons[i]);
            // Inflating with a null root leaves the button without layout params. Adding it to the
            // LinearLayout first gives it LinearLayout.LayoutParams, which the next line casts.
            buttonContainer.addView(btn);
            btnParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
            btnParam.weight = layoutWeight;
            btn.setLayoutParams(btnParam);
            btn.setId(i);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        CustomDialog.this.cancel();
                        CustomDialog.this.dismiss();
                    } else {
                        // If onButtonClick returns true, the dialog stays open for the listener to
                        // close. False closes it here.
                        if (!listener.onButtonClick(v.getId())) {
                            CustomDialog.this.cancel();
                            CustomDialog.this.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the title, the summary (parsed as HTML) and the button container. An empty title with
     * no icon hides the title view and turns off the background tint.
     */
    private void init() {
        MTextView tvAlertTitle = (MTextView) findViewById(R.id.tvAlertTitle);
        MTextView tvSummary = (MTextView) findViewById(R.id.tvSummary);
        buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);

        tvAlertTitle.setText(title);
        tvSummary.setText(Html.fromHtml(summary));

        // title must not be null, since equals is called on it.
        if (title.equals("") && titleLeftDrawable == -1) {
            tvAlertTitle.setVisibility(View.GONE);
            doSetAppBGColor = false;
        }

        if (titleLeftDrawable != -1)
            tvAlertTitle.setCompoundDrawablesWithIntrinsicBounds(titleLeftDrawable, 0, 0, 0);
    }


    @Override
    public boolean shouldSetAppBGColor() {
        return doSetAppBGColor;
    }

    /**
     * Tinted by BaseDialog and animated in from 140% scale.
     */
    @Override
    public View getBackgroundView() {
        return findViewById(R.id.alertDialogParent);
    }

    @Override
    public boolean shouldAnimateContentView() {
        return true;
    }

    @Override
    public View getAnimateContentView() {
        return findViewById(R.id.dialogContent);
    }

}
