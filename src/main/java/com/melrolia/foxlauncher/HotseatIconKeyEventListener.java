/*
 * Handles no key events: onKey always returns false, so every key goes on to default handling.
 */
package com.melrolia.foxlauncher;

import android.view.KeyEvent;
import android.view.View;

class HotseatIconKeyEventListener implements View.OnKeyListener {

	                                       public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	};
};
