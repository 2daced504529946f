/*
 * An EditText that finishes name editing on Back, for whichever Folder or FolderPreview it was
 * given, preferring the Folder if both were set.
 */
package com.melrolia.foxlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The name field of a folder or of a folder preview. Back ends the editing and keeps the name.
 */
public class FolderEditText extends EditText {
    private Folder mFolder;
    private FolderPreview mFolderPreview;

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFolder(Folder folder) {
        mFolder = folder;
    }

    void setFolder(FolderPreview folder) {
        mFolderPreview = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release counts, so a single Back press commits the name once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mFolder != null) {
                mFolder.doneEditingFolderName(true);
            } else if (mFolderPreview != null) {
                mFolderPreview.doneEditingFolderName(true);
            }
        }
        // The event still goes to the default handling.
        return super.onKeyPreIme(keyCode, event);
    }
}
