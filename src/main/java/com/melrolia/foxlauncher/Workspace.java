package com.melrolia.foxlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The home screen: pages of CellLayouts that hold the items of the desktop. Items of the hotseat
 * go to the hotseat's layout.
 */
public class Workspace extends PagedView {
    private Launcher mLauncher;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContentIsRefreshable = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
        LauncherModel.updateWorkspaceLayoutCells(
                a.getInt(R.styleable.Workspace_cellCountX, LauncherModel.getCellCountX()),
                a.getInt(R.styleable.Workspace_cellCountY, LauncherModel.getCellCountY()));
        a.recycle();
    }

    void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    /** The workspace's pages are filled by the Launcher's bind calls, not synced from data. */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    /** Gives the workspace count empty pages. */
    void createScreens(int count) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            addView(inflater.inflate(R.layout.workspace_screen, this, false));
        }
    }

    /**
     * Adds an item view to a page, or to the hotseat, at the given cells. Returns false when the
     * place does not exist.
     */
    boolean addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY) {
        CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = mLauncher.getHotseat().getLayout();
        } else if (screen >= 0 && screen < getChildCount()) {
            layout = (CellLayout) getChildAt(screen);
        } else {
            return false;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        ItemInfo info = (ItemInfo) child.getTag();
        return layout.addViewToCellLayout(child, -1, (int) info.id, lp, true);
    }

    /** Removes the views of the given items from the pages and the hotseat. */
    void removeItems(Collection<? extends ItemInfo> items) {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        layouts.add(mLauncher.getHotseat().getLayout());
        for (CellLayout layout : layouts) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (items.contains(child.getTag())) {
                    layout.removeView(child);
                }
            }
        }
    }
}
