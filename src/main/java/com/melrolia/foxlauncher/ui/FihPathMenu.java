/*
 * Shows a fan-shaped popup menu whose type is chosen by setMainMenuStyle. The constructor loads
 * titles and icons from resources. setMainMenuStyle clears the view, adds one rotated item per
 * entry along a quarter circle from the bottom-left corner, and animates the items outward.
 * onTouchEvent tracks which item is under the finger and, after a short hold, shows that item's
 * label. onClick then either reports the item's style and index to the OnPathMenuClickListener or,
 * for the content id, plays the collapse animation whose end calls dismiss. dismiss and the menu
 * key both hand closing to the Launcher context.
 */
package com.melrolia.foxlauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.R;

public class FihPathMenu extends RelativeLayout implements View.OnClickListener,
		View.OnKeyListener {
	private int mChildNum;
	private int mWidth, mHeight;
	/**
	 * Distance used to place items: the popup size minus one item's side. With a 300-pixel popup
	 * and 60-pixel items it is 240.
	 */
	private int mRadius;
	private int mItemWidth, mItemHeight;
	private final Context mContext;
	private OnPathMenuClickListener mMenuClickListener;
	private final LayoutInflater mInflater;
	private int mStyle;
	private Drawable[] mIconsAppMain = new Drawable[4];
	private Drawable[] mIconsAppSort = new Drawable[4];
	private Drawable[] mIconsRunningMain = new Drawable[5];
	
	public static final int APP_MAIN_MENU =10;
	public static final int SORT_MENU =11;
	public static final int RUNNING_MAIN_MENU =12;
	
	/**
	 * mTouchView is the item under the finger in the current gesture and outlives ACTION_UP so
	 * onClick can read it. mPreView is the item whose label is currently shown.
	 */
	private FihPathMenuItem mPreView = null;
	private FihPathMenuItem mTouchView = null;
	private boolean isDelay = false;
	private boolean isMoved;
	/**
	 * Hold time in milliseconds after ACTION_DOWN before moving over items starts showing their
	 * labels.
	 */
	private long DELAY = 300;
	private long currentTime = 0;
	
	private View mTargetView;
	private FihPathMenu mContentView ;
	CORNER mShowPos;
	private boolean isDismissing;
	private String[] mTitlesMain;//title string array
	private String[] mTitlesSort;
	private String[] mTitlesRunning;
	enum CORNER {
		LEFTUP, LEFTDOWN, RIGHTUP, RIGHTDOWN
	}

	public interface OnPathMenuClickListener {
		public void onMenuClick(int type, int index);
	};
	
	public FihPathMenu(Context context, View view) {
		super(context);
		isMoved = false;
		mContext = context;
		// The context must be an Activity, and dismiss and onKey also cast it to Launcher.
		mInflater = ((Activity) mContext).getLayoutInflater();
		mItemWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.fih_pathmenu_item_width);
		mItemHeight = mItemWidth ;
		mWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.popwindow_radius);
		mHeight = mWidth;
		// Since the item height was set equal to the width, the square root is just the item
		// width.
		mRadius = (int) (mWidth - Math.sqrt(mItemWidth * mItemHeight));
		mTargetView = view;

		// Inflating with attachToRoot true returns the root, so mContentView is this same menu.
		mContentView = (FihPathMenu) mInflater.inflate(R.layout.fihpathmenu, this,true);
		this.setOnClickListener(this);
		this.setOnKeyListener(this);
		this.setFocusable(true);
		
		mShowPos = CORNER.RIGHTUP;
		
		isDismissing = false;

		mTitlesMain = mContext.getResources().getStringArray(R.array.menu_app_main_titles);
		mTitlesSort = mContext.getResources().getStringArray(R.array.sorting_mode);
		mTitlesRunning = mContext.getResources().getStringArray(R.array.menu_running_main_titles);
		TypedArray icons = mContext.getResources().obtainTypedArray(R.array.menu_app_main_icons);
		int icon_num;
		icon_num = icons.length();
		// Icons are copied by position into arrays fixed at four, four and five slots; the show
		// methods later use those array lengths, not the resource counts.
		for (int i = 0; i < icon_num; i++) {
			mIconsAppMain[i] = icons.getDrawable(i);
		}
		icons.recycle();

		icons = mContext.getResources().obtainTypedArray(R.array.menu_app_sort_icons);
		icon_num = icons.length();
		for (int i = 0; i < icon_num; i++) {
			mIconsAppSort[i] = icons.getDrawable(i);
		}
		icons.recycle();

		icons = mContext.getResources().obtainTypedArray(R.array.menu_running_main_icons);
		icon_num = icons.length();
		for (int i = 0; i < icon_num; i++) {
			mIconsRunningMain[i] = icons.getDrawable(i);
		}
		icons.recycle();
	}

	public void setMainMenuStyle(int style) {
		mStyle= style;
		// Existing items are always removed, since addItem takes each item's index and angle from
		// the current child count.
		if(getChildCount()>=0){
			removeAllViews();
		}
		// Each known style fills the items and fans them out over 200 ms. Any other value leaves
		// the menu empty but is still stored as the type.
		switch (style) {
		case APP_MAIN_MENU:
			showAsMain();
			FihMenuAnimation.startAnimationsOut(this, mChildNum, 200);
			break;
		case SORT_MENU:
			showAsSort();
			FihMenuAnimation.startAnimationsOut(this, mChildNum, 200);
			break;
		case RUNNING_MAIN_MENU:
			showAsRunning();
			FihMenuAnimation.startAnimationsOut(this, mChildNum, 200);
			break;
		default:
			break;
		}
	}
	
	public void showAsMain(){
		// mChildNum must be set before addItem runs, because addItem divides the quarter circle by
		// mChildNum - 1.
		mChildNum=mIconsAppMain.length;
		for (int i = 0; i < mChildNum; i++) {
			addItem(mIconsAppMain[i],mTitlesMain[i],null);
		}
	}

	public void showAsSort(){
		mChildNum=mIconsAppSort.length;
		for (int i = 0; i < mChildNum; i++) {
			addItem(mIconsAppSort[i],mTitlesSort[i],null);
		}
	}
	
	public void showAsRunning(){
		mChildNum=mIconsRunningMain.length;
		// The radius is scaled for these items only, so 240 becomes 300 for five items, and is
		// restored afterwards.
		int radius = mRadius;
		mRadius = mRadius*mChildNum/4;
		for (int i = 0; i < mChildNum; i++) {
			addItem(mIconsRunningMain[i],mTitlesRunning[i],null);
		}
		mRadius = radius;
	}
	/**
	 * Closes at once through the Launcher, with no animation; disappear is the animated path that
	 * ends here.
	 */
	public void dismiss() {
		((Launcher)mContext).releasePopMenu();
	}
	
	public void disappear(){
		FihMenuAnimation.startAnimationsIn(this, 200, this);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}
	
    public void addItem(int drawableRes, String title, View.OnClickListener listener) {
    	Drawable drawable = mContext.getResources().getDrawable(drawableRes);
        addItem(drawable, title, listener);
    }

    public void addItem(Drawable drawable, String title, View.OnClickListener listener) {
        // The child count before adding is this item's index. It becomes the view id, which
        // onClick passes to the listener.
        final int index = getChildCount();
        FihPathMenuItem pathMenuItem = (FihPathMenuItem) mInflater.inflate(R.layout.fihpathmenuitem,
                this, false);
        pathMenuItem.setId(index);
        pathMenuItem.setImageDrawable(drawable);
        pathMenuItem.setText(title);

        // items are spread over a quarter circle
        final double angle = (Math.PI / 2 * index) / (mChildNum - 1);
        // With four items, index 2 gets angle pi/3. For a radius of 200, tranX is (int)173.2 =
        // 173, times 3/5 = 103, and tranY is 100 * 3/5 = 60. The cast happens before the scaling.
        int tranX = (int) (mRadius * Math.sin(angle)) * 3 / 5;
        int tranY = (int) (mRadius * Math.cos(angle)) * 3 / 5;

        MarginLayoutParams lps = new MarginLayoutParams(mItemWidth,mItemHeight);
       
        // Only RIGHTUP places the item; for the other corners the item is inflated and then not
        // added.
        if (mShowPos == CORNER.LEFTDOWN || mShowPos == CORNER.LEFTUP) {
        } else if (mShowPos == CORNER.RIGHTDOWN) {
        } else if (mShowPos == CORNER.RIGHTUP) {
        	// Margins from the bottom-left corner push the item right and up, and
        	// startAnimationsOut slides each item in from that corner by the same margins.
        	lps.bottomMargin = tranY;
        	lps.leftMargin = tranX;
            LayoutParams params = new LayoutParams(lps);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	// Each item is turned by its own angle, from 0 degrees at the first to 90 at the last.
        	pathMenuItem.setRotation((float)Math.toDegrees(angle));
            addView(pathMenuItem, params);
        }

    }

    public void setMenuClickListener(OnPathMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    public int getType(){
   	 return mStyle;
   }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	boolean isHandled = false;
    	//menu key closes the pathmenu
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if(((Launcher)mContext).isPopMenuShowing()){
					dismiss();
					isHandled = true;
				}
				
				break;
			case KeyEvent.KEYCODE_BACK:
				break;
			}
		} 
		return isHandled;
    }
    
	@Override
	public void onClick(View v) {
		// The click arrives after ACTION_UP. If the gesture found an item, that item's id, its
		// index, replaces the clicked view's id.
		int id = v.getId();
		if(null != mTouchView){
			id = mTouchView.getId();
		}
		
		switch (id) {
		case R.id.fih_pathmenu_content:
			// isDismissing makes the close animation start only once. It also makes onTouchEvent
			// ignore further input.
			if(!isDismissing){
				isDismissing = true;
	        	disappear();
	        }
			break;
		default:
			// The selection is reported only if no item came under the finger after the 300 ms
			// hold, because that is what sets isMoved.
			if (mMenuClickListener != null && !isMoved) {
	            mMenuClickListener.onMenuClick(mStyle,id);
	        }
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once closing starts, every event is refused, so the collapsing items can't be previewed
		// or clicked.
		if(!isDismissing){
			int action = event.getAction();
	        int x = (int)event.getX();
	        int y = (int)event.getY();
	        switch(action){
	        	case MotionEvent.ACTION_DOWN:
	        		//every time down ,the move operation is disabled
	        		isMoved = false;
	        		mTouchView = null;
	        		currentTime = System.currentTimeMillis();
	        		isDelay = true;
	        		break;
	        	case MotionEvent.ACTION_MOVE:
	        		// Within DELAY of the down event, moves only record the item underneath. After
	        		// it, moving onto a different item swaps which label is visible.
	        		if ((System.currentTimeMillis()-currentTime) > DELAY){
	        			isDelay = false;
	        		}
	        		mTouchView = findItemByXY(x,y);
	        		if (isDelay || mTouchView == mPreView) {
						break;
					} else {
						//Since move operation,so move operation is enabled 
						isMoved = true;
						if (mPreView != null)
	                        mPreView.getTextView().setVisibility(View.INVISIBLE);
						
						mPreView = mTouchView;
						if (mTouchView != null){
							mTouchView.getTextView().setVisibility(View.VISIBLE);
						}	
					}
	        		break;
	        	case MotionEvent.ACTION_UP:
	        	case MotionEvent.ACTION_CANCEL:
	        		// mTouchView is not cleared here, so the click that super.onTouchEvent raises
	        		// from this UP can still read it. The next ACTION_DOWN clears it.
	        		mPreView = null;
	        		if (mTouchView != null){
	        			mTouchView.getTextView().setVisibility(View.INVISIBLE);
	        		}
	        		isDelay = false;
	        		break;
	        	default:
	        		break;
	        }
			return super.onTouchEvent(event);
		}
		else{
			return false;
		}
    }

	/**
	 * Hit-tests children by getX and getY plus measured size, so rotation and running view
	 * animations are not counted. It returns the first match by index, or null.
	 */
	FihPathMenuItem findItemByXY(int x,int y){
		FihPathMenuItem item ;
		for(int index=0;index < mChildNum;index++){
			item = ((FihPathMenuItem)mContentView.getChildAt(index));
			int ltwh[] = new int[2];
			ltwh[0] = (int)item.getX();
			ltwh[1] = (int)item.getY();
			Rect rect=new Rect(ltwh[0] , ltwh[1],ltwh[0]+item.getMeasuredWidth(),ltwh[1]+item.getMeasuredHeight());
			if(rect.contains(x, y)){
				return item;
			}
		}
		
		return null;
	}
}
