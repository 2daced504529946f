/*
 * Lays child pages side by side, each as wide as the pager, and moves between them by a drag, a
 * fling or snapToPage. A drag scrolls the view directly. On release, the velocity and distance
 * pick a page, and a Scroller animates toward it, driven both by computeScroll and by a runnable
 * posted each frame. When the snap ends, the target in mNextPage becomes mCurrentPage, the
 * indicator and effect are told, and the pages beside it are filled. Subclasses with data-backed
 * pages mark every page dirty in invalidatePageData, and each is filled once through syncPageItems
 * when it comes near the current page. At every scroll change the stored transition effect is
 * applied around the screen centre.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.melrolia.foxlauncher.ui.PagedViewIndicator;
import com.melrolia.foxlauncher.utility.PreferencesProvider;

import java.util.ArrayList;

/**
 * Pages side by side, one screen wide each, moved by a horizontal drag or fling. Subclasses that
 * build their pages from data fill them through syncPages and syncPageItems.
 */
public abstract class PagedView extends ViewGroup {
    /**
     * Length of a snap in milliseconds, used when no duration is given.
     */
    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    /**
     * Fling threshold in dp per second; onTouchEvent multiplies it by the density, so with a
     * density of 3 a release faster than 750 px/s counts as a fling.
     */
    private static final int MIN_FLING_VELOCITY = 250;
    /**
     * Fraction of the pager's width a drag must cover to turn the page without a fling: 0.4 of
     * 1080 px is 432 px.
     */
    private static final float MIN_SNAP_DISTANCE = 0.4f;
    private static final int INVALID_PAGE = -1;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    protected int mCurrentPage;
    /**
     * The page a snap is heading to, or INVALID_PAGE when none is under way. updateScroll makes it
     * current when the scroller finishes, and scrollLeft and scrollRight count from it, so
     * repeated calls during a snap keep advancing.
     */
    private int mNextPage = INVALID_PAGE;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private int mTouchState = TOUCH_STATE_REST;
    private float mDownMotionX;
    private float mLastMotionX;
    /**
     * Scroll position at the touch down; the release divides it by the width to find the page the
     * drag started from.
     */
    private int mDownScrollX;

    /** True for each page whose items still have to be synced. */
    ArrayList<Boolean> mDirtyPageContent = new ArrayList<Boolean>();
    boolean mIsDataReady;
    /**
     * Subclasses that set this false turn off invalidatePageData and loadAssociatedPages.
     */
    protected boolean mContentIsRefreshable = true;
    boolean mFadeInAdjacentScreens = true;
    float mDensity;

    private View mScrollIndicator;

    /** The transition effect that moves the pages while they scroll, and its stored choice. */
    FihEffectTranstion mEffect;
    private int mEffectKind;
    private FihEffectTranstion.TransitionEffect mRandomEffect;

    PagedView(Context context) {
        this(context, null);
    }

    PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
    }

    /** Creates the pages that the data needs. */
    public abstract void syncPages();

    /** Fills one page from the data. */
    public abstract void syncPageItems(int page, boolean immediate);

    int getCurrentPage() {
        return mCurrentPage;
    }

    int getPageCount() {
        return getChildCount();
    }

    View getPageAt(int index) {
        return getChildAt(index);
    }

    /** Shows a page at once, without scrolling to it. */
    void setCurrentPage(int currentPage) {
        // A running snap is stopped first so it cannot carry the view away from the page set here;
        // with no pages nothing else changes.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            return;
        }
        // Clamps into the page range: asking for page 5 with 3 pages gives page 2, scrolled to 2 ×
        // width.
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        scrollTo(mCurrentPage * getWidth(), 0);
        notifyPageSwitch();
        invalidate();
    }

    View getScrollingIndicator() {
        return mScrollIndicator;
    }

    void setScrollingIndicator(View indicator) {
        mScrollIndicator = indicator;
    }

    protected void setDataIsReady() {
        mIsDataReady = true;
    }

    boolean isDataReady() {
        return mIsDataReady;
    }

    /** Rebuilds the pages from the data and fills those around the current page. */
    void invalidatePageData() {
        invalidatePageData(-1, false);
    }

    /**
     * With currentPage -1 the current page is kept; with immediateAndOnly true only that page is
     * filled, and it is asked to fill immediately.
     */
    void invalidatePageData(int currentPage, boolean immediateAndOnly) {
        if (!mIsDataReady || !mContentIsRefreshable) {
            return;
        }
        // Ends any snap at once and drops its target, so an old mNextPage is not committed against
        // the rebuilt pages.
        mScroller.forceFinished(true);
        mNextPage = INVALID_PAGE;
        // syncPages runs first so the dirty list below gets one entry per new page.
        syncPages();
        mDirtyPageContent.clear();
        for (int i = 0; i < getPageCount(); i++) {
            mDirtyPageContent.add(true);
        }
        if (currentPage > -1) {
            setCurrentPage(currentPage);
        }
        loadAssociatedPages(mCurrentPage, immediateAndOnly);
        requestLayout();
    }

    /**
     * Fills each dirty page between getAssociatedLowerPageBound and getAssociatedUpperPageBound of
     * page, then marks it clean so it is not filled again until the next invalidatePageData. For
     * page 0 of 5 that is pages 0 and 1; with immediateAndOnly it is page alone.
     */
    private void loadAssociatedPages(int page, boolean immediateAndOnly) {
        if (!mContentIsRefreshable || getPageCount() == 0) {
            return;
        }
        int lower = getAssociatedLowerPageBound(page);
        int upper = getAssociatedUpperPageBound(page);
        for (int i = 0; i < getPageCount(); i++) {
            if ((i != page && immediateAndOnly) || i < lower || i > upper) {
                continue;
            }
            // The size check skips pages added after the dirty list was built; they have no entry
            // and are not filled.
            if (i < mDirtyPageContent.size() && mDirtyPageContent.get(i)) {
                syncPageItems(i, i == page && immediateAndOnly);
                mDirtyPageContent.set(i, false);
            }
        }
    }

    protected int getAssociatedLowerPageBound(int page) {
        return Math.max(0, page - 1);
    }

    protected int getAssociatedUpperPageBound(int page) {
        return Math.min(page + 1, getPageCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every page is forced to exactly the pager's size less its padding, which onLayout and
        // the scroll arithmetic rely on.
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateScrollingIndicator();
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts at i × width, so with a width of 1080 page 2 sits at x 2160, and
            // scrollX 2160 shows it.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // After a size change the scroll is realigned to the current page, but not during a snap,
        // which that would cut short.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    /** Moves the scroll on at each frame until the snap ends, whether or not the view draws. */
    private final Runnable mScrollStep = new Runnable() {
        public void run() {
            if (updateScroll()) {
                // Reposts only while updateScroll reports the snap still running; the last call
                // commits mNextPage and ends the chain.
                postOnAnimation(this);
            }
        }
    };

    @Override
    public void computeScroll() {
        // computeScroll and mScrollStep both call updateScroll; whichever first sees the scroller
        // finished commits mNextPage and resets it, so the page switch is reported once.
        updateScroll();
    }

    /** Applies the scroller's position; returns true while the snap goes on. */
    private boolean updateScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            // The target is clamped to the current page count before it becomes current.
            mCurrentPage = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            mNextPage = INVALID_PAGE;
            notifyPageSwitch();
            // Fills the neighbours of the new current page once the pages are at rest.
            loadAssociatedPages(mCurrentPage, false);
        }
        return false;
    }

    private void notifyPageSwitch() {
        updateScrollingIndicator();
        onPageEndMoving();
    }

    /** Called when the pages come to rest on a page: the effect lets them go back to normal. */
    protected void onPageEndMoving() {
        // Clearing the random pick makes the next scroll draw a fresh effect when Random is
        // stored.
        mRandomEffect = null;
        if (mEffect != null) {
            mEffect.resetEffect();
        }
    }

    /**
     * Moves the pages with the transition effect that PreferencesProvider stores for the kind,
     * EffectTranstion.DESKTOP or ALLAPP, at each scroll frame.
     */
    void setupEffect(Launcher launcher, int kind) {
        mEffect = new FihEffectTranstion(launcher, this);
        mEffectKind = kind;
    }

    /** The stored effect; Random stands for one effect picked until the pages come to rest. */
    FihEffectTranstion.TransitionEffect getEffect() {
        // The preference is read on every call, which means every scroll frame, so a changed
        // setting applies from the next frame.
        FihEffectTranstion.TransitionEffect effect = PreferencesProvider.Interface.EffectTranstion
                .getTransitionEffect(getContext(), getResources().getString(R.string.fih_default_transition),
                        mEffectKind);
        if (effect == FihEffectTranstion.TransitionEffect.Random) {
            // A Random choice is drawn once and kept until onPageEndMoving clears it, so one
            // scroll uses one effect throughout.
            if (mRandomEffect == null) {
                mRandomEffect = mEffect.screenScrolledRandom();
            }
            return mRandomEffect;
        }
        return effect;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The effect gets the screen centre in scroll coordinates: at scroll 540 with a width of
        // 1080 that is 1080. The width check skips frames before the first layout.
        if (mEffect != null && getWidth() > 0) {
            mEffect.screenScrolledByEffect(getEffect(), l + getWidth() / 2);
        }
    }

    private void updateScrollingIndicator() {
        if (mScrollIndicator instanceof PagedViewIndicator) {
            ((PagedViewIndicator) mScrollIndicator).setPageCount(getPageCount());
            ((PagedViewIndicator) mScrollIndicator).setSelect(mCurrentPage);
        }
    }

    protected void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPage(int whichPage, int duration) {
        // Clamps the target, then animates from the current scroll by the remaining distance:
        // target page 2 at width 1080 from scrollX 2000 gives a delta of 160 px.
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        mNextPage = whichPage;
        int delta = whichPage * getWidth() - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        // Removing the pending step first keeps a single frame chain running, however often snaps
        // are started.
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
        invalidate();
    }

    public void scrollLeft() {
        // Counts from the page being snapped to, if any, so two quick calls move two pages; at
        // page 0 nothing happens.
        int page = mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
        if (page > 0) {
            snapToPage(page - 1);
        }
    }

    public void scrollRight() {
        int page = mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
        // At the last page nothing happens.
        if (page < getPageCount() - 1) {
            snapToPage(page + 1);
        }
    }

    /**
     * How far a page is from the centre of the screen, in page widths: 0 when it is centred, -1
     * or 1 when it is a whole page to the left or right, clamped to that range.
     */
    float getScrollProgress(int screenCenter, View v, int page) {
        final int halfScreenSize = getMeasuredWidth() / 2;
        int totalDistance = v.getMeasuredWidth();
        // A page not yet measured has no width, so it reports 0 rather than dividing by zero.
        if (totalDistance == 0) {
            return 0;
        }
        // With a width of 1080 and page 0 showing, the centre is 540. For page 1, delta is 540 −
        // 1620 = −1080, giving −1; for page 0 it is 0.
        int delta = screenCenter - (page * getMeasuredWidth() + halfScreenSize);
        // Divides by the page's own width, which equals the pager's once onMeasure has sized it.
        float scrollProgress = delta / (totalDistance * 1.0f);
        return Math.min(1.0f, Math.max(-1.0f, scrollProgress));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                mDownScrollX = getScrollX();
                // A down during a snap is claimed at once, so the finger catches the moving pages
                // instead of touching a child.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement beyond the touch slop takes the touch from children.
                // mLastMotionX is reset here so the drag starts from this point and the slop
                // distance is not scrolled.
                if (Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        // Returning true sends the rest of the touch to onTouchEvent.
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the scroller leaves the pages where the finger caught them.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotionX = ev.getX();
                mDownScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState != TOUCH_STATE_SCROLLING
                        && Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Moving the finger left scrolls right: going from x 500 to 480 scrolls by 20
                    // px.
                    scrollBy((int) (mLastMotionX - ev.getX()), 0);
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Velocity is in pixels per second, since computeCurrentVelocity is given 1000
                    // ms.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int deltaX = (int) (ev.getX() - mDownMotionX);
                    boolean fling = Math.abs(velocity) > MIN_FLING_VELOCITY * mDensity;
                    boolean far = Math.abs(deltaX) > getWidth() * MIN_SNAP_DISTANCE;
                    // The start page is the down scroll divided by the width, rounded down: a drag
                    // begun at scrollX 1080 with width 1080 starts from page 1.
                    int page = getWidth() == 0 ? mCurrentPage : mDownScrollX / getWidth();
                    // A finger moved right (deltaX > 0) goes to the previous page and one moved
                    // left to the next, if the release was a fling or covered 0.4 of the width.
                    // Otherwise the pages settle back on the start page; snapToPage clamps at the
                    // ends.
                    if ((fling || far) && deltaX > 0) {
                        snapToPage(page - 1);
                    } else if ((fling || far) && deltaX < 0) {
                        snapToPage(page + 1);
                    } else {
                        snapToPage(page);
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled drag settles back on the current page.
                    snapToPage(mCurrentPage);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        // Always true, so the pager keeps getting the rest of every touch it sees.
        return true;
    }

    /**
     * Every event seen by either handler is added, so the velocity covers the whole touch; the
     * tracker is made on demand and recycled at up or cancel.
     */
    private void acquireVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
