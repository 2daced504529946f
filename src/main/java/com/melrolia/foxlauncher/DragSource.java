/*
 * Drag origin contract: told when a drop or fling-to-delete completes, and asked whether
 * fling-to-delete is supported.
 */
package com.melrolia.foxlauncher;

import android.view.View;

public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success);
    void onFlingToDeleteCompleted();
    boolean supportsFlingToDelete();
}
