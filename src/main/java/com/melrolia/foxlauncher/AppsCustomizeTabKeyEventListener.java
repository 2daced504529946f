/*
 * Key listener that consumes no events: onKey always returns false.
 */
package com.melrolia.foxlauncher;

import android.view.KeyEvent;
import android.view.View;

class AppsCustomizeTabKeyEventListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

}
