package com.melrolia.foxlauncher;

import android.graphics.Paint;

/**
 * Caches Paint instances using a WeakReference.
 *
 */
class PaintCache extends WeakReferenceThreadLocal<Paint> {
    /**
     * Unlike RectCache, no default instance is made here, and the initial value is null.
     */
    @Override
    protected Paint initialValue() {
        return null;
    }
}
