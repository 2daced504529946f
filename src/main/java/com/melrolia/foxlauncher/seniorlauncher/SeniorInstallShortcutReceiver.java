package com.melrolia.foxlauncher.seniorlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.LauncherSettings;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.util.ArrayList;

/**
 * Takes the shortcuts that apps ask to put on the home screen (INSTALL_SHORTCUT) in senior mode.
 * They wait in a queue until the senior home screen resumes with its tiles loaded; each then
 * gets a tile before Settings and a row in the senior table.
 */
public class SeniorInstallShortcutReceiver extends BroadcastReceiver {
    private static final String TAG = "FoxLauncher.SeniorInstallShortcutReceiver";
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final ArrayList<Intent> sInstallQueue = new ArrayList<Intent>();

    @Override
    public void onReceive(Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction()) || !SeniorConfigureManager.isSenior()
                || data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT) == null
                || data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) == null) {
            return;
        }
        synchronized (sInstallQueue) {
            sInstallQueue.add(data);
        }
    }

    /** Adds the queued shortcuts as tiles, once the senior model has bound its tiles. */
    static void flushInstallQueue(Context context) {
        SeniorLauncherModel model = ((LauncherApplication) context.getApplicationContext())
                .getSeniorLauncherModel();
        ArrayList<Intent> queue;
        synchronized (sInstallQueue) {
            if (!model.checkSeniorModelLoaded() || sInstallQueue.isEmpty()) {
                return;
            }
            queue = new ArrayList<Intent>(sInstallQueue);
            sInstallQueue.clear();
        }
        for (Intent data : queue) {
            SeniorItemInfo info = makeItem(context, data);
            if (data.getBooleanExtra("duplicate", true) || !onScreen(model, info)) {
                model.addOrRemoveTOWorkspace(info, true);
            } else {
                LogTool.logI(TAG, "Already on the home screen: " + info.title);
            }
        }
    }

    private static SeniorItemInfo makeItem(Context context, Intent data) {
        SeniorItemInfo info = new SeniorItemInfo();
        info.intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        info.itemType = LauncherSettings.Senior.ITEM_TYPE_SHORTCUT;
        info.setIconStyleName(SeniorConfigureManager.getDefaultStyle());
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable resource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (bitmap instanceof Bitmap) {
            info.icon = new BitmapDrawable(context.getResources(), (Bitmap) bitmap);
        } else if (resource instanceof Intent.ShortcutIconResource) {
            info.icon = loadIcon(context, (Intent.ShortcutIconResource) resource);
        }
        // The icon is stored with the row, since the shortcut's app cannot give it again.
        info.customIcon = info.icon != null;
        return info;
    }

    private static Drawable loadIcon(Context context, Intent.ShortcutIconResource icon) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(icon.packageName);
            return SeniorUtility.getCustomIcon(context, res, res.getIdentifier(icon.resourceName, null, null));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean onScreen(SeniorLauncherModel model, SeniorItemInfo info) {
        for (SeniorItemInfo tile : model.getSeniorWorkspaceItems()) {
            if (tile.intent != null && tile.intent.filterEquals(info.intent)) {
                return true;
            }
        }
        return false;
    }
}
