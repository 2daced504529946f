/*
 * A GridLayout that serves as a launcher Page by passing each Page call straight to the matching
 * ViewGroup method. setGridSize sets the grid's dimensions: the first argument is the column count
 * and the second the row count, so setGridSize(2, 5) lays children out in two columns and five
 * rows.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.melrolia.foxlauncher.Page;

public class SeniorGridLayout extends GridLayout implements Page{

    private int mCountCellX = 2;
    private int mCountCellY = 5;

    public SeniorGridLayout(Context context) {
        super(context);
        init();
    }

    public SeniorGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeniorGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }

    public void setGridSize(int countCellX, int countCellY) {
        setColumnCount(countCellX);
        setRowCount(countCellY);
    }

}
