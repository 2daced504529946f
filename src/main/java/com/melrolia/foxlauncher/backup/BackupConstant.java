/*
 * Holds the fixed names that backup and restore code shares: the launcher database file and its
 * full path, its three table names, one content URI per table, the backup and shared-preferences
 * directory names, the column names of backed-up rows, and a settings file name. BackupUtils reads
 * rows out of a copied database with these table and column names, so each string must match the
 * stored schema exactly.
 */
package com.melrolia.foxlauncher.backup;

import android.net.Uri;

/**Constant for backup and restore*/
public class BackupConstant {

	//Database
    public static final String DATA_BASE_NAME = "launcher.db";
    /**
     * The file part comes from DATA_BASE_NAME, but the directory prefix is written out here rather
     * than taken from LAUNCHER_DATA_PATH, so changing one of them does not change the other.
     */
    public static final String DATA_BASE_PATH = "/data/data/com.melrolia.foxlauncher/databases/" + DATA_BASE_NAME;
    
    //Tables
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_APPLICATION = "applications";
    public static final String TABLE_SENIOR = "senior";
	
	//Launcher authority
    public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://com.melrolia.foxlauncher.settings/favorites?notify=false");
    public static final Uri CONTENT_URI_APPLICATIONS = Uri.parse("content://com.melrolia.foxlauncher.settings/applications?notify=false");
    public static final Uri CONTENT_URI_SENIOR = Uri.parse("content://com.melrolia.foxlauncher.settings/senior?notify=false");
    
	//Backup directory name
	public static final String BACKUP_DIR = "foxlauncher";
	//SharedPreferences directory name
	public static final String PREFERENCE_DIR = "shared_prefs";
  
    //Launcher Paths
    public static final String LAUNCHER_DATA_PATH = "/data/data/com.melrolia.foxlauncher";
    
    //Column names
    public static final String _ID = "_id";
	public static final String _INDEX = "_index";
	public static final String _TITLE = "title";
	public static final String _INTENT = "intent";
	public static final String _CONTAINER = "container";
	public static final String _SCREEN = "screen";
	public static final String _CELLX = "cellX";
	public static final String _CELLY = "cellY";
	public static final String _SPANX = "spanX";
	public static final String _SPANY = "spanY";
	public static final String _ITEMTYPE = "itemType";
	
	public static final String _PASSWORD = "password";
	public static final String _ADDTOFOLDERTIME = "addtofoldertime";

	public static final String _APPWIDGETID = "appWidgetId";
	public static final String _ISSHORTCUT = "isShortcut";
	public static final String _ICONTYPE = "iconType";
	public static final String _DISPLAYMODE = "displayMode";
	public static final String _LAYERMODE = "layerMode";
	
	public static final String _ICONPACKAGE = "iconPackage";
	public static final String _ICONRESOURCE = "iconResource";
	public static final String _ICON = "icon";
		
	public static final String _URI = "uri";
	public static final String _APPWIDGET_PROVIDER = "appWidgetProvider";
	
	public static final String _FREQUENCY = "frequency";
	
	public static final String _USERMODE = "userMode";
	
	public static final String _THEME_NAME = "theme_name";
	public static final String _THEME_FILE_NAME = "theme_file_name";
	
	public static final String _DATE = "date";
	public static final String _WHITE_NAME = "white_name";
	public static final String _WHITE_INTENT = "white_intent";
	
	public static final String _WALLPAPER = "wallpaper";

	public static final String SETTING_XML = "settings.xml";
}
