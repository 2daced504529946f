/*
 * Shows workspace items as fixed-size tiles in a horizontally paged view, each page a grid of two
 * columns by five rows, and lets the user select, reorder and remove tiles in an edit mode.
 * bindPagedView rebuilds the pages from the model's item list, which is then kept in mAppItemInfos
 * alongside the views. Each tile's tag is its SeniorItemInfo, whose index serves both as its place
 * in that list and, through fixCellXY, as its grid cell. Moves, inserts and removals change those
 * indexes, re-parent tiles when an index crosses a page boundary, animate the change and write the
 * touched items back through the model. Tile sizes are derived from the screen size once, during
 * construction.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.PagedView;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.utility.LauncherLayout;
import com.melrolia.foxlauncher.utility.LogTool;

import java.util.ArrayList;
import java.util.List;

public class SeniorPagedView extends PagedView implements View.OnClickListener{

  /**
   * Columns per page: initDimens divides the screen width by it, and createItemView uses cellX as
   * the column.
   */
  private static int sMaxPageGridX = 2;
  /**
   * Rows per page: initDimens divides the usable height by it, and cellY is the row.
   */
  private static int sMaxPageGridY = 5;
  /**
   * Pages implied by the item count; only updatePageCount sets it.
   */
  private int mPageCount;
  private SeniorLauncherModel mModel;

  private SeniorLauncherAdapter mLauncherAdapter;
  private LayoutInflater mInflater;
  private int mSeniorItemHeight;
  private int mSeniorItemWidth;
  private int mSeniorItemGapW;
  private int mSeniorItemGapH;
  private int mSeniorPagePaddingLeft;
  private int mSeniorPagePaddingRight;
  private int mIndicatorPaddingTop;
  private int mIndicatorPaddingBottom;
  private int mIndicatorHeight;
  private SeniorItemView mMoreItemView;
  private SeniorItemView mSettingItemView;

  /**
   * Order matters: mInflater must be assigned before initDimens, because getIndicatorHeight
   * inflates a layout with it. The context is cast to Activity to reach the application's shared
   * model, so this view must be created with an Activity context. An empty first page is added so
   * the view has a page before any bind.
   */
  private void initSeniors(Context context) {
      mModel = ((LauncherApplication)((Activity)context).getApplication()).getSeniorLauncherModel();
      mInflater = LayoutInflater.from(getContext());
      mContentIsRefreshable = false;

      initDimens();

      addNewPage();
      setDataIsReady();

  }

  /**
   * Used by onClick to launch items, with no null check, so it must be set before a non-sound tile
   * is tapped outside edit mode.
   */
  public void setLauncherAdapter(SeniorLauncherAdapter adapter) {

    mLauncherAdapter = adapter;

  }

  /**
   * Items in display order, replaced on each bindPagedView; removeItem treats each item's index as
   * its position here.
   */
  private List<SeniorItemInfo> mAppItemInfos = new ArrayList<SeniorItemInfo>();

  public SeniorPagedView(Context context) {
      this(context, null);
  }
  public SeniorPagedView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }
  public SeniorPagedView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initSeniors(context);
  }

  public void setList(){
  }

  /**
   * Splits the screen into equal tiles after subtracting one gap per column and per row (the left
   * and top margins createItemView applies) and the side padding. Vertically it also subtracts the
   * indicator, its padding and the status bar.
   */
  private void initDimens() {
      final Resources r = getResources();
      mSeniorItemGapW = r.getDimensionPixelSize(R.dimen.senior_item_gap_width);
      mSeniorItemGapH = r.getDimensionPixelSize(R.dimen.senior_item_gap_height);

      mSeniorPagePaddingLeft   = r.getDimensionPixelSize(R.dimen.senior_page_paddingLeft);
      mSeniorPagePaddingRight  = r.getDimensionPixelSize(R.dimen.senior_page_paddingRight);

      mIndicatorPaddingTop    = r.getDimensionPixelSize(R.dimen.senior_indicator_padding_top);
      mIndicatorPaddingBottom = r.getDimensionPixelSize(R.dimen.senior_indicator_padding_bottom);

      //unUsed height space
      int unUsedHeightSpace = mSeniorItemGapH * sMaxPageGridY
                +  getIndicatorHeight( ) + mIndicatorPaddingBottom + mIndicatorPaddingTop;
      unUsedHeightSpace += LauncherLayout.getStatusBarHeight(getContext());

      //unUsed width space
      int unUsedWidthSpace = mSeniorItemGapW  * sMaxPageGridX + mSeniorPagePaddingLeft + mSeniorPagePaddingRight;

      // Example: width 1080 px with gap 20 and padding 30 on each side gives unused 2*20+30+30 =
      // 100, so each tile is (1080-100)/2 = 490 px; integer division drops any remainder.
      mSeniorItemWidth    = (r.getDisplayMetrics().widthPixels  - unUsedWidthSpace)/sMaxPageGridX;
      mSeniorItemHeight   = (r.getDisplayMetrics().heightPixels - unUsedHeightSpace)/sMaxPageGridY;
  }

  @Override
  public void syncPages() {
  }

  @Override
  public void syncPageItems(int page, boolean immediate) {
  }

  /**
   * Appends the page as the last child (index -1), so page order equals child order and pages are
   * addressed elsewhere as getChildAt(pageNumber).
   */
  private SeniorGridLayout addNewPage() {
    SeniorGridLayout page = (SeniorGridLayout) mInflater.inflate(R.layout.senior_page, null);
    page.setGridSize(sMaxPageGridX, sMaxPageGridY);
    addView(page,-1, LayoutParams.MATCH_PARENT);
    page.requestLayout();

    return page;
  }

  /**
   * Puts the item on the first page that still has fewer than ten tiles, and appends a page when
   * every page is full or none exists. The page chosen here only decides the parent; the tile's
   * cell comes from the item's own index in createItemView.
   */
  private void bindItem(SeniorItemInfo info) {
    int pageCount = getChildCount();
    SeniorGridLayout gridLayout = null;

    boolean needAdd = true;
    for(int i = 0; i < pageCount; i++) {
        gridLayout = (SeniorGridLayout) getChildAt(i);
        int childCount = gridLayout.getChildCount();
        if(childCount < sMaxPageGridX*sMaxPageGridY) {
            needAdd = false;
            break;
        }
    }

    if(needAdd) {
        gridLayout = addNewPage();
    }

    addItemIntoPage(gridLayout, info);

  }

  /**
   * Records the more and setting tiles, which addInScreen shifts forward later, and sets selected,
   * which the public removeItem clears again.
   */
  private void addItemIntoPage(SeniorGridLayout page, SeniorItemInfo info) {

      View itemView = createItemView(info);
      page.addView(itemView);
      itemView.requestLayout();
      if(SeniorUtility.isMoreItem(info)) {
          mMoreItemView = (SeniorItemView) itemView;
      } else if(SeniorUtility.isSettingItem(info)) {
          mSettingItemView =  (SeniorItemView) itemView;
      }
      info.selected = true;
  }

  /**
   * The tag is the info object itself, which findItemByTag later matches by reference.
   * GridLayout.LayoutParams takes the row spec first, so cellY is the row and cellX the column.
   * Size and margins are the values initDimens budgeted for.
   */
  private SeniorItemView createItemView(SeniorItemInfo info) {
      SeniorItemView itemView = (SeniorItemView) mInflater.inflate(R.layout.senior_item_view, null);
      itemView.setTag(info);
      itemView.setOnClickListener(this);
      itemView.removeLiveCounterView(info.intent);
      itemView.setIconTitle(info.title);
      itemView.setIconImage(info.icon);
      itemView.applyItemStyle(info.iconStyleName);

      // Refreshes cellX and cellY before they are read for the specs below.
      info.fixCellXY();
      GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(info.cellY, GridLayout.LEFT),
                                              GridLayout.spec(info.cellX, GridLayout.TOP));
      params.width = mSeniorItemWidth;
      params.height = mSeniorItemHeight;
      params.leftMargin = mSeniorItemGapW;
      params.topMargin  = mSeniorItemGapH;
      itemView.setLayoutParams(params);
      return itemView;
  }
  /**
   * True while edit mode is on; it makes onClick select tiles instead of launching them.
   */
  boolean mInEdit = false;
  @Override
  public void onClick(View v) {
      Object tag = v.getTag();

      if(tag instanceof SeniorItemInfo && !mInEdit) {
          SeniorItemInfo info = (SeniorItemInfo) tag;
          if(SeniorUtility.isSoundItem(info)) {
              if(v instanceof SeniorItemView) {
                  ((SeniorItemView) v).performClickItself();
              }
          } else {
              mLauncherAdapter.startActivitySafely(info);
          }

      } else if (mInEdit && tag instanceof SeniorItemInfo) {
        SeniorItemInfo info = (SeniorItemInfo)tag;
        if(!SeniorUtility.isFixedItem(info)) {
          if(mEditItemView != null)
            ((SeniorItemView)mEditItemView).setEditMaskVisible(true);
          mEditItemView = v;
          ((SeniorItemView)mEditItemView).setEditMaskVisible(false);
        }
      }
  }

    /**
     * A fresh empty page is appended first, then the front child is removed childCount-1 times,
     * which leaves only that new page. For example, with three old pages childCount is 4, and
     * three removals at index 0 leave the new page. Items are then bound in list order, and pages
     * are added as each one fills.
     */
    public void bindPagedView() {
        mAppItemInfos = mModel.getSeniorWorkspaceItems();

        addNewPage();
        int childCount = getChildCount();
        for(int i = 0; i < childCount -1 ; i++) {
          removeViewAt(0);
        }

        for(int i = 0; i < mAppItemInfos.size(); i++) {
            bindItem(mAppItemInfos.get(i));
        }
    }

    /**
     * Measures the indicator layout with unconstrained specs to get its natural height, and caches
     * it in mIndicatorHeight.
     */
    private int getIndicatorHeight() {
        View indicator = mInflater.inflate(R.layout.senior_page_indicator, null);
        indicator.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mIndicatorHeight = indicator.getMeasuredHeight();
        return mIndicatorHeight;
    }

    /**
     * Derives the page count from the index of the second-to-last list entry, so the list must
     * hold at least two items. Example: index 12 means 13 items, and ceil(13/10) gives 2 pages. If
     * the current page is now past the end it is clamped, and the snap is posted so it runs after
     * the current call returns.
     */
    public void updatePageCount() {
        SeniorItemInfo lastInfo = mAppItemInfos.get(mAppItemInfos.size() - 2);

        int itemsCount = lastInfo.index + 1;
        mPageCount = (int) Math.ceil(itemsCount * 1.0f/(sMaxPageGridX * sMaxPageGridY));

        if(mCurrentPage >= mPageCount) {
            mCurrentPage = mPageCount - 1;
            post(new Runnable(){
              @Override
              public void run() {
                snapToPage(mCurrentPage, 50);
              }
            });
        }
    }

  public static int getPageGridX() {
      return sMaxPageGridX;
  }

  public static int getPageGridY() {
      return sMaxPageGridY;
  }

  /**
   * Tile selected in edit mode, or null; moveItemUp, moveItemDown and removeItem act on it.
   */
  private View mEditItemView;
  /**
   * Every child of every page is cast to SeniorItemView and its tag to SeniorItemInfo, so pages
   * must hold only item tiles.
   */
  public void setEditEnable(boolean edit) {
    mInEdit = edit;

    int pageCount = getChildCount();
    for(int i = 0; i < pageCount; i++) {
      SeniorGridLayout gridLayout = (SeniorGridLayout) getChildAt(i);
      int childCount = gridLayout.getChildCount();
      for(int j = 0; j < childCount; j++) {
        SeniorItemView child = (SeniorItemView)gridLayout.getChildAt(j);
        // On entering edit mode, the tile in the first cell (index 0, whatever its place among
        // the page's children after moves) becomes the selection and is shown without a mask, while every other item is masked. Leaving edit mode clears the
        // selection and all masks.
        if(((SeniorItemInfo) child.getTag()).index == 0){
          mEditItemView = edit ? child : null;
          child.setEditMaskVisible(false);
        } else {
          child.setEditMaskVisible(edit);
        }

      }

    }
  }

  /**
   * Swaps the selected tile with the entry before it in mAppItemInfos, unless that entry is fixed
   * or has no tile. The selection stays on the same tile, so repeated calls keep moving it up.
   * Example: in [A,B,C] with C selected, removing B gives [A,C], and re-adding B at position 2
   * gives [A,C,B]. Both swapped items are written to the database.
   */
  public void moveItemUp() {
    if(mEditItemView != null) {
      Object tag = mEditItemView.getTag();
      if(tag instanceof SeniorItemInfo) {
        SeniorItemInfo editInfo = (SeniorItemInfo) tag;
        ArrayList<SeniorItemInfo> updateList = new ArrayList<SeniorItemInfo>();
        updateList.add(editInfo);
        int editIndexInList = mAppItemInfos.indexOf(editInfo);

        // False for the first entry and for a selection missing from the list, where indexOf
        // returns -1.
        if(editIndexInList - 1 >= 0 && editIndexInList - 1 < mAppItemInfos.size()) {
					SeniorItemInfo frontInfo = mAppItemInfos.get(editIndexInList - 1);
          View frontView = findItemByTag(frontInfo);
          if(frontView != null && !SeniorUtility.isFixedItem(frontInfo)  ) {
            updateList.add(frontInfo);
          	// The selected item's index drops by one and its neighbour's rises by one.
          	moveView(mEditItemView, editInfo,  -1, frontView, frontInfo, 1);
            mAppItemInfos.remove(frontInfo);
						mAppItemInfos.add(editIndexInList, frontInfo);


            mModel.bulkUpdateItemsOnDB(updateList);
          }

        }
      }
    }
  }

  /**
   * Mirror of moveItemUp using the following entry. Example: in [A,B,C] with A selected, removing
   * B leaves A at position 0, and re-adding B there gives [B,A,C].
   */
  public void moveItemDown() {
    if(mEditItemView != null) {
      Object tag = mEditItemView.getTag();
      if(tag instanceof SeniorItemInfo) {
        SeniorItemInfo editInfo      = (SeniorItemInfo) tag;

        ArrayList<SeniorItemInfo> updateList = new ArrayList<SeniorItemInfo>();
        updateList.add(editInfo);
        int editIndexInList = mAppItemInfos.indexOf(editInfo);

        if(editIndexInList >= 0 && editIndexInList + 1 < mAppItemInfos.size()) {
          SeniorItemInfo nextInfo = mAppItemInfos.get(editIndexInList + 1);
          View nextView = findItemByTag(nextInfo);

          if(nextView != null && !SeniorUtility.isFixedItem(nextInfo) ) {
            updateList.add(nextInfo);
            moveView(mEditItemView, editInfo, 1, nextView, nextInfo, -1);
            mAppItemInfos.remove(nextInfo);
            mAppItemInfos.add(editIndexInList, nextInfo);

            mModel.bulkUpdateItemsOnDB(updateList);
          }
        }

      }
    }
  }

  /**
   * Removes one tile and closes the gap by moving every later item back one cell, crossing to the
   * previous page where needed. The loop uses editInfo.index + 1 as a list position. Example with
   * ten cells per page: removing index 3 shifts items 4 onwards, and the item at index 10 lands in
   * the last cell of page 0. The setting item is never removed, and nothing changes if the item
   * has no tile.
   */
  private void removeItem(SeniorItemInfo editInfo, boolean anim) {
      if(!SeniorUtility.isSettingItem(editInfo)) {
          View removeView = findItemByTag(editInfo);
          if(removeView != null) {
              SeniorGridLayout editLayout = (SeniorGridLayout) removeView.getParent();
              editLayout.removeView(removeView);

              int fromIndex = editInfo.index +  1;
              int toIndex = mAppItemInfos.size();
              ArrayList<SeniorItemInfo> updateList = new ArrayList<SeniorItemInfo>();
              for(int i = fromIndex; i < toIndex ; i++) {
                  SeniorItemInfo nextInfo = mAppItemInfos.get(i);
	                View nextView = findItemByTag(nextInfo);
	                if(nextView != null) {
	                  moveViewToFront(nextView, anim);
	                  updateList.add(nextInfo);
	                }

              }

              // Removed from the list only after the loop, so the positions read above still match
              // the old indexes.
              mAppItemInfos.remove(editInfo);

              // An emptied last page is dropped only while more than one page exists.
              SeniorGridLayout lastPageLayout = (SeniorGridLayout)getChildAt(getChildCount() - 1);
              if(getChildCount() > 1 && lastPageLayout.getChildCount() <= 0) {
                removeView(lastPageLayout);
                updatePageCount();
              }
              // The selection is cleared whichever item was removed, before both database writes.
              mEditItemView = null;
              mModel.removeItemFromDB(editInfo);
              mModel.bulkUpdateItemsOnDB(updateList);
          }
      }
  }

  /**
   * Acts only on a selected tile still attached to a page. It clears the item's selected flag,
   * removes it with the shift animated, and then reports the item to the model's full app list.
   */
  public void removeItem() {
    if(mEditItemView != null && mEditItemView.getParent() != null) {
      Object tag = mEditItemView.getTag();
      SeniorItemInfo tempInfo  = null;
      if(tag instanceof SeniorItemInfo) {
        tempInfo = (SeniorItemInfo) tag;
        tempInfo.selected = false;
        removeItem(tempInfo, true);

        mModel.updateAllAppList(tempInfo);
      }
    }
  }


  /**
   * Swaps two neighbouring tiles: it applies the index deltas to both infos, updates their grid
   * specs and, when they sit on different pages, exchanges their parents. Each view is placed at
   * its new cell at once and animated from an offset back to zero. The offset is the old cell
   * minus the new one, in tile sizes, so the tile appears to slide from where it was. Example: a
   * source going from column 0 row 1 to column 1 row 0 gets deltas -1 and 1, and starts one tile
   * left and one tile down.
   */
  private void moveView(View sourceView, SeniorItemInfo sourceInfo, int sourceDeltaIndex,
											  View targetView, SeniorItemInfo targetInfo, int targetDeltaIndex   ) {
  	int deltaX = 0, deltaY = 0;
  	SeniorGridLayout fromLayout = (SeniorGridLayout) sourceView.getParent();
    SeniorGridLayout toLayout   = (SeniorGridLayout) targetView.getParent();

    int sourceFromCellX =  sourceInfo.cellX;
    int sourceFromCellY =  sourceInfo.cellY;
    int  targetFromCellX = targetInfo.cellX;
    int targetFromCellY = targetInfo.cellY;

    // Old cells are saved above, because the cell fields are reread after fixCellXY here.
    sourceInfo.index += sourceDeltaIndex;
    sourceInfo.fixCellXY();
    targetInfo.index += targetDeltaIndex;
    targetInfo.fixCellXY();

    deltaX  = sourceFromCellX - sourceInfo.cellX;
    deltaY  = sourceFromCellY - sourceInfo.cellY;
    int targetDeltaX = targetFromCellX - targetInfo.cellX;
    int targetDeltaY = targetFromCellY - targetInfo.cellY;

	  if(fromLayout == toLayout) {
	      // exchange same layout
			  GridLayout.LayoutParams params = (GridLayout.LayoutParams) sourceView.getLayoutParams();
			  params.columnSpec = GridLayout.spec(sourceInfo.cellX, GridLayout.TOP);
			  params.rowSpec = GridLayout.spec(sourceInfo.cellY, GridLayout.LEFT);

			  params = (GridLayout.LayoutParams) targetView.getLayoutParams();
			  params.columnSpec = GridLayout.spec(targetInfo.cellX, GridLayout.TOP);
			  params.rowSpec = GridLayout.spec(targetInfo.cellY, GridLayout.LEFT);
			  targetView.requestLayout();
	  } else {
	      // exchange different layout
    	fromLayout.removeView(sourceView);
    	toLayout.removeView(targetView);

    	GridLayout.LayoutParams params = (GridLayout.LayoutParams) sourceView.getLayoutParams();
    	params.columnSpec = GridLayout.spec(sourceInfo.cellX, GridLayout.TOP);
    	params.rowSpec = GridLayout.spec(sourceInfo.cellY, GridLayout.LEFT);
    	toLayout.addView(sourceView, params);

    	params = (GridLayout.LayoutParams) targetView.getLayoutParams();
    	params.columnSpec = GridLayout.spec(targetInfo.cellX, GridLayout.TOP);
    	params.rowSpec = GridLayout.spec(targetInfo.cellY, GridLayout.LEFT);
    	fromLayout.addView(targetView ,params);

    	// Across pages the vertical offset is dropped and the horizontal one is mirrored. Example:
    	// a source going from column 1 row 4 to column 0 row 0 has deltas 1 and 4, which become -1
    	// and 0, so it slides in from one tile width to the left.
    	deltaX = -deltaX;
    	deltaY = 0;

    	targetDeltaX = -targetDeltaX;
    	targetDeltaY = 0;

    	// snap to animation source item page
    	int sourcePage = sourceInfo.index/(sMaxPageGridX * sMaxPageGridY);
    	snapToPage(sourcePage);

			}

    //create animations
    PropertyValuesHolder holderTranLX = PropertyValuesHolder.ofFloat("translationX", sourceView.getMeasuredWidth() * deltaX, 0f);
    PropertyValuesHolder holderTranLY = PropertyValuesHolder.ofFloat("translationY", sourceView.getMeasuredHeight() * deltaY, 0f);

    PropertyValuesHolder holderTranRX = PropertyValuesHolder.ofFloat("translationX", targetView.getMeasuredWidth() * targetDeltaX, 0f);
    PropertyValuesHolder holderTranRY = PropertyValuesHolder.ofFloat("translationY", targetView.getMeasuredHeight() * targetDeltaY, 0f);

    ObjectAnimator leftAnim =  ObjectAnimator.ofPropertyValuesHolder(sourceView, holderTranLX, holderTranLY);
    ObjectAnimator rightAnim =  ObjectAnimator.ofPropertyValuesHolder(targetView, holderTranRX, holderTranRY);
    AnimatorSet animSet = new AnimatorSet();
    // Both tiles slide for 200 ms at the same time.
    animSet.setDuration(200);
    animSet.playTogether(leftAnim, rightAnim);
    animSet.start();
  }


  /**
   * Animates a tile already moved from fromIndex to toIndex, computing cells with ten per page:
   * cell = index % 10, column = cell % 2, row = cell / 2. Example: 5 to 4 gives (1,2) to (0,2),
   * deltas 1 and 0, so the tile slides in from one tile to the right. When the target is the last
   * cell (1,4), the source cell is on the next page; index 10 at (0,0) gives deltas -1 and -4,
   * which become 1 and 0.
   */
  private void animMove(View v, int fromIndex, int toIndex) {

	  int layoutPerPage = sMaxPageGridX * sMaxPageGridY;
	  int fromCell      = fromIndex % layoutPerPage;
	  int toCell        = toIndex % layoutPerPage;

	  int fromCellX = fromCell % sMaxPageGridX;
	  int fromCellY = fromCell / sMaxPageGridX;
	  int toCellX   = toCell % sMaxPageGridX;
	  int toCellY   = toCell / sMaxPageGridX;

	  int deltaX = fromCellX - toCellX;
	  int deltaY = fromCellY - toCellY;
	  if(toCellX == sMaxPageGridX - 1 && toCellY == sMaxPageGridY - 1) {
		  deltaX = -deltaX;
	   	  deltaY = 0;
	  }

	  PropertyValuesHolder holderLX = PropertyValuesHolder.ofFloat("translationX", mSeniorItemWidth * deltaX, 0);
	  PropertyValuesHolder holderLY = PropertyValuesHolder.ofFloat("translationY",mSeniorItemHeight * deltaY, 0);

	  ObjectAnimator anim =  ObjectAnimator.ofPropertyValuesHolder(v, holderLX, holderLY);
	  anim.setDuration(200);
	  anim.start();
  }

  /**
   * Compares tags by reference rather than equals, so callers must pass the exact info instance
   * the tile was created with. Returns the first hit in page order, or null.
   */
  public View findItemByTag(Object tag) {
    int pageCount = getChildCount();
    for(int i = 0; i < pageCount; i++ ) {
      // locate item
      SeniorGridLayout gridLayout = (SeniorGridLayout) getChildAt(i);
      int count = gridLayout.getChildCount();
      for(int j =0; j < count; j++) {
        View childView = gridLayout.getChildAt(j);
        if(tag == childView.getTag()) {
          return childView;
        }
      }
    }
    return null;
  }


  /**
   * Puts a new info built from addInfo into the setting tile's cell, inserted before the setting
   * entry in mAppItemInfos. It then pushes the setting and more tiles one cell forward, adding a
   * page if needed. mSettingItemView must already be recorded by a bind; if that tile is not
   * attached to a page, nothing changes. The new item is stored in the database last.
   */
  public void addInScreen(SeniorItemInfo addInfo) {
      SeniorItemInfo info = new SeniorItemInfo(addInfo);
      SeniorItemInfo settingInfo = (SeniorItemInfo) mSettingItemView.getTag();
      SeniorGridLayout layout  = (SeniorGridLayout) mSettingItemView.getParent();

      if(layout == null) {
        LogTool.logI("addInScreen", "can not find setting item's parent");
        return;
      }
      
      
      info.index = settingInfo.index;
      info.fixCellXY();
      info.selected = true;

      View itemView = createItemView(info);

      // When a customized icon is found, it replaces the inflated one on both the tile and the
      // info.
      Drawable customizedIcon = SeniorUtility.getAppIcon(info.intent, getContext());
    
      if (customizedIcon != null) {
             ((SeniorItemView)itemView).setIconImage(customizedIcon);
             info.icon = customizedIcon;
             info.customIcon = false;
      }
      
      
      mAppItemInfos.add(mAppItemInfos.indexOf(settingInfo), info);
      // The new tile shares the setting tile's cell until the two moves below shift the setting
      // and more tiles away.
      layout.addView(itemView);
      itemView.requestLayout();

      moveViewToNext(mSettingItemView);
      moveViewToNext(mMoreItemView);

      SeniorLauncherModel.printSeniorWorkspace();
      mModel.addItemToDB(info);
  }

	/**
	 * Matches with isSameItem, because info may be a different object from the tile's tag, and
	 * removes the match without animation. Null or unknown items leave everything unchanged.
	 */
	public void removeFromScreen(SeniorItemInfo info) {
      if(info != null) {

          SeniorItemInfo removeInfo = null;
          for(int i = 0; i <mAppItemInfos.size(); i++) {
              if(info.isSameItem(mAppItemInfos.get(i))) {
                  removeInfo = mAppItemInfos.get(i);
                  break;
              }
          }

          if(removeInfo != null) {
              removeItem(removeInfo, false);
          }
      }
	}
	
	/**
	 * Updates the icon and title of the first matching entry that has a tile; a customized icon,
	 * when available, takes precedence over info.icon. A matching entry without a tile is skipped
	 * and the search continues.
	 */
	public void updateItemInScreen(SeniorItemInfo info) {
        for(int i = 0; i <mAppItemInfos.size(); i++) {
            SeniorItemInfo tempInfo  = mAppItemInfos.get(i);
            if(tempInfo.isSameItem(info)) {
                //update view
                View itemView = findItemByTag(tempInfo);
                if(itemView instanceof SeniorItemView) {
                    tempInfo.icon = info.icon;
                    
                    Drawable customizedIcon = SeniorUtility.getAppIcon(info.intent, getContext());
                
                    if (customizedIcon != null) {
                           ((SeniorItemView)itemView).setIconImage(customizedIcon);
                           tempInfo.icon = customizedIcon;
                    }
                    
                    ((SeniorItemView)itemView).setIconImage(tempInfo.icon);
                    ((SeniorItemView)itemView).setIconTitle(tempInfo.title = info.title);
                    break;
                }
            }
        }
	}

  /**
   * Advances a tile by one index. When the page changes, for example index 9 to 10 moving from
   * page 0 to page 1, the tile is re-parented to that page, which is appended first if getChildAt
   * returns null for it. The specs are set before either branch, so the re-added view carries its
   * new cell.
   */
  private void moveViewToNext(View moveView) {

      Object tag = moveView.getTag();
      GridLayout.LayoutParams params = (GridLayout.LayoutParams) moveView.getLayoutParams();

      if(tag instanceof SeniorItemInfo) {
        SeniorItemInfo moveInfo = (SeniorItemInfo) tag;
        int currentPage = moveInfo.index/(sMaxPageGridX * sMaxPageGridY);

        moveInfo.index += 1;
        moveInfo.fixCellXY();

        int targetPage = moveInfo.index/(sMaxPageGridX * sMaxPageGridY);

        params.columnSpec = GridLayout.spec(moveInfo.cellX, GridLayout.TOP);
        params.rowSpec = GridLayout.spec(moveInfo.cellY, GridLayout.LEFT);

        if(targetPage == currentPage) {
          moveView.requestLayout();
        } else {
          SeniorGridLayout targetLayout;
          if(getChildAt(targetPage) == null) {
              targetLayout = addNewPage();
          } else {
              targetLayout = (SeniorGridLayout)getChildAt(targetPage);
          }
   			  ((ViewGroup)moveView.getParent()).removeView(moveView);
          targetLayout.addView(moveView, params);
        }
      }

  }

  /**
   * Counterpart of moveViewToNext that moves a tile back one index; a page change such as 10 to 9
   * re-parents it to the previous page. When anim is true, the shift is animated from the old
   * index to the new one.
   */
  private void moveViewToFront(View moveView, boolean anim) {
      Object tag = moveView.getTag();

      if(tag instanceof SeniorItemInfo) {
          SeniorItemInfo moveInfo = (SeniorItemInfo) tag;
          int fromPage = moveInfo.index/(sMaxPageGridX * sMaxPageGridY);

          moveInfo.index  -= 1;
          moveInfo.fixCellXY();
          int toPage = moveInfo.index/(sMaxPageGridX * sMaxPageGridY);

          GridLayout.LayoutParams params = (GridLayout.LayoutParams) moveView.getLayoutParams();

          params.columnSpec = GridLayout.spec(moveInfo.cellX, GridLayout.TOP);
          params.rowSpec = GridLayout.spec(moveInfo.cellY, GridLayout.LEFT);

          if(fromPage == toPage) {
              moveView.requestLayout();
          } else {
              SeniorGridLayout currentLayout = (SeniorGridLayout)moveView.getParent();
              SeniorGridLayout targetLayout = (SeniorGridLayout)getChildAt(toPage);
              currentLayout.removeView(moveView);
              targetLayout.addView(moveView, params);
          }

          if(anim) {
              animMove(moveView, moveInfo.index + 1, moveInfo.index);
          }
      }
  }


}
