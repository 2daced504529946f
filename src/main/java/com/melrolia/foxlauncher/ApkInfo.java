/*
 * Holds only a TAG string constant and no instance state.
 */
package com.melrolia.foxlauncher;

public class ApkInfo {
    public static final String TAG = "FoxLauncher.";

    
    public ApkInfo() {
        
    }
}
