/*
 * Shows one senior item as a grid cell: it inflates senior_item_layout into itself and keeps
 * references to the icon, title, live counter, background and edit mask children. Callers fill it
 * with setIconTitle, setIconImage and applyItemStyle, and toggle the edit mask while editing. The
 * SeniorItemInfo stored as the view's tag decides on attach whether an AudioHelper is bound, so a
 * click can switch audio mode, and that binding is released on detach.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

public class SeniorItemView extends RelativeLayout {
    private Context mContext = null;
    private ImageView mIconImageView = null;
    private TextView mTitleTextView = null;
    private SeniorLiveCounterView mLiveCntView = null;
    private AudioHelper mAudioHelper = null;
    private ImageView mBgView = null;
    private View mEditMaskView = null;
    
    public SeniorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor runs initViews, so the child references are set whichever constructor
        // inflation uses.
        initViews(context);
    }

    public SeniorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SeniorItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * trigger the process of find out the view
     */
    private void initViews(Context context) {
        mContext = context;
        // attachToRoot is true, so the layout's children become direct children of this
        // RelativeLayout. The findViewById calls below rely on that.
        LayoutInflater.from(mContext).inflate(R.layout.senior_item_layout, this, true);
        mIconImageView = (ImageView) findViewById(R.id.senior_item_icon);
        mTitleTextView = (TextView) findViewById(R.id.senior_item_title);
        mLiveCntView = (SeniorLiveCounterView) findViewById(R.id.senior_item_livecnt);
        mBgView = (ImageView) findViewById(R.id.senior_item_bg);
        mEditMaskView=findViewById(R.id.senior_item_edit_mask);
    }

    /** 
     * set title of the icon item
     * @param title
     */
    public void setIconTitle(String title){
        mTitleTextView.setText(title);
    }

    public void setIconImage(Drawable d) {
        mIconImageView.setImageDrawable(d);
    }
    
    public void setEditMaskVisible(boolean visible){
    	// GONE rather than INVISIBLE, so the hidden mask takes no layout space.
    	mEditMaskView.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    
    public void removeLiveCounterView(Intent intent) {
        // Removal is one-way: the field is nulled, so applyItemStyle and later calls skip the
        // counter, and this view cannot show it again.
        if ((null != mLiveCntView) && !mLiveCntView.needShow(intent)) {
            removeView(mLiveCntView);
            mLiveCntView = null;
        }
    }
    
    /**
     * set item style: textColor and background
     * @param style
     */
    public void applyItemStyle(String style){
    	if (null == style) {
    		// A null style falls back to the default app icon style. Color.parseColor throws
    		// IllegalArgumentException if the configured text colour is not a valid colour string.
    		style = SeniorUtility.getAppIconStyle(null);
    	}
    	int color = Color.parseColor(SeniorConfigureManager.getStyleTextColor(style));
    	mTitleTextView.setTextColor(color);
    	
    	if (null != mLiveCntView) {
    		mLiveCntView.setTextColor(color);
    	}
    	
    	Bitmap bg = SeniorConfigureManager.getStyleBg(style);
    	// The style bitmap becomes the background of this whole view, not of the senior_item_bg
    	// child.
    	setBackground(new BitmapDrawable(getResources(), bg));
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag must be set before attachment for the sound item to get its audio binding. The
        // helper is created once and reused when the view is re-attached, and any earlier binding
        // is released before this view is bound.
        if (getTag() instanceof SeniorItemInfo) {
        	SeniorItemInfo item = (SeniorItemInfo)getTag();
            if (SeniorUtility.isSoundItem(item)) {
            	if (null == mAudioHelper) {
            		mAudioHelper = new AudioHelper(getContext());
            	}
                mAudioHelper.releaseUpdateView(); // Keep code safe.
                mAudioHelper.setUpdateView(this);
            } 
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mAudioHelper) {
        	// Detach drops the binding but keeps the helper for the next attach.
        	mAudioHelper.releaseUpdateView();
        }
    }
    
    /** support switch audio profile when clicked */
    protected void performClickItself() {
        // Does nothing for views without a helper, that is non-sound items or views never
        // attached.
        if (null != mAudioHelper) {
            mAudioHelper.changeAudioMode();
        }
    }
}
