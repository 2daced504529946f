package com.melrolia.foxlauncher;

import android.view.View;

/**
 * Told how a drop or a fling-to-delete that started from it ended, and asked whether
 * fling-to-delete is supported.
 */
public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean success2);
    void onFlingToDeleteCompleted();
    boolean supportsFlingToDelete();
}
