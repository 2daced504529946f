/*
 * Callbacks for scrolling during a drag: entering or leaving a scroll area, and stepping left or
 * right.
 */
package com.melrolia.foxlauncher;

public interface DragScroller {
    public boolean onEnterScrollArea(int x, int y, int direction);
    public boolean onExitScrollArea();
    public void scrollLeft();
    public void scrollRight();
}
