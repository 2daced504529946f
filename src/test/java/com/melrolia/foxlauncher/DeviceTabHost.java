/*
 * Declares shadows for TabHost and its TabSpec that add no behaviour of their own, so tests run
 * the platform's TabHost code.
 */
package com.melrolia.foxlauncher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's TabHost. Robolectric's own stand-in for TabHost and its TabSpec keeps a list of
 * tabs of its own and adds their indicators to the host itself; with these the platform's
 * TabHost runs.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
