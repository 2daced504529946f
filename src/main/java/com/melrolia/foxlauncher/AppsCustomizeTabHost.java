/*
 * Sets up two tabs whose content is the same paged view. Switching tabs shows or hides the memory
 * panel and tells the paged view which list to show; that call resets its edit state and, for the
 * running tab, reloads the running apps. The tabs are built only after inflation, because the pane
 * and the panel must exist first.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The all-apps pane of two-layer mode. Its Apps tab shows the apps and folders of the
 * applications table, and its Running tab the running apps under the memory panel. Both tabs
 * show their items in the same paged view.
 */
public class AppsCustomizeTabHost extends TabHost implements TabHost.OnTabChangeListener,
        TabHost.TabContentFactory {
    static final String APPS_TAB_TAG = "APPS";
    static final String RUNNING_TAB_TAG = "RUNNING";

    private AppsCustomizePagedView mAppsCustomizePane;
    private View mMemoryPanel;

    public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // TabHost needs setup before tabs are added; it finds its tab widget and content frame in
        // the inflated layout.
        setup();
        mAppsCustomizePane = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        mMemoryPanel = findViewById(R.id.fih_memory_control);
        addTab(newTabSpec(APPS_TAB_TAG).setIndicator(createTabIndicator(R.string.all_apps_button_label))
                .setContent(this));
        addTab(newTabSpec(RUNNING_TAB_TAG)
                .setIndicator(createTabIndicator(R.string.all_running_app_button_label)).setContent(this));
        // The listener is set after both tabs are added, so building them triggers no
        // setContentType call.
        setOnTabChangedListener(this);
    }

    private View createTabIndicator(int label) {
        TextView indicator = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.tab_widget_indicator, getTabWidget(), false);
        indicator.setText(label);
        return indicator;
    }

    @Override
    public View createTabContent(String tag) {
        // Both tags get the same view; what a tab shows comes from setContentType, not from a
        // separate view.
        return mAppsCustomizePane;
    }

    @Override
    public void onTabChanged(String tabId) {
        boolean running = RUNNING_TAB_TAG.equals(tabId);
        // GONE rather than INVISIBLE, so the apps tab takes over the panel's space.
        mMemoryPanel.setVisibility(running ? View.VISIBLE : View.GONE);
        mAppsCustomizePane.setContentType(running ? AppsCustomizePagedView.ContentType.Running
                : AppsCustomizePagedView.ContentType.Applications);
    }
}
