// A stand-in for the maker's backup library (com.melrolia.backuptool), which no registry serves.
// Written from what LauncherBackupService needs of it.
package com.melrolia.backuptool;

/** Told when the bound client cancels a running backup or restore. */
public interface CancelCallback {
    void onCancel();
}
