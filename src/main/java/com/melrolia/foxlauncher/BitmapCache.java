/*
 * WeakReferenceThreadLocal of Bitmap whose initialValue returns null.
 */
package com.melrolia.foxlauncher;

import android.graphics.Bitmap;

class BitmapCache extends WeakReferenceThreadLocal<Bitmap> {
    @Override
    protected Bitmap initialValue() {
        return null;
    }
}
