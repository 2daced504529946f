package com.melrolia.foxlauncher;

import android.view.View;

/**
 * Listener for cancel events. This event is sent if the user interaction was
 * interrupted.
 */
public interface OnCancelListener {
    /**
     * Invoked when the receiving view has been canceled.
     * 
     * @param view the view that was canceled
     */
    void onCancel(View view);
}
