/*
 * Holds a wallpaper source that is either a resource id or a file path, chosen by which
 * constructor built it, and uses it in three ways: applying it as the system wallpaper through
 * WallpaperManager, showing it in an ImageView, or decoding it into a Bitmap. Each use branches on
 * the stored type. A file source is read from disk at call time, so a file deleted after
 * construction only produces a warning log. Failures are logged rather than thrown, and decode
 * returns null in that case.
 */
package com.melrolia.foxlauncher;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melrolia.foxlauncher.utility.LogTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Wallpaper {
    private static final String TAG = "FoxLauncher.Wallpaper";

    private static final int TYPE_RESOURCE = 1;
    private static final int TYPE_FILE = 2;

    /**
     * Set only by the constructors to TYPE_RESOURCE or TYPE_FILE; the else branches below log any
     * other value.
     */
    private int mType;

    private Integer mResId;
    private String mFile;

    Wallpaper(Integer resId) {
        mResId = resId;
        mType = TYPE_RESOURCE;

        LogTool.logD(TAG, "Wallpaper(), mResId = " + mResId);
    }

    Wallpaper(String file) {
        mFile = file;
        mType = TYPE_FILE;

        LogTool.logD(TAG, "Wallpaper(), mFile = " + mFile);
    }

    public void selectWallpaper(WallpaperManager wpm) {
        // Declared outside the try so the finally block can close the stream after either success
        // or an exception.
        InputStream in = null;
        try {

            if (mType == TYPE_FILE) {

                in = new BufferedInputStream(new FileInputStream(
                        new File(mFile)));

                wpm.setStream(in);

            } else if (mType == TYPE_RESOURCE) {

                wpm.setResource(mResId);

            } else {
                LogTool.logW(TAG, "selectWallpaper(), mType = " + mType
                        + " is not valid!");
            }

        } catch (Exception ex) {
            // Any exception from opening the file or from WallpaperManager is logged and
            // swallowed, so callers get no signal that the wallpaper was not set.
            LogTool.logE(TAG, "selectWallpaper(), ex = " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing more to do
                }
            }
        }
    }

    public void setImage(ImageView image) {

        if (mType == TYPE_FILE && mFile != null) {
        	File file=new File(mFile);
            // When the file is gone, the ImageView keeps whatever it showed before and only a
            // warning is logged.
            if (file.exists()){
            	Drawable wallpaperDrawable=Drawable.createFromPath(mFile);
                image.setImageDrawable(wallpaperDrawable);
            }else{
            	LogTool.logW(TAG, "wallpaper "+file+" is not exist");
            }
        } else if (mType == TYPE_RESOURCE) {

            image.setImageResource(mResId);

        } else {
        	
            LogTool.logW(TAG, "selectWallpaper(), mType = " + mType
                    + " is not valid! or wallpaper not exist!");
        }
    }

    public Bitmap decode(Resources r, BitmapFactory.Options opts) {

        if (mType == TYPE_FILE && mFile != null) {
            File file=new File(mFile);
            if (file.exists()){
            	// The file branch decodes with default options; opts is passed only for resources.
            	// decodeFile itself returns null if the data can't be decoded.
            	return  BitmapFactory.decodeFile(mFile);
            }else{
            	LogTool.logW(TAG, "wallpaper "+file+" is not exist");
            }

        } else if (mType == TYPE_RESOURCE) {

            return BitmapFactory.decodeResource(r, mResId, opts);

        } else {
            LogTool.logW(TAG, "selectWallpaper(), mType = " + mType
                    + " is not valid!");
        }

        // Reached when the file is missing or the type is invalid, so callers must handle a null
        // result.
        return null;
    }

    @Override
    public String toString() {
        return "Wallpaper {mType=" + mType + ", mResId=" + mResId + ", mFile="
                + mFile + "}";
    }
}
