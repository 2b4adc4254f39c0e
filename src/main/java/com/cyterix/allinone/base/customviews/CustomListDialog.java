/*
 * Single-selection list dialog. Each ListDialogData label is shown with a check indicator, and one
 * selected index is kept in prevSelectedPos. The result goes to CustomDialogListListener when
 * Done, Cancel or the move-to-parent button is pressed. onCreate sets the layout, runs BaseDialog
 * setup, clears the window background, binds the views in init() and attaches the adapter. Tapping
 * a row selects it, and tapping a row's label toggles it.
 */
package com.cyterix.allinone.base.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListDialog extends BaseDialog {

    private Context context;
    private ListView dialogList;
    private AdapterDialogList adapterList;
    private ArrayList<ListDialogData> arrListDialogData;
    private boolean isSingleChoice;
    private int titleLeftDrawable;
    private String title;
    private boolean hasParentFolder;
    private String summary;
    private View btnMoveToParent;
    /**
     * -1 means nothing is selected; Done with -1 reports onCancelled instead of a selection.
     */
    private int prevSelectedPos = -1;
    /**
     * May be null, and every callback site checks it first.
     */
    private CustomDialogListListener listListener = null;

    /**
     * Creates a Custom Dialog with List.
     *
     * @param titleLeftDrawable  Drawable for showing the icon on the left of the Dialog Title
     * @param title              Title For the Dialog
     * @param summary            Summary for The  Dialog Window
     * @param hasParentFolder       Should show back button to parent for DFS
     * @param listListener Callback For the Dialog On user Press of different buttons
     */
    public CustomListDialog(
            Context context,
            ArrayList<ListDialogData> arrListDialogData,
            boolean isSingleChoice,
            int titleLeftDrawable,
            String title,
            String summary,
            boolean hasParentFolder,
            CustomDialogListListener listListener) {

        super(context);
        this.context = context;
        this.arrListDialogData = arrListDialogData;
        this.isSingleChoice = isSingleChoice;
        this.titleLeftDrawable = titleLeftDrawable;
        this.title = title;
        this.summary = summary;
        this.hasParentFolder = hasParentFolder;
        this.listListener = listListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_alert_dialog_list);
        // shouldSetAppBGColor() returns false here, so BaseDialog only hides the title and does
        // not tint.
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
        setAdapter();
    }

    private void init() {

        // Clears any previous selection each time onCreate runs.
        prevSelectedPos = -1;
        MTextView tvAlertTitle = (MTextView) findViewById(R.id.tvAlertTitle);
        MTextView tvSummary = (MTextView) findViewById(R.id.tvSummary);
        btnMoveToParent = findViewById(R.id.btnMoveToParent);
        dialogList = (ListView) findViewById(R.id.dialogList);
        dialogList.setOnItemClickListener(onListItemClick);

        tvAlertTitle.setText(title);
        tvSummary.setText(summary);
        // The summary view is hidden when the text is null or empty.
        tvSummary.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);

        if (titleLeftDrawable != -1)
            tvAlertTitle.setCompoundDrawablesWithIntrinsicBounds(titleLeftDrawable, 0, 0, 0);

        findViewById(R.id.btnCancel).setOnClickListener(onClick);
        findViewById(R.id.btnDone).setOnClickListener(onClick);
        btnMoveToParent.setOnClickListener(onClick);

        // With no parent folder the button is hidden; its click listener is already attached
        // above.
        if (hasParentFolder) {
            btnMoveToParent.setOnClickListener(onClick);
        } else {
            btnMoveToParent.setVisibility(View.GONE);
        }
    }

    /**
     * Routes presses by view id. Cancel and Done call hide(), which leaves the dialog undismissed,
     * before calling back. Move-to-parent does nothing at all when there is no listener.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int viewId = v.getId();

            if (viewId == R.id.btnCancel) {
                hide();
                if (listListener != null)
                    listListener.onCancelled();
            } else if (viewId == R.id.btnDone) {

                hide();

                if (listListener != null) {

                    if (prevSelectedPos == -1) {
                        listListener.onCancelled();
                    } else {
                        // prevSelectedPos indexes the same list the adapter shows, so it maps
                        // straight to the chosen item.
                        listListener.onSelected(prevSelectedPos, arrListDialogData.get(prevSelectedPos));
                    }
                }
            } else if (viewId == R.id.btnMoveToParent) {
                if (listListener != null) {
                    hide();
                    listListener.onMoveToParentClicked();
                }
            }
        }
    };

    /**
     * A row click always selects that row and never clears it. The refresh redraws every
     * indicator.
     */
    private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

            prevSelectedPos = pos;

            adapterList.notifyDataSetChanged();
        }
    };

    /**
     * Creates the adapter once and only refreshes it on later calls. getView is overridden and
     * never calls super, so the -1 resource is not used for rows.
     */
    private void setAdapter() {
        if (adapterList == null) {
            adapterList = new AdapterDialogList(context, -1, arrListDialogData);
            dialogList.setAdapter(adapterList);
        } else {
            adapterList.notifyDataSetChanged();
        }
    }

    private class AdapterDialogList extends ArrayAdapter<ListDialogData> {

        private LayoutInflater inflator;
        private int layoutID = R.layout.list_dialog_item_view;

        public AdapterDialogList(Context context, int resource, List<ListDialogData> listDetails) {
            super(context, resource, listDetails);
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows carry a previous row's state, so every field below is rebound on each
            // call.
            if (convertView == null) {
                convertView = inflator.inflate(layoutID, null, false);
            }

            ListDialogData data = arrListDialogData.get(position);
            TextView checkView = (TextView) convertView.findViewById(R.id.listDialogCheckBox);

            boolean isChecked = false;

            if (prevSelectedPos == position) {
                isChecked = true;
            }

            // Only the row whose index equals prevSelectedPos gets the selected indicator.
            int iconRes = prevSelectedPos == position ? R.drawable.check_indicator_selected : R.drawable.check_indicator_normal;
            ImageUtils.setCompoundDrawable(checkView, context.getResources().getDrawable(iconRes), null, null, null);

            checkView.setText(data.label);
            // The default tag holds the row index, which the click handler reads back. The check
            // state is stored under the listDialogCheckBox key.
            checkView.setTag(position);
            checkView.setTag(R.id.listDialogCheckBox, isChecked);
            // Tapping the label toggles: with row 2 selected, tapping row 2 sets -1, and tapping
            // row 4 sets 4.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = TypeCastUtils.objToInt(view.getTag());
                    boolean isChecked = prevSelectedPos == pos ? true : false;
                    if (isChecked) {
                        prevSelectedPos = -1;
                        notifyDataSetChanged();
                    } else {
                        prevSelectedPos = pos;
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }


    /**
     * Keeps BaseDialog from tinting the background view.
     */
    @Override
    public boolean shouldSetAppBGColor() {
        return false;
    }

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
