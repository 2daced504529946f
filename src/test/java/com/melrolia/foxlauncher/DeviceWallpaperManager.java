/*
 * Keeps wallpaper state in memory in place of the platform service. getInstance hands out one
 * WallpaperManager per application, and its shadow records the last bitmap, the resource id that
 * bitmap came from and the last x offset. setStream and setResource decode their input and pass
 * through setBitmap. Tests read the state back through the static getters, which reach the shadow
 * with Shadow.extract.
 */
package com.melrolia.foxlauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

/**
 * The device's wallpaper service: it keeps the system wallpaper that an app sets, as a picture,
 * the resource it came from, and the x offset that the home screen hands it. Robolectric's own
 * shadow of WallpaperManager does not load against this android-all (it names
 * android.app.wallpaper.WallpaperDescription, which is newer), so robolectric.properties puts
 * this one in its place. Each application, as each test has, starts
 * with no wallpaper set.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperManager {
    /**
     * The cached manager and the application it was made for. When the application changes, a new
     * manager with a new, empty shadow replaces it.
     */
    private static WallpaperManager sInstance;
    private static Context sApp;

    private Bitmap mBitmap;
    private int mResource;
    private float mXOffset = Float.NaN;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        if (sInstance == null || sApp != context.getApplicationContext()) {
            sApp = context.getApplicationContext();
            // A freshly constructed manager gets a fresh shadow, so mBitmap is null, mResource is
            // 0 and mXOffset is NaN.
            sInstance = ReflectionHelpers.callConstructor(WallpaperManager.class);
        }
        return sInstance;
    }

    /** The system wallpaper, or null while none is set. */
    public static Bitmap getSystemWallpaper(Context context) {
        // Going through getInstance means the getter reads the same instance the app wrote to. For
        // a new application it finds a fresh, empty one instead.
        return ((DeviceWallpaperManager) Shadow.extract(WallpaperManager.getInstance(context))).mBitmap;
    }

    /** The x offset that the home screen last handed over, or NaN while it has handed none. */
    public static float getXOffset(Context context) {
        return ((DeviceWallpaperManager) Shadow.extract(WallpaperManager.getInstance(context))).mXOffset;
    }

    @Implementation
    protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
        // Only the x offset is kept; yOffset and the window token are dropped.
        mXOffset = xOffset;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        mBitmap = fullImage;
        // Setting a bitmap directly clears any resource id, so hasResourceWallpaper no longer
        // matches an earlier resource.
        mResource = 0;
        return 1;
    }

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        // BitmapFactory returns null for data it cannot decode, which leaves mBitmap null, the
        // same as no wallpaper.
        return setBitmap(BitmapFactory.decodeStream(data), visibleCropHint, allowBackup, which);
    }

    @Implementation
    protected int setResource(int resid, int which) {
        // sApp is set by the getInstance call that produced this manager. The id is stored after
        // setBitmap because setBitmap sets it back to 0.
        setBitmap(BitmapFactory.decodeResource(sApp.getResources(), resid), null, true, which);
        mResource = resid;
        return 1;
    }

    @Implementation
    protected boolean hasResourceWallpaper(int resid) {
        // Before any resource is set, mResource is 0, so hasResourceWallpaper(0) returns true.
        return mResource == resid;
    }
}
