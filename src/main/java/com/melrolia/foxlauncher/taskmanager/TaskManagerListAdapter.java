/*
 * Backs a list of running apps where each row shows an app's label, memory text and icon, plus a
 * kill icon. Rows are bound from the list passed to setListAppInfo, and each row's holder keeps
 * the package name of the app it currently shows. A kill-icon click reads that holder from the
 * icon's parent view and kills the package's background processes. It then leaves refresh
 * scheduling to the Handler given at construction, coordinating through static flags kept by
 * TaskManager.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;

import java.util.List;

public class TaskManagerListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<RunningAppInfo> mListAppInfo;
    private LayoutInflater mInflater;
    private Handler mHandler;

    TaskManagerListAdapter(Context context, Handler handler) {
        super();
        mContext = context;
        mHandler = handler;
        mInflater = LayoutInflater.from(context);
    }

    public void setListAppInfo(List<RunningAppInfo> list) {
        // Stores the reference as given, and getCount and getView read it directly, so it must be
        // set before the list asks for rows; a null list makes getCount throw.
        this.mListAppInfo = list;
    }

    @Override
    public int getCount() {
        return mListAppInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAppInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TaskHolder taskholder = null;
        // A recycled view reuses the holder cached in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_manager_item, null);
            taskholder = new TaskHolder();
            taskholder.taskName = (TextView) convertView.findViewById(R.id.task_name);
            taskholder.memory = (TextView) convertView.findViewById(R.id.task_memory_num);
            taskholder.appIcon = (ImageView) convertView.findViewById(R.id.task_icon);
            taskholder.killIcon = (ImageView) convertView.findViewById(R.id.task_killer);
            convertView.setTag(taskholder);
        } else {
            taskholder = (TaskHolder) convertView.getTag();
        }
        taskholder.taskName.setText(mListAppInfo.get(position).getAppLabel());
        taskholder.memory.setText(mListAppInfo.get(position).getMemory());
        taskholder.appIcon.setImageDrawable(mListAppInfo.get(position).getAppIcon());
        taskholder.killIcon.setOnClickListener(this);
        // Rebinding the package name on every call keeps a recycled row's kill icon pointing at
        // the item now shown, not the one it held before.
        taskholder.pkgName = mListAppInfo.get(position).getPkgName();
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while a clear-all or refresh is under way. The holder is looked up on
        // the clicked view's parent, so the kill icon must sit directly in the row's root layout.
        if (v == null || v.getParent() == null || ((View) v.getParent()).getTag() == null
                || TaskManager.getClickClearAll() || TaskManager.getClickRefresh()) {
            return;
        }
    	ActivityManager activityMgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	TaskHolder taskHolder = null;
    	if(((View) v.getParent()).getTag() instanceof TaskHolder){
    		taskHolder = (TaskHolder) ((View) v.getParent()).getTag();
    		 activityMgr.killBackgroundProcesses(taskHolder.pkgName);
    		 // Only the first kill posts EVENT_REFRESH, 10 ms later. Removing it first keeps a
    		 // single copy pending. Further kills while the flag is set only call
    		 // setClickKillAgain.
    		 if (TaskManager.getClickKill()) {
            	 TaskManager.setClickKillAgain();
             } else {
            	 TaskManager.setClickKill(true);
            	 mHandler.removeMessages(TaskManager.EVENT_REFRESH);
           	  	 mHandler.sendEmptyMessageDelayed(TaskManager.EVENT_REFRESH, TaskManager.DELAY_MESSAGE_MS);
             }
    	}
    }

    class TaskHolder {
        public TextView taskName;
        public TextView memory;
        public ImageView appIcon;
        public ImageView killIcon;
        String pkgName;
    }
}
