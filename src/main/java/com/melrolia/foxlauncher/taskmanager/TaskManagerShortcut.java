/*
 * Runs a one-tap memory cleaner as a dialog-style activity, and also answers shortcut-creation
 * requests with a shortcut that launches itself. On a normal start it records free memory and
 * shows a gauge 300 ms later. While the gauge's level and percentage animate, a background task
 * lists running app processes, measures their memory and kills each package's background processes
 * as it is reported. When the task finishes, the gauge is refreshed, the memory freed since start
 * is shown, and the activity closes 1.5 s later. The Handler drives both the delayed show and the
 * delayed close, and onPause stops the close and cancels the task.
 */
package com.melrolia.foxlauncher.taskmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.utility.LogTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskManagerShortcut extends Activity {

    private static final String TAG = "FoxLauncher.TaskManagerShortcut";
    private static final int MSG_CLOSE = 1;
    private static final int MSG_SHOW = 2;
    private static final int ANIM_TIME = 1300;
    private List<RunningAppInfo> mListRunningAppInfo = new ArrayList<RunningAppInfo>();
    private PackageManager mPM;
    /**
     * Used-memory percentage taken when the gauge first appears; the animated label counts down
     * from it and back up to it.
     */
    private int mPreLevel;
    private ImageView mImageLevel;
    private TextView mPrecent;
    private CircleImageView mCircleImage;
    private TextView mClear;
    /**
     * Full gauge height in pixels, which the animation scales between 55% and 100%.
     */
    private int mLevelHeight;
    /**
     * Free memory in MiB at start, compared with free memory after the kills to report how much
     * was freed.
     */
    private int preFreeMemory;

    /**
     * Runs on the main thread: MSG_SHOW reveals and animates the gauge, and MSG_CLOSE ends the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE:
                    LogTool.logD(TAG, "handleMessage...MSG_CLOSE");
                    finish();
                    break;
                case MSG_SHOW:
                    showView();
                    break;
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String action = intent.getAction();
        // A shortcut request only returns the shortcut description and finishes without showing
        // any UI.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupShortcut();
            finish();
        } else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.task_manager_shortcut);
            mPM = this.getPackageManager();
            mImageLevel = (ImageView) findViewById(R.id.tm_image_level);
            mPrecent = (TextView) findViewById(R.id.tm_precent_tv);
            mCircleImage = (CircleImageView) findViewById(R.id.tm_circle_image);
            mClear = (TextView) findViewById(R.id.tm_clear_tv);
            // All gauge views start hidden; showView reveals three of them, and the result text
            // appears only once the task finishes.
            mImageLevel.setVisibility(View.GONE);
            mPrecent.setVisibility(View.GONE);
            mCircleImage.setVisibility(View.GONE);
            mClear.setVisibility(View.GONE);
            MemoryInfo info = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(info);
            // Shifting by 20 turns bytes into whole MiB, e.g. 3,221,225,472 bytes gives 3072.
            preFreeMemory = (int) (info.availMem >> 20);
            mLevelHeight = this.getResources().getDimensionPixelSize(R.dimen.task_image_wh);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW, 300);
        }
    }
    
    private void showView() {
        mImageLevel.setVisibility(View.VISIBLE);
        mPrecent.setVisibility(View.VISIBLE);
        mCircleImage.setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x70000000));
        // The value rises from 0.55 to 1.00 and falls back over 1.3 s. The expression (1 - value)
        // / 0.45 maps this to 1, 0, 1, so the level image grows to full height while the label
        // counts from mPreLevel down to 0% and back up.
        ValueAnimator animator = ValueAnimator.ofFloat(0.55f, 1.00f, 0.55f);
        animator.setDuration(ANIM_TIME);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (mImageLevel != null) {
                    ViewGroup.LayoutParams lp = mImageLevel.getLayoutParams();
                    lp.height = (int) (mLevelHeight * value);
                    mImageLevel.setLayoutParams(lp);
                    mImageLevel.requestLayout();
                }
                if (mPrecent != null) {
                    // Example: with mPreLevel 60 and value 0.775, 0.225 / 0.45 = 0.5, so the label
                    // shows 30%.
                    mPrecent.setText((int) (mPreLevel * ((1 - value) / 0.45f)) + "%");
                }
                if (mCircleImage != null) {
                    LogTool.logD(TAG, "reset Color ");
                    int color;
                    float precentValue = mPreLevel * ((1 - value) / 0.45f);
                    LogTool.logD(TAG, "precentValue =  " + precentValue);
                    // Colour is picked in 10-point bands of the animated percentage, the same
                    // bands updatePrecent uses for the measured one.
                    if (precentValue < 10.0) {
                        color = Color.rgb(33, 240, 255);
                    } else if (precentValue < 20) {
                        color = Color.rgb(48, 255, 213);
                    } else if (precentValue < 30) {
                        color = Color.rgb(50, 255, 180);
                    } else if (precentValue < 40) {
                        color = Color.rgb(61, 255, 145);
                    } else if (precentValue < 50) {
                        color = Color.rgb(70, 255, 110);
                    } else if (precentValue < 60) {
                        color = Color.rgb(255, 190, 61);
                    } else if (precentValue < 70) {
                        color = Color.rgb(232, 141, 43);
                    } else if (precentValue < 80) {
                        color = Color.rgb(255, 84, 28);
                    } else if (precentValue < 90) {
                        color = Color.rgb(122, 228, 128);
                    } else {
                        color = Color.rgb(219, 29, 29);
                    }
                    mCircleImage.setColor(color);
                    mCircleImage.invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the sweep, the label and colour are set from a fresh measurement rather
                // than left at the last animated value.
                updatePrecent();
            };
        });
        animator.start();
        // The task starts right after the animation, so the scan and the kills run while the gauge
        // is sweeping.
        mPreLevel = updatePrecent();
        mAsyncTask = new AppInfoAsyncTask();
        mAsyncTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mHandler) {
            // Dropping a pending close and cancelling the task means onPostExecute does not run
            // for a paused activity. cancel(true) also interrupts the background thread, which can
            // cut the final sleep short.
            mHandler.removeMessages(MSG_CLOSE);
        }
        if (null != mAsyncTask) {
            mAsyncTask.cancel(true);
        }
    }

    private void setupShortcut() {
        LogTool.logD(TAG, "setupShortcut...");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut intent targets this activity by class name, so launching it reopens the
        // cleaner without the create-shortcut action.
        shortcutIntent.setClassName(this, "com.melrolia.foxlauncher.taskmanager.TaskManagerShortcut");
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.task_one_key_clear));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.ic_launcher_taskmanager);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.putExtra("duplicate", false);
        // The shortcut goes back to the caller as this activity's result, and onCreate finishes
        // right after.
        setResult(RESULT_OK, intent);
    }

    /**
     * Measures used memory as a whole percentage, writes it to the label, sets the gauge colour
     * and returns the percentage. Example: total 4096 MiB and available 1024 MiB give used 3072,
     * and 3072 * 100 / 4096 = 75%, so the colour comes from the 70-80 band.
     */
    private int updatePrecent() {
        MemoryInfo info = new MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(info);
        int availMemSize = (int) (info.availMem >> 20);
        int totalMemSize = (int) (info.totalMem >> 20);
        int usedMemSize = totalMemSize - availMemSize;
        if (null != mPrecent) {
            mPrecent.setText(usedMemSize * 100 / totalMemSize + "%");
        }
        LogTool.logD(TAG, "updatePrecent..." + usedMemSize * 100 / totalMemSize);
        if (mCircleImage != null) {
            int color;
            // The percentage is computed in int arithmetic before widening to float, so it is
            // always a whole number here.
            float precentValue = usedMemSize * 100 / totalMemSize;
            if (precentValue < 10.0) {
                color = Color.rgb(33, 240, 255);
            } else if (precentValue < 20) {
                color = Color.rgb(48, 255, 213);
            } else if (precentValue < 30) {
                color = Color.rgb(50, 255, 180);
            } else if (precentValue < 40) {
                color = Color.rgb(61, 255, 145);
            } else if (precentValue < 50) {
                color = Color.rgb(70, 255, 110);
            } else if (precentValue < 60) {
                color = Color.rgb(255, 190, 61);
            } else if (precentValue < 70) {
                color = Color.rgb(232, 141, 43);
            } else if (precentValue < 80) {
                color = Color.rgb(255, 84, 28);
            } else if (precentValue < 90) {
                color = Color.rgb(122, 228, 128);
            } else {
                color = Color.rgb(219, 29, 29);
            }

            mCircleImage.setColor(color);
            mCircleImage.invalidate();
        }
        return usedMemSize * 100 / totalMemSize;
    }

    class AppInfoAsyncTask extends AsyncTask<String, RunningAppInfo, List<RunningAppInfo>> {
        @Override
        protected List<RunningAppInfo> doInBackground(String... params) {
            LogTool.logD(TAG, "doInBackground...");
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Each listed process is filtered, then each of its packages is looked up, measured
            // and published for killing.
            List<RunningAppProcessInfo> process = activityManager.getRunningAppProcesses();
            List<RunningAppInfo> runnings = new ArrayList<RunningAppInfo>();
            runnings.clear();

            List<RunningAppProcessInfo> appProcessList = new ArrayList<RunningAppProcessInfo>();
            for (RunningAppProcessInfo processInfo : process) {
                // Keeps only processes with REASON_UNKNOWN, and skips the listed system
                // processes and this launcher's own process.
                if (processInfo.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN
                        && !"system".equalsIgnoreCase(processInfo.processName)
                        && !"com.android.phone".equalsIgnoreCase(processInfo.processName)
                        && !"com.android.systemui".equalsIgnoreCase(processInfo.processName)
                        && !"android.process.acore".equalsIgnoreCase(processInfo.processName)
                        && !"android.process.media".equalsIgnoreCase(processInfo.processName)
                        && !"com.android.nfc".equalsIgnoreCase(processInfo.processName)
                        && !"com.mediatek.security".equalsIgnoreCase(processInfo.processName)
                        && !"com.mediatek.bluetooth".equalsIgnoreCase(processInfo.processName)
                        && !"com.mediatek.voicecommand".equalsIgnoreCase(processInfo.processName)
                        && !"com.melrolia.foxlauncher".equalsIgnoreCase(processInfo.processName)) {
                    appProcessList.add(processInfo);
                }
            }

            for (RunningAppProcessInfo appProcess : appProcessList) {
                String[] pkgNameList = appProcess.pkgList;
                // A process can host several packages. Each one that PackageManager resolves gets
                // its own entry with the same pid and memory figure.
                for (int i = 0; i < pkgNameList.length; i++) {
                    String pkgName = pkgNameList[i];
                    try {
                        ApplicationInfo appinfo = mPM.getApplicationInfo(pkgName, 0);
                        int[] pids = new int[] {
                            appProcess.pid
                        };
                        // getTotalPrivateDirty reports kB, so dividing by 1024 gives MB, e.g.
                        // 51200 kB formats as "50.00MB".
                        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                        float memSize = memoryInfo[0].getTotalPrivateDirty() / 1024f;
                        DecimalFormat fnum = new DecimalFormat("##0.00");
                        String mem = fnum.format(memSize) + "MB";
                        RunningAppInfo running = getAppInfo(appinfo, appProcess.pid,
                                appProcess.processName, mem);
                        runnings.add(running);
                        // publishProgress hands the entry to onProgressUpdate on the main thread,
                        // where its package is killed straight away.
                        publishProgress(running);

                    } catch (PackageManager.NameNotFoundException e) {
                        // Packages that PackageManager cannot resolve are logged and left out of
                        // the list, so they are not killed.
                        Log.i("TaskManager", "The " + pkgName + " not Found!");
                    }

                }
            }
            try {
                // Holds the result back 900 ms after the last entry is published, so onPostExecute
                // measures free memory that much later.
                Thread.sleep(900);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return runnings;
        }

        @Override
        protected void onPostExecute(List<RunningAppInfo> result) {
            if (result != null) {
                LogTool.logD(TAG, "onPostExecute...");
                // The collected list is only stored here; the killing already happened during
                // progress updates.
                mListRunningAppInfo = result;
                if (null != mPrecent) {
                    updatePrecent();
                }
                if (null != mHandler) {
                    mHandler.removeMessages(MSG_CLOSE);
                    // Any earlier close is removed so that a single finish is pending, due 1.5 s
                    // after the result appears.
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 1500);
                }
                mClear.setVisibility(View.VISIBLE);
                MemoryInfo info = new MemoryInfo();
                ActivityManager activityManager = (ActivityManager) TaskManagerShortcut.this
                        .getSystemService(ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(info);
                int currentFreeMemory = (int) (info.availMem >> 20);
                // Freed memory is free MiB now minus free MiB at start. A figure of 1000 MiB or
                // more is shown in GB, e.g. 1536 gives "1.50GB", while 512 gives "512MB".
                int freeMemory = currentFreeMemory - preFreeMemory;
                if (freeMemory >= 1000) {
                    DecimalFormat fnum = new DecimalFormat("##0.00");
                    mClear.setText(getResources().getText(R.string.task_has_clear)
                            + fnum.format(freeMemory / 1024f) + "GB");
                } else {
                    mClear.setText(getResources().getText(R.string.task_has_clear)
                            + String.valueOf(freeMemory) + "MB");
                }
            }
        }

        @Override
        protected void onProgressUpdate(RunningAppInfo... values) {
            if (values != null && values.length > 0) {
                RunningAppInfo running = values[0];
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Runs on the main thread once per published entry, so a package listed under
                // several processes is killed once per entry.
                activityManager.killBackgroundProcesses(running.getPkgName());
            }
        }

        private RunningAppInfo getAppInfo(ApplicationInfo app, int pid, String processName,
                String mem) {
            // Label and icon are loaded through PackageManager on the background thread, since
            // getAppInfo is only called from doInBackground.
            RunningAppInfo appInfo = new RunningAppInfo(app.loadLabel(mPM).toString(),
                    app.packageName, app.loadIcon(mPM));
            appInfo.setPid(pid);
            appInfo.setProcessName(processName);
            appInfo.setMemory(mem);
            return appInfo;
        }
    }

    /**
     * Set when showView starts the scan. It stays null if the activity pauses before MSG_SHOW
     * fires, which is why onPause checks it.
     */
    private AppInfoAsyncTask mAsyncTask;
}
