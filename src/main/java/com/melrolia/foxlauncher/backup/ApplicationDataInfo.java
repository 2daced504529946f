package com.melrolia.foxlauncher.backup;

/**
 * One row of the applications table read back from a backup database. mData_Version is that
 * database's version and is the same for every row of one read.
 */
public class ApplicationDataInfo  {


	/**
	 * The id in the settings database for this item
	 */
    public int _id = 0;
    
	/** Index */
	public int _index;
	
	/** Title */
	public String title;
	
	/** Intent */
	public String intent;

	/** Container */
	public int container;
	
	/**
	 * The type of the item
	 *  
	 */
	public int itemType;
	
	/** Password */
	public String password;
	
	/** AddtofolderTime */
	public int addtofoldertime;
	
	/** IconType */
	public int iconType;
	
	/** IconPackage */
	public String iconPackage;
	
	/** IconResource */
	public String iconResource;
	
	/** Bitmap Icon */
	public byte[] icon;
	
	/** Frequency */
	public int frequency;
	
	/** User mode */
	public int userMode;
	
	/** DataBase Version */
	public int mData_Version;
}
