/*
 * Holds static view helpers; the private constructor stops instances.
 */
package com.melrolia.foxlauncher;

import android.view.View;

/**
 * Small view helpers.
 */
final class Utilities {
    private Utilities() {
    }

    /** Sets the given paddings; a negative value keeps the view's current one. */
    static void adjustPadding(View view, int left, int top, int right, int bottom) {
        // For example, adjustPadding(v, -1, 8, -1, -1) changes only the top padding, to 8.
        view.setPadding(left < 0 ? view.getPaddingLeft() : left, top < 0 ? view.getPaddingTop() : top,
                right < 0 ? view.getPaddingRight() : right, bottom < 0 ? view.getPaddingBottom() : bottom);
    }
}
