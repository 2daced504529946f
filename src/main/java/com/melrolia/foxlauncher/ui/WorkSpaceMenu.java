/*
 * A bottom menu for the launcher that shows one of several item sets in a single GridView, chosen
 * by the current menu style. setMenuStyle loads the titles and icons for a style and rebuilds the
 * grid through notifyMenu, and onItemClick turns a grid position into an action code that depends
 * on that style. Some items switch to a sub-style within the same view instead of acting. The
 * wallpaper and effect styles hide the grid and fill a horizontal scroll row instead, whose clicks
 * reach onClick. Moving between styles animates a title tab and the container height, and while
 * the menu is visible a touch listener on the parent view closes it.
 */
package com.melrolia.foxlauncher.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.foxlauncher.CellLayout;
import com.melrolia.foxlauncher.FolderPreview;
import com.melrolia.foxlauncher.Launcher;
import com.melrolia.foxlauncher.Launcher.BulkState;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.Workspace;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LauncherUtility;
import com.melrolia.foxlauncher.utility.LogTool;
import com.melrolia.foxlauncher.utility.MenuItemHolder;
import com.melrolia.foxlauncher.utility.PreferencesProvider;
import com.melrolia.foxlauncher.utility.WorkspaceMenuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to grid item clicks, to touches on its parent view and to clicks on the scroll-row
 * children; all three dispatch on mMenuStyle.
 */
public class WorkSpaceMenu extends LinearLayout implements OnItemClickListener,
		OnTouchListener, OnClickListener {
	private static final String TAG = "FoxLauncher.WorkSpaceMenu";
	private static final int LAYOUT_ANIMATION_DELAY = 180;
	private static final int ANIMATION_DURATION = 220;
	/**
	 * Action codes for menu items. Each style's handler adds a fixed offset to the grid position
	 * to reach these values, so their order has to match the order of the titles in each style.
	 */
	private static final int ITEM_ADD = 0;
	private static final int ITEM_TASK = 1;
	private static final int ITEM_PREFERENCES = 2;
	private static final int ITEM_EDIT = 3;
	private static final int ITEM_SETTINGS = 4;
	private static final int ITEM_WIDGET = 5;
	private static final int ITEM_APPLICATION = 6;
	private static final int ITEM_FOLDER = 7;
	private static final int ITEM_WALLPAPER = 8;
	private static final int ITEM_THEME = 9;
	private static final int ITEM_EFFECT = 10;
	private static final int ITEM_ALLAPP_EDIT = 11;
	private static final int ITEM_ALLAPP_SORT = 12;
	private static final int ITEM_ALLAPP_SYSSETTINGS = 13;
	/**
	 * Passed straight to the launcher: sort positions 0 to 3 map to 14 to 17, and running
	 * positions 0 to 2 map to 20 to 22.
	 */
	public static final int ITEM_ALLAPP_SORT_FREQUENCY = 14;
	public static final int ITEM_ALLAPP_SORT_ALPHABET = 15;
	public static final int ITEM_ALLAPP_SORT_EARLY = 16;
	public static final int ITEM_ALLAPP_SORT_LATELY = 17;
	public static final int ITEM_RUN_REFRESH = 20;
	public static final int ITEM_RUN_WHITELIST = 21;
	public static final int ITEM_RUN_EDIT = 22;

	public static final int MENU_MAIN_STYLE = 100;
	public static final int MENU_ITEM_ADD_STYLE = 101;
	public static final int MENU_ITEM_WALLPAPER_STYLE = 102;
	public static final int MENU_ITEM_EFFECT_STYLE = 103;
	public static final int MENU_ALLAPP_STYLE = 200;
	public static final int MENU_ALLAPP_SORT_STYLE=201;
	public static final int MENU_RUNNING_STYLE = 300;

	/**
	 * Static, so they are shared by every instance; menuAddStyle sets them and changeTitle shows
	 * them as the tab text for the wallpaper and effect styles.
	 */
	private static String sWallpaperTitle;
	private static String sEffectTitle;
	
	private GridView mMenuView;
	private ImageView mMenuItemIconView;
	private TextView mMenuItemTitleView;
    private HorizontalScrollView mScrollViewContainer;
    private LinearLayout mScrollMenuChildContainer;
    

	private MenuAdapter mMenuAdapter;
	private ArrayList<MenuItemHolder> mMenuList;

	private LayoutInflater mInflater;
	private View mMenuItemView;
	private Launcher mLauncher;

	/**
	 * Grid-only height. The child height adds the title tab, and the title animations move the
	 * container between these two values.
	 */
	private int mMainMenuHeight;
	private int mChildMenuHeight;
	private float mMenuTabHeight;
	private int mMenuStyle = MENU_MAIN_STYLE;
	private int[] mMainDrawables;
	private int[] mDrawables;
	private int[] mMainAllAppDrawables;
	private int[] mMainAllAppSortDrawables;
	private int[] mRunningDrawables;
	/**
	 * Reused buffer that onItemClick fills with the clicked item's screen position before
	 * dispatching; the main-menu handlers pass it to the launcher.
	 */
	private int[] mClickPos = new int[2];

	private String[] mMainTitles;
	private String[] mTitles;
	private String[] mAllAppItemTitles;
	private String[] mAllAppItemSortTitles;
	private String[] mRunningTitles;

	private LayoutTransition mLayoutTransition;
	private Animator mScaleAnimator;
	private TextView mChildMenuTitleView;
	private View mTitleDividerView;
	private View mTitleContainer;
	private View mMenuContainer;
	private View mShineView;
	private int mShineViewWidth;
	private int mDisplayWidth;
	/**
	 * Vertical positions recorded by onTouch from down and move events.
	 */
	private float mEndY;
	private float mStartY;
	/**
	 * When true, the next showTitle slides the tab and resizes the container; when false,
	 * showTitle only swaps the tab text through changeTitle.
	 */
	private boolean mIsHideTitle = true;
	private ArrayList<MenuItemHolder> mWallPaperList;

	public WorkSpaceMenu(Context context) {
		super(context);
		init(context);
	}

	public WorkSpaceMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WorkSpaceMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Must be called before items can act, because onItemClick ignores clicks while this is null.
	 */
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		mWallPaperList = new ArrayList<MenuItemHolder>();
		mInflater = LayoutInflater.from(context);
		mMainMenuHeight = getResources().getDimensionPixelSize(
				R.dimen.button_bar_height_plus_padding);
		// The tab height grows with the user's font scale. For example, a 40 px tab at scale 1.15
		// becomes 46 px, so a 96 px grid gives a child height of 142 px.
		mMenuTabHeight = getResources().getDimensionPixelSize(
				R.dimen.workspace_menu_title_height)
				* getFontScale();
		mChildMenuHeight = (int) (mMainMenuHeight + mMenuTabHeight);
		mShineViewWidth = getResources().getDimensionPixelSize(
				R.dimen.workspace_menu_title_shine_width);
		mDisplayWidth = ((Launcher) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Inflated with attachToRoot true, so the menu layout becomes a child of this
		// LinearLayout, and the findViewById calls below search inside it.
		mInflater.inflate(R.layout.fox_workspace_menu, this, true);
		mMenuView = (GridView) this.findViewById(R.id.menu_container);
		mChildMenuTitleView = (TextView) this.findViewById(R.id.menu_tab_title);
		mTitleDividerView = this.findViewById(R.id.menu_tab_title_divider);
		mTitleContainer = this.findViewById(R.id.menu_tab_title_container);
		mMenuContainer = this.findViewById(R.id.menu_layout);
		mShineView = this.findViewById(R.id.menu_tab_title_shine);
		
		mScrollMenuChildContainer = (LinearLayout)this.findViewById(R.id.menu_scroll_child_container);
		mScrollViewContainer = (HorizontalScrollView)this.findViewById(R.id.scroll_menu_container);
		
		mMenuView.setOnItemClickListener(this);

		setMenuStyle(MENU_MAIN_STYLE);

		// Installed after the first style is built, so the items added by that first fill are not
		// animated.
		layoutAnim();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
	    LogTool.logD(TAG, "memu click : "+position);
	    if(mLauncher!=null){
	    	// Captured before dispatch so that handlers which start another screen get the clicked
	    	// item's on-screen position.
	    	view.getLocationOnScreen(mClickPos);
		    switch (mMenuStyle) {
			case MENU_MAIN_STYLE:
				onClickInMain(position, view);
				break;
			case MENU_ITEM_ADD_STYLE:
				onClickInAdd(position);
				break;
			case MENU_ALLAPP_STYLE:
				onClickInAllApp(position,view);
				break;
			case MENU_ALLAPP_SORT_STYLE:
				onClickInAllAppSort(position);
				// Sort and running choices always close the menu after acting, unlike the all-apps
				// and add styles, whose handlers decide for themselves.
				mLauncher.hideMenu(false,100);
				break;
			case MENU_RUNNING_STYLE:
				onClickInRunning(position);
				mLauncher.hideMenu(false,100);
				break;
			default:
				break;
			}
	    }
    }

	private void onClickInRunning(int position) {
		mLauncher.onClickAppAndRunningMenu(position+ITEM_RUN_REFRESH);
    }

	/**
	 * Sort positions 0 to 3 become action codes 14 to 17; for example, position 1 gives 15, the
	 * alphabet sort.
	 */
	private void onClickInAllAppSort(int position) {
	    mLauncher.onClickAppAndRunningMenu(position+ITEM_ALLAPP_SORT_FREQUENCY);
    }

	/**
	 * Positions 0, 1 and 2 map to edit, sort and system settings. Sort returns before hideMenu, so
	 * the menu stays open and redraws as the sort sub-menu.
	 */
	private void onClickInAllApp(int position, View v) {
		LogTool.logD(TAG, "onClickInAllApp...");
	    switch (position+ITEM_ALLAPP_EDIT) {
		case ITEM_ALLAPP_EDIT:
			mLauncher.changeEditState(!mLauncher.getEditState());
			break;
		case ITEM_ALLAPP_SORT:
			setMenuStyle(MENU_ALLAPP_SORT_STYLE);
			return;
		case ITEM_ALLAPP_SYSSETTINGS:
			mLauncher.startDefaultAppManage(null,null);
			break;
		default:
			break;
		}
	    mLauncher.hideMenu(false,300);
    }

	/**
	 * Grid positions match the order of mMainTitles and mMainDrawables. Add keeps the menu open
	 * and turns it into the add sub-menu, while the other items act and then ask the launcher to
	 * hide the menu.
	 */
	private void onClickInMain(int position, View v) {
		switch (position) {
		case ITEM_ADD:
			setMenuStyle(MENU_ITEM_ADD_STYLE);
			break;
		case ITEM_TASK:
			mLauncher.startTaskManager(mClickPos, v);
			mLauncher.hideMenu(true,100);
			break;
		case ITEM_PREFERENCES:
			mLauncher.startLauncherSettings(mClickPos, v);
			mLauncher.hideMenu(true,100);
			break;
		case ITEM_EDIT:
			mLauncher.showEditDesktop(true);
			mLauncher.hideMenu(false,100);
			break;
		case ITEM_SETTINGS:
			mLauncher.startDefaultSettings(mClickPos, v);
			mLauncher.hideMenu(true,100);
			break;
		default:
			break;
		}
    }

	private void onClickInAdd(int position) {
		int realType;
		// When getLayerCount() is 1, every position after the first shifts by one more, so
		// ITEM_APPLICATION is never reached. Positions 0..4 become 5, 7, 8, 9 and 10. Without the
		// theme chooser, position 3 is the last and lands on ITEM_THEME, which falls through to
		// the effect menu when isThemeChooserMissing returns true, matching the four-item list
		// built in menuAddStyle.
		if (ConfigureManager.getLayerCount() == 1 && position > 0) {
			realType = position + ITEM_WIDGET + 1;
		} else {
			realType = position + ITEM_WIDGET;
		}

		switch (realType) {
		case ITEM_WIDGET:
			enterBulkSelectModeDelayed(Launcher.BulkState.Widget);
			break;
		case ITEM_APPLICATION:
			enterBulkSelectModeDelayed(Launcher.BulkState.Application);
			break;
		case ITEM_FOLDER:
			// A folder needs a free cell on the screen currently shown; getFirstVacantCell
			// returning null means that screen is full.
			Workspace workspace = mLauncher.getWorkspace();
			int screen = mLauncher.getCurrentWorkspaceScreen();
			final CellLayout cellLayout = (CellLayout) workspace
					.getChildAt(screen);
			int[] vacant = cellLayout.getFirstVacantCell();
			if (vacant == null) {
				Toast.makeText(mLauncher, R.string.no_room_in_screen,
						Toast.LENGTH_SHORT).show();
			} else {
				// The bulk state is set before the folder preview is added to the drag layer, and
				// the menu is then hidden without going through the delayed hideMenu path.
				mLauncher.setBulkState(BulkState.NewFolder);
				FolderPreview folderPreview = FolderPreview.fromXml(mLauncher,
						null);
				mLauncher.getDragLayer().addView(folderPreview);
				mLauncher.hideMenuDirect(false);
			}
			break;
		case ITEM_WALLPAPER:
			setMenuStyle(MENU_ITEM_WALLPAPER_STYLE);
			break;
		case ITEM_THEME:
			if (!LauncherUtility.isThemeChooserMissing(getContext())) {
				WorkspaceMenuUtil.startThemeSettings(getContext());
				mLauncher.hideMenu(true,100);
				break;
			}
			// otherwise continue with the effect menu
		case ITEM_EFFECT:
			// Closing the folder and the cling is delayed by 150 ms, while the effect row is built
			// right away.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mLauncher.closeFolder();
					mLauncher.dismissAllAppsCling(null);
				}
			}, 150);
			setMenuStyle(MENU_ITEM_EFFECT_STYLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the work 150 ms later, and closes any open folder and the all-apps cling before
	 * entering bulk select mode with the given state.
	 */
	private void enterBulkSelectModeDelayed(final BulkState state) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mLauncher.closeFolder();
				mLauncher.dismissAllAppsCling(null);
				mLauncher.enterBulkLoadedSelectMode(state);
			}
		}, 150);
	}

	@Override
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			if (getParent() != null) {
				setOnTouch(true);
				((View) getParent()).setVisibility(View.VISIBLE);
				LogTool.logD(TAG, "WorkSpaceMenu.VISIBLE");
			}
			break;
		default:
			if (getParent() != null) {
				setOnTouch(false);
				((View) getParent()).setVisibility(View.GONE);
				LogTool.logD(TAG, "WorkSpaceMenu.INVISIBLE/GONE");
			}
			break;
		}

		super.setVisibility(visibility);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogTool.logD(TAG, "onTouch to hide menu");
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!mLauncher.isBulkModeVisible()) {
				if (mStartY - mEndY >= 0) {
					LogTool.logD(TAG, "Up to hide Menu");
					if (!mLauncher.isAllAppsVisible()) {
						mLauncher.hideMenu(true);
					} else {
						mLauncher.hideMenu(false);
					}
				} else {
					LogTool.logD(TAG, "Down to hide Menu");
					if (!mLauncher.isAllAppsVisible()) {
						mLauncher.hideMenu(true);
					} else {
						mLauncher.hideMenu(false);
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mEndY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * mMenuStyle is set first because the click handlers and the title animators read it. The
	 * wallpaper and effect styles do not touch the parent's listener or the scroll row here; their
	 * menu methods show the scroll row themselves.
	 */
	public void setMenuStyle(int style) {
		mMenuStyle = style;
		switch (mMenuStyle) {
		case MENU_MAIN_STYLE:
			setOnTouch(true);
			mIsHideTitle = true;
			// Slides the tab out, because the main menu has no title, after marking it hidden so
			// that showTitle animates instead of just swapping text.
			showTitle(false);
			if(mScrollViewContainer.getVisibility()==View.VISIBLE){
                setScrollMenuVisibility(View.GONE);
            }
			menuMainStyle();
			break;
		case MENU_ITEM_ADD_STYLE:
			setOnTouch(true);
			// Called while mIsHideTitle still holds the previous style's value. Coming from the
			// main menu it is true, so the tab slides in; coming from wallpaper or effect it is
			// false, so only the text changes.
			showTitle(true);
			if(mScrollViewContainer.getVisibility()==View.VISIBLE){
			    setScrollMenuVisibility(View.GONE);
			}
			menuAddStyle();
			mIsHideTitle = true;
			break;
		case MENU_ITEM_WALLPAPER_STYLE:
			setPosition(0);
			mIsHideTitle = false;
			menuWallpaperStyle();
			break;
		case MENU_ALLAPP_STYLE:
			setOnTouch(true);
			// The tab is slid away only when the container is not already at grid-only height,
			// which avoids animating a tab that is already hidden.
			if(mMenuContainer.getMeasuredHeight()!=mMainMenuHeight){
				mIsHideTitle = true;
				showTitle(false);
			}
			if(mScrollViewContainer.getVisibility()==View.VISIBLE){
                setScrollMenuVisibility(View.GONE);
            }
			menuAllAppStyle();
			break;
		case MENU_ALLAPP_SORT_STYLE:
			setOnTouch(true);
			if(mScrollViewContainer.getVisibility()==View.VISIBLE){
		        setScrollMenuVisibility(View.GONE);
		    }
			menuAllAppSortStyle();
			break;
		case MENU_ITEM_EFFECT_STYLE:
			mIsHideTitle = false;
			menuEffectStyle();
			break;
		case MENU_RUNNING_STYLE:
			setOnTouch(true);
			if(mMenuContainer.getMeasuredHeight()!=mMainMenuHeight){
				mIsHideTitle = true;
				showTitle(false);
			}
			if(mScrollViewContainer.getVisibility()==View.VISIBLE){
                setScrollMenuVisibility(View.GONE);
            }
			menuRunningStyle();
			break;
		default:
			break;
		}

	}

	/**
	 * The arrays are built on first use and kept. The three icons must match the order of
	 * menu_app_main_titles, because onClickInAllApp maps positions by offset.
	 */
	private void menuAllAppStyle() {
		LogTool.logD(TAG, "menuAllAppStyle...");
		if(mMainAllAppDrawables==null){
			LogTool.logD(TAG, "menuAllAppStyle...set icon");
			mMainAllAppDrawables = new int[]{
					R.drawable.home_menu_editmode,
					R.drawable.home_menu_sort,
					R.drawable.home_menu_application_manage
			};
		}
		if(mAllAppItemTitles==null){
			LogTool.logD(TAG, "menuAllAppStyle...set type");
			mAllAppItemTitles = getContext().getResources().getStringArray(R.array.menu_app_main_titles);
		}
		mMenuView.setNumColumns(3);
		notifyMenu(mAllAppItemTitles,mMainAllAppDrawables);
    }

	private void menuAllAppSortStyle() {
		LogTool.logD(TAG, "menuAllAppStyle...");
		// The four icons follow the order of the sorting_mode strings, which onClickInAllAppSort
		// maps to codes 14 to 17.
		if(mMainAllAppSortDrawables==null){
			LogTool.logD(TAG, "menuAllAppStyle...set icon");
			mMainAllAppSortDrawables = new int[]{
			        R.drawable.round_menu_frequency,
			        R.drawable.round_menu_word,
			        R.drawable.round_menu_new,
			        R.drawable.round_menu_old
			};
		}
		if(mAllAppItemSortTitles==null){
			LogTool.logD(TAG, "menuAllAppStyle...set type");
			mAllAppItemSortTitles=getContext().getResources().getStringArray(R.array.sorting_mode);
		}
		mMenuView.setNumColumns(4);
		notifyMenu(mAllAppItemSortTitles,mMainAllAppSortDrawables);
	}

	private void menuRunningStyle() {
		if(mRunningDrawables==null){
			mRunningDrawables = new int[]{
					R.drawable.round_menu_refresh,
					R.drawable.round_menu_whitelist,
					R.drawable.home_menu_editmode
			};
		}
		if(mRunningTitles==null){
			mRunningTitles = getContext().getResources().getStringArray(R.array.menu_running_main_titles);
		}
		mMenuView.setNumColumns(3);
		notifyMenu(mRunningTitles,mRunningDrawables);
	}

	/**
	 * Builds one of three item sets and keeps it in the same order that onClickInAdd decodes. With
	 * a theme chooser there are six items, or five with one layer. Without one there are five
	 * items, or four with one layer, and theme is left out. The wallpaper and effect titles are
	 * saved from the matching indexes of the chosen set.
	 */
	private void menuAddStyle() {
		if (!LauncherUtility.isThemeChooserMissing(getContext())) {
			mDrawables = new int[] { 
					R.drawable.menuitem_widget,
					R.drawable.menuitem_apk,
					R.drawable.menuitem_folder, 
					R.drawable.menuitem_wallpaper,
					R.drawable.menuitem_theme,
					R.drawable.menuitem_effect
			};
			mTitles = getResources().getStringArray(R.array.menu_add_title);
			sWallpaperTitle = mTitles[3];
			sEffectTitle = mTitles[5];
			// One layer has no Application entry, as onClickInAdd expects.
			if (ConfigureManager.getLayerCount() == 1) {
				mDrawables = new int[] { mDrawables[0], mDrawables[2], mDrawables[3], mDrawables[4], mDrawables[5] };
				mTitles = new String[] { mTitles[0], mTitles[2], mTitles[3], mTitles[4], mTitles[5] };
			}
		} else {
			if (ConfigureManager.getLayerCount() == 1) {
				mDrawables = new int[] { 
						R.drawable.menuitem_widget,
						R.drawable.menuitem_folder, 
						R.drawable.menuitem_wallpaper,
						R.drawable.menuitem_effect
				};
				String[] titles = getResources().getStringArray(
						R.array.menu_add_title);
				mTitles = new String[4];
				mTitles[0] = titles[0];
				mTitles[1] = titles[2];
				mTitles[2] = titles[3];
				mTitles[3] = titles[5];
				sWallpaperTitle = mTitles[2];
				sEffectTitle = mTitles[3];
			} else {
				mDrawables = new int[] { 
						R.drawable.menuitem_widget,
						R.drawable.menuitem_apk,
						R.drawable.menuitem_folder, 
						R.drawable.menuitem_wallpaper,
						R.drawable.menuitem_effect
				};
				String[] titles = getResources().getStringArray(
						R.array.menu_add_title);
				mTitles = new String[5];
				mTitles[0] = titles[0];
				mTitles[1] = titles[1];
				mTitles[2] = titles[2];
				mTitles[3] = titles[3];
				mTitles[4] = titles[5];
				sWallpaperTitle = mTitles[3];
				sEffectTitle = mTitles[4];
			}
		}
		// Reads mMainTitles, so the main style must have been built before this, as init does.
		if(mIsHideTitle){
			mChildMenuTitleView.setText(mMainTitles[0]);
		}
		
		// One column per item, so every add entry sits in a single row whatever the item count.
		mMenuView.setNumColumns(mTitles.length);
		notifyMenu(mTitles,mDrawables);
		shineAnimator();
    }

	private void menuMainStyle() {
		if(mMainDrawables==null){
			mMainDrawables = new int[]{
					R.drawable.menuitem_add,
					R.drawable.round_menu_whitelist,
					R.drawable.menuitem_preference,
					R.drawable.menuitem_screenedit,
					R.drawable.menuitem_syssetting
			};
		}
		
		if(mMainTitles==null){
			mMainTitles = getContext().getResources().getStringArray(R.array.menu_title);
		}
		
		mMenuView.setNumColumns(5);
		notifyMenu(mMainTitles,mMainDrawables);
    }

	/**
	 * Wallpaper items are built from what WorkspaceMenuUtil finds and shown in the scroll row
	 * instead of the grid.
	 */
	private void menuWallpaperStyle() {
		showWallpaperPicker();
		changeTitle();
	}

	/**
	 * The entries and values arrays are read in parallel, so index i gives both the label and the
	 * stored effect value. The item whose value equals the saved desktop transition is marked as
	 * selected.
	 */
	private void menuEffectStyle() {
		String[] titles = getResources().getStringArray(R.array.fih_scrolling_transition_effect_entries);
		String[] effects = getResources().getStringArray(R.array.fih_scrolling_transition_effect_values);
		setScrollMenuVisibility(View.VISIBLE);
		mScrollMenuChildContainer.removeAllViews();
		setGridMenuVisibility(View.INVISIBLE);
		
		MenuItemHolder holder;
		int selected=-1;
		
		ArrayList<MenuItemHolder> holders = new ArrayList<MenuItemHolder>();
		String effect=PreferencesProvider.Interface.EffectTranstion.getTransitionEffect(
				mLauncher,getResources().getString(R.string.fih_default_transition),
				PreferencesProvider.Interface.EffectTranstion.DESKTOP).toString();
		int count = titles.length;
		TypedArray ar = getResources().obtainTypedArray(R.array.effect_preview_drawable);
		for (int i = 0; i < count; i++) {
			holder = new MenuItemHolder();
			// The preview array may be shorter than the entries. Items without a preview keep a
			// null drawable, and createView then shows the default icon.
			if(i<ar.length()){
				holder.iconDrawable = ar.getDrawable(i);
			}
			holder.title = titles[i];
			holder.effect = effects[i];
			if(effect.equals(effects[i])){
				selected = i;
			}
			holder.index = i;
			holders.add(holder);
		}
		ar.recycle();
		
		View child;
		int itemWidth = 0;
		int itemHeight = LayoutParams.WRAP_CONTENT;
		for(MenuItemHolder menuItem : holders){
			child = createView(menuItem);
			// Each effect gets a quarter of the display width. For example, 1080 px gives 270 px
			// items, and the selected index 3 scrolls the row to 810.
			itemWidth = mDisplayWidth/4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			child.setOnClickListener(this);
			mScrollMenuChildContainer.addView(child,params);
			child.requestLayout();
		}
		changeTitle();
		// When no value matches, selected stays -1, so no item is marked.
		setSelected(selected);
		setPosition(mDisplayWidth/4*selected);
	}

	/**
	 * Clears and refills the same list object each time, so the adapter created once on the first
	 * call keeps pointing at the current items. Titles with no matching drawable get the info
	 * icon.
	 */
	private void notifyMenu(String[] titles,int[] drawables) {
		if (mMenuList == null) {
			mMenuList = new ArrayList<MenuItemHolder>();
		} else {
			mMenuList.clear();
		}
		for (int i = 0; i < titles.length; i++) {
			MenuItemHolder item ;
			if(i < drawables.length){
				item = new MenuItemHolder(drawables[i], titles[i]);
			} else {
				item = new MenuItemHolder(R.drawable.info, titles[i]);
			}
			mMenuList.add(item);
		}
		if(mMenuAdapter == null) {
			mMenuAdapter = new MenuAdapter(mMenuList, getContext(),
					R.layout.menu_item);
		}
		mMenuView.setAdapter(mMenuAdapter);
		mMenuAdapter.notifyDataSetChanged();
	}
	
	public int getMenuStyle(){
		return mMenuStyle;
	}
	
	/**
	 * Binds MenuItemHolder entries to the given item layout, reusing recycled views and setting
	 * the icon and title on every bind.
	 */
	class MenuAdapter extends BaseAdapter {

		private List<MenuItemHolder> list;
		private int layout;
		private LayoutInflater inflater;

		public MenuAdapter(List<MenuItemHolder> list, Context context,
				int layout) {
			this.list = list;
			this.layout = layout;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView menuItemIcon;
			TextView menuItemTitle;
			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
			}
			menuItemIcon = (ImageView) convertView
					.findViewById(R.id.menu_item_icon);
			menuItemTitle = (TextView) convertView
					.findViewById(R.id.menu_item_title);
			MenuItemHolder holder = list.get(position);
			menuItemIcon.setImageResource(holder.icon);
			menuItemTitle.setText(holder.title);
			return convertView;
		}
	}
	
	private void setOnTouch(boolean intercept){
		if(getParent()!=null){
			((View)getParent()).setOnTouchListener(intercept ? this : null);
		}
	}
	
	/**
	 * One transition is shared by the grid and the scroll row, and it animates only appearing
	 * children. Each one scales from 0 with damped overshoots (1.15, 0.95, 1.10 and so on) to 1
	 * over 220 ms, starting 180 ms after it is added. LayoutTransition points the animator at each
	 * appearing view.
	 */
	private void layoutAnim(){
		mLayoutTransition = new LayoutTransition();
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(
				"scaleX", 0f, 1.15f, 0.95f, 1.10f, 0.975f, 1.05f, 1f, 1.025f,
				1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(
				"scaleY", 0f, 1.15f, 0.95f, 1.10f, 0.975f, 1.05f, 1f, 1.025f,
				1f);
		mScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(getContext(), pvhScaleX,
				pvhScaleY);
		mScaleAnimator.setInterpolator(new LinearInterpolator());
		mScaleAnimator.setDuration(ANIMATION_DURATION);
		mLayoutTransition.setAnimator(LayoutTransition.APPEARING,mScaleAnimator);
		mLayoutTransition.setDuration(ANIMATION_DURATION);
		mLayoutTransition.setAnimateParentHierarchy(false);
		
		mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, LAYOUT_ANIMATION_DELAY);
		
		mMenuView.setLayoutTransition(mLayoutTransition);
		mScrollMenuChildContainer.setLayoutTransition(mLayoutTransition);
	}
	/**
	 * Shared by showTitle animations. It shows the tab when an add-style slide starts, and on end
	 * it sets the container to its final height: grid-only with the tab gone for the main-like
	 * styles, and grid plus tab otherwise.
	 */
	private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			if(mMenuStyle==MENU_ITEM_ADD_STYLE){
				mTitleContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			super.onAnimationCancel(animation);
			
			if (mMenuStyle == MENU_MAIN_STYLE || mMenuStyle == MENU_ALLAPP_STYLE
					|| mMenuStyle == MENU_ALLAPP_SORT_STYLE || mMenuStyle == MENU_RUNNING_STYLE) {
				mTitleContainer.setVisibility(View.GONE);
				mMenuContainer.getLayoutParams().height = mChildMenuHeight;
			} else {
				mMenuContainer.getLayoutParams().height = mMainMenuHeight;
			}
			mMenuContainer.requestLayout();
		}

		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if (mMenuStyle == MENU_MAIN_STYLE || mMenuStyle == MENU_ALLAPP_STYLE
					|| mMenuStyle == MENU_ALLAPP_SORT_STYLE || mMenuStyle == MENU_RUNNING_STYLE) {
				mTitleContainer.setVisibility(View.GONE);
				mMenuContainer.getLayoutParams().height = mMainMenuHeight;
			} else {
				mMenuContainer.getLayoutParams().height = mChildMenuHeight;
			}
			mMenuContainer.requestLayout();
		}

	};

	/**
	 * isup true slides the tab in from the right edge (translationX from display width to 0);
	 * false slides it out the other way. At the same time the update listener resizes the
	 * container.
	 */
	private void showTitle(boolean isup) {
		if (!mIsHideTitle) {
			changeTitle();
		} else {
			float from = isup ? mDisplayWidth : 0;
			float to = isup ? 0 : mDisplayWidth;
			PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofFloat(
					"translationX", from, to);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
					mTitleContainer, pvhTranslationX);
			anim.setDuration(150);
			anim.setInterpolator(new LinearInterpolator());
			anim.addListener(mAnimatorListenerAdapter);
			anim.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height;
					if (mMenuStyle == MENU_MAIN_STYLE || mMenuStyle == MENU_ALLAPP_STYLE
							|| mMenuStyle == MENU_ALLAPP_SORT_STYLE || mMenuStyle == MENU_RUNNING_STYLE) {
						// The height moves by the tab height spread over the play time. For
						// example, with a 96 px grid, a 40 px tab and 110 ms played, growing gives
						// 96 + 110 * 40 / 220 = 116. The shrinking branch starts from the child
						// height and subtracts a further 4.
						height = (int) (mChildMenuHeight - animation
								.getCurrentPlayTime() * mMenuTabHeight
								/ ANIMATION_DURATION - 4);
					} else {
						height = (int) (mMainMenuHeight + animation
								.getCurrentPlayTime() * mMenuTabHeight
								/ ANIMATION_DURATION);
					}
					// Heights outside the grid-only to grid-plus-tab range are ignored, so the
					// container never goes below or above those two sizes.
					if (height >= mMainMenuHeight && height <= mChildMenuHeight) {
						mMenuContainer.getLayoutParams().height = height;
						mMenuContainer.requestLayout();
					}
				}
			});
			anim.start();
		}
	}

	/**
	 * Sweeps the shine view from -0.3 to 1 times (display width + 2 * shine width). For example,
	 * 1080 px and a 100 px shine give a range from -384 px to 1280 px. The start is posted, so it
	 * begins after the current call returns, and then it waits a further 200 ms.
	 */
	private void shineAnimator() {
		final ValueAnimator animator = ValueAnimator.ofFloat(0 - 0.3f,1f);
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (mShineView.getVisibility() != View.VISIBLE) {
					mShineView.setVisibility(View.VISIBLE);
				}
				mShineView.setTranslationX((mDisplayWidth + (mShineViewWidth * 2)) * value);
			}
		});
		animator.setDuration(800);
		animator.setStartDelay(200);
		post(new Runnable() {
			@Override
			public void run() {
				animator.start();
			}
		});
	}

	/**
	 * The query refills mWallPaperList, and one scroll child is created per entry. The width
	 * division inside the loop only runs when the list has at least one entry.
	 */
	private void showWallpaperPicker() {
		WorkspaceMenuUtil.queryWallPaperPicker(getContext(),mWallPaperList);
		setScrollMenuVisibility(View.VISIBLE);
		mScrollMenuChildContainer.removeAllViews();
		setGridMenuVisibility(View.INVISIBLE);
		View child;
		int itemWidth = 0;
		int itemHeight = LayoutParams.WRAP_CONTENT;
		for(MenuItemHolder holder : mWallPaperList){
			child = createView(holder);
			
			// at most four items share the display width
			itemWidth = mDisplayWidth/(Math.min(mWallPaperList.size(), 4));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			child.setOnClickListener(this);
			mScrollMenuChildContainer.addView(child,params);
		}
		mMenuView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Tags each view with its holder so that onClick can find the wallpaper or effect it stands
	 * for. The mMenuItem fields end up holding the most recently created view.
	 */
	private View createView(MenuItemHolder holder){
		mMenuItemView = mInflater.inflate(R.layout.menu_item, null);
		mMenuItemIconView = (ImageView) mMenuItemView
				.findViewById(R.id.menu_item_icon);
		mMenuItemTitleView = (TextView) mMenuItemView
				.findViewById(R.id.menu_item_title);
		mMenuItemTitleView.setText(holder.title);
		
		if (holder.iconDrawable != null) {
			mMenuItemIconView.setImageDrawable(holder.iconDrawable);
		} else {
			mMenuItemIconView.setImageDrawable(getResources().getDrawable(
					R.drawable.menuitem_add));
		}
		
		mMenuItemView.setTag(holder);
		return mMenuItemView;
	}
	
	/**
	 * Sets the column count to a different value and then back to the original. Each call sees a
	 * changed value, so the grid lays out again with its original columns after the visibility
	 * change.
	 */
	private void setGridMenuVisibility(int visibility){
		mMenuView.setVisibility(visibility);
		int numColumns = mMenuView.getNumColumns();
		mMenuView.setNumColumns(numColumns+1);
		mMenuView.setNumColumns(numColumns);
	}
	
	/**
	 * Hiding the scroll row always brings the grid back, so styles that use the grid only need to
	 * hide the row.
	 */
	private void setScrollMenuVisibility(int visibility){
		mScrollViewContainer.setVisibility(visibility);
		if(visibility!=View.VISIBLE){
			setGridMenuVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (mMenuStyle) {
		case MENU_ITEM_WALLPAPER_STYLE:
			onClickWallPaper(v);
			break;
		case MENU_ITEM_EFFECT_STYLE:
			onClickEffect(v);
			break;
		default:
			break;
		}
    }

	/**
	 * The menu is hidden before the activity is started. The holder's package and activity names
	 * form an explicit intent, and any failure to start it is logged and otherwise ignored.
	 */
	private void onClickWallPaper(View v) {
	    Object obj = v.getTag();
		mLauncher.hideMenu(true, 100);
	    if(obj!=null && obj instanceof MenuItemHolder){
	    	MenuItemHolder holder = (MenuItemHolder)obj;
	        Intent intent = new Intent();
            intent.setClassName(holder.packageName, holder.activityName.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try{
                getContext().startActivity(intent);
            }catch(Exception e){
            	LogTool.logD(TAG, "Wall paper application is error");
            }
	    }
    }

	/**
	 * Marks the chosen item and writes its value under the desktop or one-layer key with commit,
	 * which saves it synchronously before previewEffect runs. The menu stays open so another
	 * effect can be tried.
	 */
	private void onClickEffect(View v) {
		Object obj = v.getTag();
		if (obj instanceof MenuItemHolder) {
			MenuItemHolder holder = (MenuItemHolder) obj;
			setSelected(holder.index);
			String effect = holder.effect;
			String deskEffectKey = "fih_desktop_ui_transition_effect";
			if (ConfigureManager.getLayerCount() == 1) {
				deskEffectKey = "fih_desktop_ui_transition_effect_layerone";
			}
			SharedPreferences preferences = mLauncher.getSharedPreferences(
					"com.melrolia.foxlauncher_preferences", Context.MODE_PRIVATE);
			preferences.edit().putString(deskEffectKey, effect).commit();
			mLauncher.getWorkspace().previewEffect();
		}
	}
	
	/**
	 * Moves the title left by up to 1.5 times its measured width plus left padding, then back,
	 * over 350 ms. The text is swapped only while the value is above 1, so the change happens
	 * while the old text is moved past its own width.
	 */
	private void changeTitle() {
		final float translationX = mChildMenuTitleView.getMeasuredWidth()+mChildMenuTitleView.getPaddingLeft();
		shineAnimator();
		ValueAnimator changeAnim = ValueAnimator.ofFloat(0, 1.5f,0);
		changeAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				float tX = -1f * translationX*value;
				mChildMenuTitleView.setTranslationX(tX);
				if (Math.abs(value) > 1) {
					if (mMenuStyle == MENU_ITEM_WALLPAPER_STYLE) {
						mChildMenuTitleView.setText(sWallpaperTitle);
					}else if(mMenuStyle == MENU_ITEM_ADD_STYLE){
						mChildMenuTitleView.setText(mMainTitles[0]);
					}else if(mMenuStyle == MENU_ITEM_EFFECT_STYLE){
						mChildMenuTitleView.setText(sEffectTitle);
					}
				}
			}
		});
		changeAnim.setDuration(350);
		changeAnim.start();
	}
	
	/**
	 * Shows the selection marker on the child at the given index and hides it on every other
	 * child. Children without the marker view are skipped, and an index of -1 leaves every marker
	 * hidden.
	 */
	private void setSelected(int index){
	    int count = mScrollMenuChildContainer.getChildCount();
	    View selectView;
	    for (int i = 0; i < count; i++) {
            selectView = mScrollMenuChildContainer.getChildAt(i).findViewById(R.id.menu_item_selected);
            if(selectView!=null){
                if(i==index){
                    selectView.setVisibility(View.VISIBLE);
                }else{
                    selectView.setVisibility(View.INVISIBLE);
                }
            }
        }
	}
	
	/**
	 * Returns 1.0 when the configuration cannot be read.
	 */
	private float getFontScale(){
		float value = 1.0f;
		try {
			value = getResources().getConfiguration().fontScale;
			LogTool.logD(TAG, "fontScale : "+ value);
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Applies the scroll from an animation update instead of directly, so it runs on a later
	 * frame, after the items just added to the row have had a chance to be laid out.
	 */
	private void setPosition(final int scrollX){
		if(mScrollViewContainer!=null){
	    	ValueAnimator animator = ValueAnimator.ofFloat(0,0.1f);
	    	animator.addUpdateListener(new AnimatorUpdateListener() {
	    		@Override
	    		public void onAnimationUpdate(ValueAnimator animation) {
	    			mScrollViewContainer.setScrollX(scrollX);
	            }
	    	});
	    	animator.setDuration(5);
	    	animator.start();
	    }
	}
}
