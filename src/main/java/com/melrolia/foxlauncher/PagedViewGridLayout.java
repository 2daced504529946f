/*
 * A SeniorGridLayout whose grid size is set once, at construction, from the given column and row
 * counts.
 */
package com.melrolia.foxlauncher;

import android.content.Context;

import com.melrolia.foxlauncher.seniorlauncher.SeniorGridLayout;

/**
 * A page of a paged view laid out as a grid of cellCountX columns and cellCountY rows: the same
 * GridLayout page as the senior home screen's.
 */
public class PagedViewGridLayout extends SeniorGridLayout {
    public PagedViewGridLayout(Context context, int cellCountX, int cellCountY) {
        super(context);
        setGridSize(cellCountX, cellCountY);
    }
}
