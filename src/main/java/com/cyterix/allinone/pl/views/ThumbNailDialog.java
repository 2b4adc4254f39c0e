/*
 * Dialog that shows a grid of image thumbnails, reports the tapped thumbnail's path to a listener
 * and then closes. Views are looked up and wired in onCreate, so gvThumbNail is set only once the
 * dialog has been created. Cancel and OK both just dismiss it without calling the listener.
 */
package com.cyterix.allinone.pl.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.cyterix.allinone.pl.PLConst;
import com.cyterix.allinone.pl.R;
import com.cyterix.allinone.pl.controller.AdapterThumbNail;

import java.util.ArrayList;

public class ThumbNailDialog extends Dialog{

    private Context mContext;
    private IThumbNailClickListener listener;
    /**
     * The buttons' layout ids are replaced with these values so that one click listener can switch
     * on them.
     */
    private static final int ID_BTN_CANCEL=0,ID_BTN_OK=1;

    public interface IThumbNailClickListener{
        public void onThumbNailClicked(String imagePath);
    }

    private ArrayList<String> arrImages;
    public ThumbNailDialog(Context context,IThumbNailClickListener listener) {
        super(context);
        this.mContext = context;
        this.arrImages = null;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.pl_thumb_nail_dialog);
        gvThumbNail = (GridView)findViewById(R.id.gvThumbNail);
        Button btnCancel = (Button)findViewById(R.id.plThumbBtnCancel);
        Button btnOK = (Button)findViewById(R.id.plThumbBtnOk);
        // Must follow findViewById, which needs the layout ids; after this the buttons can no
        // longer be found by those ids.
        btnCancel.setId(ID_BTN_CANCEL);
        btnOK.setId(ID_BTN_OK);

        btnCancel.setOnClickListener(onClickListener);
        btnOK.setOnClickListener(onClickListener);

        // Every thumbnail gets the first color in PLConst.ARR_COLORS, parsed by Color.parseColor,
        // which throws IllegalArgumentException on a string it cannot parse.
        gvThumbNail.setAdapter(new AdapterThumbNail(mContext,R.layout.pl_item_thumbnail, arrImages, Color.parseColor(PLConst.ARR_COLORS[0])));
        
        gvThumbNail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A null listener skips the callback, but the dialog still closes.
                if(listener!= null){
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
