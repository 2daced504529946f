package com.melrolia.foxlauncher.backup;

/**
 * One row of the senior table read back from a backup database. mData_Version is that
 * database's version and is the same for every row of one read.
 */
public class SeniorDataInfo {
	public int _id;
	public int _index;
	public String title;
	public String intent;
	public int itemType;
	public int iconType;
	public String iconPackage;
	public String iconResource;
	public byte[] icon;
	public int cellX;
	public int cellY;
	public int screen;
	public int spanX;
	public int spanY;
	public int mData_Version;
}
