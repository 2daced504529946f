/*
 * WeakReferenceThreadLocal of Canvas whose initialValue supplies a new Canvas.
 */
package com.melrolia.foxlauncher;

import android.graphics.Canvas;

class CanvasCache extends WeakReferenceThreadLocal<Canvas> {
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}
