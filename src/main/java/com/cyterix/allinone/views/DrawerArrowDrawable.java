/*
 * Builds a single path of three strokes centred on the origin. Each length, angle and offset is
 * interpolated linearly between its bar value and its arrow value by mProgress. The path is then
 * moved to the centre of the bounds and rotated from -180 to 0 degrees. Sizes are dp constants
 * converted to pixels once in the constructor, and the intrinsic size is the 24dp square, rounded.
 * setProgress and setAlpha redraw only when the value changes.
 */
package com.cyterix.allinone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon of three bars that turns into a back arrow as the progress goes from 0 to 1, spinning
 * half a turn on the way.
 */
public class DrawerArrowDrawable extends Drawable {

    private static final int COLOR = Color.WHITE;
    // sizes in dp
    private static final float DRAWABLE_SIZE = 24f;
    private static final float BAR_LENGTH = 18f;
    private static final float BAR_THICKNESS = 2f;
    private static final float BAR_GAP = 3f;
    private static final float ARROW_HEAD_LENGTH = 11.31f;
    private static final float ARROW_SHAFT_LENGTH = 16f;
    private static final double ARROW_HEAD_ANGLE = Math.toRadians(45);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mSize;
    private final float mBarLength;
    private final float mBarGap;
    private final float mArrowHeadLength;
    private final float mArrowShaftLength;
    // the arrow head bars start this far inside the shaft's end, so the tip stays sharp
    private final float mMaxCut;
    private float mProgress;

    public DrawerArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = Math.round(DRAWABLE_SIZE * density);
        mBarLength = BAR_LENGTH * density;
        mBarGap = BAR_GAP * density;
        mArrowHeadLength = ARROW_HEAD_LENGTH * density;
        mArrowShaftLength = ARROW_SHAFT_LENGTH * density;
        float thickness = BAR_THICKNESS * density;
        // Half the stroke thickness times cos 45°: at density 2 the thickness is 4px, which gives
        // 2 × 0.707 ≈ 1.41px.
        mMaxCut = (float) (thickness / 2 * Math.cos(ARROW_HEAD_ANGLE));

        mPaint.setColor(COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(thickness);
    }

    /**
     * 0 shows the menu bars, 1 the arrow.
     */
    public void setProgress(float progress) {
        if (mProgress != progress) {
            mProgress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // At progress 0, head and shaft are both bar length, with no cut and no angle, so the head
        // strokes are flat bars; at 1 they tilt 45° to form the arrow head.
        float headLength = lerp(mBarLength, mArrowHeadLength, mProgress);
        float shaftLength = lerp(mBarLength, mArrowShaftLength, mProgress);
        float shaftCut = lerp(0, mMaxCut, mProgress);
        double angle = lerp(0, (float) ARROW_HEAD_ANGLE, mProgress);
        float headWidth = (float) (headLength * Math.cos(angle));
        float headHeight = (float) (headLength * Math.sin(angle));
        // The outer strokes sit gap plus thickness from the middle at 0, which is 5dp centre to
        // centre and leaves 3dp between edges. At 1 they sit at -mMaxCut, where the head strokes
        // start.
        float barOffset = lerp(mBarGap + mPaint.getStrokeWidth(), -mMaxCut, mProgress);
        // The path is centred on x = 0, so the later translate to the bounds' centre also centres
        // it horizontally.
        float left = -shaftLength / 2;

        // rewind empties the previous frame's path and keeps its storage, so the path is rebuilt
        // on every draw.
        mPath.rewind();
        // middle bar, the arrow's shaft
        mPath.moveTo(left + shaftCut, 0);
        mPath.rLineTo(shaftLength - shaftCut * 2, 0);
        // bottom and top bars, the arrow's head
        mPath.moveTo(left, barOffset);
        mPath.rLineTo(headWidth, headHeight);
        mPath.moveTo(left, -barOffset);
        mPath.rLineTo(headWidth, -headHeight);

        // save and restore keep the translate and rotate to this drawing, so the canvas goes back
        // to the caller as it came.
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // from upside down (still three bars) to upright, where the arrow points left
        canvas.rotate(lerp(-180, 0, mProgress));
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    /**
     * t = 0 gives from and t = 1 gives to, e.g. lerp(-180, 0, 0.5) = -90. Values outside 0 to 1
     * are not clamped and extrapolate.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != mPaint.getAlpha()) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted and the rest of the bounds stay transparent, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
