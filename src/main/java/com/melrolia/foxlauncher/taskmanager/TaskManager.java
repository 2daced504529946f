/*
 * Shows running application processes with their private memory and a device memory gauge, and
 * kills background processes on a clear-all click. Every reload goes through mHandler: a message
 * runs updateMem, then starts an AppInfoAsyncTask that builds the app list off the main thread and
 * hands it to the list adapter. Static click flags, set by onResume, the clear-all button and the
 * static setters, are polled by the task so that a colliding click makes the running pass abort
 * with null. onPostExecute then reads the same flags to decide which message to post next, and
 * onPause clears every flag and cancels the task.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskManager extends Activity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    // clear all, then update memory and running app info list
    public static final int EVENT_CLEAR_ALL = 1001;
    // refresh running app info list update
    public static final int EVENT_REFRESH = 1002;
    // delay times
    public static final int DELAY_MESSAGE_MS = 10;
    // clear all delay times
    public static final int DELAY_CLEAR_MESSAGE_MS = 150;
    /**
     * Static, so these flags are shared by every instance of this activity; onPause resets all
     * five.
     */
    private static boolean mClickClearAll;
    private static boolean mClickRefresh;
    private static boolean mClickKill;
    private static boolean mClickKillAgain;
    private static boolean mClickKillAgain2;
    private TextView mTotalMemV;
    private TextView mUsedRate;
    private TextView mRunNumber;
    private RoundProgressBar mRoundProgress;
    private ListView mListView;
    private PackageManager mPM;
    /**
     * The adapter is handed this list; onProgressUpdate appends to it and onPostExecute replaces
     * it with the list the task returns.
     */
    private List<RunningAppInfo> mListRunningAppInfo = new ArrayList<RunningAppInfo>();
    private TaskManagerListAdapter mListAdapter;
    private AppInfoAsyncTask mAsyncTask;

    public static void setClickKill(boolean click) {
        mClickKill = click;
    }

    public static boolean getClickKill() {
        return mClickKill;
    }

    public static boolean getClickRefresh() {
        return mClickRefresh;
    }

    public static boolean getClickClearAll() {
        return mClickClearAll;
    }

    /**
     * Counts up to two repeat kills: the first call sets mClickKillAgain and the second sets
     * mClickKillAgain2. Later calls change nothing until onPostExecute or onClick consumes them.
     */
    public static void setClickKillAgain() {
        if (mClickKillAgain)
            mClickKillAgain2 = true;
        else
            mClickKillAgain = true;
    }

    /**
     * Both events do the same work: refresh the memory readout, then start a fresh
     * AppInfoAsyncTask. The no-argument Handler binds to the looper of the thread creating the
     * activity, so handleMessage runs on the main thread, where updateMem sets views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_CLEAR_ALL:
                updateMem();
                mAsyncTask = new AppInfoAsyncTask();
                mAsyncTask.execute();
                break;
            case EVENT_REFRESH:
                updateMem();
                mAsyncTask = new AppInfoAsyncTask();
                mAsyncTask.execute();
                break;
            default:
                break;
            }
        }

    };

    class AppInfoAsyncTask extends AsyncTask<String, RunningAppInfo, List<RunningAppInfo>> {

        @Override
        protected List<RunningAppInfo> doInBackground(String... params) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // get the running application process
            List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
            List<RunningAppInfo> runAppInfos = new ArrayList<RunningAppInfo>();
            runAppInfos.clear();
            List<ActivityManager.RunningAppProcessInfo> appProcessList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            // filter out the system facility application
            for (ActivityManager.RunningAppProcessInfo processInfo : process) {

                // A colliding click makes this pass stale. A kill together with a clear-all or
                // refresh, or a refresh together with a clear-all, ends the pass with null so
                // onPostExecute can post the next reload. The same test is repeated inside each
                // loop and once more at the end.
                if ((mClickKill && (mClickClearAll || mClickRefresh))
                        || (mClickRefresh && mClickClearAll))
                    return null;

                // Keeps only processes whose importance reason is unknown and whose name is not in
                // this fixed list, compared case-insensitively; this launcher's own process is
                // among those left out.
                if ((processInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN)
                        && !("system".equalsIgnoreCase(processInfo.processName))
                        && !("com.android.phone".equalsIgnoreCase(processInfo.processName))
                        && !("com.android.systemui".equalsIgnoreCase(processInfo.processName))
                        && !("android.process.acore".equalsIgnoreCase(processInfo.processName))
                        && !("android.process.media".equalsIgnoreCase(processInfo.processName))
                        && !("com.android.nfc".equalsIgnoreCase(processInfo.processName))
                        && !("com.mediatek.security".equalsIgnoreCase(processInfo.processName))
                        && !("com.mediatek.bluetooth".equalsIgnoreCase(processInfo.processName))
                        && !("com.mediatek.voicecommand".equalsIgnoreCase(processInfo.processName))
                        && !("com.melrolia.foxlauncher".equalsIgnoreCase(processInfo.processName))) {
                    appProcessList.add(processInfo);
                }
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                // get the package name
                String[] pkgNameList = appProcess.pkgList;

                if ((mClickKill && (mClickClearAll || mClickRefresh))
                        || (mClickRefresh && mClickClearAll))
                    return null;

                // Adds one row per package in the process, so a process hosting several packages
                // produces several rows with the same pid and memory figure.
                for (int i = 0; i < pkgNameList.length; i++) {
                    if ((mClickKill && (mClickClearAll || mClickRefresh))
                            || (mClickRefresh && mClickClearAll))
                        return null;

                    String pkgName = pkgNameList[i];
                    try {
                        // get the information of the application
                        ApplicationInfo info = mPM.getApplicationInfo(pkgName,
                                0);
                        // get process id
                        int[] pids = new int[1];
                        pids[0] = appProcess.pid;
                        Debug.MemoryInfo[] memoryInfo = am
                                .getProcessMemoryInfo(pids);
                        // Private dirty memory is reported in kilobytes, and dividing by 1024
                        // gives megabytes, so 15360 becomes "15.00MB".
                        float memorysize = memoryInfo[0].getTotalPrivateDirty() / 1024.0f;
                        DecimalFormat fnum = new DecimalFormat("##0.00");
                        String mem = fnum.format(memorysize) + "MB";

                        RunningAppInfo infoItem = getAppInfo(info,
                                appProcess.pid, appProcess.processName, mem);

                        runAppInfos.add(infoItem);
                        // Rows are streamed to the screen only while a clear-all or refresh is
                        // pending and no kill is.
                        if (!mClickKill && (mClickClearAll || mClickRefresh))
                            publishProgress(infoItem);

                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that can no longer be looked up is skipped, and the rest of
                        // the process is still read.
                        Log.i("TaskManager", "The " + pkgName + " not Found!");
                    }
                }
            }

            if ((mClickKill && (mClickClearAll || mClickRefresh))
                    || (mClickRefresh && mClickClearAll)) {
                runAppInfos = null;
            }

            return runAppInfos;
        }

        @Override
        protected void onPostExecute(List<RunningAppInfo> listAppInfo) {

            // A null list means the pass aborted. A completed pass with a clear-all or refresh
            // pending consumes those flags and every kill flag before publishing the list.
            if (listAppInfo != null) {
                if (mClickClearAll || mClickRefresh) {
                    mClickKill = false;
                    mClickRefresh = false;
                    mClickClearAll = false;
                    mClickKillAgain = false;
                    mClickKillAgain2 = false;
                }
                mListRunningAppInfo = listAppInfo;
                mListAdapter.setListAppInfo(mListRunningAppInfo);
                mListAdapter.notifyDataSetChanged();

                mRunNumber.setText(String.format(getResources().getString(
                        R.string.device_run_number), mListRunningAppInfo
                        .size()));
                // A kill with a repeat count still set posts another refresh and consumes one
                // count, first mClickKillAgain and then mClickKillAgain2; otherwise the kill is
                // treated as handled.
                if (mClickKill && (mClickKillAgain || mClickKillAgain2)) {
                    mHandler.removeMessages(EVENT_REFRESH);
                    mHandler.sendEmptyMessage(EVENT_REFRESH);
                    if (mClickKillAgain)
                        mClickKillAgain = false;
                    else
                        mClickKillAgain2 = false;
                } else
                    mClickKill = false;
            } else {
                // Aborted passes repost according to which clicks collided, and clear-all takes
                // precedence over a kill or a refresh. Queued messages are removed before posting
                // so that only one reload of that kind is waiting.
                if (mClickKill && mClickClearAll) {
                    mClickKill = false;
                    mHandler.removeMessages(EVENT_CLEAR_ALL);
                    mHandler.removeMessages(EVENT_REFRESH);
                    mHandler.sendEmptyMessage(EVENT_CLEAR_ALL);
                } else if (mClickKill && mClickRefresh) {
                    // mClickRefresh stays set, so while mClickKill stays true the reposted pass
                    // aborts again. With both repeat counts set and no other click, this gives
                    // three aborted passes before the kill flag clears and the fourth completes.
                    mHandler.removeMessages(EVENT_REFRESH);
                    mHandler.sendEmptyMessage(EVENT_REFRESH);
                    if (mClickKillAgain)
                        mClickKillAgain = false;
                    else {
                        if (mClickKillAgain2)
                            mClickKillAgain2 = false;
                        else
                            mClickKill = false;
                    }
                } else if (mClickRefresh && mClickClearAll) {
                    mClickRefresh = false;
                    mHandler.removeMessages(EVENT_CLEAR_ALL);
                    mHandler.removeMessages(EVENT_REFRESH);
                    mHandler.sendEmptyMessage(EVENT_CLEAR_ALL);
                }
            }
        }

        @Override
        protected void onProgressUpdate(RunningAppInfo... values) {
            // Runs on the main thread for each published row, appending it and updating the count.
            if (values != null && values.length > 0) {
                mListRunningAppInfo.add(values[0]);
                mListAdapter.notifyDataSetChanged();
                mRunNumber.setText(String.format(getResources().getString(
                        R.string.device_run_number), mListRunningAppInfo
                        .size()));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_manager);
        mTotalMemV = (TextView) findViewById(R.id.total_memory);
        mRoundProgress = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        mUsedRate = (TextView) findViewById(R.id.rate);
        mRunNumber = (TextView) findViewById(R.id.run_number);
        findViewById(R.id.bt_clear_all).setOnClickListener(this);

        mPM = getPackageManager();

        mListView = (ListView) findViewById(R.id.all_application_list);
        mListAdapter = new TaskManagerListAdapter(TaskManager.this, mHandler);
        // Starts with an empty list; the first reload is posted from onResume.
        mListRunningAppInfo.clear();
        mListAdapter.setListAppInfo(mListRunningAppInfo);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips when a reload is already pending. The flag is set before posting so the refresh
        // aborts when a clear-all click comes during it.
        if (mClickClearAll || mClickRefresh)
            return;
        mClickRefresh = true;

        // While a kill is pending, no message is posted here. A pass already running then sees
        // kill and refresh together and reposts the refresh from onPostExecute.
        if (!mClickKill) {
            // refresh the data list of all applications and memory status
            mHandler.removeMessages(EVENT_REFRESH);
            mHandler.sendEmptyMessage(EVENT_REFRESH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing all flags lets the next onResume post a fresh refresh. cancel(true) interrupts
        // the worker, and AsyncTask then calls onCancelled instead of onPostExecute, so a
        // cancelled pass never reposts.
        mClickKill = false;
        mClickRefresh = false;
        mClickClearAll = false;
        mClickKillAgain = false;
        mClickKillAgain2 = false;
        if (mAsyncTask != null)
            mAsyncTask.cancel(true);
    }

    private RunningAppInfo getAppInfo(ApplicationInfo info, int pid,
            String processName, String mem) {
        RunningAppInfo appInfo = new RunningAppInfo(info
                .loadLabel(mPM).toString(), info.packageName, info.loadIcon(mPM));
        appInfo.setPid(pid);
        appInfo.setProcessName(processName);
        appInfo.setMemory(mem);

        return appInfo;
    }

    // update the status of memory
    private void updateMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // bytes to MB
        int availableMemory = (int) (mi.availMem >> 20);
        // Shifting by 20 truncates to whole mebibytes. Example: total 3800 and available 1900 give
        // used 1900, which shows as 3.71GB total and, by integer percent, 50% used.
        int totalMemory = (int) (mi.totalMem >> 20);
        int usedMemory = totalMemory - availableMemory;

        DecimalFormat fnum = new DecimalFormat("##0.00");
        if (totalMemory >= 1000)
            mTotalMemV.setText(fnum.format(totalMemory / 1024f) + "GB");
        else
            mTotalMemV.setText(totalMemory + "MB");

        mUsedRate.setText(String.format(getResources().getString(
                R.string.device_memory_rate), (usedMemory * 100 / totalMemory)
                + "%"));
        mRunNumber.setText(String.format(getResources().getString(
                R.string.device_run_number), mListRunningAppInfo.size()));

        // Max is set before progress because setProgress clamps against the current max.
        mRoundProgress.setMax(totalMemory);
        mRoundProgress.setProgress(usedMemory);
    }

    // click event
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
        // clear all
        case R.id.bt_clear_all:
            // A second clear-all click before the reload finishes is ignored.
            if (mClickClearAll)
                break;
            // Set before killing so a running refresh sees both flags, aborts and posts
            // EVENT_CLEAR_ALL itself.
            mClickClearAll = true;
            ActivityManager am = null;
            // clear all
            for (RunningAppInfo appInfo : mListRunningAppInfo) {
                // Asks the system to kill the background processes of every listed package; the
                // call returns nothing per package.
                am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                am.killBackgroundProcesses(appInfo.getPkgName());
            }

            // The list is emptied at once, so the screen shows no rows while the delayed reload
            // waits.
            mListRunningAppInfo.clear();
            mListAdapter.notifyDataSetChanged();
            if (!mClickKill) {
                // refresh the data list of all applications and memory status
                mHandler.removeMessages(EVENT_CLEAR_ALL);
                mHandler.removeMessages(EVENT_REFRESH);
                // The reload runs DELAY_CLEAR_MESSAGE_MS later, and any queued reload is dropped
                // first so only this one runs.
                mHandler.sendEmptyMessageDelayed(EVENT_CLEAR_ALL,
                        DELAY_CLEAR_MESSAGE_MS);
            } else {
                // With a kill pending, no message is posted. The repeat counts are zeroed so that
                // a pass seeing kill and clear-all together posts EVENT_CLEAR_ALL once and the
                // kill flag clears.
                mClickKillAgain = false;
                mClickKillAgain2 = false;
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions past the end of the current list are ignored. Otherwise this opens the system
        // app-details screen for the tapped package, in a new task kept out of recents.
        if (position < mListRunningAppInfo.size()) {
            RunningAppInfo appInfo = mListRunningAppInfo
                    .get(position);

            if (appInfo != null) {
                String packageName = appInfo.getPkgName();
                Intent intent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", packageName, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

}
