package com.melrolia.foxlauncher;

import android.content.Context;
import android.content.Intent;

/**
 * The live counter of an icon whose app FihTextView.isLiveCounterApplication names. No app has a
 * counter yet, so there is no count to draw or to clear.
 */
class LiveCounterHandle {
    LiveCounterHandle(Context context, Intent intent) {
    }

    void drawLiveCounter() {
    }

    void clearData() {
    }
}
