/*
 * Shows a grid of apps, each of which can be checked or unchecked, and keeps the checked ones in
 * mSelected. setList fills the grid, either from the home-screen shortcuts plus the folder's own
 * items or from every launcher activity on the device, and checks those already in the folder.
 * Taps go through onClick, which asks the listener whether another item may be chosen, flips the
 * check mark and reports the change. The other methods find a shown item by identity or by
 * component, so a separate ShortcutInfo for the same app still finds its cell.
 */
package com.melrolia.foxlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scrolling grid of apps to choose from, each with a check mark when chosen. A tap chooses or
 * un-chooses an app and tells the listener.
 */
public class FihBulkSelector extends ScrollView implements View.OnClickListener {
    /** The apps on the home screen, for moving into a folder (one layer). */
    static final int LIST_WORKSPACE = 2;
    /** Every launchable app (two layers, and bulk add). */
    static final int LIST_ALL_APPS = 1;

    /**
     * The listener can refuse further choices through canSelectMore; un-choosing is never refused.
     */
    interface OnSelectListener {
        void onSelect(ShortcutInfo info, boolean isSelect);

        boolean canSelectMore();
    }

    private final GridLayout mGrid;
    private final LayoutInflater mInflater;
    private final int mCellWidth;
    private final int mCellHeight;
    private OnSelectListener mListener;
    private int mBulkMode;
    /**
     * Keyed by the ShortcutInfo each cell shows. findShown falls back to comparing components when
     * a given object is not a key.
     */
    private final HashMap<ShortcutInfo, BubbleTextView> mViews = new HashMap<ShortcutInfo, BubbleTextView>();
    /**
     * In the order items were checked, without duplicates, because setChecked removes an item
     * before adding it again.
     */
    private final ArrayList<ShortcutInfo> mSelected = new ArrayList<ShortcutInfo>();

    public FihBulkSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FihBulkSelector);
        // Four columns unless the layout sets the count; cell sizes fall back to the app's
        // dimension resources in the same way.
        int countX = a.getInt(R.styleable.FihBulkSelector_appContainerCellCountX, 4);
        mCellWidth = a.getDimensionPixelSize(R.styleable.FihBulkSelector_appContainerCellWidth,
                getResources().getDimensionPixelSize(R.dimen.app_container_cell_width));
        mCellHeight = a.getDimensionPixelSize(R.styleable.FihBulkSelector_appContainerCellHeight,
                getResources().getDimensionPixelSize(R.dimen.app_container_cell_height));
        a.recycle();
        mInflater = LayoutInflater.from(context);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(countX);
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void registerListener(OnSelectListener listener) {
        mListener = listener;
    }

    void setBulkMode(int mode) {
        mBulkMode = mode;
    }

    /**
     * Fills the grid with the apps of the given list kind. The apps among contents are shown
     * chosen; in one layer they are offered too, since they left the home screen for the folder.
     */
    void setList(Launcher launcher, int layout, ArrayList<ShortcutInfo> contents) {
        ArrayList<ShortcutInfo> list = new ArrayList<ShortcutInfo>();
        // Any value other than LIST_WORKSPACE gives the all-apps list.
        if (layout == LIST_WORKSPACE) {
            list.addAll(launcher.getWorkspace().getShortcuts());
            if (contents != null) {
                // The folder's items are listed too, so they can stay chosen or be taken off.
                list.addAll(contents);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = launcher.getPackageManager().queryIntentActivities(intent, 0);
            IconCache iconCache = ((LauncherApplication) launcher.getApplication()).getIconCache();
            for (ResolveInfo ri : apps) {
                // The launcher's own activities are left out, so it never offers itself.
                if (!ri.activityInfo.packageName.equals(launcher.getPackageName())) {
                    list.add(new ApplicationInfo(ri, iconCache).makeShortcut());
                }
            }
        }
        mGrid.removeAllViews();
        mViews.clear();
        // All old cells and choices are cleared before rebuilding, so nothing from an earlier list
        // carries over.
        mSelected.clear();
        IconCache iconCache = ((LauncherApplication) launcher.getApplication()).getIconCache();
        for (ShortcutInfo info : list) {
            BubbleTextView view = (BubbleTextView) mInflater.inflate(R.layout.application, mGrid, false);
            view.applyFromShortcutInfo(info, iconCache);
            view.setOnClickListener(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = mCellWidth;
            lp.height = mCellHeight;
            mGrid.addView(view, lp);
            mViews.put(info, view);
        }
        if (contents != null) {
            for (ShortcutInfo item : contents) {
                ShortcutInfo shown = findShown(item);
                if (shown != null) {
                    // If an item of contents matches no shown app, it is skipped and is not
                    // checked.
                    setChecked(shown, true);
                }
            }
        }
    }

    /** The shown item that is the given one, or that starts the same component. */
    private ShortcutInfo findShown(ShortcutInfo item) {
        if (mViews.containsKey(item)) {
            return item;
        }
        ComponentName cn = item.intent.getComponent();
        for (ShortcutInfo shown : mViews.keySet()) {
            // A missing component never matches, so an item without one is found only by identity.
            if (cn != null && cn.equals(shown.intent.getComponent())) {
                return shown;
            }
        }
        return null;
    }

    private void setChecked(ShortcutInfo info, boolean checked) {
        BubbleTextView view = mViews.get(info);
        // Index 1 is the top compound drawable, the icon above the label; other drawable types get
        // no mark but are still tracked in mSelected.
        Drawable d = view.getCompoundDrawables()[1];
        if (d instanceof FastBitmapDrawable) {
            if (checked) {
                ((FastBitmapDrawable) d).setCheckFlag();
            } else {
                ((FastBitmapDrawable) d).clearCheckFlag();
            }
        }
        view.invalidate();
        // Removing before adding moves a re-checked item to the end of mSelected instead of
        // listing it twice.
        mSelected.remove(info);
        if (checked) {
            mSelected.add(info);
        }
    }

    boolean isSelected(ShortcutInfo info) {
        return mSelected.contains(info);
    }

    ArrayList<ShortcutInfo> getSelected() {
        // A copy, so callers cannot change the selection without going through setChecked.
        return new ArrayList<ShortcutInfo>(mSelected);
    }

    @Override
    public void onClick(View v) {
        // Expects the cell's tag to be the ShortcutInfo it shows.
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        boolean select = !mSelected.contains(info);
        // When the listener's limit is reached, a new choice is ignored without changing the check
        // mark or calling onSelect.
        if (select && mListener != null && !mListener.canSelectMore()) {
            return;
        }
        setChecked(info, select);
        if (mListener != null) {
            mListener.onSelect(info, select);
        }
    }

    /** Takes the check mark off the item, or off the shown item for the same app. */
    void unSelect(ShortcutInfo info) {
        ShortcutInfo shown = findShown(info);
        if (shown != null) {
            setChecked(shown, false);
        }
    }

    View getViewForTag(Object tag) {
        ShortcutInfo shown = tag instanceof ShortcutInfo ? findShown((ShortcutInfo) tag) : null;
        return shown == null ? null : mViews.get(shown);
    }

    /** Shows exactly the items of the list as chosen. */
    void updateBulkSelector(ArrayList<ShortcutInfo> list) {
        // Iterates a copy because setChecked removes entries from mSelected.
        for (ShortcutInfo shown : new ArrayList<ShortcutInfo>(mSelected)) {
            setChecked(shown, false);
        }
        for (ShortcutInfo item : list) {
            ShortcutInfo shown = findShown(item);
            if (shown != null) {
                setChecked(shown, true);
            }
        }
    }
}
