package com.melrolia.foxlauncher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
