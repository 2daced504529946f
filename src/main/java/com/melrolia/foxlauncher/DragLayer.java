/*
 * Holds the launcher's whole screen and routes each touch to the DragController before its own
 * children can handle it. While a drag runs, the controller intercepts the gesture and receives it
 * through onTouchEvent. onLayout first lays children out as a FrameLayout, then moves any child
 * whose DragLayer.LayoutParams asks for a custom position to its own x and y, which is how the
 * drag picture follows the finger.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root of the launcher's screen: the workspace, the hotseat and what shows over them. It hands
 * touches to the DragController while an item is dragged, and places children that ask for it at
 * their own x and y.
 */
public class DragLayer extends FrameLayout {
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setup must be called before the first touch, since both touch methods call the controller
     * without a null check.
     */
    void setup(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /** Gives coord the top left of the descendant, relative to this layer. */
    void getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float x = 0;
        float y = 0;
        View v = descendant;
        while (v != this && v != null) {
            x += v.getLeft() + v.getTranslationX();
            y += v.getTop() + v.getTranslationY();
            View parent = (View) v.getParent();
            if (parent != this && parent != null) {
                x -= parent.getScrollX();
                y -= parent.getScrollY();
            }
            v = parent;
        }
        // Rounded once at the end, so fractional translations are not rounded again at each level.
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
    }

    void getLocationInDragLayer(View child, int[] loc) {
        getDescendantCoordRelativeToSelf(child, loc);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Only flagged children move. Their width and height must be exact pixels, because
                // the code adds lp.width and lp.height directly; MATCH_PARENT or WRAP_CONTENT
                // would give a wrong size.
                if (lp.customPosition) {
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    /** Layout params of a child that may sit at its own x and y. */
    static class LayoutParams extends FrameLayout.LayoutParams {
        boolean customPosition;
        int x;
        int y;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
