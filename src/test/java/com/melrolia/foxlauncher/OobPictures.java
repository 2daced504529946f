package com.melrolia.foxlauncher;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The tips pictures that configure.xml names, at the device path where ConfigureManager reads
 * them. Only the folders that were created here are removed again.
 */
public final class OobPictures {
    static final File DIR = new File("/system/etc/launcher/configure/default/iconResources");
    private static final String[] NAMES = {"oob_workspace_1.png", "oob_workspace_2.png", "oob_allapps.png"};

    private OobPictures() {
    }

    public static void create() throws IOException {
        DIR.mkdirs();
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (String name : NAMES) {
            File file = new File(DIR, name);
            if (file.exists()) {
                throw new IOException(file + " exists already");
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    public static void remove() {
        for (String name : NAMES) {
            new File(DIR, name).delete();
        }
        // Only empty folders go; delete() leaves a folder that holds anything else.
        for (File dir = DIR; dir.getParentFile() != null; dir = dir.getParentFile()) {
            dir.delete();
        }
    }
}
