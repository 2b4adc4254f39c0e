/*
 * Draws a circle over the ImageView content, filled with a bitmap from a drawable resource. show()
 * selects the bitmap, and onDraw paints a blurred translucent halo and then the bitmap-filled
 * circle on top.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyterix.allinonemain.R;

import java.util.HashMap;

public class MaskView extends ImageView {

    private int circleRadius = 100;
    /**
     * Static cache keyed by drawable id and shared by all instances, so each resource is decoded
     * at most once; entries are never removed.
     */
    private static HashMap<Integer, BitmapShader> mapBitmapShaders = new HashMap<Integer, BitmapShader>();
    private float posX = 100;
    private float posY = 100;
    private Paint bgPaint;
    private Paint fillPaint;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int iconSize = getResources().getDrawable(R.drawable.home_icon_main_checklist)
                .getIntrinsicWidth();
        // The circle fits the icon's square; for a 96-pixel icon, the centre is (48, 48) and the
        // radius is 48. Integer division rounds odd widths down.
        posX = iconSize / 2;
        posY = iconSize / 2;
        circleRadius = iconSize / 2;

        bgPaint = new Paint();
        bgPaint.setColor(0x22ff0000);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setMaskFilter(new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.NORMAL));

        fillPaint = new Paint();
        fillPaint.setColor(0xffff0000);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void show(int drawableID) {
        BitmapShader bitmapShader = mapBitmapShaders.get(drawableID);
        if (bitmapShader == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableID);
            // The shader maps the bitmap from the canvas origin, so its top-left corner lines up
            // with the circle's bounding square; CLAMP repeats edge pixels beyond it.
            bitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mapBitmapShaders.put(drawableID, bitmapShader);
        }
        // Takes effect on the next onDraw.
        fillPaint.setShader(bitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The halo is drawn first so the bitmap circle covers its centre.
        canvas.drawCircle(posX, posY, circleRadius, bgPaint);
        canvas.drawCircle(posX, posY, circleRadius, fillPaint);
    }
}
