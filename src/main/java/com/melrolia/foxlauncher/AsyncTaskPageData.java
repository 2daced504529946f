/*
 * Carries one page's item list and badge styles between the background callback and the UI
 * callback of an AppsCustomizeAsyncTask, together with those two callbacks; items is the caller's
 * list, held without a copy.
 */
package com.melrolia.foxlauncher;

import java.util.ArrayList;

/**
 * The data of one page of the all-apps pane while a task prepares it: the items, and the icon
 * style each one gets, worked out in the background and then put on the page.
 */
class AsyncTaskPageData {
    final int page;
    final ArrayList<ItemInfo> items;
    /** The FastBitmapDrawable style of each item's icon, filled in the background. */
    final ArrayList<Integer> styles = new ArrayList<Integer>();
    final AsyncTaskCallback doInBackgroundCallback;
    final AsyncTaskCallback postExecuteCallback;

    AsyncTaskPageData(int page, ArrayList<ItemInfo> items, AsyncTaskCallback background,
            AsyncTaskCallback post) {
        this.page = page;
        this.items = items;
        doInBackgroundCallback = background;
        postExecuteCallback = post;
    }
}
