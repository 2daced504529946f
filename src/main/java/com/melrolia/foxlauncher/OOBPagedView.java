/*
 * Holds the first-use tips as pages that are added directly and never rebuilt from data.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the first-use tips: one page per picture, added by the Launcher.
 */
public class OOBPagedView extends PagedView {
    public OOBPagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // False makes invalidatePageData and loadAssociatedPages return at once, so the added
        // pages stay as they are.
        mContentIsRefreshable = false;
    }

    /** The tips' pages are added when the tips are shown, not synced from data. */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }
}
