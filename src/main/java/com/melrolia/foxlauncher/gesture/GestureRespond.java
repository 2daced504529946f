/*
 * Turns swipe gestures reported by a caller into launcher actions: swipe up toggles the launcher
 * menu or opens all apps, and swipe down expands the status bar. Each swipe handler first reads an
 * enable flag from the default shared preferences, falling back on boolean resources read in the
 * constructor. A swipe does nothing while the launcher's bulk mode is visible. The swipe handlers
 * call into mLauncher, so they assume the context given to the constructor is a Launcher.
 * onActionDown and onActionUp bracket a touch: a touch-down that closes an open menu clears
 * mShowGesture, so no swipe acts until onActionUp sets it back.
 */
package com.melrolia.foxlauncher.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.lang.reflect.Method;

public class GestureRespond {
	private static final String TAG = "FoxLauncher.GestureRespond";
	private Context mContext;
	/**
	 * Defaults for the up and down enable preferences, read once from boolean resources in the
	 * constructor.
	 */
	private boolean mUpEnableDef;
	private boolean mDownEnableDef;
	/**
	 * Service name passed to getSystemService; the object it returns is driven only by reflection
	 * in pullDownStatusBar.
	 */
	private static final String Context_STATUS_BAR_SERVICE = "statusbar";
	private Launcher mLauncher;
	/**
	 * Last swipe-up code that passed every check, stored before the switch, so unknown codes are
	 * kept too; onActionDown reads it. Starts as TOUCH_SHOW_MENU.
	 */
	private int mWhich = TOUCH_SHOW_MENU;
	public static final int TOUCH_NOTHING = -10;
	public static final int TOUCH_PULL_DOWN_STATUSBAR = 6;
	public static final int TOUCH_SHOW_MENU = 7;
	public static final int TOUCH_SHOW_ALLAPPS = 8;
	/**
	 * False only between an onActionDown that closed the menu and the next onActionDown or
	 * onActionUp, so the swipe in that touch cannot reopen the menu.
	 */
	private boolean mShowGesture = true;
	
	public GestureRespond(Context context) {
		mContext = context;
		if (context!=null && context instanceof Launcher) {
			mLauncher = (Launcher)context;
		}
		mUpEnableDef = mContext.getResources().getBoolean(R.bool.fih_gesture_up_enable);
		mDownEnableDef =  mContext.getResources().getBoolean(R.bool.fih_gesture_down_enable);
	}
	
	/**
	 * Load function according to the option which user chooses. Temporarily,
	 * Fox Launcher opens this function, just true and show a Toast.
	 * 
	 * @param whichTodo
	 */
	public void onSwipeUpAction(int whichTodo) {
		LogTool.logD(TAG, "onSwipeUpAction() = " + whichTodo);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean touch_enable_gesture = sharedPreferences.getBoolean("gesture_up", mUpEnableDef);
		LogTool.logD(TAG, "gesture up enable : " + touch_enable_gesture);
		// isTouchUpOn always returns true, so the real gates are mShowGesture, the gesture_up
		// preference and bulk mode. Example: whichTodo 8 with all gates open opens all apps.
		if (isTouchUpOn() && mShowGesture && touch_enable_gesture && !mLauncher.isBulkModeVisible()) {
			mWhich = whichTodo;
			switch (whichTodo) {
				case TOUCH_SHOW_MENU:
					showMenu(mContext);
					return;
				case TOUCH_SHOW_ALLAPPS:
					showAllApps(mContext);
					return;
				case TOUCH_NOTHING:
					// TOUCH_NOTHING still shows a long toast rather than doing nothing.
					Toast.makeText(mContext, "I am handsome man!", Toast.LENGTH_LONG)
					.show();
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Load function according to the option which user chooses.
	 * 
	 * @param whichTodo
	 * @param velocity 
	 */
	public void onSwipeDownAction(int whichTodo, float velocity) {
		LogTool.logD(TAG, "onSwipeDownAction() = " + whichTodo);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean touch_enable_gesture;
		// A single-layer layout reads its own preference key, so the down gesture can be enabled
		// separately for each layout; both keys fall back on the same resource default.
		if (ConfigureManager.getLayerCount()==1) {
			touch_enable_gesture = sharedPreferences.getBoolean("gesture_down_layerone", mDownEnableDef);
		} else {
			touch_enable_gesture = sharedPreferences.getBoolean("gesture_down", mDownEnableDef);
		}
		LogTool.logD(TAG, "gesture down enable : " + touch_enable_gesture);
		// Only TOUCH_PULL_DOWN_STATUSBAR has an action, and mWhich is not updated here, so
		// onActionDown only ever reacts to swipe-up actions.
		if (isTouchDownOn() && mShowGesture && touch_enable_gesture && !mLauncher.isBulkModeVisible()) {
			switch (whichTodo) {
				case TOUCH_PULL_DOWN_STATUSBAR:
					pullDownStatusBar(mContext,velocity);
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Load function according to the option which user chooses.
	 * 
	 * @param whichTodo
	 */
	
	public void onDoubleClickAction(int whichTodo) {
	}

	/**
	 * At the moment, Fox Launcher return true
	 * 
	 * @return
	 */
	public boolean isTouchUpOn() {
		return true;
	}

	/**
	 * At the moment, Fox Launcher return true
	 * 
	 * @return
	 */
	public boolean isTouchDownOn() {
		return true;
	}
	
	// Tries the known status bar expand methods one after another via reflection
	private void pullDownStatusBar(Context context,float velocity) {
		// Each fallback runs only when the lookup or call before it throws: first expand(), then
		// expandNotificationsPanelWithVelocity(float), then expandNotificationsPanel(). Each
		// failure is only logged, so if all three fail the status bar stays as it was.
		Object statusbarSvc = context.getSystemService(Context_STATUS_BAR_SERVICE);
		if (statusbarSvc!=null) {
			try {
				Method expand = statusbarSvc.getClass().getMethod("expand");
				expand.invoke(statusbarSvc);
			} catch (Exception e) {
				LogTool.logD(TAG, "pullDownStatusBar Error1: "+e.toString());
				if (statusbarSvc!=null) {
					try {
						// The only variant that passes on the swipe velocity.
						Method expand = statusbarSvc.getClass().getMethod("expandNotificationsPanelWithVelocity",float.class);
						expand.invoke(statusbarSvc,velocity);
					} catch (Exception e2) {
						LogTool.logD(TAG, "pullDownStatusBar Error2: "+e2.toString());
						if (statusbarSvc!=null) {
							try {
								Method expand = statusbarSvc.getClass().getMethod("expandNotificationsPanel");
								expand.invoke(statusbarSvc);
							} catch (Exception e3) {
								LogTool.logD(TAG, "pullDownStatusBar3 Error: "+e3.toString());
							}
						}
					}
				}
			}
		}
	}
	
	private void showMenu(Context context) {
		if (context != null && context instanceof Launcher) {
			// Toggles: a second swipe up while the menu is open hides it instead of showing it
			// again.
			if(!((Launcher)context).isMenuShowing())
				((Launcher)context).showMenu(100);
			else((Launcher)context).hideMenu(false);
		}
	}
	
	private void showAllApps(Context context) {
		if (context != null && context instanceof Launcher) {
			((Launcher)context).showAllApps(true);
		}
	}

	
	public void onActionDown() {
		mShowGesture = true;
		if (mLauncher!=null) {
			// If the last swipe up opened the menu and it is still open, this touch closes it and
			// blocks the swipe that would toggle it straight back.
			switch (mWhich) {
			case TOUCH_SHOW_MENU:
				if (mLauncher.isMenuShowing()) {
					mLauncher.hideMenu(false);
                    mShowGesture = false;
				}
				break;
			default:
				break;
			}
			LogTool.logD(TAG, "mShowGesture = " 
		+ mShowGesture);
		}
	}
	
	public void onActionUp() {
		// Ends the suppression at the end of each touch so the next gesture is handled normally.
		mShowGesture = true;
	}
	
}
