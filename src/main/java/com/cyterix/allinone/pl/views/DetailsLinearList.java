/*
 * Builds a vertical list of label/value rows, one inflated item view per PLDetails, and keeps the
 * child views in the same order as the bound list so that child i matches list entry i.
 * bindAdapter stores the list, listener and mode and adds the rows; showOrHideEdit later flips
 * every row between read-only and editable display. Each row's trailing button opens a menu in
 * read mode and deletes the row in edit mode. A popup menu list in static fields is shared by all
 * instances and is rebuilt for the tapped row just before it is shown, and
 * getArrayListIfContentChanged copies typed text back into the PLDetails objects.
 */
package com.cyterix.allinone.pl.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.customviews.MEditText;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.main.Utils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.views.MPopUpMenu;
import com.cyterix.allinone.base.views.PopUpMenuData;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.controller.Field_Type;
import com.cyterix.allinone.pl.controller.PLDetails;

import java.util.ArrayList;

public class DetailsLinearList extends LinearLayout{

    private Context mContext;
    private final int itemLayout = R.layout.pl_detail_item_view;
    
    private LayoutInflater inflator;
    private ArrayList<PLDetails> arrPLDetails;
    private DetailListListener detailListener;
    private boolean isInEditMode = false;
    /**
     * Shared across all instances; it is created empty on first construction and refilled by
     * showPopUp with Copy and, for URL rows, Launch each time a menu opens.
     */
    private static ArrayList<PopUpMenuData> arrPopUpMenuList = null;
    private MPopUpMenu popUpMenu = null;
    /**
     * Position in arrPLDetails of the row whose menu is open; showPopUp sets it and
     * popUpMenuListener reads it when an item is chosen, and it stays -1 until a menu has been
     * shown.
     */
    private int currentShowingPopUpIndex = -1;
    /**
     * The two menu entries, compared by reference in popUpMenuListener to tell which one was
     * picked.
     */
    private static PopUpMenuData popUpMenuCopy,popUpMenuLaunch;

    public DetailsLinearList(final Context context,AttributeSet at) {
        super(context,at);
        this.mContext = context;
        init();
    }
    /**
     * Creates the Copy and Launch entries from string and drawable resources; the list itself
     * stays empty here.
     */
    private static void populatePopUpMenuList(Context context){
        Resources res = context.getResources();
        arrPopUpMenuList = new ArrayList<PopUpMenuData>();
        popUpMenuCopy =  new PopUpMenuData(res.getString(R.string.string_copy),R.drawable.pop_up_copy);
        popUpMenuLaunch =  new PopUpMenuData(res.getString(R.string.pl_pop_up_launch),R.drawable.pop_up_launch);
    }

    private void init(){
        inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the first construction fills these, while arrPopUpMenuList is still null; later
        // instances reuse the same entries.
        if(arrPopUpMenuList == null)
            populatePopUpMenuList(mContext);
    }

    /**
     * Stores the list by reference, so deletions and value updates made by this view change the
     * caller's list; rows are added in list order, which keeps child index and list index aligned.
     */
    public void bindAdapter(ArrayList<PLDetails> lstDetails,DetailListListener detailListener,boolean doIndulgeEdit){
        this.arrPLDetails  = lstDetails;
        this.detailListener =detailListener;
        this.isInEditMode = doIndulgeEdit;
        for(int index=0;index <lstDetails.size(); index++){
            addItem(lstDetails.get(index));
        }
    }

    /**
     * Inflates one row, wires its buttons and fields through view tags, and shows it in the
     * current mode without animation.
     */
    public void addItem(PLDetails detailData){

        // Inflated without attaching (false) so that addView can append it as the last child.
        View convertView = inflator.inflate(itemLayout,this,false);
        addView(convertView);
        MTextView tvLabel = (MTextView)convertView.findViewById(R.id.tvLabel);
        MEditText tvValue = (MEditText)convertView.findViewById(R.id.tvValue);
        if(detailData.getFieldType() != Field_Type.TEXT)
            tvValue.setSimpleInputType();
        ImageButton btnShowPassowrd = (ImageButton)convertView.findViewById(R.id.btnShowPassowrd);
        View btnDeleteItem = convertView.findViewById(R.id.btnDeleteItem);
        // The row view is stored on both buttons so their shared click listeners can find the row,
        // and through the row's own tag, its PLDetails.
        btnShowPassowrd.setTag(convertView);
        btnDeleteItem.setTag(convertView);
        // Read after addView, so getChildCount()-1 is this row's index; adding a fourth row stores
        // 3.
        btnDeleteItem.setTag(R.id.plTagDetailItemPos, getChildCount()-1);
        tvValue.setTag(R.id.plTagItemFieldType, detailData.getFieldType());
        tvValue.setTag(R.id.plTagEditFieldConvertView,convertView);
        btnDeleteItem.setOnClickListener(onBtnDeleteClick);
        btnShowPassowrd.setOnClickListener(onShowPasswordClick);

        tvLabel.setText(detailData.getLabel());
        tvValue.setText(detailData.getValue());
        // The plain tag holds the value as first shown; getArrayListIfContentChanged compares the
        // edited text against it.
        tvValue.setTag(detailData.getValue());
        // removeItem finds the row by this tag through findViewWithTag.
        convertView.setTag(detailData);

        showViewStatus(convertView, false, detailData);
    }

    private OnClickListener onBtnDeleteClick = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if(!isInEditMode ){//not editing, so show the item's pop up menu
                // The row's PLDetails is located with indexOf, which uses equals, so the first
                // equal entry decides which position the menu acts on.
                showPopUp(v, arrPLDetails.indexOf(((View) v.getTag()).getTag()));
            }else{//this means that user is in edit mode ,so delete the item
                View convertView = (View)v.getTag();
                PLDetails detailData  = (PLDetails)convertView.getTag();
                if(detailListener!= null && detailListener.onDeleteClicked(detailData)){//if the listener gives permission to delete then you can delete
                    arrPLDetails.remove(detailData);
                    DetailsLinearList.this.removeView(convertView);
                }
            }
        }
    };

    /**
     * Sets the mode first, because showViewStatus reads isInEditMode, then redraws each row with
     * the button pop-in animation.
     */
    public void showOrHideEdit(boolean doShowEdit){
        int count =this.getChildCount();
        isInEditMode = doShowEdit;
        for(int index = 0; index<count;index++){
            View convertView = this.getChildAt(index);
            View btnDeleteItem = convertView.findViewById(R.id.btnDeleteItem);
            MEditText tvValue = (MEditText)convertView.findViewById(R.id.tvValue);
            showViewStatus(convertView, true, (PLDetails)convertView.getTag());
        }
    }

    /**
     * Applies the mode to one row: the value field's background and enabled state, the delete or
     * menu icon, and which of the value, the star mask and the show-password button are visible.
     */
    private void showViewStatus(View convertView,boolean doAnimate,PLDetails detailData){
        MEditText tvValue = (MEditText)convertView.findViewById(R.id.tvValue);
        ImageButton btnDeleteItem  =(ImageButton)convertView.findViewById(R.id.btnDeleteItem);
        ImageButton btnShowPassowrd = (ImageButton)convertView.findViewById(R.id.btnShowPassowrd);
        ImageUtils.setBackgroundDrawable(tvValue, isInEditMode?getResources().getDrawable(R.drawable.pl_header_edit_bg):null);
        tvValue.setEnabled(isInEditMode);
        btnDeleteItem.setImageDrawable(getResources().getDrawable(isInEditMode ?R.drawable.pl_edit_detail_delete:R.drawable.pl_item_menu));

        // Only mode switches animate; the button's width is set to wrap its content and it scales
        // from 0 to full size in both axes over 300 ms.
        if(doAnimate){
            btnDeleteItem.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            float from = 0.0F, to = 1.0F;
            ObjectAnimator animator =    ObjectAnimator.ofPropertyValuesHolder(btnDeleteItem,PropertyValuesHolder.ofFloat("scaleX", from, to),
                    PropertyValuesHolder.ofFloat("scaleY", from, to));
            animator.setDuration(300L);

            animator.start();
        }

        // The field is reset from the model's value on every call, so typed text survives a mode
        // switch only once getArrayListIfContentChanged has copied it into the PLDetails.
        tvValue.setText(detailData.getValue());

        // A non-empty password starts masked: the star view shows and the value is hidden but
        // keeps its space (INVISIBLE). Null or empty passwords and other types show the value
        // directly.
        if(detailData.getFieldType() == Field_Type.PASSWORD && detailData.getValue() != null && !detailData.getValue().equals("")){
            btnShowPassowrd.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tvPasswordStar).setVisibility(View.VISIBLE);
            tvValue.setVisibility(View.INVISIBLE);
        }else{
            tvValue.setVisibility(View.VISIBLE);
            btnShowPassowrd.setVisibility(View.GONE);
            convertView.findViewById(R.id.tvPasswordStar).setVisibility(View.GONE);
        }
        // Edit mode overrides the mask so the password is shown as plain, editable text.
        if(isInEditMode && detailData.getFieldType() == Field_Type.PASSWORD){
            btnShowPassowrd.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tvPasswordStar).setVisibility(View.GONE);
        }
        // Resets the toggle icon to the show state, matching a freshly masked row.
        btnShowPassowrd.setImageDrawable(getResources().getDrawable(R.drawable.pl_detail_show_password));
    }



    /**
     * Toggles one row between the mask and the value and swaps the button icon to match; isShown
     * also requires the star's ancestors to be visible, so a row inside a hidden parent takes the
     * masking branch.
     */
    private OnClickListener onShowPasswordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageButton btnShowPassword =(ImageButton) v;
            View convertView = (View) v.getTag();
            View tvStar = convertView.findViewById(R.id.tvPasswordStar);
            MEditText tvValue= (MEditText)convertView.findViewById(R.id.tvValue);
            if(tvStar.isShown()){
                btnShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.pl_detail_hide_password));
                tvStar.setVisibility(View.GONE);
                tvValue.setVisibility(View.VISIBLE);
            }else{
                tvStar.setVisibility(View.VISIBLE);
                tvValue.setVisibility(View.INVISIBLE);
                btnShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.pl_detail_show_password));
            }
            
        }
    };

    /**
     * Asked before a row is deleted in edit mode; returning true lets the view remove the row and
     * its PLDetails, false keeps both.
     */
    public interface DetailListListener{
        public boolean onDeleteClicked(PLDetails plDetails);
    }

    
    /**
     * Removes a row without asking the listener; the row is found by its PLDetails tag.
     */
    public void removeItem(PLDetails detailData){
        View convertView = findViewWithTag(detailData);
        arrPLDetails.remove(detailData);
        removeView(convertView);
    }

    private MPopUpMenu.PopUpMenuListener popUpMenuListener = new MPopUpMenu.PopUpMenuListener(){
        @Override
        public void onItemClick(int pos) {

            // pos indexes the list as rebuilt by the latest showPopUp, so position 1 exists, as
            // Launch, only for URL rows.
            PopUpMenuData menuData = arrPopUpMenuList.get(pos);
            // The row's index in the list when its menu was opened.
            PLDetails plData = arrPLDetails.get(currentShowingPopUpIndex);
            if(menuData == popUpMenuCopy){//user wants to copy the data
                Utils.copyTextToClipBoard(mContext, plData.getValue());
            }else if(menuData ==  popUpMenuLaunch){
                Navigator.launchBrowserIntent(mContext, plData.getValue());
            }
        }
    };

    /**
     * The menu is built once with the first anchor and the shared list; later calls pass the new
     * anchor and the refilled list to showPopUp.
     */
    private void showPopUp(View anchor,int position) {
        currentShowingPopUpIndex = position;
        if(popUpMenu == null){
            popUpMenu = new MPopUpMenu(mContext, anchor,arrPopUpMenuList,false, popUpMenuListener);
        }
        PLDetails plData =arrPLDetails.get(position);
        // Rebuilt on every show: Copy always, plus Launch for URL fields, so a TEXT row's menu has
        // one entry and a URL row's menu has two.
        arrPopUpMenuList.clear();
        arrPopUpMenuList.add(popUpMenuCopy);
        if(plData.getFieldType() == Field_Type.URL)

            arrPopUpMenuList.add(popUpMenuLaunch);
        popUpMenu.showPopUp(anchor,null,arrPopUpMenuList);
    }

    /**
     * Walks the rows in order and writes each field's current text into the PLDetails at the same
     * index, changed or not, which relies on child order matching arrPLDetails.
     */
    public ArrayList<PLDetails> getArrayListIfContentChanged(boolean getAllFields){
        int itemsCount = getChildCount();
        boolean isContentChanged = false;
        for(int index=0;index< itemsCount; index++){
            View convertView = getChildAt(index);
            MEditText tvValue = (MEditText)convertView.findViewById(R.id.tvValue);
            String curValue = tvValue.getText().toString();
            String prevValue = (String)tvValue.getTag();

            // A row first shown with a null value counts as empty, so an untouched empty field is
            // not a change.
            if(prevValue == null)
                prevValue = "";
            if(!prevValue.equals(curValue)){
                isContentChanged = true;
            }

            PLDetails plDetails = arrPLDetails.get(index);
            plDetails.setValue(curValue);
        }

        // Returns null only when nothing changed and getAllFields is false; one edited row, or
        // getAllFields set to true, returns the whole updated list.
        return !isContentChanged && !getAllFields?null:arrPLDetails;
    }


}
