package com.melrolia.foxlauncher;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * A page of a paged view laid out as a GridLayout of cellCountX columns and cellCountY rows.
 */
public class PagedViewGridLayout extends GridLayout implements Page {
    public PagedViewGridLayout(Context context, int cellCountX, int cellCountY) {
        super(context, null, 0);
        setColumnCount(cellCountX);
        setRowCount(cellCountY);
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }
}
