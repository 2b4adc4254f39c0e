/*
 * A RelativeLayout that shows an editable title next to an icon button, and can expand a panel for
 * choosing the icon's image and background colour. After construction the owner must call
 * init(listener, title, iconPath, iconBg), which seeds the current selection and the snapshot that
 * isContentChanged compares against. The colour palette and the thumbnail grid write into
 * selectedIconBackgroundColor and selectedImagePath, and getInfoToSave reads them back. The first
 * icon click loads the thumbnail tabs on a worker thread, then builds radio-button tabs on the UI
 * thread. Checking a tab fills the grid, and the panel opens and closes by animating its height.
 */
package com.cyterix.allinone.pl.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;
import com.cyterix.allinone.base.config.DisplayConfig;
import com.cyterix.allinone.base.utils.AnimationUtils;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.utils.Interpolators;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.pl.PLConst;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.controller.AdapterThumbNail;
import com.cyterix.allinone.pl.controller.PLDetailHeaderData;
import com.cyterix.allinone.pl.helper.ThumbNailFactory;

import java.util.ArrayList;

/**
 * This view contains the Detail view of a PL and provide ability to edit the view.
 */
public class DetailHeader extends RelativeLayout {

    /**
     * One duration in milliseconds, used by the container height animator and by the inner
     * content's translate and alpha animations so they finish together.
     */
    private static final int ANIM_DURATION = 400;

    private LinearLayout plDetailHeader;

    private EditText etTitle;

    private ImageButton btnDone, ivThumbNail;

    private LinearLayout plIconEditContainer, iconEditInnerContent;

    private Context mContext;

    private GridView gridThumbNail;

    private RadioGroup radioGroupdIconHeader;

    private ArrayList<HeaderTabData> arrHeaderTab = null;

    private ArrayList<String> arrCurrentShowingThumbnails = null;

    private AdapterThumbNail adapterThumbnail;

    private ColorPalatte colorPalatteView;

    private boolean isIconDetailExpanded = false;

    /**
     * Defaults that apply until init runs: the first palette colour and the default thumbnail
     * name. init always replaces the path, even with null, but replaces the colour only when
     * iconBg is non-null.
     */
    private String selectedIconBackgroundColor = PLConst.ARR_COLORS[0], selectedImagePath = "pl_thumb_default";

    private DetailHeaderListener headerListener;

    /**
     * Snapshot of the values passed to init; only isContentChanged reads it.
     */
    private String titleTextOld, iconBGColorOld, iconPathOld;

    /**
     * Set as view tags on the two buttons so that the single onClick listener can tell them apart
     * with a switch.
     */
    private static final int BTN_DONE = 0x01, BTN_THUMBNAIL = 0x02;

    @SuppressWarnings("deprecation")
    public DetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Inflates with this as the root, so the children are part of this view before init()
        // looks them up; init() must run after this line.
        LayoutInflater.from(context).inflate(R.layout.pl_detail_header, this);
        init();

    }

    /**
     * Binds the inflated children and attaches every listener. Each id is expected to exist in
     * pl_detail_header.
     */
    private void init() {

        plDetailHeader = (LinearLayout) this.findViewById(R.id.plDetailHeader);

        etTitle = (EditText) this.findViewById(R.id.etPLHeader);

        btnDone = (ImageButton) this.findViewById(R.id.btnDone);

        ivThumbNail = (ImageButton) this.findViewById(R.id.plListThumbNail);

        plIconEditContainer = (LinearLayout) this.findViewById(R.id.plIconEditContainer);

        iconEditInnerContent = (LinearLayout) this.findViewById(R.id.iconEditInnerContent);

        gridThumbNail = (GridView) this.findViewById(R.id.gridThumbNail);

        radioGroupdIconHeader = (RadioGroup) this.findViewById(R.id.iconTabsParent);

        colorPalatteView = (ColorPalatte) this.findViewById(R.id.colorPalatteView);

        btnDone.setTag(BTN_DONE);

        ivThumbNail.setTag(BTN_THUMBNAIL);

        btnDone.setOnClickListener(onClick);

        ivThumbNail.setOnClickListener(onClick);

        colorPalatteView.setColorPalatteListener(colorPalatteListener);

        radioGroupdIconHeader.setOnCheckedChangeListener(onHeaderTabCheckChanged);

        gridThumbNail.setOnItemClickListener(onThumbnailItemClick);
    }

    /**
     * Public entry point the owner calls once after construction. The thumbnail image and the icon
     * background are redrawn only when iconBg is non-null. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse, so iconBg must be a valid colour
     * string.
     */
    public void init(DetailHeaderListener headerListener, String title, String iconPath, String iconBg) {

        this.headerListener = headerListener;

        this.titleTextOld = title;

        this.iconBGColorOld = iconBg;

        this.iconPathOld = iconPath;

        this.selectedImagePath = iconPath;

        if(title != null)
            etTitle.setText(title);

        if(iconBg != null){

            this.selectedIconBackgroundColor = iconBg;

            colorPalatteView.setSelectedColor(iconBg);

            Logging.d("", "detail header icon bg color=" + iconBg);

            ivThumbNail.setBackgroundColor(Color.parseColor(iconBg));

            setIconThumbnail();
        }
    }

    /**
     * Switches between view and edit look: the done/edit drawable, the edit background on the
     * title (null removes it), and whether the title accepts input.
     */
    public void showEditView(boolean isInEditMode) {

        btnDone.setImageDrawable(getResources().getDrawable(
                isInEditMode ? R.drawable.pl_edit_header_done : R.drawable.pl_edit_header));

        ImageUtils.setBackgroundDrawable(etTitle, isInEditMode ? getResources().getDrawable(
                R.drawable.pl_header_edit_bg) : null);

        etTitle.setEnabled(isInEditMode);
    }

    public EditText getInputField() {

        return etTitle;
    }

    /**
     * Packs the current selections and the title text typed so far. It is not compared with the
     * init snapshot; isContentChanged does that.
     */
    public PLDetailHeaderData getInfoToSave() {

        return new PLDetailHeaderData(selectedIconBackgroundColor, null, etTitle.getText().toString(), selectedImagePath,
                false);
    }

    /**
     * Starts as true, so every case the guards below do not reach counts as changed. It returns
     * false only when the title, background colour and icon path all equal the values passed to
     * init; a null title or icon path there equals an empty one.
     */
    public boolean isContentChanged() {

        boolean isChanged = true;

        // Example: init with iconBg null leaves the default palette colour selected, so this guard
        // fails and the method reports a change.
        if (iconBGColorOld != null || selectedIconBackgroundColor == null) {

            String newTitle = etTitle.getText().toString();

            // A null old title with a non-empty new title, or a null old path with a non-empty
            // selected path, skips the comparison and counts as changed.
            if ((titleTextOld != null || newTitle.equals("")) && (iconPathOld != null || selectedImagePath == null || selectedImagePath.equals(""))) {

                // Content is unchanged only when the title, colour and path all match the
                // snapshot; a null snapshot title or path is treated as matching here because the
                // guard above has already ruled out non-empty new values.
                isChanged = !((titleTextOld == null || titleTextOld.equals(newTitle))
                        && selectedIconBackgroundColor.equals(iconBGColorOld)
                        && selectedIconBackgroundColor.equals(iconBGColorOld) && (iconPathOld == null || iconPathOld.equals(selectedImagePath)));
            }
        }

        return isChanged;
    }

    /**
     * Fetches the image for selectedImagePath from the ThumbNailFactory singleton and passes it,
     * with Color.WHITE, to ImageUtils.drawOverlay on the icon button.
     */
    private void setIconThumbnail() {

        ImageUtils.drawOverlay(ivThumbNail, ThumbNailFactory.getInstance(mContext).getImage(mContext, selectedImagePath),
                Color.WHITE);
    }

    /**
     * Forces a measure pass before returning the height, so the value is available even before the
     * header has been laid out.
     */
    public int getHeaderViewHeight() {

        plDetailHeader.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        return plDetailHeader.getMeasuredHeight();
    }

    /**
     * Acts only while the icon panel is open: it collapses the panel and asks the listener to
     * save. The return value tells the caller whether anything was done.
     */
    public boolean hideAndSaveDetails() {

        boolean doAction = false;

        if (isIconDetailExpanded) {

            // This branch runs only while the panel is expanded, so the argument is always false
            // and the panel collapses.
            expandOrCollapseIconDetails(isIconDetailExpanded ? false : true);

            if (headerListener != null) {

                headerListener.onSaveDetails();
            }

            doAction = true;

        } else {

            doAction = false;
        }

        return doAction;
    }

    /**
     * Collapses the icon panel if it is open, otherwise asks the listener to save the PL details.
     */
    private void onDoneClicked() {

        if (isIconDetailExpanded) {

            // Goes through onThumbnailClicked, which toggles the already-open panel closed and
            // also calls the listener's onEditIconClicked.
            onThumbnailClicked();

        } else {

            if (headerListener != null)
                headerListener.onSaveDetails();
        }
    }

    public void focusOnTitleView() {

        // Opens the soft keyboard targeted at the title field.
        HardWareUtils.showKeyboard(etTitle);
    }

    /**
     * The list is created on the calling thread before the worker starts, so arrHeaderTab is
     * non-null at once. A second icon click therefore cannot start another load while the first is
     * still running.
     */
    private void bineHeaderTabs() {

        arrHeaderTab = new ArrayList<DetailHeader.HeaderTabData>();

        // get all thumbnails in background
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread so that building the image lists does not block drawing.
                // No views are touched here; display is handed to displayHeaderTabs.
                ThumbNailFactory factory = ThumbNailFactory.getInstance(mContext);

                HeaderTabData TabPersonal = new HeaderTabData(R.string.pl_detail_icon_group_personal,
                        factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_PERSONAL)), TabSocial = new HeaderTabData(
                                R.string.pl_detail_icon_group_social,
                                factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_SOCIAL)), TabMails = new HeaderTabData(
                                        R.string.pl_detail_icon_group_email,
                                        factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_EMAIL)), TabFinance = new HeaderTabData(
                                                R.string.pl_detail_icon_group_finance,
                                                factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_FINANCE)), TabDevice = new HeaderTabData(
                                                        R.string.pl_detail_icon_group_device,
                                                        factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_DEVICES)), TabMisc = new HeaderTabData(
                                                                R.string.pl_detail_icon_group_misc,
                                                                factory.getImageList(ThumbNailFactory.DRAWABLE_THUMB_NAIL_IMG_PREFIX_EXTRA));
                new HeaderTabData(R.string.pl_detail_icon_group_custom_icons,
                        factory.getImageList(ThumbNailFactory.THUMBNAIL_CUSTOM_IMAGES));
                // The order of these adds sets the tab order and the radio ids 0 to 5 assigned in
                // displayHeaderTabs. Personal comes first and is the tab checked initially.
                arrHeaderTab.add(TabPersonal);
                arrHeaderTab.add(TabSocial);
                arrHeaderTab.add(TabMails);
                arrHeaderTab.add(TabFinance);
                arrHeaderTab.add(TabDevice);
                arrHeaderTab.add(TabMisc);

                displayHeaderTabs();
            }

        }).start();

    }

    private void displayHeaderTabs() {

        // Posted to the UI thread because it creates and changes views, while its caller runs on
        // the worker thread.
        MainThread.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                int layoutID = R.layout.pl_item_edit_icon_tabs, i = 0;

                for (HeaderTabData elem : arrHeaderTab) {

                    // Inflated without attaching, so the layout parameters come from the group;
                    // the button is then added explicitly on the next line.
                    RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(layoutID,
                            radioGroupdIconHeader, false);

                    radioGroupdIconHeader.addView(rb);

                    rb.setText(getString(elem.textResourceID));

                    // The tag carries the tab's data so that the check listener can recover its
                    // thumbnail list. The lookup of the first tab below also finds its button by
                    // this tag.
                    rb.setTag(elem);

                    // Ids count up from 0 and match each tab's index in arrHeaderTab. None of them
                    // is -1, the value RadioGroup uses to mean no selection.
                    rb.setId(i++);
                }

                RadioButton rb = (RadioButton) radioGroupdIconHeader.findViewWithTag(arrHeaderTab.get(0));

                // Checking the button fires onHeaderTabCheckChanged, which fills the grid with the
                // first tab's thumbnails.
                rb.setChecked(true);
            }
        });
    }

    private void displayThumbnail(ArrayList<String> arrThumbnails) {

        // Kept so that a grid click can map its position back to an image name in the tab
        // currently shown.
        arrCurrentShowingThumbnails = arrThumbnails;

        // The adapter is built on the first tab display with the selected colour. Later tabs reuse
        // it through the notifyDataSetChanged overload that takes both the new list and the
        // colour.
        if (adapterThumbnail == null) {

            adapterThumbnail = new AdapterThumbNail(mContext, -1, arrThumbnails,
                    Color.parseColor(selectedIconBackgroundColor));

            gridThumbNail.setAdapter(adapterThumbnail);

        } else
            adapterThumbnail.notifyDataSetChanged(arrThumbnails, Color.parseColor(selectedIconBackgroundColor));
    }

    private String getString(int resID) {

        return this.getResources().getString(resID);
    }

    /**
     * Callback for Icon item clicked.
     */
    private void onThumbnailClicked() {

        // Lazy load: the tabs are built only on the first icon click.
        if (arrHeaderTab == null)
            bineHeaderTabs();

        // notify the listener that icon editing was requested
        if (headerListener != null)
            headerListener.onEditIconClicked();

        // The same call opens a closed panel and closes an open one.
        expandOrCollapseIconDetails(!isIconDetailExpanded);
    }

    private void expandOrCollapseIconDetails(boolean doExpand) {

        isIconDetailExpanded = doExpand;

        // Expanding animates the container from 0 to the display height reported by DisplayConfig,
        // and collapsing does the reverse. The delays stagger the two parts. On expand the
        // container starts at once and the inner content 100 ms later. On collapse the inner
        // content starts first and the container follows after 100 ms.
        int heightFrom = isIconDetailExpanded ? 0 : DisplayConfig.getInstance(mContext).getCurrentDisplayHieght(), heightTo = isIconDetailExpanded ? DisplayConfig
                .getInstance(mContext).getCurrentDisplayHieght() : 0, startDelayScaleDown = isIconDetailExpanded ? 0
                        : 100, startDelayInnerMove = isIconDetailExpanded ? 100 : 0;

        ObjectAnimator plIconEditContainerAnimation = ObjectAnimator.ofInt(plIconEditContainer, PROPERTY_HEIGHT,
                heightFrom, heightTo);

        plIconEditContainerAnimation.setDuration(ANIM_DURATION);

        // A decelerating curve for opening and an accelerating one for closing.
        plIconEditContainerAnimation.setInterpolator(Interpolators.getInterpolator(isIconDetailExpanded ? Interpolators.TYPE_DECELERATE_INTERPOLATOR
                : Interpolators.TYPE_ACCELERATE_INTERPOLATOR));

        plIconEditContainerAnimation.setStartDelay(startDelayScaleDown);
        plIconEditContainerAnimation.start();

        // The offsets are in pixels. Opening, the content slides from 100 px above its place while
        // fading from alpha 0 to 1; closing runs the same path backwards.
        int moveFromY = doExpand ? -100 : 1;
        int moveToY = doExpand ? 1 : -100;
        int alphaFrom = doExpand ? 0 : 1;
        int alphaTo = doExpand ? 1 : 0;

        // With true, the set applies its own interpolator to both child animations.
        AnimationSet innerContentAnimution = new AnimationSet(true);
        innerContentAnimution.setInterpolator(Interpolators.getInterpolator(doExpand ? Interpolators.TYPE_ACCELERATE_INTERPOLATOR
                : Interpolators.TYPE_DECELERATE_INTERPOLATOR));

        // Both X values are 1, so the content moves only vertically.
        TranslateAnimation trans = new TranslateAnimation(1.0f, 1.0f, moveFromY, moveToY);
        trans.setDuration(ANIM_DURATION);

        AlphaAnimation alpha = AnimationUtils.getAlphaAnimation(alphaFrom, alphaTo, ANIM_DURATION);

        innerContentAnimution.addAnimation(alpha);
        innerContentAnimution.addAnimation(trans);

        innerContentAnimution.setStartOffset(startDelayInnerMove);

        iconEditInnerContent.startAnimation(innerContentAnimution);

        // Visibility is set as soon as the animation starts, not when it ends.
        if (doExpand)
            iconEditInnerContent.setVisibility(VISIBLE);
        else
            iconEditInnerContent.setVisibility(GONE);
    }

    /**
     * Lets ObjectAnimator drive a view's layout height. set writes LayoutParams.height and calls
     * requestLayout, so each frame triggers a new layout. Both methods assume the view already has
     * layout params.
     */
    private Property<View, Integer> PROPERTY_HEIGHT = new Property<View, Integer>(Integer.class, "viewLayoutHeight") {

        @Override
        public void set(View object, Integer value) {
            object.getLayoutParams().height = value;
            object.requestLayout();
        }

        @Override
        public Integer get(View object) {
            return object.getLayoutParams().height;
        }
    };


    /***----------------------- CallBacks ----------------------------***/

    private RadioGroup.OnCheckedChangeListener onHeaderTabCheckChanged = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // -1 is reported when the group's check is cleared; no grid update is needed then.
            if (checkedId != -1) {

                int id = radioGroupdIconHeader.getCheckedRadioButtonId();

                View radioButton = radioGroupdIconHeader.findViewById(id);

                // The tag was set in displayHeaderTabs; every radio button in this group comes
                // from there.
                HeaderTabData data = (HeaderTabData) radioButton.getTag();

                displayThumbnail(data.arrThumbnailImages );
            }

        }
    };

    private AdapterView.OnItemClickListener onThumbnailItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes the list last passed to displayThumbnail. The choice is only
            // kept in memory and redrawn; it reaches the owner through getInfoToSave.
            selectedImagePath = arrCurrentShowingThumbnails.get(position);

            setIconThumbnail();
        }
    };

    private ColorPalatte.ColorPalatteListener colorPalatteListener = new ColorPalatte.ColorPalatteListener() {

        @Override
        public void onColorSelected(String color) {

            // The new colour is stored, painted behind the icon button, and pushed to the grid.
            selectedIconBackgroundColor = color;

            ivThumbNail.setBackgroundColor(Color.parseColor(color));

            // Before the thumbnails first load there is no adapter; it is built with this colour.
            if (adapterThumbnail != null)
                adapterThumbnail.notifyDataSetChanged(Color.parseColor(color));
        }
    };

   private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Tags come from init(); a view whose tag matches neither constant is ignored, because
            // the switch has no default.
            int id = TypeCastUtils.objToInt(v.getTag());

            switch (id) {
            case BTN_DONE:
                onDoneClicked();
                break;

            case BTN_THUMBNAIL:
                onThumbnailClicked();
                break;
            }
        }
    };

    /***----------------------- Callbacks ----------------------------***/

    /**
     * This interface acts as a bridge connection between Caller of the view that calls it.
     */
    public interface DetailHeaderListener {

        /**
         * Asks to save the details of the PL.
         */
        public void onSaveDetails();

        /**
         * Callback for Icon Tab Header getting shown.
         */
        public void onEditIconClicked();
    }

    /***********
     * class used to represent data for Icon tabs in icon edit panel.
     ************/
    private class HeaderTabData {

        /**
         * String resource id for the tab's label, resolved through getString in displayHeaderTabs.
         */
        public int textResourceID;

        /**
         * The image names returned by ThumbNailFactory.getImageList for this tab. The grid shows
         * them, and a grid click stores one of them as selectedImagePath.
         */
        public ArrayList<String> arrThumbnailImages;

        public HeaderTabData(int textResourceID, ArrayList<String> arrThumbnailImages) {

            this.textResourceID = textResourceID;

            this.arrThumbnailImages = arrThumbnailImages;
        }

    }

}
