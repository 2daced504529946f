/*
 * Paints a filled, anti-aliased circle in the color passed to setColor, sized from the
 * task_circle_image_wh dimension rather than from layout. Both constructors set the destination
 * square from that dimension and write the shared static source size. onDraw loads the paint and
 * calls drawFit, which maps the source square onto the destination and draws an oval there.
 * onMeasure reports that fixed size whatever the parent offers.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrolia.foxlauncher.R;

public class CircleImageView extends ImageView {

    private final Paint mPaint;
    private final Matrix mMatrix;
    private final RectF mSrcR;
    private RectF mDstR;
    private int mWidth;
    private int mHeight;
    private int mColor;
    private static final Matrix.ScaleToFit sFits = Matrix.ScaleToFit.CENTER;
    /**
     * Static, so every constructor call overwrites it for all instances; it holds the dimension
     * minus two pixels.
     */
    private static int sInnerSize;

    public CircleImageView(Context context) {
        super(context);
        mPaint = new Paint();
        mMatrix = new Matrix();
        mSrcR = new RectF();
        mDstR = null;

        Resources r = context.getResources();
        mWidth = r.getDimensionPixelSize(R.dimen.task_circle_image_wh);
        mHeight = r.getDimensionPixelSize(R.dimen.task_circle_image_wh);
        mDstR = new RectF(0, 0, mWidth, mHeight);
        sInnerSize = mHeight - 2;

        mPaint.setAntiAlias(true);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mMatrix = new Matrix();
        mSrcR = new RectF();
        mDstR = null;

        Resources r = context.getResources();
        mWidth = r.getDimensionPixelSize(R.dimen.task_circle_image_wh);
        mHeight = r.getDimensionPixelSize(R.dimen.task_circle_image_wh);
        mDstR = new RectF(0, 0, mWidth, mHeight);
        sInnerSize = mHeight - 2;

        mPaint.setAntiAlias(true);
    }

    private void setSrcR() {
        mSrcR.set(0, 0, sInnerSize, sInnerSize);
    }

    private void drawSrcR(Canvas canvas) {
        canvas.drawOval(mSrcR, mPaint);
    }

    /**
     * The save/restore pair keeps the scaling matrix out of later drawing. Example: a 20 px
     * dimension gives an 18 px source square, which CENTER scales by 20/18 onto the 20 px
     * destination, so the oval spans the full square.
     */
    private void drawFit(Canvas canvas, Matrix.ScaleToFit stf) {
        canvas.save();
        setSrcR();
        mMatrix.setRectToRect(mSrcR, mDstR, stf);
        canvas.concat(mMatrix);
        drawSrcR(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs: the width is the destination width and the height is the
        // dimension, so the view never grows or shrinks with its parent.
        float radius = getRadius();
        setMeasuredDimension((int) radius, mHeight);
    }

    private float getRadius() {
        return mDstR.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius();

        canvas.save();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        drawFit(canvas, sFits);
        canvas.translate(radius, 0);
        canvas.restore();

    }

    /**
     * Only stores the color; it is read at the next onDraw.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

}
