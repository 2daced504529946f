/*
 * Helpers for a simplified launcher mode. They build launcher item records for a few fixed system
 * screens, pick an icon style name and an icon for an activity, and recognize items by their
 * target component. Style and icon lookups go to SeniorConfigureManager first, then fall back to
 * the package manager and the system default app icon. The settings item and the "more" item are
 * built once and kept in static fields, which the identity checks compare against. Icons can also
 * be redrawn into bitmaps sized to the app_icon_size dimension.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import java.util.List;

/**
 * All members are static; the only state is the two cached items, shared by the builders and the
 * item checks for the life of the process.
 */
public class SeniorUtility {
    /**
     * Component and action names below target the contacts and settings apps and are used both to
     * build intents and to recognize items.
     */
    public static final String CONTACT_BIGDIALER_CLASS_NAME = "com.android.contacts.activities.BIGDialerActivity";
    public static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    public static final String CONTACT_BIGPEOPLE_CLASS_NAME = "com.android.contacts.activities.BIGPeopleActivity";
    public static final String CONTACT_BIGCALLHISTORY_CLASS_NAME = "com.android.contacts.activities.BIGCalllogActivity";
    public static final String CONTACT_QUICK="com.android.contacts.action.BIG_QUICK_CONTACT";
    public static final String CONTACT_PEOPLE_CLASS_NAME = "com.android.contacts.activities.PeopleActivity";
    public static final String CONTACT_DIALER_CLASS_NAME = "com.android.contacts.activities.DialtactsActivity";
    public static final String SOUND_PACKAGE_NAME = "com.android.settings";
    public static final String SETTING_PACKAGE_NAME = "com.android.settings";
    public static final String SETTING_CLASS_NAME = "com.android.settings.Settings";
    public static final String SOUND_CLASS_NAME = "com.android.settings.Settings$SoundSettingsActivity";
    /**
     * The "more" entry points at an activity inside this launcher's own package rather than an
     * external app.
     */
    public static final String SENIOR_MORE_PACKAGE_NAME = "com.melrolia.foxlauncher.seniorlauncher";
    public static final String SENIOR_MORE_CLASS_NAME = "com.melrolia.foxlauncher.seniorlauncher.SeniorAppSelector";

    /**
     * Either of these two messaging activities marks an item as a message item; only the class
     * name is compared.
     */
    private static final String MSG_CLASS_NAME1 = "com.android.mms.ui.BootActivity";
    private static final String MSG_CLASS_NAME2 = "com.android.mms.ui.traditional.MessageLaunchActivity";
    
    /**
     * Filled on the first call to getSettingItemInfo and returned unchanged afterwards.
     */
    private static SeniorItemInfo sSettingItemInfo = null;
    /**
     * Filled on the first call to getMoreItemInfo; only its title is refreshed on later calls.
     */
    private static SeniorItemInfo sMoreItemInfo = null;

    public static boolean isSeniorMode() {
        return SeniorConfigureManager.isSenior();
    }

    /**
     * Resolves a style name by trying the class name first, then the package name, then a system
     * or third-party style chosen by the FLAG_SYSTEM bit, then the default; the first non-empty
     * result wins. For example, a system app with no class or package entry gets getSystemStyle(),
     * unless that is empty too.
     */
    public static String getAppIconStyle(ResolveInfo info) {
        // initialize style name
        String iconStyleName = null;
        // A null ResolveInfo, as getSettingItemInfo passes when Settings cannot be resolved, goes
        // straight to the default style.
        if (null == info) {
            iconStyleName = SeniorConfigureManager
                    .getDefaultStyle();
        } else {
            String pkgName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            // A missing or empty package or class name cannot be looked up, so it also takes the
            // default style.
            if (null == pkgName || pkgName.isEmpty() || null == className
                    || className.isEmpty()) {
                iconStyleName = SeniorConfigureManager
                        .getDefaultStyle();
            } else {
                boolean isSpeStyle = false;
                // Get Component's relative style
                if (!isSpeStyle || (isSpeStyle && iconStyleName.isEmpty())) {
                    iconStyleName = SeniorConfigureManager
                            .getStyle(className);
                }
                // Get Package's relative style
                if (null == iconStyleName || iconStyleName.isEmpty()) {
                    iconStyleName = SeniorConfigureManager
                            .getStyle(pkgName);
                }
                // Get system app or 3rd party app style
                if (null == iconStyleName || iconStyleName.isEmpty()) {
                    boolean isSystemApp = isSystemApp(info);
                    if (isSystemApp) {
                        iconStyleName = SeniorConfigureManager.getSystemStyle();
                    } else {
                        iconStyleName = SeniorConfigureManager
                                .get3rdPartyStyle();
                    }
                }
                // Get default app style
                if (null == iconStyleName || iconStyleName.isEmpty()) {
                    iconStyleName = SeniorConfigureManager.getDefaultStyle();
                }
            }
        }

        return iconStyleName;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the owning application's flags; a null ResolveInfo counts as
     * not a system app.
     */
    public static boolean isSystemApp(ResolveInfo rInfo) {
        boolean bRet = false;
        int checkBit = (ApplicationInfo.FLAG_SYSTEM);
        if (null != rInfo) {
            int info = rInfo.activityInfo.applicationInfo.flags;
            bRet = ((info & checkBit) == checkBit);
        }
        return bRet;
    }

    /**
     * Builds an item for the large-format call log activity. It returns null when that activity
     * does not resolve, so callers must check for null. When several activities match, the icon,
     * title and style come from the first.
     */
    public static SeniorItemInfo getCallHistoryItemInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        SeniorItemInfo callHistoryItemInfo = new SeniorItemInfo();
        ComponentName cn = new ComponentName(CONTACT_PACKAGE_NAME, CONTACT_BIGCALLHISTORY_CLASS_NAME);
        Intent intent = new Intent();
        intent.setComponent(cn);
        // The reset-task flag lets an existing task for this activity be cleared back to its root
        // when it is brought to the front, as a launcher launch does.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        callHistoryItemInfo.intent = intent;
        List<ResolveInfo> callhistorylist = packageManager.queryIntentActivities(
                callHistoryItemInfo.intent, 0);
        if (callhistorylist != null && callhistorylist.size() > 0) {
            ResolveInfo info = callhistorylist.get(0);
            callHistoryItemInfo.icon = info.loadIcon(packageManager);
            callHistoryItemInfo.title = info.loadLabel(packageManager)
                    .toString();
            callHistoryItemInfo.iconStyleName = SeniorUtility
                    .getAppIconStyle(info);
            callHistoryItemInfo.isSystemAp = SeniorUtility.isSystemApp(info);
            callHistoryItemInfo.spanX = 1;
            callHistoryItemInfo.spanX = 1;
        } else {
            callHistoryItemInfo = null;
        }
        return callHistoryItemInfo;
    }

    /**
     * Same construction as getCallHistoryItemInfo, aimed at the sound settings screen, and
     * likewise null when that screen does not resolve.
     */
    public static SeniorItemInfo getSoundSettingItemInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        SeniorItemInfo soundSettingItemInfo = new SeniorItemInfo();
        ComponentName cn = new ComponentName(SOUND_PACKAGE_NAME, SOUND_CLASS_NAME);
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        soundSettingItemInfo.intent = intent;
        List<ResolveInfo> soundlist = packageManager.queryIntentActivities(
                soundSettingItemInfo.intent, 0);
        if (soundlist != null && soundlist.size() > 0) {
            ResolveInfo info = soundlist.get(0);
            soundSettingItemInfo.icon = info.loadIcon(packageManager);
            soundSettingItemInfo.title = info.loadLabel(packageManager)
                    .toString();
            soundSettingItemInfo.iconStyleName = SeniorUtility
                    .getAppIconStyle(info);
            soundSettingItemInfo.isSystemAp = SeniorUtility.isSystemApp(info);
            soundSettingItemInfo.spanX = 1;
            soundSettingItemInfo.spanX = 1;
        } else {
            soundSettingItemInfo = null;
        }
        return soundSettingItemInfo;
    }
    
    /**
     * Unlike the other builders, this one never returns null. When Settings does not resolve, the
     * item keeps its intent and gets the default style and the bundled wallpaper drawable as icon,
     * while its title stays unset.
     */
    public static SeniorItemInfo getSettingItemInfo(Context context) {

        if (sSettingItemInfo == null) {
            final PackageManager pm = context.getPackageManager();
            sSettingItemInfo = new SeniorItemInfo();

            // ACTION_MAIN with CATEGORY_LAUNCHER limits the query to the launchable Settings entry
            // point.
            sSettingItemInfo.intent = new Intent(Intent.ACTION_MAIN);
            sSettingItemInfo.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            sSettingItemInfo.intent.setClassName(SETTING_PACKAGE_NAME,
                    SETTING_CLASS_NAME);
            List<ResolveInfo> settings = pm.queryIntentActivities(
                    sSettingItemInfo.intent, 0);
            if (settings != null && settings.size() > 0) {
                ResolveInfo settingR = settings.get(0);
                sSettingItemInfo.icon = settingR.loadIcon(pm);
                sSettingItemInfo.title = settingR.loadLabel(pm).toString();
                sSettingItemInfo.iconStyleName = getAppIconStyle(settingR);
                sSettingItemInfo.isSystemAp = isSystemApp(settingR);
            } else {
                sSettingItemInfo.iconStyleName = getAppIconStyle(null);
                sSettingItemInfo.icon = context.getResources().getDrawable(
                        R.drawable.ic_launcher_wallpaper);
                sSettingItemInfo.isSystemAp = true;
            }
            sSettingItemInfo.spanX = 1;
            sSettingItemInfo.spanY = 1;
        }
        return sSettingItemInfo;
    }
    
    /**
     * Always returns an item. The icon comes from the configured bitmap for the "more" component,
     * with no fallback to the package manager.
     */
    public static SeniorItemInfo getMoreItemInfo(Context context) {
        if (sMoreItemInfo == null) {
            sMoreItemInfo = new SeniorItemInfo();

            sMoreItemInfo.intent = new Intent();
            sMoreItemInfo.intent.setClassName(SENIOR_MORE_PACKAGE_NAME,
                    SENIOR_MORE_CLASS_NAME);
            sMoreItemInfo.spanX = 1;
            sMoreItemInfo.spanY = 1;

            
            sMoreItemInfo.icon = new BitmapDrawable(context.getResources(),SeniorConfigureManager.getAppIcon(SENIOR_MORE_PACKAGE_NAME,
                    SENIOR_MORE_CLASS_NAME));
            sMoreItemInfo.isSystemAp = true;
        }
        // Set outside the cache check so each call reloads the string from the current resources,
        // for example after a locale change.
        sMoreItemInfo.title = context.getResources().getString(R.string.senior_item_more);
        return sMoreItemInfo;
    }
    
    /**
     * Tries the configured bitmap for the activity first, then the activity's own icon, then the
     * system default app icon at the launcher icon density. It returns null when the ResolveInfo,
     * its activityInfo or the context is missing, or when both names are empty; one non-empty name
     * is enough to attempt the lookup.
     */
    public static Drawable getAppIcon(ResolveInfo ri, Context context) {
        Drawable icon = null;
        if (ri == null || context == null || ri.activityInfo == null) {
            // do nothing
        } else {
            String pkgName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            if ((pkgName != null && !pkgName.isEmpty())
                    || (className != null && !className.isEmpty())) {
                Bitmap bitmap = SeniorConfigureManager.getAppIcon(pkgName, className);
                if (null == bitmap) {
                    icon = ri.activityInfo.loadIcon(context.getPackageManager());
                } else {
                    icon = new BitmapDrawable(context.getResources(), bitmap);
                }

                // if still null , getCustomIcon
                if (null == icon) {
                    // Resources.getSystem() supplies the platform's own default launcher icon, so
                    // this fallback never depends on the app's resources.
                    icon = getCustomIcon(context,Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
                }
            }
        }

        return icon;
    }

    /**
     * Stricter than the ResolveInfo overload: both names must be present, and only a configured
     * bitmap is used. Without one the result is null with no fallback.
     */
    public static Drawable getAppIcon(Intent intent, Context context) {
        Drawable icon=null;
        if(null!=intent&&null!=intent.getComponent()){
            String pkgName = intent.getComponent().getPackageName();
            String className = intent.getComponent().getClassName();
            if ((pkgName != null && !pkgName.isEmpty())
                    && (className != null && !className.isEmpty())) {
                Bitmap bitmap = SeniorConfigureManager.getAppIcon(pkgName, className);
                if(null!=bitmap){
                    icon = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }
        return icon;
    }

    /**
     * Compares only against the cached items, so an item counts as fixed only after
     * getMoreItemInfo or getSettingItemInfo has run; before that the result is false.
     */
    public static boolean isFixedItem(SeniorItemInfo info){
        boolean result=false;
        if(null!=info){
            if(null!=sMoreItemInfo){
                result=sMoreItemInfo.isSameItem(info);
            }
            if(!result){
                if(null!=sSettingItemInfo){
                    result=sSettingItemInfo.isSameItem(info);
                }
            }
        }
        return result;
    }
    
    /**
     * Loads a drawable at the launcher's large icon density rather than the screen density. It
     * returns null on a null context or resources, a negative id, or a missing resource.
     */
    public static Drawable getCustomIcon(Context context,Resources res, int id) {
        Drawable d = null;
        if(context!=null && res != null && id >= 0){
            ActivityManager activityManager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            int iconDpi = activityManager.getLauncherLargeIconDensity();
            try {
                DisplayMetrics dm = res.getDisplayMetrics();
                int DENSITY_HIGH_MIN = 230;
                int DENSITY_HIGH_MAX = 250;
                // 720px-wide screens with a near-hdpi icon density use xhdpi icons
                if (DENSITY_HIGH_MIN <= iconDpi && iconDpi <= DENSITY_HIGH_MAX && Math.min(dm.widthPixels, dm.heightPixels) == 720) {
                    d = res.getDrawableForDensity(id, DisplayMetrics.DENSITY_XHIGH);
                } else {
                    d = res.getDrawableForDensity(id, iconDpi);
                }
            } catch (Resources.NotFoundException ex) {
                d = null;
            }
        }
        return d;
    }
    
    /**
     * A BitmapDrawable hands back its own backing bitmap, not a copy. Any other drawable is
     * rendered at its intrinsic size, which must be positive for createBitmap to succeed.
     * ARGB_8888 keeps transparency, and RGB_565 is used only for opaque drawables.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(
         
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * Both package and class must match, so another activity in the settings package does not
     * count as the sound item.
     */
    public static boolean isSoundItem(SeniorItemInfo info){
        boolean rst = false;
        if (info != null && info.intent != null) {
          if (info.intent.getComponent() != null
              && SOUND_PACKAGE_NAME.equals(info.intent
                  .getComponent().getPackageName())) {
            if (SOUND_CLASS_NAME
                .equals(info.intent.getComponent().getClassName())) {
              rst = true;
            }
          }
        }
        return rst;
    }
    
    public static boolean isMoreItem(SeniorItemInfo info){
        return sMoreItemInfo.isSameItem(info);
    }
    
    public static boolean isSettingItem(SeniorItemInfo info){
        return sSettingItemInfo.isSameItem(info);
    }
    
    /**
     * Matches on class name alone; the package of the component is not checked.
     */
    public static boolean isMessageItem(SeniorItemInfo info){
        boolean rst = false;
        if(info != null && info.intent != null) {
            if(info.intent.getComponent() != null) {
                if(MSG_CLASS_NAME1.equals(info.intent.getComponent().getClassName()) || MSG_CLASS_NAME2.equals(info.intent.getComponent().getClassName())) {
                    rst = true;
                }
            }
        }
        return rst;
    }
    
    /**
     * Matches the standard people activity by class name only; the large-format people activity
     * does not match.
     */
    public static boolean isContactPeopleItem(SeniorItemInfo info){
        boolean rst = false;
        if (info != null && info.intent != null) {
          if (info.intent.getComponent() != null
              && CONTACT_PEOPLE_CLASS_NAME
                  .equals(info.intent
                      .getComponent().getClassName())) {
            
              rst = true;
          }
        }
        return rst;
    }
    
    public static boolean isContactDialerItem(SeniorItemInfo info){
        boolean rst = false;
        if (info != null && info.intent != null) {
          if (info.intent.getComponent() != null
              && CONTACT_DIALER_CLASS_NAME
                  .equals(info.intent
                      .getComponent().getClassName())) {
            
              rst = true;
          }
        }
        return rst;
    }
    
/**
 * Redraws the drawable into a new ARGB bitmap that is no larger than app_icon_size, keeping the
 * aspect ratio when shrinking and keeping the natural size when it already fits. Example: target
 * 96 and source 192x128 give ratio 1.5, so the result is 96x64. A 48x48 source stays 48x48, and a
 * 192x192 source becomes 96x96.
 */
public static Drawable adjustIconDrawable(Drawable orgDrawable,Context context) {
        
        int width = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        int height = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);

        // A PaintDrawable takes its intrinsic size from these setters, so it is made to fill the
        // full target square.
        if (orgDrawable instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) orgDrawable;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        } else if (orgDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) orgDrawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A bitmap with no density is given the screen density so that its intrinsic size is
            // scaled like other resources.
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        }
        int sourceWidth = orgDrawable.getIntrinsicWidth();
        int sourceHeight = orgDrawable.getIntrinsicHeight();
        
        // Drawables that report no intrinsic size (zero or negative) skip this step and are drawn
        // at the full target size.
        if (sourceWidth > 0 && sourceHeight > 0) {           
            if (width < sourceWidth || height < sourceHeight) {                     
                final float ratio = (float) sourceWidth / sourceHeight;
                                               
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }                                              
            } else if (sourceWidth <= width && sourceHeight <= height) {
                width = sourceWidth;
                height = sourceHeight;
            }
        }
        Bitmap bitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
       
        // The caller's bounds are saved and restored because drawing needs temporary bounds, and
        // the same drawable may still be shown elsewhere.
        Rect oldBound = orgDrawable.copyBounds();
        orgDrawable.setBounds(0, 0, width, height);
        orgDrawable.draw(canvas);
        orgDrawable.setBounds(oldBound);
        
        return new BitmapDrawable(context.getResources(), bitmap);

    }
}
