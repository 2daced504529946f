/*
 * Defines what the DragController needs from a view that can take a dragged item: whether it
 * accepts drops, where it is in the DragLayer, and the callbacks for entering, hovering, leaving
 * and dropping.
 */
package com.melrolia.foxlauncher;

import android.graphics.PointF;
import android.view.View;

/**
 * A view that can take the item being dragged.
 */
public interface DropTarget {

    /** The item being dragged, where it is, and where it came from. */
    class DragObject {
        /** The finger, in DragLayer coordinates. */
        public int x = -1;
        /**
         * Every position field stays -1 until the DragController fills it in at the start of a
         * drag.
         */
        public int y = -1;
        /** Where the finger touches the dragged view, relative to its top left. */
        public int xOffset = -1;
        public int yOffset = -1;
        /** The picture of the item that follows the finger. */
        public View dragView;
        /**
         * The item's model object, handed over unchanged by whoever started the drag.
         */
        public Object dragInfo;
        public DragSource dragSource;
    }

    /**
     * A target that returns false is passed over by the DragController's hit test.
     */
    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

    /** A target inside this one that takes the drop instead, or null. */
    DropTarget getDropTargetDelegate(DragObject dragObject);

    /**
     * DragController calls this only after onDragExit, and calls onDrop only when it returns true.
     */
    boolean acceptDrop(DragObject dragObject);

    /**
     * Fills loc with this view's top left in DragLayer coordinates, for comparing with the finger.
     */
    void getLocationInDragLayer(int[] loc);
}
