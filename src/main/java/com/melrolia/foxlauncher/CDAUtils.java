/*
 * Reads launcher customisation data, stored as string resources looked up by name, and turns it
 * into launcher state: default favorites rows in a SQLite favorites table, a default wallpaper,
 * lists of wallpaper and thumbnail paths, and a map from package names to icon files. The XML
 * readers fetch their text through GetString, which returns an empty string unless the validity
 * flag resource reads "true"; they then parse it with a pull parser, and for wallpapers with a DOM
 * builder. The constructor picks one of two sets of resource-name prefixes, and the old set also
 * makes file lookups use fixed hidden directories instead of per-file path resources.
 * loadAppIconList has to run before loadIconFromCDA, because it fills the shared mAppIcons map and
 * the density used for the drawables. A few helpers also query installed packages and the active
 * network to decide on a setup intent and a dialog.
 */
package com.melrolia.foxlauncher;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.melrolia.foxlauncher.utility.LogTool;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDAUtils { 

	private static final String TAG = "FoxLauncher.CDAUtils"; 
	/**
	 * If this file exists, CreateOobeIntentIfNeed returns null even when the setup package has a
	 * main activity.
	 */
	static final String EULA_CHECK_FILE = "/data/data/com.android.launcher/files/eula.accepted" ;
	/**
	 * Directory used for icons on the old layout; loadCDAIcon appends the icon name to it, so a
	 * name "a.png" becomes this path plus "a.png".
	 */
	public static final String APPLICATION_ICON_PATH = "/hidden/data/CDA/content/Other/" ;
	/**
	 * Directory used for wallpapers and thumbnails on the old layout by SetDefaultWallPaper and
	 * addWallpapers.
	 */
	public static final String HIDDEN_WALLPAPER_PATH = "/hidden/data/CDA/content/wallpaper/";
	static final String TABLE_FAVORITES = "favorites";
	private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG_CLOCK = "clock";
    private static final String TAG_SEARCH = "search";
    /**
     * Prefix for per-file lookups: a file name appended to it forms a resource name whose value is
     * that file's path. For example, "sea.jpg" gives the name TAG_GET_FILE + "sea.jpg".
     */
    public static final String TAG_GET_FILE = "@FIHCDAOneImage@getFile@";
    private static final String TAG_APPWIDGET = "appwidget";
    private static final String TAG_SHORTCUT = "shortcut";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_WALLPAPERLIST = "wallpaper-list";
    private static final String TAG_WALLPAPER = "wallpaper";
    private static final String TAG_APP_ICON_LIST = "app-icon-list";
    private static final String TAG_APP_NAME = "app-name";
    private static final String TAG_ICON_FILE = "icon-file";
    /**
     * Extra category added to the launch intent of favorites from one hard-coded package (see
     * bFixShortCut in loadFavorites).
     */
    private static final String LAUNCHER_FIX_SHORTCUT = "com.melrolia.category.LAUNCHER_FIX_SHORTCUT";
    private static final String TAG_ATTRIBUTE = "default";
    private static final String TYPE_ATTR = "type";
    private static final String IMAGEWALLPAPER_TYPE = "ImageWallpaper";
    /**
     * Not final, so the constructor can switch this and the other lookup names to the old prefix.
     * TAG_IS_OLD_CDA_VALID stays final because it is read before that choice is made.
     */
    public String TAG_GET_WALLPAPER = "@FIHCDAOneImage@getWallpaper";
    public String TAG_GET_HOME_APPLICATION = "@FIHCDAOneImage@getHomeApplications";
    public String TAG_IS_CDA_VALID = "@FIHCDAOneImage@isCDAValid";
    public final String TAG_IS_OLD_CDA_VALID = "@FIHCDA@isCDAValid";
    public String TAG_GET_APPLICATION_ICON_LIST = "@FIHCDAOneImage@getApplicationIconList";
    /**
     * Marker file created after a default wallpaper is set; hasEverSetFile only checks whether it
     * exists.
     */
    private final String EVER_SET_DEFAULT_WALLPAPER_PATH = "/data/DefaultWallpaper.txt";
    public String TAG_GET_MAIN_MENU_ORDER = "@FIHCDAOneImage@getMainMenuSort";
    final static boolean LOGD = false;
    // Database helper used to insert the favorites
    LauncherProvider.DatabaseHelper mOpenHelper;
    /**
     * Assigned by loadFavorites; addAppWidget allocates a new widget id from it for each widget
     * row.
     */
    AppWidgetHost mAppWidgetHost;
    Context mContext;
    /**
     * Static, so it is shared by all instances. loadAppIconList sets it and loadCDAIcon applies it
     * as the target density; it is 0 until loadAppIconList has run.
     */
    private static int sDensity;
    /**
     * Keys are package names (or package prefixes) and values are icon file names. loadAppIconList
     * fills it without clearing it first, and loadIconFromCDA reads it.
     */
    final HashMap<String, String> mAppIcons = new HashMap<String, String>();
    
    /**
     * The prefix choice made here lasts for the object's lifetime, and every later lookup name
     * depends on it.
     */
    CDAUtils(Context context)
    {
    	mContext = context;
    	 // Only the old flag decides this. When it is "true", all five lookup names switch to the
    	 // old prefix, including TAG_IS_CDA_VALID, so isCDAValid then checks the old flag too.
    	 if(isOldCDA())
         {
        	 TAG_GET_WALLPAPER = "@FIHCDA@getWallpaper";
        	 TAG_GET_HOME_APPLICATION = "@FIHCDA@getHomeApplications";
        	 TAG_IS_CDA_VALID = "@FIHCDA@isCDAValid";
        	 TAG_GET_APPLICATION_ICON_LIST = "@FIHCDA@getApplicationIconList";
        	 TAG_GET_MAIN_MENU_ORDER = "@FIHCDA@getMainMenuSort";
         }
    }
    
    //Convenience function to check whether the resource xml file is designed for Old CDA
    // reads the TAG_IS_OLD_CDA_VALID resource
    public boolean isOldCDA()
    {
    	// Returns true only when the old flag resource exists and its value equals "true" exactly
    	// (case-sensitive). Any lookup or conversion failure returns false.
    	TypedValue outValue = new TypedValue();
		Resources r = mContext.getResources();
		boolean bRet = false;
		try	
		{
			// Looks the value up by resource name. A missing name throws, and the catch turns that
			// into false.
			r.getValue(TAG_IS_OLD_CDA_VALID, outValue, false);
			String strCDAValid = outValue.coerceToString().toString();
			if (strCDAValid.equals("true"))
				bRet = true;
			else
				bRet = false;	
		
		} catch (Exception e) 
		{
			bRet = false;
		}
		return bRet;
    }
  //Convenience function to check whether the resource xml file is designed for new CDA
    // reads the TAG_IS_CDA_VALID resource
    public boolean isCDAValid()
    {
    	// Same check as isOldCDA, but against TAG_IS_CDA_VALID. After construction that name
    	// points to either the new or the old flag, so on an old layout both checks read the same
    	// resource.
    	TypedValue outValue = new TypedValue();
		Resources r = mContext.getResources();
		boolean bRet = false;
		try	
		{
			r.getValue(TAG_IS_CDA_VALID, outValue, false);
			String strCDAValid = outValue.coerceToString().toString();
			if (strCDAValid.equals("true"))
				bRet = true;
			else
				bRet = false;	
		
		} catch (Exception e) 
		{
			bRet = false;
		}
		return bRet;
    }
    
	//Convenience function to get a string from resource xml file 
	public String GetString(String resourceName)
	{
		// Returns the named resource coerced to a string, or "" when the validity flag is not
		// "true" or the lookup fails. Callers can therefore call trim or equals on the result
		// without a null check.
		TypedValue outValue = new TypedValue();
		Resources r = mContext.getResources();
		String outResult = "";
		try	
		{
			// The validity flag is re-read on every call, so each GetString makes two resource
			// lookups.
			if (isCDAValid())
			{
				r.getValue(resourceName, outValue, false);
				outResult=outValue.coerceToString().toString();
			}
		
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return outResult;
    }
	
	//Convenience function to xml parser from resource xml file 
	public XmlPullParser GetXMLPullParser(String resourceName)
	{
		// Returns a parser positioned before the first event of the resource's XML text, or null
		// when the text is empty or the parser can't be built. A null parser makes beginDocument
		// throw, and the callers catch that.
		String strXML=GetString(resourceName);
		XmlPullParser parser = null;
		try
		{		
			if (strXML!=null && ""!=strXML)
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();      
				parser = factory.newPullParser();
				factory.setNamespaceAware(true);
				parser.setInput(new StringReader(strXML));							
			}
		}catch (Exception e){return null;}
		return parser;
    }

    //Convenience function to Get Wallpaper List
    public NodeList GetWallpaperList()
    {
    	// The XML text is parsed twice: first with a pull parser, only to confirm that the root is
    	// wallpaper-list, then with a DOM builder to collect the entries. Any failure, including a
    	// wrong root, returns null.
    	NodeList wallPaperList = null;
    	String wallPaperString = GetString(TAG_GET_WALLPAPER);
    	try
    	{
    		// Throws unless the first start tag is wallpaper-list, which skips the DOM parse and
    		// leaves the result null.
    		beginDocument(GetXMLPullParser(TAG_GET_WALLPAPER), TAG_WALLPAPERLIST);
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document xmldoc = db.parse(new InputSource(new StringReader(wallPaperString)));
    		// getElementsByTagName returns every wallpaper element at any depth, in document
    		// order.
    		wallPaperList = (NodeList)(xmldoc.getDocumentElement()).getElementsByTagName(TAG_WALLPAPER);
    	}catch(Exception e) {}   	
    	
    	return wallPaperList;
    }
    
    /**
     * Failures are ignored, so after this call hasEverSetFile can still return false.
     */
    private void CreateEverSetFile()
	{
		try
		{
			File file = new File(EVER_SET_DEFAULT_WALLPAPER_PATH);
			file.createNewFile();
		}
		catch (Exception e)
		{
		}
	}
    
	public boolean hasEverSetFile()
	{
		File file = new File(EVER_SET_DEFAULT_WALLPAPER_PATH);
		return file.exists();
	}
    
    /**
     * Goes through the list in order and uses the first element whose default attribute equals
     * "true" ignoring case and whose bitmap is set without an exception. If setBitmap throws, the
     * loop moves on to the next default element. It returns true on the first success and false if
     * the list is null or nothing succeeds.
     */
    public boolean SetDefaultWallPaper(NodeList wallPaperList)
    {
    	if(wallPaperList!=null)
   	 {
    		 int len = wallPaperList.getLength();
       	 
    		 for(int i=0;i<len;i++)
    		 {
    			 Element node=(Element)wallPaperList.item(i);
    	
    			 String value = node.getAttribute("default");
    			 if (!TextUtils.isEmpty(value) && value.compareToIgnoreCase("true") == 0)
    			 {
    				 // Precondition: a default element must have a child node, whose value is
    				 // taken as the wallpaper file name. This line is outside the try, so an
    				 // element without a child throws out of the method.
    				 String wallPaperName = node.getFirstChild().getNodeValue();
    				 String wallpaper_path = null;
    				 // Old layout: the fixed hidden directory plus the name. New layout: a
    				 // per-file resource lookup, which returns null when the lookup fails.
    				 if(isOldCDA())
    				 {
    					 wallpaper_path = HIDDEN_WALLPAPER_PATH + wallPaperName;
    				 }
    				 else
    				 {
    					 wallpaper_path = getFilePathFromCDA(wallPaperName);
    				 }
             
    				 try 
    				 {
    					 WallpaperManager wpm = WallpaperManager.getInstance(mContext);
    					 Bitmap bmp = BitmapFactory.decodeFile(wallpaper_path);
    					 wpm.setBitmap(bmp);
                 
    					 //Create a file to record that we have set a default wallpaper
    					 CreateEverSetFile();
    					 return true;
    				 } catch (Exception e){}
    			 }
    		 }
    	 }
	
    	return false;
    }
    
    /**
     * Reads the favorites from the customisation resources, because no explicit parser is passed.
     */
    public int loadFavorites(SQLiteDatabase db, AppWidgetHost appWidgetHost, LauncherProvider.DatabaseHelper openHelper, int layerMode) {
        return loadFavorites(null, db, appWidgetHost, openHelper, layerMode);
    }

    /**
     * With a parser, the favorites are read from it in the same format instead of from the
     * customisation resources.
     */
    int loadFavorites(XmlPullParser favorites, SQLiteDatabase db, AppWidgetHost appWidgetHost, LauncherProvider.DatabaseHelper openHelper, int layerMode) {
        // These two intents are reused for every favorite. The helpers call setComponent and
        // setFlags on them, and each row stores its own serialized copy before the next element
        // changes them.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        Intent fixIntent = new Intent(Intent.ACTION_MAIN, null);
        fixIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        fixIntent.addCategory(LAUNCHER_FIX_SHORTCUT);
        
        ContentValues values = new ContentValues();
        
        XmlPullParser parser = null;
        int i = 0;
        
        // Stored on the instance because the add helpers read these fields instead of taking them
        // as parameters.
        mAppWidgetHost = appWidgetHost;
        mOpenHelper = openHelper;
       
        PackageManager packageManager = mContext.getPackageManager();

        
        try {	
        	
        	// A separate instance is built from the same context, so it gets the same prefix
        	// choice as this one.
        	CDAUtils utils = new CDAUtils(mContext);
        	
        	// GetString returns "" instead of null on failure, so trim is safe here.
        	String xmlHomeApplications = utils.GetString(utils.TAG_GET_HOME_APPLICATION).trim();
        	
        	if(!xmlHomeApplications.equals(""))
        	{
            	parser = utils.GetXMLPullParser(utils.TAG_GET_HOME_APPLICATION);
        	}
        	// A caller-supplied parser takes priority. If there is neither one nor resource XML,
        	// parser stays null, beginDocument throws, and the catch returns 0.
        	if (favorites != null) parser = favorites;
        	
            beginDocument(parser, TAG_FAVORITES);

            // Depth of the favorites root, 1 after beginDocument. The loop ends at the root's end
            // tag or at the end of the document.
            final int depth = parser.getDepth();

            int type;
            // Visits every start tag below the root. Folder children are consumed by the inner
            // loop below, so this loop never sees them.
            while (((type = parser.next()) != XmlPullParser.END_TAG || 
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                boolean added = false;
                final String name = parser.getName();
                
                String packageName="";
                String className="";
                String spanx="";
                String spany="";
                String icon="";
                String title="";
                String uri="";
                // desktop container
                int container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                
                // The same ContentValues object is reused, so it is cleared for each element to
                // keep attributes from carrying over from the previous one.
                values.clear();
                
                // Shortcuts of this package are added with the fixed-shortcut category
                boolean bFixShortCut = false;
                
                // Attributes are matched by the full name reported by the parser, for example
                // "launcher:screen". Screen, cellX and cellY are stored as the raw strings.
                for(int j=0;j<parser.getAttributeCount();j++)
                {
                	if(parser.getAttributeName(j).equals("launcher:screen"))
                		values.put("screen", parser.getAttributeValue(j));
                	else if(parser.getAttributeName(j).equals("launcher:x"))
                		values.put("cellX", parser.getAttributeValue(j));
                	else if(parser.getAttributeName(j).equals("launcher:y"))
                		values.put("cellY", parser.getAttributeValue(j));
                	else if(parser.getAttributeName(j).equals("launcher:packageName"))
                    {
                        packageName = parser.getAttributeValue(j);
                        // Only this one package switches to fixIntent; other favorites use the
                        // plain launcher intent.
                        if(packageName.equals("com.melrolia.wo3g")){
                        	bFixShortCut=true;
                        }
                    }
                	else if(parser.getAttributeName(j).equals("launcher:className"))
                		className = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:spanX"))
                		spanx = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:spanY"))
                		spany = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:iconResource"))
                		icon = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:title"))
                		title = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:uri"))
                		uri = parser.getAttributeValue(j);
                	else if(parser.getAttributeName(j).equals("launcher:container"))
                	{
                		// Only the desktop or hotseat constant is taken, by exact string
                		// comparison. For example, the hotseat constant's decimal text selects the
                		// hotseat, while any other value keeps the desktop default.
                		String containerValueString = parser.getAttributeValue(j);
                        if (containerValueString != null)
                        {
                            // -100 is the desktop, -101 the hotseat
                            if (containerValueString.equals(Integer.toString(LauncherSettings.Favorites.CONTAINER_DESKTOP)))
                            	container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                            else if (containerValueString.equals(Integer.toString(LauncherSettings.Favorites.CONTAINER_HOTSEAT)))
                            	container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
                        }
                    }         		
                }
                // With layerMode 0 the first row goes to layer 1, and the branches below add a
                // second row in layer 2.
                if (layerMode !=0)
            	{
            		values.put("layerMode", layerMode);
            	}
            	else
            	{
            		values.put("layerMode", 1);
            	}
                
                values.put("container", container);  

                if (TAG_FAVORITE.equals(name)) {

                	added = addAppShortcut(db, values, packageName, className, packageManager, bFixShortCut ? fixIntent : intent, layerMode);

                } else if (TAG_SEARCH.equals(name)) {
                	// With layerMode 0 the second call overwrites added, so the count follows the
                	// layer-2 insert.
                	added = mOpenHelper.addSearchWidget(db, values);
                	
                	if (layerMode == 0)
                	{
                		values.put("layerMode", 2);
                    	added = mOpenHelper.addSearchWidget(db, values);
                	}
                } else if (TAG_CLOCK.equals(name)) {
                	added = mOpenHelper.addClockWidget(db, values);
                	
                	if (layerMode == 0)
                	{
                		values.put("layerMode", 2);
                    	added = mOpenHelper.addClockWidget(db, values);
                	}
                } else if (TAG_APPWIDGET.equals(name)) {
                	added = addAppWidget(db, values, packageName, className, spanx, spany);
                	
                	if (layerMode == 0)
                	{
                		values.put("layerMode", 2);
                    	added = addAppWidget(db, values, packageName, className, spanx, spany);
                	}
                } else if (TAG_SHORTCUT.equals(name)) {
                	added = addShortcut(db, values, uri, packageName, className, icon, title, layerMode);
                } else if (TAG_FOLDER.equals(name)) {
                	// Untitled folders get the folder_name string resource as their title.
                	if(TextUtils.isEmpty(title)) {
                		title = mContext.getResources().getString(R.string.folder_name);
                	}
                    values.put("title", title);                  
                    // A negative id marks a failed insert. The folder then doesn't count, and its
                    // children can't be added.
                    long folderId = mOpenHelper.addFolder(db, values);
                    added = folderId >= 0 ? true : false;
                    // Stays -1 unless layerMode is 0. Otherwise it holds the layer-2 folder's id,
                    // which the child helpers use as the container of their layer-2 copies.
                    long hideFolderId = -1;
                    
                    if (layerMode == 0)
                	{
                		values.put("layerMode", 2);
                		hideFolderId = mOpenHelper.addFolder(db, values);
                	}
                    
                    ArrayList<Long> folderItems = new ArrayList<Long>();

                    // The depth of the folder element: this loop consumes every event up to the
                    // folder's end tag.
                    final int folderDepth = parser.getDepth();
                    while ((type = parser.next()) != XmlPullParser.END_TAG ||
                            parser.getDepth() > folderDepth) 
                    {
                        if (type != XmlPullParser.START_TAG) 
                        {
                            continue;
                        }
                        final String folder_item_name = parser.getName();
                        values.clear();
                        
                        if (layerMode !=0)
                    	{
                    		values.put("layerMode", layerMode);
                    	}
                    	else
                    	{
                    		values.put("layerMode", 1);
                    	}
                        // Layer-1 (or single-layer) child rows point at the folder created above.
                        values.put("container", folderId);
                        // Resets the attribute strings, so a child without a title, for example,
                        // doesn't inherit the previous child's title.
                        packageName = className = uri = title = icon = "";
                        
                    	 final int count = parser.getAttributeCount();
                         for (int j = 0; j < count; j++) { 	
                    	if(parser.getAttributeName(j).equals("launcher:packageName"))
                        	packageName = parser.getAttributeValue(j);
                        else if(parser.getAttributeName(j).equals("launcher:className"))
                        	className = parser.getAttributeValue(j);
                        else if(parser.getAttributeName(j).equals("launcher:uri"))
                        	uri = parser.getAttributeValue(j);
                        else if(parser.getAttributeName(j).equals("launcher:title"))
                        	title = parser.getAttributeValue(j);
                        else if(parser.getAttributeName(j).equals("launcher:iconResource"))
                        	icon = parser.getAttributeValue(j);
                        	
                         }
                    	
                        // When the folder insert failed, a favorite or shortcut child fails this
                        // check and reaches the throw below.
                        if (TAG_FAVORITE.equals(folder_item_name) && folderId >= 0) {
                            long shortcutId = addFolderAppShortcut(db, values, packageName, 
                            		className, packageManager, intent, (int)hideFolderId, layerMode);
                            
                            if (shortcutId >= 0) {
                                folderItems.add(shortcutId);
                            }
                        } else if (TAG_SHORTCUT.equals(folder_item_name) && folderId >= 0) {
                            long shortcutId = addFolderUriShortcut(db, values, icon, title, uri,
                            		(int)hideFolderId, layerMode);
                            	
                            if (shortcutId >= 0) {
                                folderItems.add(shortcutId);
                            }
                        } else {
                            // The exception ends the whole load through the outer catch, so later
                            // siblings and top-level elements are not read.
                            throw new RuntimeException("Folders can " +
                                    "contain only shortcuts");
                        }
                    }                   

                } 

                // Counts the element once whatever its type; elements of unknown type leave added
                // false.
                if (added) i++;
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }

        return i;
    }
    
    /**
     * Parses the URI into an intent and stores it as a 1x1 shortcut, with the icon resolved by
     * getShortcutIcon. It returns the row id, or -1 if the URI is malformed or the insert reports
     * a failure. With layerMode 0 it also writes a layer-2 copy into the given container; that
     * copy's result doesn't affect the return value.
     */
    private long addFolderUriShortcut(SQLiteDatabase db, ContentValues values, String icon, String title, String uri, int container, int layerMode) {

    	Intent folderIntent;
        try {
        	folderIntent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            LogTool.logW(TAG, "Shortcut has malformed uri: " + uri);
            return -1; // Oh well
        }

		long id = mOpenHelper.generateNewId();
        // setFlags replaces any flags that were parsed from the URI with NEW_TASK alone.
        folderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		values.put("intent", folderIntent.toUri(0));
		values.put("title", title);
		values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
		values.put("spanX", 1);
		values.put("spanY", 1);


		// getShortcutIcon returns null when no icon file resolves, so this may be given a null
		// bitmap.
		ItemInfo.writeBitmap(values, getShortcutIcon(icon));

		// The id is set explicitly so the value returned matches the stored row.
		values.put("_id", id);
		
		if (LauncherProvider.dbInsertAndCheck(mOpenHelper, db, TABLE_FAVORITES, null, values) < 0) {
		    id = -1;
		}
        
        
        if(layerMode == 0)
        {	
			// A fresh id keeps the copy from colliding with the first row; every other value is
			// carried over from the first insert.
			values.put("_id", mOpenHelper.generateNewId());
			values.put("container", container);
			
            values.put("layerMode", 2);
            LauncherProvider.dbInsertAndCheck(mOpenHelper, db, TABLE_FAVORITES, null, values);
        	
        }
    
  
        
    	return id;
    }
    
    private long addFolderAppShortcut(SQLiteDatabase db, ContentValues values, String packageName, 
    		String className, PackageManager packageManager, Intent intent, int container, int layerMode) {
    	// Resolves the activity, trying the package's canonical name when the first lookup fails.
    	// It stores an application or shortcut row titled with the activity's label, and returns
    	// its id or -1. If both lookups fail, the outer catch logs the error and returns -1 with
    	// nothing inserted.
    	ComponentName cn = null;
    	ActivityInfo info;
        long id = -1;
        
        try 
        {
        	try 
        	{
	            cn = new ComponentName(packageName, className);
	            info = packageManager.getActivityInfo(cn, 0);
	        } catch (PackageManager.NameNotFoundException nnfe) 
	        {
        		// Retry with the canonical package name
        		String[] packages = packageManager.currentToCanonicalPackageNames(
                        new String[] { packageName });
        		// A second NameNotFoundException from the next line propagates to the outer catch.
        		cn = new ComponentName(packages[0], className);
        		
	            info = packageManager.getActivityInfo(cn, 0);
	        }	             
        	
            id = mOpenHelper.generateNewId();
            // The intent comes from loadFavorites' loop and is shared, so this replaces the
            // component set for the previous child.
            intent.setComponent(cn);
            final int type;
            if (isMainLauncherActivity(packageManager, cn)) {
                // Launch activities placed in the Launcher category as top-level, so they are
                // brought to the foreground or launched if they aren't running yet.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                type = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
            } else {
                // Activities outside the Launcher category are stored as shortcuts.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                type = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
            }
            

            values.put("intent", intent.toUri(0));
            // The title comes from the activity label; the folder child's title attribute is not
            // used here.
            values.put("title", info.loadLabel(packageManager).toString());
            values.put("itemType", type);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", id);
 
			if (LauncherProvider.dbInsertAndCheck(mOpenHelper, db,
					TABLE_FAVORITES, null, values) < 0) {
				id = -1;
			}
			
			
            if(layerMode == 0)
            {	
    			values.put("_id", mOpenHelper.generateNewId());
    			// The layer-2 copy goes into the layer-2 folder passed in as container.
    			values.put("container", container);
    			
                values.put("layerMode", 2);
                LauncherProvider.dbInsertAndCheck(mOpenHelper, db, TABLE_FAVORITES, null, values);
            	
            }
            
        }catch(PackageManager.NameNotFoundException e){
    		LogTool.logW(TAG, "Unable to add favorite: " + packageName +
                    "/" + className, e);
        }
    	return id;
    }
    
    private static boolean isMainLauncherActivity(PackageManager packageManager, ComponentName component) {
        // True only when the package has an activity matching MAIN plus LAUNCHER whose class name
        // equals the component's exactly. For example, a package's home-screen entry activity
        // gives true and its settings activity gives false. Null arguments give false.
        if (packageManager != null && component != null && component.getPackageName() != null) {
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(component.getPackageName());
    
            final List<ResolveInfo> ris = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo ri : ris) {
                if (ri.activityInfo.name.equals(component.getClassName())) return true;
            }
        }
        return false;
    }
    
    private boolean addAppShortcut(SQLiteDatabase db, ContentValues values, String packageName, 
    		String className, PackageManager packageManager, Intent intent, int layerMode) {
    	// No canonical-name retry here. added stays true whatever db.insert returns, and only a
    	// NameNotFoundException makes it false.
    	boolean added = true;
    	try 
    	{
            final ComponentName cn = new ComponentName(packageName, className);
            final ActivityInfo info = packageManager.getActivityInfo(cn, 0);
            final int type;
            intent.setComponent(cn);
            if (isMainLauncherActivity(packageManager, cn)) {
                // Launch activities placed in the Launcher category as top-level, so they are
                // brought to the foreground or launched if they aren't running yet.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                type = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
            } else {
                // Activities outside the Launcher category are stored as shortcuts.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                type = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
            }
            

            // toURI serializes the shared intent, with the component and flags set just above.
            values.put("intent", intent.toURI());
            values.put("title", info.loadLabel(packageManager).toString());
            values.put("itemType", type);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", mOpenHelper.generateNewId());
 
			db.insert(TABLE_FAVORITES, null, values);
			
			// The layer-2 copy repeats every value, including container and cell position, with a
			// new id.
			if (layerMode == 0)
			{
				// Add a copy with a new id to the hidden layer
				values.put("_id", mOpenHelper.generateNewId());
				values.put("layerMode", 2);
				db.insert(TABLE_FAVORITES, null, values);
			}        

        } catch (PackageManager.NameNotFoundException ee)
        {
        	added = false;
        } 
    	return added;
    }
    
    private boolean addAppWidget(SQLiteDatabase db, ContentValues values, String packageName, 
    		String className, String spanx, String spany) {
    	// Allocates a widget id, inserts the widget row, then asks the widget manager to bind the
    	// id. added becomes true as soon as the insert call returns, so an exception thrown by the
    	// later bind leaves it true.
    	boolean added = false;
        if ((null == packageName) || (null == className))
        {   
            return false;  
        } 
        
        
        final ComponentName cn = new ComponentName(packageName, className);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        try {
            // Each call allocates a new id, so the layer-2 copy made by loadFavorites is a
            // separate widget instance.
            int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
            values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
            // The spans are stored as the attribute strings read from the XML.
            values.put("spanX", spanx);
            values.put("spanY", spany);
            values.put("appWidgetId", appWidgetId);
            values.put("appWidgetProvider", cn.flattenToString());
            values.put("_id", mOpenHelper.generateNewId());
            db.insert(TABLE_FAVORITES, null, values);
            added = true;
            appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
        } catch (RuntimeException ex) {
        }  	
        return added;
    }    

    private Bitmap getShortcutIcon(String icon)
    {
    	// Returns null when the name is null or empty, the path resolves to empty, the file is
    	// missing, or decoding fails. The do-while(false) exists only so that break can jump to
    	// the return.
    	String iconPath = "";
    	Bitmap bitmap = null;
    	
        final int iconWidth = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);
        final int iconHeight = iconWidth;
    	
    	LogTool.logD(TAG, "getShortcutIcon(), iconName = " + icon);
    	
    	do{
    		if(icon == null) break;
    		
    		try{
            	if(!TextUtils.isEmpty(icon))
            	{
            		// Goes through GetString, so the path resolves only while the validity flag
            		// reads "true".
            		iconPath = GetString(TAG_GET_FILE + icon);

                	LogTool.logD(TAG, "getShortcutIcon(), fileUrl = " + iconPath);
            	}
            }	
    		catch (Exception e) { LogTool.logE(TAG, "error while get file path of " + icon);}
    		try{
            	// An empty icon name leaves iconPath as "", which ends the lookup here.
            	if(iconPath== null || iconPath.equals("")) break;
            	
            	File file = new File(iconPath);
            	if(!file.exists()) break;
            	
            	// If decodeFile returns null, the next line throws. The catch logs it and null is
            	// returned.
            	bitmap = BitmapFactory.decodeFile(iconPath);
                
            	int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                
                // Only shrinks, never enlarges. The longer side is scaled to the icon size and the
                // aspect ratio is kept: with a 48 icon, a 192x96 bitmap gives ratio 0.25 and
                // becomes 48x24, while a 100x200 bitmap gives 0.24 and becomes 24x48.
                if (bmpWidth > iconWidth || bmpHeight > iconHeight) {
                	Matrix matrix = new Matrix(); 
                	float ratio;
                	
                	if (bmpWidth > bmpHeight) 
                		ratio = ((float) iconWidth) / bmpWidth;
                	else 
                		ratio = ((float) iconHeight) / bmpHeight;
                	
                	matrix.postScale(ratio, ratio);
                	
                	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
                }  
            }	
    		catch (Exception e) { LogTool.logE(TAG, "getShortcutIcon(), Excepion:" + e);}

    	}while(false);
    	
    	return bitmap;
    }

    private boolean addShortcut(SQLiteDatabase db, ContentValues values, String uri, String packageName, 
    		String className, String icon, String title, int layerMode) {

    	// Returns false only for a null URI. Otherwise the row is written and true is returned
    	// without checking what db.insert returns.
    	boolean bReturn = true;
    	
    	LogTool.logD(TAG, "addShortcut(), uri = " + uri
    			+ ", packageName = " + packageName 
    			+ ", className = " + className		
    			+ ",iconResId = " + icon 
    			+ ", titleResId = " + title);
    	
    	do{
        	if(uri == null)
        	{
        		bReturn = false;
        		break;
        	}
        	else if(TextUtils.isEmpty(uri))
        	{
        		// An empty URI means the package and class attributes name the activity directly;
        		// this intent carries a settings shortcut category instead of a view action.
        		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        		intent.addCategory("com.android.settings.SHORTCUT");
        		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		intent.setClassName(packageName, className);
        		values.put("intent", intent.toURI());
        	}
            else
            {
        		// A non-empty URI becomes a VIEW intent on that URI with NEW_TASK and
        		// RESET_TASK_IF_NEEDED.
        		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		values.put("intent", intent.toURI());
            }

        	// The title is stored as given, so a shortcut without a title attribute gets "".
        	values.put("title", title);
        	values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        	values.put("spanX", 1);
        	values.put("spanY", 1);
        	values.put("_id", mOpenHelper.generateNewId());
        
        	ItemInfo.writeBitmap(values, getShortcutIcon(icon));

        	db.insert(TABLE_FAVORITES, null, values);
        	
			if (layerMode == 0)
			{
				// Add a copy with a new id to the hidden layer
				values.put("_id", mOpenHelper.generateNewId());
				values.put("layerMode", 2);
				db.insert(TABLE_FAVORITES, null, values);
			}   
        	
    	}while(false);
    	
    	return bReturn;

    }
    
    // The following code is for loading CDA Wallpaper
    
    // Effect: Read CDA wallpaper and add them into ArrayList Wallpaper list
    // Necessary Param: wallpaperList which contains all the CDA wallpapers
    // 					images which records the wallpaper path, will return it
    // 					thumbs which records the thumbs of wallpapers, will return it
    public void addWallpapers(NodeList wallpaperList, ArrayList<Wallpaper> images, ArrayList<Wallpaper> thumbs)
    {
    	//get Wallpapers from CDA
    	if(wallpaperList != null)
    	{
	    	//get thumb and store its path into ArrayList<Wallpaper> thumbs
	    	//get wallpaper path and store it into ArrayList<Wallpaper> images
	    	for(int i=0;i<wallpaperList.getLength();i++)
	    	{
	    		// Adds one image path and one thumbnail path per accepted element, so the two
	    		// lists grow in step and share indexes. Old layout: every element is accepted and
	    		// uses the hidden directory. New layout: only type ImageWallpaper is accepted, and
	    		// both paths come from per-file lookups that can be null.
	    		Element currentNode = (Element)wallpaperList.item(i);
	    		//Read out the type of wallpaper
	    		String typeOfWallpaper = currentNode.getAttribute(TYPE_ATTR);
	    		
	    		// Precondition: every entry's text must contain a dot. Without one, lastIndexOf
	    		// gives -1, substring throws, and nothing catches it.
	    		String wallPaperName= currentNode.getFirstChild().getNodeValue();
	    		int index = wallPaperName.lastIndexOf('.');
            	String name = wallPaperName.substring(0, index);
            	String format = wallPaperName.substring(index+1);
            	// The thumbnail name inserts "_small" before the last extension, for example
            	// "sea.jpg" becomes "sea_small.jpg".
            	String thumbName_temp = name + "_small" + "." +format;
            	
            	if(isOldCDA())
            	{
            		images.add(new Wallpaper(HIDDEN_WALLPAPER_PATH + wallPaperName));
            		thumbs.add(new Wallpaper(HIDDEN_WALLPAPER_PATH + thumbName_temp));
            	}
            	else if (typeOfWallpaper != null && 
            			typeOfWallpaper.equals(IMAGEWALLPAPER_TYPE))
            	{
            		String wallPaperPath =  getFilePathFromCDA(wallPaperName);
            		String thumbPath =  getFilePathFromCDA(thumbName_temp);
            		images.add(new Wallpaper(wallPaperPath));
            		thumbs.add(new Wallpaper(thumbPath));
            	}
	    	}
    	}
    }
    
    // The following code is for loading icons of apps
    public int loadAppIconList(int density)
	{  	
    	// Stores the density for later drawables, then maps each app-name text to the icon-file
    	// text that follows it. It returns the map's size, which includes entries from earlier
    	// calls, even when the XML is empty or parsing fails.
    	sDensity = density;
    	
    	String packageName="",tag="";
    	
		try
		{
        	String xmlIconList = GetString(TAG_GET_APPLICATION_ICON_LIST).trim();
        	
        	if(xmlIconList.equals(""))
        	{ 
	            return mAppIcons.size();
        	}
        	
			XmlPullParser parser = GetXMLPullParser(TAG_GET_APPLICATION_ICON_LIST);
			beginDocument(parser, TAG_APP_ICON_LIST);
			
			// Skips the one event right after the root start tag before the loop's own next call.
			parser.next();
			
			int type;
		
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) 
            {
				if (type == XmlPullParser.START_TAG)
                {
					// Remembers the most recent start tag, so the text events that follow are
					// attributed to it.
					tag=parser.getName();
                }
				
				if(type == XmlPullParser.TEXT)
				{ 
					// Whitespace-only text, such as indentation between tags, is ignored.
					if (parser.getText().trim().equals(""))
						continue;
					
					if (TAG_APP_NAME.equals(tag))
					{
						packageName = parser.getText().trim();
					} else if (TAG_ICON_FILE.equals(tag)) {
						String iconFile = parser.getText().trim();
						// Pairs the icon file with the most recent app-name text. For example,
						// <app-name>a.b</app-name><icon-file>x.png</icon-file> maps "a.b" to
						// "x.png", and a later pair for the same name overwrites it.
						mAppIcons.put(packageName, iconFile);
					}
				}
        	}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return mAppIcons.size();
	}

	public Drawable loadCDAIcon(String icon )
	{
		Drawable icondrawable = null;
		// Labelled do-while(false) block: each break False leaves it with icondrawable still null.
		False:do
		{
			if (icon == null) break False;
			try{
				String fileUrl = null;
				
				// Old layout: the fixed icon directory plus the name. New layout: the per-file
				// resource lookup, which skips the validity flag check that GetString makes.
				if(isOldCDA())
				{
					fileUrl = APPLICATION_ICON_PATH + icon;
				} else
				{
					fileUrl = getFilePathFromCDA(icon);
				}
				
				if(fileUrl == null || fileUrl.equals("")) break False;
				
				Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
				if(bitmap == null) break False;
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap); 
				// Scales for the density that loadAppIconList stored; sDensity is 0 until that
				// method has run.
				bitmapDrawable.setTargetDensity(sDensity);
				icondrawable = bitmapDrawable;
				
			}
			
			catch (Exception e)	{}
		}
		while(false);
		
		return icondrawable;
	}
	
	/**
	 * Looks up the exact package first, then falls back once to the name with its last segment
	 * removed. For example, "a.b.c" with no drawable falls back to the "a.b" entry. A name whose
	 * only dot is at index 0, or that has no dot, gets no fallback.
	 */
	public Drawable loadIconFromCDA(String packageName)
	{
		Drawable CDAIcon = null;
		do  
		{  
			if (packageName == null) break;
			
			// get returns null for an unknown package, and loadCDAIcon returns null for a null
			// name, so a miss goes on to the fallback.
			String icon = mAppIcons.get(packageName);
			
			CDAIcon = loadCDAIcon(icon);
			
			if (CDAIcon == null) {
				int n = packageName.lastIndexOf('.');
				
				if(n <= 0) break;
				
				String name = packageName.substring(0,n);
				String icon_temp = mAppIcons.get(name);
				CDAIcon = loadCDAIcon(icon_temp);
			}
		}
		while(false);
		
		return  CDAIcon;
	}
	
	private boolean isOobeInstalled()
	{
	    // True when the hard-coded setup package exposes any activity that matches ACTION_MAIN.
	    PackageManager pm = mContext.getPackageManager();
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.setPackage("com.lenovo");
	    final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
	    return !apps.isEmpty();
	}
	
	public Intent CreateOobeIntentIfNeed()
	{
		// Returns an intent carrying only the MAIN action and the setup package (no component)
		// when that package is present and the EULA file is missing; otherwise null.
		final File eulaCheckFile = new File(EULA_CHECK_FILE);
		Intent intent = null;
		if (isOobeInstalled() && !eulaCheckFile.exists()) {
			intent = new Intent(Intent.ACTION_MAIN).setPackage("com.lenovo");
		}
		return intent;
	}

	public boolean isMedionInstallerInstalled() {

		// True when the hard-coded installer package has an activity for its custom action.
		PackageManager pm = mContext.getPackageManager();
		Intent intent = new Intent("com.medion.android.intent.MISC", null);
		intent.setPackage("com.medion.android.installer");
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		return !apps.isEmpty();
	}
	
	boolean needPopupCuDialog(Intent intent)
	{
		// False without a component. The loop below runs at most once and acts as an if block that
		// break can leave.
		boolean showDialog = ((intent == null) || (intent.getComponent() == null)) ? false : true;
		while(showDialog) // runs at most once, only to allow the break
		{			
			String packageName = intent.getComponent().getPackageName();
			boolean bCuApp = false;
			// Only the four listed package names count as matching apps.
			if (packageName != null
				&& (packageName.equals("com.infinit.wostore.ui")
					|| packageName.equals("com.neusoft.td.android.wo116114")
					|| packageName.equals("com.sinovatech.unicom.ui")
					|| packageName.equals("com.asiainfo.android"))) {;
				bCuApp = true;
			} 
			
			// Shows the dialog only for a matching app when isCuOperator is false.
			showDialog = (!isCuOperator() && bCuApp) ? true : false;
			
			break;
		}
		
		return showDialog;
	}
	
	boolean isCuOperator() 
	{
		// Returns true when there is no active network, it isn't connected, or it isn't mobile;
		// for example, an active Wi-Fi connection gives true. On a connected mobile network it
		// returns true only when the extra info matches one of four names, ignoring case.
		boolean ret = false;	
		
		do
		{
	        ConnectivityManager connMgr = 
		        	 (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);				
			NetworkInfo info = connMgr.getActiveNetworkInfo();
		
			if (info == null || info.isConnected() == false || info.getTypeName().equalsIgnoreCase("mobile")== false)
			{
				// No active mobile network: treat it as the CU operator
				ret = true;
				break;
			}	

			if (info != null && info.isConnected() && info.getTypeName().equalsIgnoreCase("mobile"))
			{
				// A null extra info leaves the result false.
				String strApname = info.getExtraInfo();
				if (strApname != null)
				{
					if (strApname.equalsIgnoreCase("3gnet") ||
						strApname.equalsIgnoreCase("3gwap") ||
						strApname.equalsIgnoreCase("uninet") ||
						strApname.equalsIgnoreCase("uniwap"))
					{
						ret = true;
					}
				}
			}
		}
		while(false);
		
		return ret;
	 }
    
	//Convenience function to get file path from cda, null or "" means no file found
	private String getFilePathFromCDA(String fileName)
	{
		// Returns the path stored under TAG_GET_FILE plus the file name, for example the resource
		// for "a.png" under that prefix. It returns null for a null or empty name, or when the
		// lookup fails (which is logged). Unlike GetString, it doesn't check the validity flag.
		TypedValue outValue = new TypedValue();
		String filePath = null;
	    
		try
		{	
	    		if(fileName != null && !TextUtils.isEmpty(fileName))
	    		{
	    			Resources r = mContext.getResources();
	    			String outString = TAG_GET_FILE + fileName;
		    		r.getValue(outString, outValue, false);
					filePath = outValue.coerceToString().toString();
	    		}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "get File from CDA fail, fileName = " + fileName);
		}
		
		return filePath;
	   }
	
	
	 /**
	  * Moves the parser to the first start tag and throws if there is none or its name differs.
	  * For example, a document starting <favorites> passes for "favorites" and fails for
	  * "wallpaper-list". On success the parser sits on the root start tag at depth 1, which the
	  * callers' depth-based loops rely on.
	  */
	 public static final void beginDocument(XmlPullParser parser, String firstElementName)
	    throws XmlPullParserException, IOException {
	        int type;
	        while ((type=parser.next()) != XmlPullParser.START_TAG
	               && type != XmlPullParser.END_DOCUMENT) {
	            ;
	        }
	        if (type != XmlPullParser.START_TAG) {
	            throw new XmlPullParserException("No start tag found");
	        }
	        if (!parser.getName().equals(firstElementName)) 
	        {
	            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
	                    ", expected " + firstElementName);
	        }
	    }
}
