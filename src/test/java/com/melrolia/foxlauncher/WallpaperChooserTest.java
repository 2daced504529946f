package com.melrolia.foxlauncher;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melrolia.foxlauncher.utility.MenuItemHolder;
import com.melrolia.foxlauncher.utility.WorkspaceMenuUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperChooserTest {
    @Test
    public void theMenuListsTheChooserAndSetMakesThePickedWallpaperTheSystemOne() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<MenuItemHolder> items = new ArrayList<MenuItemHolder>();
        WorkspaceMenuUtil.queryWallPaperPicker(app, items);
        assertEquals(1, items.size());
        assertEquals(WallpaperChooser.class.getName(), items.get(0).activityName);

        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER)
                .setClassName(items.get(0).packageName.toString(), items.get(0).activityName.toString());
        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class, intent).setup().get();
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        assertEquals(3, gallery.getCount());
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = (ImageView) chooser.findViewById(R.id.wallpaper_image);
        assertEquals(0xFFE09A2B, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));

        chooser.findViewById(R.id.set).performClick();
        int second = app.getResources().getIdentifier("wallpaper_02", "drawable", app.getPackageName());
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(second));
        assertTrue(chooser.isFinishing());
    }
}
