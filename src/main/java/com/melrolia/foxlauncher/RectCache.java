package com.melrolia.foxlauncher;

import android.graphics.Rect;

/**
 * Caches Rect instances using a WeakReference.
 *
 */
class RectCache extends WeakReferenceThreadLocal<Rect> {
    /**
     * Supplies a new all-zero Rect when no cached value exists.
     */
    @Override
    protected Rect initialValue() {
        return new Rect();
    }
}
