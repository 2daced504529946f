package com.melrolia.foxlauncher.seniorlauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of SeniorAppSelector: each app's icon, its name, and a mark that is set when the app
 * has a tile on the senior home screen.
 */
class SeniorAppSelectorAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<SeniorItemInfo> mApps = new ArrayList<SeniorItemInfo>();

    SeniorAppSelectorAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** Shows a copy of the list; notifyDataSetChanged redraws the rows. */
    void setListAppInfo(List<SeniorItemInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : mInflater.inflate(R.layout.senior_app_selector_item, parent, false);
        SeniorItemInfo app = mApps.get(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.title);
        ((CheckBox) row.findViewById(R.id.app_chooser)).setChecked(app.isSelected());
        return row;
    }
}
