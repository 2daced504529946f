/*
 * Draws an icon bitmap at the top-left of its bounds and overlays state labels: a lock or check
 * mark at top left, a remove badge or live-counter bitmap at top right chosen by the style, and a
 * new badge at bottom right. The badge drawables and their offsets are loaded from resources into
 * static fields by the first instance built with a non-null Context, then shared by all later
 * instances. Intrinsic and minimum sizes follow the current bitmap, while getMaxWidth and
 * getMaxHeight report the shared background size. Setters only change flags read by the next draw;
 * none calls invalidateSelf.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class FastBitmapDrawable extends Drawable {
    //static values
    private static boolean staticInited = false;
    /**
     * Background size in pixels, returned as the maximum size and used to center the icon in
     * getBackgroundCoord.
     */
    private static int sBgSize;
    /**
     * Each adjust array is an [x, y] pixel offset added to a label position, filled once in
     * initStatics.
     */
    private static final int sTopLeftAdjust[] = new int[2];    
    private static final int sTopLeftSmallAdjust[] = new int[2];
    private static final int sTopRightAdjust[] = new int[2];
    private static final int sBottomRightAdjust[] = new int[2];
    /**
     * Shared label instances stay null until initStatics has run with a non-null Context.
     */
    private static Label sLabelLock;
    private static Label sLabelCheck;
    private static Label sLabelEditNormal;
    private static Label sLabelEditPressed;
    private static Label sLabelDeleteNormal;
    private static Label sLabelDeletePressed;    
    private static Label sLabelNewNormal;

    /**
     * Only STYLE_EDIT and STYLE_DELETE change the top-right drawing; every other value takes the
     * default branch.
     */
    public static final int STYLE_NORMAL = 0; 
    public static final int STYLE_EDIT = 1;
    public static final int STYLE_DELETE = 2;
    public static final int STYLE_NEW = 3;
    public static final int STYLE_LOCK = 4;

    // others 
    private int mStyle = STYLE_NORMAL;
    /**
     * The same paint draws the icon and the live counter, so alpha and color filter apply to both.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private boolean mPressed = false;
    private boolean mBgEnable = true;
    private boolean mNewFlag = false;
    private boolean mLockFlag = false;
    private boolean mChecked = false;
    /**
     * Vertical pixel offset of the live counter, read for each instance in initStatics.
     */
    private float mTopRightLiveCounter = 0.0f;
    private int mAlpha = 255;
    private Bitmap mLiveCounterBitmap = null; 

    //To Get density resource
    private Context mContext;


    /**
     * Each label's position is computed once at construction from the parent origin, the parent
     * size and the static adjust arrays.
     */
    private class Label {

        public static final int LABEL_POSITION_TOP_LEFT  = 0;
        public static final int LABEL_POSITION_TOP_RIGHT = 1;  
        public static final int LABEL_POSITION_BOTTOM_RIGHT = 2;
        public static final int LABEL_POSITION_TOP_LEFT_SMALL = 3;
       
        private Drawable drawable;
        private int labelPosition = LABEL_POSITION_TOP_LEFT;
        private int[] coordinate = new int[2];

        public Label(Resources r, int labelId, int position, int[] parentCoord, int parentDrawSize) {
            labelPosition = position;
            drawable = r.getDrawable(labelId); 
            int labelWidth = drawable.getIntrinsicWidth();
            int labelHeight = drawable.getIntrinsicHeight();
            // Bounds start at the origin so draw can place the label purely by translating the
            // canvas.
            drawable.setBounds( 0, 0,labelWidth, labelHeight);
            // Example for TOP_RIGHT with parentCoord (0,0), parentDrawSize 72, labelWidth 24 and
            // adjust (-4, 2): x = 0 + 72 - 24 - 4 = 44, y = 2.
            if (labelPosition == LABEL_POSITION_TOP_LEFT) {
                coordinate[0] = parentCoord[0] + sTopLeftAdjust[0];
                coordinate[1] = parentCoord[1] + sTopLeftAdjust[1];
            } else if (labelPosition == LABEL_POSITION_TOP_RIGHT) {
                coordinate[0] = parentCoord[0] + parentDrawSize - labelWidth + sTopRightAdjust[0];
                coordinate[1] = parentCoord[1] + sTopRightAdjust[1];
            } else if (labelPosition == LABEL_POSITION_BOTTOM_RIGHT) {
                coordinate[0] = parentCoord[0] + parentDrawSize - labelWidth + sBottomRightAdjust[0];
                coordinate[1] = parentCoord[1] + parentDrawSize - labelHeight + sBottomRightAdjust[1];
            } else if (labelPosition == LABEL_POSITION_TOP_LEFT_SMALL){
                coordinate[0] = parentCoord[0] + sTopLeftSmallAdjust[0];
                coordinate[1] = parentCoord[1] + sTopLeftSmallAdjust[1];
            }
        }

        public void draw(Canvas canvas) {
            // Save and restore keep the translation from leaking into later draws on the same
            // canvas.
            canvas.save();
            canvas.translate(coordinate[0], coordinate[1]);
            drawable.draw(canvas);
            canvas.restore();
        } 
    }

    FastBitmapDrawable(Bitmap b, Context context) {
        mBitmap = b;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
        mContext = context;
        // Runs after mContext is set, because initStatics reads resources through it.
        initStatics(); 
    }

    public FastBitmapDrawable(Bitmap b, int style, Context context) {
        this(b, context);
        mStyle = style;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // The bitmap is drawn unscaled at the bounds' top-left, while labels use their own
        // coordinates measured from the canvas origin.
        canvas.drawBitmap(mBitmap, bounds.left, bounds.top, mPaint);
        // Labels are drawn after the bitmap so they appear on top of it.
        drawTopLeftLabel(canvas);
        drawTopRightLabel(canvas);
        drawBottomRightLabel(canvas);
        canvas.restore();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored separately because getAlpha returns this value instead of asking the paint.
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        mPaint.setFilterBitmap(filterBitmap);
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }
    /**
     * Updates the intrinsic size from the new bitmap but leaves the bounds unchanged.
     */
    public void setBitmap(Bitmap b) {
        mBitmap = b;
        if (mBitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
    }
    public Bitmap getBitmap() {
        return mBitmap;
    }
    public void setStyle(int style) {
        mStyle = style;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    public boolean getPressed() {
        return mPressed;
    }
    private void initStatics() {
        // staticInited makes the shared setup run once; the getDimension results are truncated to
        // int pixels.
        if (!staticInited && mContext != null) {
            Resources r = mContext.getResources();
            sBgSize = (int) r.getDimension(R.dimen.app_icon_bg_size);
            sTopLeftAdjust[0] = (int) r.getDimension(R.dimen.top_left_label_adjuct_horizontal);
            sTopLeftAdjust[1] = (int) r.getDimension(R.dimen.top_left_label_adjuct_vertical);
            sTopLeftSmallAdjust[0] = (int) r.getDimension(R.dimen.top_left_small_label_adjuct_horizontal);
            sTopLeftSmallAdjust[1] = (int) r.getDimension(R.dimen.top_left_small_label_adjuct_vertical);
            sTopRightAdjust[0] = (int) r.getDimension(R.dimen.top_right_label_adjuct_horizontal);
            sTopRightAdjust[1] = (int) r.getDimension(R.dimen.top_right_label_adjuct_vertical);
            sBottomRightAdjust[0] = (int) r.getDimension(R.dimen.botteom_right_label_adjuct_honrizontal);
            sBottomRightAdjust[1] = (int) r.getDimension(R.dimen.botteom_right_label_adjuct_vertical);
            int parentSize =(int) r.getDimension(R.dimen.app_icon_size);
            // All labels use a (0,0) parent origin, so their positions are relative to the canvas
            // origin.
            int[] parentCoord = new int[2];
            
            // The adjust arrays are filled above first because each Label constructor reads them.
            sLabelLock = new Label(r, R.drawable.style_lock, Label.LABEL_POSITION_TOP_LEFT, parentCoord, parentSize);
            sLabelCheck = new Label(r, R.drawable.ic_folder_ok, Label.LABEL_POSITION_TOP_LEFT_SMALL, parentCoord, parentSize); 

            sLabelEditNormal = new Label(r, R.drawable.home_edit_remove_normal, Label.LABEL_POSITION_TOP_RIGHT, parentCoord, parentSize);
            sLabelEditPressed = new Label(r, R.drawable.home_edit_remove_press, Label.LABEL_POSITION_TOP_RIGHT, parentCoord, parentSize); 

            // Delete labels reuse the edit drawables, so both styles show the same badge.
            sLabelDeleteNormal = new Label(r, R.drawable.home_edit_remove_normal, Label.LABEL_POSITION_TOP_RIGHT, parentCoord, parentSize); 
            sLabelDeletePressed = new Label(r, R.drawable.home_edit_remove_press, Label.LABEL_POSITION_TOP_RIGHT, parentCoord, parentSize); 
            sLabelNewNormal = new Label(r, R.drawable.style_new, Label.LABEL_POSITION_BOTTOM_RIGHT, parentCoord, parentSize); 
            staticInited = true;
        } 
        if (mContext != null) {
            // Unlike the shared labels, this offset is reloaded for every instance with a context.
            mTopRightLiveCounter = mContext.getResources().getDimension(R.dimen.top_right_label_for_live_counter);
        }
    }

    private void drawTopLeftLabel(Canvas canvas) {
        // The lock label wins over the check mark when both flags are set.
        if (mLockFlag) {
            sLabelLock.draw(canvas);
        } else if (mChecked) {
            sLabelCheck.draw(canvas);
        }
    }

    private void drawTopRightLabel(Canvas canvas) {
        switch (mStyle) {
        default:
            if(mLiveCounterBitmap != null) {
                // The counter is right-aligned to the icon: with width 72 and counter width 20, x
                // = 52.
                canvas.drawBitmap(
                        mLiveCounterBitmap, getIntrinsicWidth() - mLiveCounterBitmap.getWidth(),
                        mTopRightLiveCounter, mPaint);
            }            
            break;
        case STYLE_EDIT:
            if (mPressed)
                sLabelEditPressed.draw(canvas);
            else
                sLabelEditNormal.draw(canvas);
            break;
        case STYLE_DELETE:
            if (mPressed)
                sLabelDeletePressed.draw(canvas);
            else
                sLabelDeleteNormal.draw(canvas);
            break;
        }
    }

    private void drawBottomRightLabel(Canvas canvas) {
    	if (mNewFlag) {
            sLabelNewNormal.draw(canvas);
        }
    }

    private int[] getBackgroundCoord() {
        // Offset of the background's top-left from the icon's: with sBgSize 80 and a 72 by 72
        // icon, this gives (-4, -4).
        return new int[] {-(sBgSize - mWidth) / 2, -(sBgSize - mHeight) /  2};
    }
    
    public void setLiveBitmap(Bitmap b) {
        mLiveCounterBitmap = b;        
    }    

    public int[] getOriginPointFromLeftTop() {
        int[] backgroundCoord = getBackgroundCoord();
        // Negates the background offset, so the 80 and 72 example gives (4, 4), the icon's origin
        // inside the background.
        return new int[]{-(backgroundCoord[0]), -(backgroundCoord[1])};
    }

    public void enableBackground() {
        mBgEnable = true;
    }

    public void disableBackground() {
        mBgEnable = false;
    }

    public void setNewFlag() {
        mNewFlag = true;
    }

    public void clearNewFlag() {
        mNewFlag = false;
    }

    public void setLockFlag() {
        mLockFlag = true;
    }

    public void clearLockFlag() {
        mLockFlag = false;
    }

    public void setCheckFlag() {
        mChecked = true;
    }

    public void clearCheckFlag() {
        mChecked = false;
    }    

    public boolean isChecked() {
        return mChecked;
    }    

    public boolean isLocked() {
        return mLockFlag;
    }    

    public int getMaxWidth() {
        return sBgSize;
    }

    public int getMaxHeight() {
        return sBgSize;
    }

}
