package com.melrolia.foxlauncher.backup;

/**
 * One row of the favorites table read back from a backup database. mData_Version is that
 * database's version and is the same for every row of one read.
 */
public class FavoritesInfo {
	public int _id;
	public String title;
	public String intent;
	public int container;
	public int screen;
	public int cellX;
	public int cellY;
	public int spanX;
	public int spanY;
	public int itemType;
	public String password;
	public int addtofoldertime;
	public int appWidgetId;
	public int isShortcut;
	public int iconType;
	public String iconPackage;
	public String iconResource;
	public byte[] icon;
	public String uri;
	public int displayMode;
	public int userMode;
	public int layerMode;
	public String appWidgetProvider;
	public int mData_Version;
}
