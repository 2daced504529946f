/*
 * Reads the launcher's layout settings (layer style, screen counts, main screen index, search bar
 * visibility and out-of-box picture lists) from XML files in a system configure directory or the
 * app's assets, and keeps them in static fields backed by shared preferences. init must run first.
 * On the first run it picks a configure folder by matching the device profile against
 * profile_data.xml, parses configure.xml and stores the results; later runs read the stored values
 * instead. Most getters and savers call checkInited and throw if init has not run. The chosen
 * folder steers every later file lookup made through getXmlFileInputStream and getOobFilePath.
 */
package com.melrolia.foxlauncher.configure;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigureManager {

	private static final String TAG = "FoxLauncher.LauncherConfigure";
	/**
	 * Base directory for all lookups; a folder name and a file name are appended, e.g.
	 * "/system/etc/launcher/configure/" + "default" + "/" + "configure.xml".
	 */
	public static final String CONFIGURE_LOCATION_PREFIX = "/system/etc/launcher/configure/";
	public static final String ICONRESOURCES_LOCATION_PREFIX = "/iconResources/";
	public static final String DEFAULT_FOLDER = "default";

	private static final String CONFIGURE_FILE_NAME = "configure.xml";
	private static final String PROFILE_DATA = "/system/etc/launcher/configure/profile_data.xml";
	private static final String FAVORITE_ONE_LAYER = "favorite_one_layer";
	private static final String FAVORITE_TWO_LAYER = "favorite_two_layer";
	public static final String FAVORITE_ONE_LAYER_FILE_NAME = "favorite_one_layer.xml";
	public static final String FAVORITE_TWO_LAYER_FILE_NAME = "favorite_two_layer.xml";
	private static final String MAIN_MENU_ORDER_FILE = "main_menu_order.xml";

	private static final String OOB_TYPE_WORKSPACE = "workspace";
	private static final String OOB_TYPE_ALLAPPS = "allapps";

    /**
     * Values stored under these keys are read back on every later init, so renaming a key makes
     * init fall back to the field default for that value.
     */
    private static final String PREFERENCE_CONFIGURE_FOLDER = "configure_folder";
    private static final String PREFERENCE_LAYERCOUNT = "layer_count";
    private static final String PREFERENCE_CANCHANGESTYLE = "can_change_style";
    private static final String PREFERENCE_ONELAYERSCREENCOUNT = "one_layer_screen_count";
    private static final String PREFERENCE_ONELAYERMAINSCREEN = "one_layer_main_screen";
    private static final String PREFERENCE_TWOLAYERSCREENCOUNT = "two_layer_screen_count";
    private static final String PREFERENCE_TWOLAYERMAINSCREEN = "two_layer_main_screen";
    private static final String PREFERENCE_QSBHIDE = "qsh_hide";
    private static final String PREFERENCE_OOB_WORKSPACE = "oob_workspace";
    /**
     * Once this is true, init never parses configure.xml for the main settings again.
     */
    private static final String PREFERENCE_CONFIGURE_SETTED = "configure_readed";
    private static final String PREFERENCE_OOB_WORKSPACE_READED = "oob_workspace_readed";

	/**
	 * Set only as the last step of init; checkInited throws while it is false.
	 */
	private static boolean sInited = false;
	private static Context sContext = null;
	private static SharedPreferences sPreference = null;

	// Configure values.
	private static String sConfigureFolder = null;
	
	/**
	 * These defaults are kept when configure.xml lacks the attribute or cannot be read at all.
	 */
	private static int sLayerCount = 1;
	private static boolean sCanChangeStyle = false;
	private static int sOneLayerScreenCount = 7;
	private static int sOneLayerMainScreen = 3;
	private static int sTwoLayerScreenCount = 7;
	private static int sTwoLayerMainScreen = 3;
	private static boolean sQsbHide = true;
	/**
	 * Comma-joined absolute paths of pictures that existed when parserOOB ran; null or empty means
	 * no pictures.
	 */
	private static String sOOBWorkspace = null;
	private static String sOOBAllapps = null;
	
	/**
	 * Filled on the first getMainMenus call and returned as is afterwards, even when reading
	 * failed and left it empty.
	 */
	private static ArrayList<String> sMenuOrderList = null;

	/**
	 * Initialize the class. The configure is read once and then kept in the preferences.
	 * @param context current context
	 */
	public synchronized static void init(Context context) {
		if (context == null) {
			throw new RuntimeException("Configure manager initialize with null parameter.");
		}

		// Repeat calls return at once, so the first context given stays in sContext and later
		// contexts are ignored.
		if (sInited) {
			return;
		}

		sContext = context;
		sPreference = context.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
		boolean configSetted = sPreference.getBoolean(PREFERENCE_CONFIGURE_SETTED, false);
		// First run: parse XML into the fields, then copy every field except sOOBAllapps into
		// preferences in one commit.
		if (!configSetted) {
			// Read configure.
			readConfigures();
		
			// Save config preference.
			SharedPreferences.Editor config = sPreference.edit();
			config.putString(PREFERENCE_CONFIGURE_FOLDER, sConfigureFolder);
			config.putInt(PREFERENCE_LAYERCOUNT, sLayerCount);
			config.putBoolean(PREFERENCE_CANCHANGESTYLE, sCanChangeStyle);
			config.putInt(PREFERENCE_ONELAYERSCREENCOUNT, sOneLayerScreenCount);
			config.putInt(PREFERENCE_ONELAYERMAINSCREEN, sOneLayerMainScreen);
			config.putInt(PREFERENCE_TWOLAYERSCREENCOUNT, sTwoLayerScreenCount);
			config.putInt(PREFERENCE_TWOLAYERMAINSCREEN, sTwoLayerMainScreen);
			config.putBoolean(PREFERENCE_QSBHIDE, sQsbHide);
			config.putString(PREFERENCE_OOB_WORKSPACE, sOOBWorkspace);
			// Set flag.
			config.putBoolean(PREFERENCE_CONFIGURE_SETTED, true);
			// readConfigures has already parsed the workspace oob element, so the workspace OOB
			// flag is set here too.
			config.putBoolean(PREFERENCE_OOB_WORKSPACE_READED, true);
			config.commit();
		} else {
			// Read configure from preference.
			sConfigureFolder = sPreference.getString(PREFERENCE_CONFIGURE_FOLDER, sConfigureFolder);
			sLayerCount = sPreference.getInt(PREFERENCE_LAYERCOUNT, sLayerCount);
			sCanChangeStyle = sPreference.getBoolean(PREFERENCE_CANCHANGESTYLE, sCanChangeStyle);
			sOneLayerScreenCount = sPreference.getInt(PREFERENCE_ONELAYERSCREENCOUNT, sOneLayerScreenCount);
			sOneLayerMainScreen = sPreference.getInt(PREFERENCE_ONELAYERMAINSCREEN, sOneLayerMainScreen);
			sTwoLayerScreenCount = sPreference.getInt(PREFERENCE_TWOLAYERSCREENCOUNT, sTwoLayerScreenCount);
			sTwoLayerMainScreen = sPreference.getInt(PREFERENCE_TWOLAYERMAINSCREEN, sTwoLayerMainScreen);
			sQsbHide = sPreference.getBoolean(PREFERENCE_QSBHIDE, true);
			boolean oobReaded = sPreference.getBoolean(PREFERENCE_OOB_WORKSPACE_READED, false);
			// Configure flag set but workspace OOB flag not: read only the workspace pictures from
			// configure.xml once and store them.
			if (!oobReaded) {
				readOOBWorkspace();
				SharedPreferences.Editor config = sPreference.edit();
				config.putString(PREFERENCE_OOB_WORKSPACE, sOOBWorkspace);
				// Set flag.
				config.putBoolean(PREFERENCE_OOB_WORKSPACE_READED, true);
				config.commit();
			} else {
				sOOBWorkspace = sPreference.getString(PREFERENCE_OOB_WORKSPACE, sOOBWorkspace);
			}
			// The allapps list is never stored, so on every later init it is parsed again from
			// configure.xml.
			readOOBAllapps();
		}

		sInited = true;
	}

	/**
	 * Gets configure files' folder.
	 * @return configure files' folder.
	 */
	public static String getConfigureFolder() {
		// Does not call checkInited; it returns null before init, and also when no profile
		// matched, which selects the default folder lookups.
		return sConfigureFolder;
	}
	
	public static int getLayerCount() {
		checkInited();
		return sLayerCount;
	}
	
	public static void saveLayerCount(int layerCount) {
		checkInited();
		// Only values 1 and 2 are stored. The in-memory sLayerCount is left unchanged, so
		// getLayerCount keeps returning the old value in this process.
		if (sLayerCount != layerCount) {
			if (layerCount == 1 || layerCount == 2) {
				SharedPreferences.Editor config = sPreference.edit();
				config.putInt(PREFERENCE_LAYERCOUNT, layerCount);
				config.commit();
			}
		}
	}
	
	public static boolean canChangeStyle() {
		checkInited();
		return sCanChangeStyle;
	}
	
	public static boolean isOOBWorkspaceValid() {
		checkInited();
		// True only for a non-null, non-empty path list.
		return sOOBWorkspace == null || sOOBWorkspace.isEmpty() ? false : true;
	}

	public static boolean isOOBAllappsValid() {
		checkInited();
		return sOOBAllapps == null || sOOBAllapps.isEmpty() ? false : true;
	}

	public static int getScreenCount() {
		checkInited();
		// Any layer count other than 1 selects the two-layer value.
		return sLayerCount == 1 ? sOneLayerScreenCount : sTwoLayerScreenCount;
	}
	
	public static void saveScreenCount(int screenCount) {
		checkInited();
		// Zero and negative counts are ignored; the count goes to whichever layer style is
		// current.
		if (screenCount > 0) {
			SharedPreferences.Editor config = sPreference.edit();
			if (sLayerCount == 1) {
				sOneLayerScreenCount = screenCount;
				config.putInt(PREFERENCE_ONELAYERSCREENCOUNT, screenCount);
			} else {
				sTwoLayerScreenCount = screenCount;
				config.putInt(PREFERENCE_TWOLAYERSCREENCOUNT, screenCount);
			}
			config.commit();
		}
	}
	
	public static int getMainScreen() {
		checkInited();
		return sLayerCount == 1 ? sOneLayerMainScreen : sTwoLayerMainScreen;
	}

	public static void saveMainScreen(int mainScreen) {
		checkInited();
		// Negative indexes are ignored; no check against the screen count is made.
		if (mainScreen >= 0) {
			SharedPreferences.Editor config = sPreference.edit();
			if (sLayerCount == 1) {
				sOneLayerMainScreen = mainScreen;
				config.putInt(PREFERENCE_ONELAYERMAINSCREEN, mainScreen);
			} else {
				sTwoLayerMainScreen = mainScreen;
				config.putInt(PREFERENCE_TWOLAYERMAINSCREEN, mainScreen);				
			}
			config.commit();
		}
	}

	/**
	 * Moves the screen count and main screen from the older preference file into the slot for the
	 * given layer count, then removes the old keys, so a second call finds them gone and uses the
	 * defaults 7 and 3.
	 */
	public static void updateForUpgrade(int layerCount) {
		checkInited();
		// The old configures are stored in com.melrolia.foxlauncher_preferences.
		SharedPreferences old = sContext.getSharedPreferences("com.melrolia.foxlauncher_preferences", Context.MODE_PRIVATE);
		int homeScreens = old.getInt("home_screens", 7);
		int defaultHome = old.getInt("default_home", 3);
		// Clean old configures.
		SharedPreferences.Editor oldConfig = old.edit();
		oldConfig.remove("home_screens");
		oldConfig.remove("default_home");
		oldConfig.commit();
		
		// Set configure for new layercount of user choose.
		SharedPreferences.Editor config = sPreference.edit();
		if (layerCount == 1) {
			sOneLayerScreenCount = homeScreens;
			config.putInt(PREFERENCE_ONELAYERSCREENCOUNT, homeScreens);
			sOneLayerMainScreen = defaultHome;
			config.putInt(PREFERENCE_ONELAYERMAINSCREEN, defaultHome);
			sLayerCount = 1;
			config.putInt(PREFERENCE_LAYERCOUNT, sLayerCount);
		} else {
			sTwoLayerScreenCount = homeScreens;
			config.putInt(PREFERENCE_TWOLAYERSCREENCOUNT, homeScreens);
			sTwoLayerMainScreen = defaultHome;
			config.putInt(PREFERENCE_TWOLAYERMAINSCREEN, defaultHome);
			sLayerCount = 2;
			config.putInt(PREFERENCE_LAYERCOUNT, sLayerCount);

		}
		// Remove the old layer count preference.
		config.remove("com.melrolia.foxlauncher.layercount");
		config.commit();
	}
	
	public static boolean getQsbHide() {
		checkInited();
		return sQsbHide;
	}
	
	/**
	 * Check if the configure manager is initialized.
	 * @throws RuntimeException the configure isn't initialized.
	 */
	private static void checkInited() throws RuntimeException {
		if (!sInited) {
			throw new RuntimeException(TAG + "Configure hasn't been initialized.");
		}
	}
	

	/**
	 * Parses configure.xml into the static fields; any exception ends parsing, and the fields
	 * already set keep their new values.
	 */
	private static void readConfigures() {
		ProfileInfo profile = CDAUtils2.getProfile(sContext);
		// Must come before getXmlFileInputStream, which builds its path from sConfigureFolder.
		sConfigureFolder = getConfigurePath(profile);

		InputStream in = null;
		try {
			in = getXmlFileInputStream(CONFIGURE_FILE_NAME);
			XmlPullParser xml = getXmlPullParser(in);

			beginDocument(xml, "configure");
	        while (true) {
	        	int event = xml.next();
	        	if (event == XmlPullParser.END_DOCUMENT) {
	        		break;
	        	}
	        	
	        	if (event == XmlPullParser.START_TAG) {
	        		String tagName = xml.getName();
	        		if (tagName.equals("style")) {
	        			int count = xml.getAttributeCount();
	        			for (int i = 0; i < count; i++) {
	        				String name = xml.getAttributeName(i);
	        				String value = xml.getAttributeValue(i);
	        				if (name.equals("default_type")) {
	        					if (value.equals("one_layer")) {
	        						sLayerCount = 1;
	        					} else if (value.equals("two_layer")) {
	        						sLayerCount = 2;
	        					}
	        				} else if (name.equals("can_change")) {
	        					sCanChangeStyle = Boolean.parseBoolean(value);
	        				}
	        			}
	        		} else if (tagName.equals("one_layer")) {
	        			int count = xml.getAttributeCount();
	        			for (int i = 0; i < count; i++) {
	        				String name = xml.getAttributeName(i);
	        				String value = xml.getAttributeValue(i);
	        				if (name.equals("screenCount")) {
	        					// Integer.parseInt throws NumberFormatException on non-numeric
	        					// text, which stops the whole parse at the outer catch.
	        					sOneLayerScreenCount = Integer.parseInt(value);
	        				} else if (name.equals("mainScreen")) {
	        					sOneLayerMainScreen = Integer.parseInt(value);
	        				}
	        			}
	        		} else if (tagName.equals("two_layer")) {
	        			int count = xml.getAttributeCount();
	        			for (int i = 0; i < count; i++) {
	        				String name = xml.getAttributeName(i);
	        				String value = xml.getAttributeValue(i);
	        				if (name.equals("screenCount")) {
	        					sTwoLayerScreenCount = Integer.parseInt(value);
	        				} else if (name.equals("mainScreen")) {
	        					sTwoLayerMainScreen = Integer.parseInt(value);
	        				}
	        			}
	        		} else if (tagName.equals("quick_search_bar")) {
	        			int count = xml.getAttributeCount();
	        			for (int i= 0; i < count; i++) {
	        				String name = xml.getAttributeName(i);
	        				String value = xml.getAttributeValue(i);
	        				if(name.equals("hide")){
	                            sQsbHide = Boolean.parseBoolean(value);
	                        }
	        			}
	        		} else if (tagName.equals("oob")) {
	        			int count = xml.getAttributeCount();
	        			for (int i = 0; i < count; i++) {
	        				String name = xml.getAttributeName(i);
	        				String value = xml.getAttributeValue(i);
	        				if (name.equals("type")) {
	        					// The tag's own type is passed, so parserOOB's type check always
	        					// matches here; parserOOB consumes events up to the oob end tag.
	        					parserOOB(xml, value);
	        				}
	        			}
	        		} else {
	        			// Unknown tags are logged and skipped, but their children are still
	        			// visited as the loop continues.
	        			LogTool.logW(TAG, "Unknow tag " + tagName);
	        		}
	        	}
        	}
		} catch (Exception e) {
			LogTool.logW(TAG, " ", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		
	}

	/**
	 * Collects picture paths under the current oob start tag into sOOBWorkspace or sOOBAllapps;
	 * the parser must be positioned on that start tag, and it is left on the matching end tag.
	 */
	private static void parserOOB(XmlPullParser xml, String type) {
		if (xml == null || type == null || type.isEmpty()) {
			return;
		}

		try {
			String tagName = xml.getName();
			if (!tagName.equals("oob")) {
				return;
			}

			int count = xml.getAttributeCount();
			String oobType = null;
			for (int i= 0; i < count; i++) {
				String name = xml.getAttributeName(i);
				String value = xml.getAttributeValue(i);
				if(name.equals("type")){
					oobType = value;
				}
			}
			
			if (!type.equals(oobType)) {
				return;
			}
			
			StringBuilder oobBuilder = new StringBuilder();
			// Child end tags sit deeper than thisDepth, so only the oob element's own end tag
			// stops the loop.
			int thisDepth = xml.getDepth();
			while (true) {
				int next = xml.next();
				if (next == XmlPullParser.END_TAG && xml.getDepth() <= thisDepth) {
	                break;
	            }
				
				if (next != XmlPullParser.START_TAG) {
					continue;
				}

				tagName = xml.getName();
				// Any child other than picture returns at once, so neither field is written for
				// this element.
				if (!tagName.equals("picture")) {
					// Unexpected tag, nothing is saved.
					return;
				}

				count = xml.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = xml.getAttributeName(i);
					if (name.equals("name")) {
						String pic = xml.getAttributeValue(i);
						// getOobFilePath gives null for a missing file, so missing pictures are
						// dropped from the list.
						pic = getOobFilePath(pic);
						if (pic != null) {
							if (oobBuilder == null) {
								break;
							}

							// Example: existing a.png then b.png give "<dir>/a.png,<dir>/b.png",
							// the format getOOBBitmaps splits on commas.
							if (oobBuilder.length() == 0) {
								oobBuilder.append(pic);
							} else {
								oobBuilder.append(",").append(pic);
							}
						}
					}
				}
			}

			// Types other than workspace and allapps are parsed but stored nowhere.
			if (OOB_TYPE_WORKSPACE.equals(type)) {
				sOOBWorkspace = oobBuilder.toString();
			} else if (OOB_TYPE_ALLAPPS.equals(type)) {
				sOOBAllapps = oobBuilder.toString();
			}
		} catch (Exception e) {
			LogTool.logW(TAG, "parserOOB excetpion " + e);
		}
	}
	/**
	 * Finds the configure folder name for the device profile in profile_data.xml: each Profile
	 * start tag yields a listed profile, and the text inside the first one equal to the device
	 * profile is returned. Returns null on no match or on error.
	 */
	private static String getConfigurePath(ProfileInfo deviceProfile) {
		String configurePath = null;
		if (deviceProfile == null) {
			return null;
		}
		LogTool.logI(TAG, "Begin to get configure path.");
		
		ProfileInfo listedProfile = null;
		String tagName = null;
		try {
			XmlPullParser xml = getXmlPullParser(PROFILE_DATA);
	        beginDocument(xml, "profiles");
	        while (true) {
	        	int next = xml.next();
	        	if (next == XmlPullParser.END_DOCUMENT) {
	        		break;
	        	}

	        	if (next == XmlPullParser.START_TAG) {
        			tagName = xml.getName();
        			if ("Profile".equals(tagName)) {
        				String brand = null;
        	    		String carrier = null;
        	    		String locale = null;        				
        				int count = xml.getAttributeCount();
        				for (int i = 0; i < count; i++) {
        					String name = xml.getAttributeName(i);
        					if (name.equals("Brand")) {
        						brand = xml.getAttributeValue(i);
        					} else if (name.equals("Carrier")) {
        						carrier = xml.getAttributeValue(i);
        					} else if (name.equals("Locale")) {
        						locale = xml.getAttributeValue(i);
        					}
        				}
        				listedProfile = new ProfileInfo(brand, carrier, locale);
        			}
        		} else if (next == XmlPullParser.TEXT) {
        			// Text counts only directly after a Profile start tag, since any end tag
        			// clears tagName and listedProfile.
        			if ("Profile".equals(tagName) && deviceProfile.equals(listedProfile)) {
        				// The raw text, untrimmed, becomes the folder name, e.g. <Profile
        				// Brand="b">foo</Profile> gives "foo".
        				configurePath = xml.getText();
        				tagName = null;
        				break;
        			}
        		} else if (next == XmlPullParser.END_TAG) {
        			tagName = null;
        			listedProfile = null;
        		}
	        }
		} catch (Exception e) {
			LogTool.logW(TAG, " ", e);
		}
		LogTool.logI(TAG, "The configure parth is " + CONFIGURE_LOCATION_PREFIX + configurePath);
		return configurePath;
	}
	
	/**
	 * Returns the index of menu in the main menu order, or -1 if absent; menu must not be null
	 * because equals is called on it.
	 */
	public static int orderInFixMenu(String menu) {
		int ret = -1;
		checkInited();
		ArrayList<String> orderArray = getMainMenus();
		for (int i = 0; i < orderArray.size(); i++) {
			if (menu.equals(orderArray.get(i))) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Reads main_menu_order.xml once: each non-blank text node, trimmed, becomes an entry in
	 * document order. Callers share the returned list.
	 */
	public synchronized static ArrayList<String> getMainMenus() {
		if (sMenuOrderList != null) {
			return sMenuOrderList;
		}
		
		sMenuOrderList = new ArrayList<String>();
		InputStream in = null;
		try {
			in = getXmlFileInputStream(MAIN_MENU_ORDER_FILE);
			XmlPullParser xml = getXmlPullParser(in);
			beginDocument(xml, "menu_order");
	        while (true) {
	        	int next = xml.next();
	        	if (next == XmlPullParser.END_DOCUMENT) {
	        		break;
	        	}
	        	
	        	// Text between tags is taken regardless of which tag holds it, so whitespace-only
	        	// text between elements is dropped by the trim and empty check.
	        	if (next == XmlPullParser.TEXT) {
	        		String menu = xml.getText();
	        		menu = menu.trim();
	        		if (!menu.isEmpty()) {
	        			sMenuOrderList.add(menu);
	        		}
	        	}
	        }
		} catch (Exception e) {
			LogTool.logW(TAG, " ", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
        
        return sMenuOrderList;
	}

	/**
	 * Loads default favorites once per layer style: each style has its own flag, so switching from
	 * one to two layers loads again the first time.
	 */
	public static void loadFavoritesIfNecessary(Context context) {
		checkInited();
		String flag = FAVORITE_ONE_LAYER;
		if (2 == sLayerCount) {
			flag = FAVORITE_TWO_LAYER;
		}
		
		boolean loaded = sPreference.getBoolean(flag, false);
		if (!loaded) {
			((LauncherApplication) context.getApplicationContext()).getLauncherProvider().loadFavorites(sLayerCount);
			// The flag is set after loadFavorites returns; if that call throws, the flag stays
			// false and the next call loads again.
			SharedPreferences.Editor config = sPreference.edit();
			config.putBoolean(flag, true);
			config.commit();
		}
	}

	/**
	 * The argument is a file path. The file is read whole and closed, and a null encoding lets
	 * the parser detect it.
	 */
	private static XmlPullParser getXmlPullParser(String filePath) 
			throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xml = factory.newPullParser();
		factory.setNamespaceAware(true);

		InputStream in = new FileInputStream(filePath);
		try {
			// The whole file is buffered, so the file is closed before the parser reads anything.
			xml.setInput(new ByteArrayInputStream(IOUtils.toByteArray(in)), null);
		} finally {
			in.close();
		}
		return xml;
	}

	
	/**
	 * The caller keeps ownership of inputStream and must close it after parsing.
	 */
	public static XmlPullParser getXmlPullParser(InputStream inputStream) 
			throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xml = factory.newPullParser();
		factory.setNamespaceAware(true);

		xml.setInput(inputStream, null);
		return xml;
	}
	
	/**
	 * Opens a named configure file. With no folder chosen, the default folder on disk is tried
	 * first and the app assets second; with a folder, only that folder is used and FileInputStream
	 * throws if the file is missing.
	 */
	public static InputStream getXmlFileInputStream(String fileName) throws IOException {
		if (fileName == null) {
			throw new IOException("File name is null.");
		}
		InputStream in = null;
		if (sConfigureFolder == null) {
			StringBuilder builder = new StringBuilder(CONFIGURE_LOCATION_PREFIX);
			builder.append(DEFAULT_FOLDER).append("/").append(fileName);
			File file = new File(builder.toString());
			if (file != null && file.exists()) {
				LogTool.logI(TAG, "Read the customize default configure.");
				in = new FileInputStream(builder.toString());
			} else {
				LogTool.logI(TAG, "Read the default configure.");
				in = sContext.getResources().getAssets().open(fileName);
			}
		} else {
			StringBuilder builder = new StringBuilder(CONFIGURE_LOCATION_PREFIX);
			builder.append(sConfigureFolder).append("/").append(fileName);
			in = new FileInputStream(builder.toString());
		}
		return in;
	}
	
	/**
	 * Skips to the first start tag and checks its name; throws XmlPullParserException if there is
	 * none or the name differs, which callers catch and log.
	 */
	private static final void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException,
    IOException {
        int type;
        while ((type=parser.next()) != XmlPullParser.START_TAG
                   && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
        
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Found unexpected start tag: " + parser.getName()
            		+ ", expected start tag is: " + firstElementName);
        }
    }
	
	/**
	 * Checks only that the default folder exists, not any file inside it.
	 */
	public static boolean existDefaultConfigure() {
		StringBuilder builder = new StringBuilder(CONFIGURE_LOCATION_PREFIX);
		builder.append(DEFAULT_FOLDER);
		File file = new File(builder.toString());
		if (file == null || !file.exists()) {
			return false;
		}
		return true;
	}
	
	private static String getOobFilePath(String oob) {
		StringBuilder builder = new StringBuilder(CONFIGURE_LOCATION_PREFIX);
		if (sConfigureFolder == null) {
			builder.append(DEFAULT_FOLDER);
		} else {
			builder.append(sConfigureFolder);
		}
		// Example: with no folder and oob "a.png" the path is
		// "/system/etc/launcher/configure/default/iconResources//a.png".
		builder.append(ICONRESOURCES_LOCATION_PREFIX).append("/").append(oob);
		String path = builder.toString();
		File file = new File(path);
		if (file == null || !file.exists()) {
			path = null;
		}
		return path;
	}
	private static void readOOBWorkspace() {
		readOOB(OOB_TYPE_WORKSPACE);
	}
	private static void readOOBAllapps() {
		readOOB(OOB_TYPE_ALLAPPS);
	}

	/**
	 * Scans configure.xml for every oob element and lets parserOOB keep those of the given type; a
	 * later matching element replaces an earlier one's list.
	 */
	private static void readOOB(String type) {
		InputStream in = null;
		try {
			in = getXmlFileInputStream(CONFIGURE_FILE_NAME);
			XmlPullParser xml = getXmlPullParser(in);

			beginDocument(xml, "configure");
	        while (true) {
	        	int event = xml.next();
	        	if (event == XmlPullParser.END_DOCUMENT) {
	        		break;
	        	}
	        	
	        	if (event == XmlPullParser.START_TAG) {
	        		String tagName = xml.getName();
	        		if (tagName.equals("oob")) {
	        			parserOOB(xml, type);
	        		}
	        	}
	        }
		} catch (Exception e) {
			LogTool.logW(TAG, " readOOB ", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
    }

    public static ArrayList<Bitmap> getOOBWorkspaceBitmaps() {
    	checkInited();
		return getOOBBitmaps(sOOBWorkspace);
	}

    public static ArrayList<Bitmap> getOOBAllappsBitmaps() {
    	checkInited();
		return getOOBBitmaps(sOOBAllapps);
	}
	
	/**
	 * Splits the comma list and decodes each path; paths that are missing or fail to decode are
	 * left out, so the result can be shorter than the list, and it is empty for null or empty
	 * input.
	 */
	private static ArrayList<Bitmap> getOOBBitmaps(String oob) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    	if (oob == null || oob.isEmpty()) {
			return bitmaps;
		}
		
		String[] oobPaths = oob.split(",");
		if (oobPaths == null || oobPaths.length == 0) {
	    	return bitmaps;
		}

		for (int i = 0; i < oobPaths.length; i++) {
			Bitmap bitmap = decodeOOBPicture(oobPaths[i]);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		
		return bitmaps;
	}
	
	private static Bitmap decodeOOBPicture(String path) {
		Bitmap bitmap = null;
		if (path == null || path.isEmpty()) {
			return bitmap;
		}

		try {
			File file = new File(path);
			if (file == null || !file.exists()) {
				return bitmap;
			}
			
			// BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null
			// is returned to the caller.
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			LogTool.logW(TAG, "decodeOOBPicture " + e);
		}
		return bitmap;
	}
}
