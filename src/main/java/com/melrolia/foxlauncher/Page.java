/*
 * Lets callers count, read, locate and remove the child views of one page.
 */
package com.melrolia.foxlauncher;

import android.view.View;

public interface Page {
    View getChildOnPageAt(int i);
    int getPageChildCount();
    int indexOfChildOnPage(View v);
    void removeAllViewsOnPage();
    void removeViewOnPageAt(int i);
}
