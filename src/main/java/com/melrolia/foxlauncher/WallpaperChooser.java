/*
 * Builds two parallel lists, full images and thumbs, from two resource arrays and then from the
 * device customisation, and shows the thumbs in a gallery. Selecting a thumb loads the image at
 * the same index into the preview. The Set button applies the selected one through
 * WallpaperManager and closes the activity.
 */
package com.melrolia.foxlauncher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The wallpaper chooser, which answers ACTION_SET_WALLPAPER: a gallery of thumbs of the built-in
 * wallpapers and, when the device's customisation is valid, of its wallpapers. The selected one
 * is previewed above the gallery, and "Set" makes it the system wallpaper.
 */
public class WallpaperChooser extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * The lists stay in step: index i of mImages and of mThumbs is the same wallpaper, and gallery
     * positions index both.
     */
    private final ArrayList<Wallpaper> mImages = new ArrayList<Wallpaper>();
    private final ArrayList<Wallpaper> mThumbs = new ArrayList<Wallpaper>();

    private Gallery mGallery;
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built-in wallpapers come first, then the extra ones, then those of the customisation,
        // which fixes the gallery's order.
        addWallpapers(R.array.wallpapers);
        addWallpapers(R.array.extra_wallpapers);
        // Without a valid customisation the list is null and adds nothing.
        CDAUtils cda = new CDAUtils(this);
        cda.addWallpapers(cda.GetWallpaperList(), mImages, mThumbs);

        setContentView(R.layout.wallpaper_chooser_base);
        mImage = (ImageView) findViewById(R.id.wallpaper_image);
        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ThumbAdapter());
        mGallery.setOnItemSelectedListener(this);
        findViewById(R.id.set).setOnClickListener(this);
    }

    /** Each name of the array is a drawable with its thumb under name_small; one without both is left out. */
    private void addWallpapers(int list) {
        Resources res = getResources();
        for (String name : res.getStringArray(list)) {
            // getIdentifier returns 0 for a name with no drawable, so a wallpaper whose image or
            // thumb is missing is skipped and the lists stay in step. For a name "x" the thumb
            // must be "x_small".
            int image = res.getIdentifier(name, "drawable", getPackageName());
            int thumb = res.getIdentifier(name + "_small", "drawable", getPackageName());
            if (image != 0 && thumb != 0) {
                mImages.add(new Wallpaper(image));
                mThumbs.add(new Wallpaper(thumb));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mImages.get(position).setImage(mImage);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        int position = mGallery.getSelectedItemPosition();
        // With an empty gallery there is no selection, so the activity finishes without setting a
        // result and keeps Activity's default of RESULT_CANCELED.
        if (position != AdapterView.INVALID_POSITION) {
            mImages.get(position).selectWallpaper(WallpaperManager.getInstance(this));
            setResult(RESULT_OK);
        }
        // Finishes whether or not a wallpaper was set.
        finish();
    }

    private class ThumbAdapter extends BaseAdapter {
        public int getCount() {
            return mThumbs.size();
        }

        public Object getItem(int position) {
            return mThumbs.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and only its picture is replaced.
            ImageView view = (ImageView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.wallpaper_item, parent, false));
            mThumbs.get(position).setImage(view);
            return view;
        }
    }
}
