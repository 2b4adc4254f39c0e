package com.cyterix.allinone.pl.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.helper.ThumbNailFactory;

import java.util.ArrayList;

/**
 * Dialog showing a grid of thumbnails; tapping one reports its image path and closes the dialog.
 */
public class ThumbNailDialog extends Dialog{

    private Context mContext;
    private IThumbNailClickListener listener;
    /**
     * Button ids are replaced with these small constants so a single click listener can switch on
     * them. Both buttons only close the dialog.
     */
    private static final int ID_BTN_CANCEL=0,ID_BTN_OK=1;

    public interface IThumbNailClickListener{
        public void onThumbNailClicked(String imagePath);
    }

    private ArrayList<String> arrImages;
    private class AdapterThumbNail extends ArrayAdapter<String>{

        /**
         * Caches drawables by position so scrolling does not reload images; the cache lasts as
         * long as the adapter.
         */
        private SparseArray<Drawable> mapDrawables = new SparseArray<Drawable>();
        private LayoutInflater inflator;
        public AdapterThumbNail(Context context, int resource,
                ArrayList<String> arrThumbsData) {
            super(context, resource, arrThumbsData);
            this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only new ones are inflated; inflating with a null
            // parent drops any layout params from the item layout.
            if(convertView == null)
                convertView = inflator.inflate(R.layout.pl_item_thumbnail,null);
            final String imgName = arrImages.get(position);
            ImageView iv = (ImageView)convertView.findViewById(R.id.ivThumbNail);
            Drawable thumb = mapDrawables.get(position);
            if(thumb == null){
                thumb = ThumbNailFactory.getImageDrawable(mContext, imgName);
                mapDrawables.put(position, thumb);
            }
            iv.setImageDrawable(thumb);
            return convertView;
        }
        
    }
    public ThumbNailDialog(Context context,IThumbNailClickListener listener) {
        super(context);
        this.mContext = context;
        // arrImages is never assigned after this, so it must be set before onCreate. An adapter
        // given a null list reports zero items, and the grid stays empty.
        this.arrImages = null;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.pl_thumb_nail_dialog);
        gvThumbNail = (GridView)findViewById(R.id.gvThumbNail);
        Button btnCancel = (Button)findViewById(R.id.plThumbBtnCancel);
        Button btnOK = (Button)findViewById(R.id.plThumbBtnOk);
        btnCancel.setId(ID_BTN_CANCEL);
        btnOK.setId(ID_BTN_OK);

        btnCancel.setOnClickListener(onClickListener);
        btnOK.setOnClickListener(onClickListener);

        gvThumbNail.setAdapter(new AdapterThumbNail(mContext,R.layout.pl_item_thumbnail, arrImages));
        
        gvThumbNail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(listener!= null){
                    // Reports the chosen path first, then closes the dialog.
                    listener.onThumbNailClicked(arrImages.get(position));
                }
                hideDialog();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case ID_BTN_CANCEL:{
                    hideDialog();
                    break;
                }

                case ID_BTN_OK:{
                    
                    hideDialog();
                    break;
                }
                    
            }
        }
    };

    private void hideDialog(){
        dismiss();
    }

    private GridView gvThumbNail;

}
