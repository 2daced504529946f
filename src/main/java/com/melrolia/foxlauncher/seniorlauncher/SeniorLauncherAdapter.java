/*
 * Links the main Launcher to the senior-mode UI. It offers activity-style hooks (lifecycle, keys,
 * results, menus) and also receives SeniorLauncherModel callbacks, which it passes to
 * SeniorPagedView. onCreate registers with the app-wide model, sets the senior layout, links the
 * paged view, starts loading and wires the edit-bar buttons. Model callbacks then bind, add,
 * update or remove items in the paged view. Edit mode is one flag plus the edit container's
 * visibility, changed by the settings result, the close button and back press; most other hooks
 * only log and return defaults.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class SeniorLauncherAdapter implements
		SeniorLauncherModel.Callbacks, View.OnClickListener {
	private static final String TAG = "FoxLauncher.SenioLauncherAdaptor";
	private Launcher mLauncher = null;
    private SeniorLauncherModel mSeniorModel;
    private boolean mInEdit = false;
    private SeniorPagedView mSeniorPagedView;
    private View mEditContainerView;
    private View mEditMoveUpView;
    private View mEditMoveDownView;
    private View mEditRemoveView;
    private View mEditCloseView;
    private Toast mToast;
    LauncherApplication mApplication;
	/**
	 * Three-way result for key hooks: SUPER lets the caller use its default handling, and TRUE or
	 * FALSE is an explicit answer.
	 */
	public enum ReturnType {
		SUPER, TRUE, FALSE
	};
	
	/**
	 * Same value as SeniorItemInfo.REQUEST_MORE, which the app selector is started with.
	 */
	public static final int REQUEST_MORE = 0x100; /*Same to senior more in launcher*/
	
	public static final int REQUEST_SETTING = 0x101; 

	public SeniorLauncherAdapter(Launcher launcher) {
		super();
		mLauncher = launcher;
		// The cast requires the application to be a LauncherApplication; the senior model comes
		// from that shared object.
		mApplication = (LauncherApplication) mLauncher.getApplication();
		mSeniorModel = mApplication.getSeniorLauncherModel();
	}

	
	public void onCreate(Bundle savedInstanceState) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		// The adapter registers as the model's callback and links the paged view before startLoad,
		// because startBindingSenior and the other callbacks forward to mSeniorPagedView.
		mSeniorModel.initialize(this);
		mLauncher.setContentView(R.layout.launcher_senior);
		mSeniorPagedView = (SeniorPagedView) mLauncher.findViewById(R.id.senior_page_view);
		mSeniorPagedView.setLauncherAdapter(this);
		mSeniorModel.startLoad();
		mEditContainerView=mLauncher.findViewById(R.id.senior_edit_container);
		mEditMoveUpView=mLauncher.findViewById(R.id.senior_edit_move_up);
		mEditMoveDownView=mLauncher.findViewById(R.id.senior_edit_move_down);
		mEditRemoveView=mLauncher.findViewById(R.id.senior_edit_remove);
		mEditCloseView=mLauncher.findViewById(R.id.senior_edit_close);
		mEditMoveUpView.setOnClickListener(this);
		mEditCloseView.setOnClickListener(this);
		mEditMoveDownView.setOnClickListener(this);
		mEditRemoveView.setOnClickListener(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		// Only successful results that carry data are handled. For settings, an enter_edit extra
		// of true turns edit mode on, and a missing or false extra leaves the mode as it is.
		if(resultCode == Activity.RESULT_OK && data!=null){
			switch (requestCode) {
			case REQUEST_SETTING:
				if(data.getBooleanExtra("enter_edit", false)){
					setSeniorEdit(data.getBooleanExtra("enter_edit", false));
				}
				break;
			case REQUEST_MORE:
				data.getBooleanExtra("isEditSeniorWorkspace",
						false);
				break;
		}
		}
	}

	public void onResume() {
		// Queued shortcut installs are flushed on every resume.
		SeniorInstallShortcutReceiver.flushInstallQueue(mLauncher);
		LogTool.logWTrack(TAG, "Unimplemented.");	
	}

	public void onPause() {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public Object onRetainNonConfigurationInstance() {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return null;
	}

	public ReturnType onKeyDown(int keyCode, KeyEvent event) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		// A long press of Menu returns TRUE; any other key, or a short Menu press, returns SUPER.
		return (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress() ? ReturnType.TRUE
				: ReturnType.SUPER);
	}

	public void onAttachedToWindow() {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void onDetachedFromWindow() {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void onWindowVisibilityChanged(int visibility) {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void onNewIntent(Intent intent) {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void onSaveInstanceState(Bundle outState) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}

	public void onDestroy() {		
		// Passes null to the model in place of this adapter, undoing the registration made in
		// onCreate.
		mSeniorModel.initialize(null);
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		LogTool.logWTrack(TAG, "Unimplemented.");		
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return false;
	}

	public boolean onSearchRequested() {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return false;
	}

	public ReturnType dispatchKeyEvent(KeyEvent event) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return ReturnType.SUPER;
	}
	
	
	public void onBackPressed() {
		LogTool.logWTrack(TAG, "Unimplemented.");
		// Back only leaves edit mode here; outside edit mode it does nothing.
		if(mInEdit){
			setSeniorEdit(false);
		}
	}

	public boolean onMenuItemClick(MenuItem item) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return false;
	}

	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}

	public Dialog onCreateDialog(int id) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return null;
	}
	
	public void onTrimMemory(int level) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return false;
	}
	
	public void bindSearchablesChanged() {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public ReturnType onKeyUp(int keyCode, KeyEvent event) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return ReturnType.SUPER;
	}
	
	public void onMenuClick(int menuStyle, int position) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public boolean isViewFromObject(View view, Object object) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return false;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		LogTool.logWTrack(TAG, "Unimplemented.");
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		LogTool.logWTrack(TAG, "Unimplemented.");
		return null;
	}

	@Override
	public void startBindingSenior(ArrayList<SeniorItemInfo> workspacelist) {
		// The paged view does the binding itself.
		mSeniorPagedView.bindPagedView();
	}

	public void startActivitySafely(SeniorItemInfo pi){
		try{
			// Catches any launch failure, including from the fallback starts inside
			// SeniorItemInfo, and shows the activity_not_found toast instead.
			pi.startActivitySafely(mLauncher);
		} catch (Exception ef){
			showToast(R.string.activity_not_found);
		}
	}
	
	public void showToast(int resid) {
        // One Toast is reused, so a new message replaces the text of the current one instead of
        // stacking toasts.
        if (mToast == null) {
            mToast = Toast.makeText(mLauncher, resid, Toast.LENGTH_SHORT);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(resid);
        }
        mToast.show();
    }

	@Override
	public void onClick(View v) {
		// Handles the edit-bar buttons wired in onCreate: move up, move down and remove go to the
		// paged view, and close leaves edit mode.
		switch (v.getId()) {
		case R.id.senior_edit_move_up:
			mSeniorPagedView.moveItemUp();
			break;
		
		case R.id.senior_edit_move_down:
			mSeniorPagedView.moveItemDown();
			break;
		
		case R.id.senior_edit_remove:
			mSeniorPagedView.removeItem();
			break;
		
		case R.id.senior_edit_close:
			setSeniorEdit(false);
			break;
	
		default:
			break;
		}
	}


	private void setSeniorEdit(boolean b) {
		// Sets the flag, the paged view's edit state and the edit bar's visibility together so
		// they stay in step.
		mInEdit=b;
		mSeniorPagedView.setEditEnable(b);
		mEditContainerView.setVisibility(b?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void updateItems(SeniorItemInfo seniorInfo) {
		// Model callbacks for update, remove and add are passed straight to the matching
		// SeniorPagedView method.
		mSeniorPagedView.updateItemInScreen(seniorInfo);
	}


	@Override
	public void removeFromSeniorScreen(SeniorItemInfo appinfo) {
		mSeniorPagedView.removeFromScreen(appinfo);
	}

	@Override
	public void addToSeniorScreen(SeniorItemInfo itemInfo) {
		mSeniorPagedView.addInScreen(itemInfo);
	}

	
}
