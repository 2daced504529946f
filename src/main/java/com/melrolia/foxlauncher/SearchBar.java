/*
 * Shows the quick search bar unless ConfigureManager hides it, and opens a web search when it is
 * tapped.
 */
package com.melrolia.foxlauncher;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melrolia.foxlauncher.configure.ConfigureManager;

/**
 * The quick search bar above the workspace. A tap starts a web search.
 */
class SearchBar extends FrameLayout implements View.OnClickListener {
    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Hides the bar while something covers the workspace; a hidden configuration keeps it hidden. */
    void hideSearchBar(boolean animated) {
        setVisibility(View.GONE);
    }

    void showSearchBar(boolean animated) {
        // The hide configuration is checked on each show, so a change applies at the next call.
        setVisibility(ConfigureManager.getQsbHide() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Starts ACTION_WEB_SEARCH with an empty query; FLAG_ACTIVITY_NEW_TASK lets the start work
        // even from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
