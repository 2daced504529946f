/*
 * Draws a 270-degree gauge that opens at the bottom. It has a thin background arc, a thicker
 * round-capped arc whose sweep follows progress over max, and the progress value as an MB or GB
 * label in the middle. Colors, alpha, text size, max and label visibility come from the
 * RoundProgressBar styleable attributes with fixed defaults, while the two stroke widths come from
 * dimension resources. setProgress clamps its input and requests a redraw; the other setters only
 * store values for the next draw.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melrolia.foxlauncher.R;

import java.text.DecimalFormat;

public class RoundProgressBar extends View {

    // paint is brush that draw text and circle.
    private Paint mPaint = new Paint();

    private int mRoundColor;

    private int mRoundProgressColor;

    private int mTextColor;

    /**
     * Applied after the color, so it replaces the color's own alpha; the default of 0 leaves the
     * background arc fully transparent unless the layout sets it.
     */
    private int mRoundAlpha;

    private float mTextSize;

    private float mRoundWidth;

    private float mRoundSmallWidth;

    private int mMax;

    private int mProgress;

    private boolean mTextIsDisplayable;

    public static final int STROKE = 0;

    public static final int FILL = 1;

    /**
     * Constructor
     * 
     * @param context
     *            the activity context
     */
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * 
     * @param context
     *            the activity context
     * @param attrs
     *            the attribute set
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * 
     * @param context
     *            the activity context
     * @param attrs
     *            the attribute set
     * @param defStyle
     *            the style
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // read the RoundProgressBar styleable attributes
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);

        mRoundAlpha = a.getInteger(R.styleable.RoundProgressBar_roundAlpha, 0);

        mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);

        mRoundWidth = getResources().getDimension(R.dimen.round_max_width);
        mRoundSmallWidth = getResources().getDimension(R.dimen.round_small_width);
        mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;

        // Centre and radius use the width only, so the drawing assumes a square view. Subtracting
        // half the thick stroke keeps it inside: width 200 and stroke 20 give centre 100, radius
        // 90 and an oval from 10 to 190, whose stroke reaches 0 to 200.
        int radius = (int) (centre - mRoundWidth / 2);

        // outside circle
        mPaint.setColor(mRoundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundSmallWidth);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(mRoundAlpha);

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);
        // Starting at 135 degrees and sweeping 270 leaves a 90-degree gap centred on the bottom.
        canvas.drawArc(oval, 135, 270, false, mPaint);

        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String text = mProgress + "MB";
        // Values from 1000 on are shown as GB by dividing by 1024: 1536 gives 1.50GB and 1000
        // gives 0.98GB, while 999 stays 999MB.
        if (mProgress >= 1000) {
            DecimalFormat fnum = new DecimalFormat("##0.00");
            text = fnum.format(mProgress / 1024f) + "GB";
        }

        float textWidth = mPaint.measureText(text);

        if (mTextIsDisplayable) {
            // The x offset centres the text horizontally; adding half the text size to the
            // baseline roughly centres it vertically.
            canvas.drawText(text, centre - textWidth / 2, centre + mTextSize
                    / 2, mPaint);
        }

        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundProgressColor);
        // Fixed alpha for the progress arc, set after the color so it overrides the color's own
        // alpha.
        mPaint.setAlpha(220);

        oval = new RectF(centre - radius, centre - radius, centre + radius,
                centre + radius);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        // Integer sweep angle: 512 of 1024 gives 135 degrees. mMax comes from the layout or
        // setMax; a max of 0 draws no arc.
        canvas.drawArc(oval, 135, mMax > 0 ? mProgress * 270 / mMax : 0, false, mPaint);
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * Rejects negative values with a log line and keeps the old max. It does not redraw, and a
     * stored progress above the new max stays unclamped until setProgress runs again.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            Log.i("TaskManger", "TaskManager: The process max is < 0");
            return;
        }

        mMax = max;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Negative values are logged and ignored, and larger ones are clamped to mMax, so with max 100
     * a call with 150 stores 100. postInvalidate lets callers on any thread request the redraw.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            Log.i("TaskManger", "TaskManager: The process is < 0");
            return;
        }

        if (progress > mMax) {
            progress = mMax;
        }
        if (progress <= mMax) {
            mProgress = progress;
            postInvalidate();
        }
    }

    public int getCircleColor() {
        return mRoundColor;
    }

    public void setCircleColor(int circleColor) {
        mRoundColor = circleColor;
    }

    public int getCricleProgressColor() {
        return mRoundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        mRoundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

}
