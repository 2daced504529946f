/*
 * Holds the launcher's senior-mode configuration in static state, loaded once by init and read
 * through static getters. On first run, init reads the senior configure XML and a resource flag,
 * saves them to shared preferences and Settings.System, and marks the preference as set; later
 * runs restore the values from those places. When senior mode is on or may be switched, the style
 * XML is parsed into maps of style backgrounds, text colours, and per-component icons and styles.
 * Each XML file and bitmap is looked up in the customized folder under
 * /system/etc/launcher/configure/senior_configure, then its default folder, then the app assets
 * under senior/. Most getters throw until init has run.
 */
package com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;

import com.melrolia.foxlauncher.LauncherApplication;
import com.melrolia.foxlauncher.R;
import com.melrolia.foxlauncher.configure.ConfigureManager;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SeniorConfigureManager {

	private static final String TAG = "FoxLauncher.SeniorConfigureManager";
	
	/**
	 * Set only at the end of init; checkInited throws while it is false, and init does its work
	 * only while it is false.
	 */
	private static boolean sInited = false;

	/**
	 * Set once by init; the asset fallbacks and the Settings.System helpers all go through it.
	 */
	private static Context sContext = null;
	private static SharedPreferences sPreference = null;

	/**
	 * Configue folder name with which customize theme will be use.
	 */
	private static String sSeniorConfigFolder = null;
	
	/**
	 * Default to false until init fills them from the XML, from preferences or from
	 * Settings.System.
	 */
	private static boolean sIsSenior = false;
	private static boolean sCanChangeSenior = false;
	private static boolean sDisableKeyguard = false;

	private static final String PREFERENCE_CANCHANGESENIOR = "can_change_senior";
	private static final String PREFERENCE_ISSENIOR = "is_senior";
	
	/**
	 * Marks that the configure XML has already been read once; when true, init restores the flags
	 * instead of reading the file again.
	 */
	private static final String PREFERENCE_SENIOR_CONFIGURE_SET = "senior_configure_set";

	private static final String SENIOR_CONFIGURE_LOCATION_PREFIX = "senior_configure/";
	private static final String SENIOR_DEFAULT_FOLDER = "default";
	
	public static final String SENIOR_FAVORITE_FILE_NAME = "senior_favorite.xml";

	private static final String SENIOR_CONFIGURE_FILE_NAME = "senior_configure.xml";
	private static final String SENIOR_STYLE_FILE_NAME = "senior_style.xml";
	private static final String SENIOR_APPS_ORDER_FILE_NAME="senior_apps_order.xml";

	private static final String SENIOR_BGS_FOLDER = "bgs";
	private static final String SENIOR_ICONS_FOLDER = "icons";
	
	/**
	 * Settings.System keys holding 1 or 0; the helpers below read -1 when a key is absent.
	 */
	private static final String SENIOR_MODE_ENABLED = "senior_mode_enabled";
	private static final String SENIOR_LOCKSCREEN_DISABLED = "senior_lockscreen_disabled";

	/**
	 * Default style with which other component is type style will use.
	 */
	private static String sDefaultStyle = null;
	/**
	 * Style names taken from the thirdparty_style and system_style tags; null when the tag is
	 * absent or styles were never read.
	 */
	private static String s3rdPartyStyle = null;
	private static String sSystemStyle = null;

	/**
	 * Keyed by style name (background bitmap, text colour) or by component name (icon, style); all
	 * four are filled by readSeniorStyles and stay empty unless senior mode was on or switchable
	 * at init.
	 */
	private static HashMap<String, Bitmap> sStyleBoard = new HashMap<String, Bitmap>();
	private static HashMap<String, String> sStyleTextColor = new HashMap<String, String>();
	private static HashMap<String, Bitmap> sAppIcon = new HashMap<String, Bitmap>();
	private static HashMap<String, String> sAppStyle = new HashMap<String, String>();

	/**
	 * Filled once by getMainMenus and reused on every later call.
	 */
	private static ArrayList<String> sSeniorAppsOrderList=null;
	/**
	 * Initialize the customize information includ icon, wallpaper and others.
	 * This method will read configure information and check out whether the
	 * current product mode is must integrate with the user intreface.
	 * 
	 * @param context
	 */
	public static synchronized void init(Context context) {
		if (context == null) {
			throw new RuntimeException(
					"Configure manager initialize with null parameter.");
		}

		// Later calls return at once, so the first context passed is kept, along with its
		// preferences.
		if (!sInited) {

			sContext = context;
			sPreference = context.getSharedPreferences(
					LauncherApplication.getSharedPreferencesKey(),
					Context.MODE_PRIVATE);

			boolean configureSetted = sPreference.getBoolean(
					PREFERENCE_SENIOR_CONFIGURE_SET, false);

			// Must be set before any file is read, because getXmlFileInputStream and
			// getSeniorBitmap resolve paths from it.
			sSeniorConfigFolder = ConfigureManager.getConfigureFolder();

			// First run: the flags come from senior_configure.xml. Even if reading fails, the
			// marker is saved with the false defaults, so the file is not read again on later
			// runs.
			if (!configureSetted) {

				readSeniorConfigures();

				SharedPreferences.Editor editor = sPreference.edit();
				editor.putBoolean(PREFERENCE_ISSENIOR, sIsSenior);
				editor.putBoolean(PREFERENCE_CANCHANGESENIOR, sCanChangeSenior);
				editor.putBoolean(PREFERENCE_SENIOR_CONFIGURE_SET,
						true);
				// commit writes synchronously, so the marker and flags are stored before init goes
				// on.
				editor.commit();

				// The keyguard flag comes from a resource only on this first run. Later runs read
				// it back from Settings.System, which disableKeyguard also writes.
				sDisableKeyguard = sContext.getResources().getBoolean(R.bool.fih_senior_lockscreen_enable);
				saveDisableKeyguardToSystemSetting(sDisableKeyguard);
			} else {
				sIsSenior = sPreference.getBoolean(PREFERENCE_ISSENIOR,
						sIsSenior);
				sCanChangeSenior = sPreference.getBoolean(PREFERENCE_CANCHANGESENIOR, sCanChangeSenior);
				sDisableKeyguard = getDisableKeyguardFromSystemSetting();
			}
			// Written on every init, so the system setting follows the stored flag.
			saveSeniorToSystemSetting(sIsSenior);

			// Styles are not loaded otherwise, and setSenior does not load them later; in that
			// case the style getters return null, and the text colour falls back to white.
			if (sIsSenior || sCanChangeSenior) {
				readSeniorStyles();
			}

			sInited = true;
		}

	}

	/**
	 * Check out whether this device is senior mode.
	 * 
	 * @return Is senior mode or not.
	 */
	public static boolean isSenior() {
		checkInited();

		return sIsSenior;
	}
	
	/**
	 * Writes only on change. A missing setting reads as -1, which never equals 1 or 0, so the
	 * first call always writes.
	 */
	private static void saveSeniorToSystemSetting(boolean isSenior) {
		final int seniorMode = isSenior ? 1 : 0;
		final int oldSeniorMode = Settings.System.getInt(
				sContext.getContentResolver(), SENIOR_MODE_ENABLED, -1);
		if (seniorMode != oldSeniorMode) {
			Settings.System.putInt(sContext.getContentResolver(),
					SENIOR_MODE_ENABLED, seniorMode);
		}
	}
	
	/**
	 * Follows the same write-on-change rule as saveSeniorToSystemSetting.
	 */
	private static void saveDisableKeyguardToSystemSetting(boolean disableKeyguard) {
		final int lockscreenDisabled = disableKeyguard ? 1 : 0;
		final int oldlockscreenDisabled = Settings.System.getInt(
				sContext.getContentResolver(), SENIOR_LOCKSCREEN_DISABLED, -1);
		if (lockscreenDisabled != oldlockscreenDisabled) {
			Settings.System.putInt(sContext.getContentResolver(),
					SENIOR_LOCKSCREEN_DISABLED, lockscreenDisabled);
		}
	}
	

    /**
     * A missing setting (-1), or any value other than 1, reads as false.
     */
    private static boolean getDisableKeyguardFromSystemSetting() {
		int disableKeyguard = Settings.System.getInt(
				sContext.getContentResolver(), SENIOR_LOCKSCREEN_DISABLED, -1);
        return disableKeyguard == 1;
    }
    
    /**
     * Persists only to Settings.System, not to shared preferences; init reads the value back from
     * there on later runs.
     */
    public static void disableKeyguard(boolean disableKeygard) {
    	checkInited();
    	
    	sDisableKeyguard = disableKeygard;
    	saveDisableKeyguardToSystemSetting(sDisableKeyguard);
    }
    
    /**
     * Makes no init check, so it returns false before init.
     */
    public static boolean isDisableKeyguard() {
    	return sDisableKeyguard;
    }
    
	/**
	 * The preference is committed only when the value changes, while the system setting is
	 * compared and written as needed on every call.
	 */
	public static void setSenior(boolean isSenior) {
		checkInited();

		if (sIsSenior != isSenior) {

			sIsSenior = isSenior;

			SharedPreferences.Editor editor = sPreference.edit();
			editor.putBoolean(PREFERENCE_ISSENIOR, sIsSenior);
			editor.commit();
		}
		
		saveSeniorToSystemSetting(isSenior);
	}

	/**
	 * Whether the senior mode may be changed, as read from the senior
	 * configure xml file or the saved preference.
	 * 
	 * @return Whether this version is support to change to senior mode
	 */
	public static boolean canChangeSenior() {
		checkInited();

		return sCanChangeSenior;
	}

	/**
	 * Try to check out whether the configure manger is initialized, if wasn't,
	 * an runtime exception will be throw.
	 * 
	 * @throws RuntimeException
	 */
	private static void checkInited() throws RuntimeException {
		if (!sInited) {
			throw new RuntimeException(
					"FoxLauncher.SeniorConfigureManagerConfigure hasn't been initialized.");
		}
	}

	/**
	 * This method is to get the configure xml file stream. If customize folder
	 * file is exist, InputStream read from file else, read from assets
	 * directory.
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static InputStream getXmlFileInputStream(String fileName)
			throws IOException {
		
		// The caller owns the returned stream and must close it; the callers here use
		// try-with-resources.
		if (fileName == null) {
			throw new IOException("File name is null.");
		}

		InputStream input = null;

		// With the customized folder F and senior_favorite.xml, the first path tried is
		// /system/etc/launcher/configure/senior_configure/F/senior_favorite.xml, then the same
		// name under senior_configure/default, then assets senior/senior_favorite.xml.
		if (sSeniorConfigFolder != null) {
			// read file from the customize configure folder
			StringBuilder builder = new StringBuilder(
					"/system/etc/launcher/configure/")
					.append(SENIOR_CONFIGURE_LOCATION_PREFIX)
					.append(sSeniorConfigFolder).append("/").append(fileName);

			File file = new File(builder.toString());
			if (file != null && file.exists()) {
				input = new FileInputStream(builder.toString());
				return input;
			}		
		}

		// read default file from /system/etc/launcher/configure/senior_configure/default
		StringBuilder builder = new StringBuilder(
				"/system/etc/launcher/configure/")
				.append(SENIOR_CONFIGURE_LOCATION_PREFIX)
				.append(SENIOR_DEFAULT_FOLDER).append("/")
				.append(fileName);
		
		// Also reached when no customized folder is set or the folder lacks the file. The asset
		// fallback throws IOException when no asset exists and needs the sContext set by init.
		File file = new File(builder.toString());
		if (file != null && file.exists()) {
			LogTool.logI(TAG,
					"Read the customize default configure.");
			input = new FileInputStream(builder.toString());
		} else {	
			// read default file from assets folder
			input = sContext.getResources().getAssets()
					.open("senior/" + fileName);
		}

		return input;

	}
	
	/**
	 * A null encoding lets the parser detect it from the stream; the parser reads from the stream
	 * as next() is called, so the stream must stay open until parsing ends.
	 */
	public static XmlPullParser getXmlPullParser(InputStream inputStream) throws XmlPullParserException{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = factory.newPullParser();
		factory.setNamespaceAware(true);  
		xmlPullParser.setInput(inputStream, null);
		
		return xmlPullParser;
	}
	
	/**
	 * On return, the parser sits on the root start tag; a document with no start tag, or with a
	 * different root, raises XmlPullParserException.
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

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Found unexpected start tag: " +
                    parser.getName() + ", expected start tag is: " + firstElementName);
        }
    }
	
	/**
	 * Scans every start tag after the root; only the is_senior and can_change attributes of senior
	 * tags are used, and a later senior tag overrides an earlier one. Boolean.parseBoolean turns
	 * any value other than a case-insensitive "true" into false. Errors are logged and the flags
	 * keep their earlier values.
	 */
	private static void readSeniorConfigures() {
		try (InputStream inputStream = getXmlFileInputStream(SENIOR_CONFIGURE_FILE_NAME)) {

			XmlPullParser xmlPullParser = getXmlPullParser(inputStream);
			beginDocument(xmlPullParser, "senior_configure");
			int event = xmlPullParser.next();

			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String eventName = xmlPullParser.getName();
					if (eventName.equals("senior")) {
						String attr = "";
						for (int i = 0; i < xmlPullParser.getAttributeCount(); ++i) {
							attr = xmlPullParser.getAttributeName(i);
							String value = xmlPullParser.getAttributeValue(i);
							if (attr.equals("is_senior")) {
								sIsSenior = Boolean.parseBoolean(value);
							} else if (attr.equals("can_change")) {
								sCanChangeSenior = Boolean.parseBoolean(value);
							}
						}
					} else {
						LogTool.logW(TAG, "Unknow tag " + eventName);
					}
				}
				event = xmlPullParser.next();
			}

		} catch (Exception e) {
			LogTool.logW(TAG, "readSeniorConfigures ", e);
		}
	}

	private static void readSeniorStyles() {
		try (InputStream inputStream = getXmlFileInputStream(SENIOR_STYLE_FILE_NAME)) {

			XmlPullParser parser = getXmlPullParser(inputStream);
			beginDocument(parser, "senior_style");

			// Cleared only after the file opens and its root checks out, so a missing file keeps
			// the earlier contents; an error midway leaves the entries read so far.
			sStyleBoard.clear();
			sStyleTextColor.clear();
			sAppIcon.clear();
			sAppStyle.clear();

			int event = parser.next();

			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("style")) {
						String attr = "";
						String name = null;
						String bg = null;

						// Used when a style tag has no text_color, and matches the fallback in
						// getStyleTextColor.
						String textColor = "#FFFFFF";
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							attr = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attr.equals("name")) {
								name = value;
							} else if (attr.equals("background")) {
								bg = value;
							} else if (attr.equals("text_color")) {
								textColor = value;
							}
						}

						// A later style with the same name replaces the earlier one; a background
						// that fails to load is stored as null.
						sStyleBoard.put(name,
								getSeniorBitmap(SENIOR_BGS_FOLDER + "/" + bg));
						sStyleTextColor.put(name, textColor);
					} else if (tag.equals("default_style")) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							String attr = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attr.equals("style")) {
								sDefaultStyle = value;
							}
						}
					} else if (tag.equals("thirdparty_style")) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							String attr = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attr.equals("style")) {
								s3rdPartyStyle = value;
							}
						}
					} else if (tag.equals("system_style")) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							String attr = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attr.equals("style")) {
								sSystemStyle = value;
							}
						}
					}

					else if (tag.equals("component")) {

						String attr = "";
						String name = null;
						String style = null;
						String icon = null;
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							attr = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (attr.equals("name")) {
								name = value;
							} else if (attr.equals("style")) {
								style = value;
							} else if (attr.equals("icon")) {
								icon = value;
							}
						}

						// Keyed by the component's name attribute, which getAppIcon matches
						// against a class or package name and getStyle against a class name.
						sAppIcon.put(name,
								getSeniorBitmap(SENIOR_ICONS_FOLDER + "/"
										+ icon));
						sAppStyle.put(name, style);
					} else {
						LogTool.logW(TAG,
								"Unknow senior tag " + tag);
					}
				}
				event = parser.next();
			}
		
		} catch (Exception e) {
			LogTool.logW(TAG, " ", e);
		}
	}
	
	/**
	 * Returns null for an empty name or on any load error. The customized folder comes first, then
	 * the system default folder, then the assets "senior/<name>".
	 */
	private static Bitmap getSeniorBitmap(String iconName){
		Bitmap bitmap = null;

		if (iconName == null || TextUtils.isEmpty(iconName)) {
			return bitmap;
		}

        LogTool.logI(TAG, "getSeniorBitmap(), iconName = " + iconName);
		
		// With no customized folder, the first and second paths below are the same default path.
		String seniorConfigFolder = sSeniorConfigFolder;
        if (sSeniorConfigFolder == null) {
           seniorConfigFolder = SENIOR_DEFAULT_FOLDER;
        }
        
		// read icon from the system configure folder
		StringBuilder builder = new StringBuilder(
				"/system/etc/launcher/configure/")
				.append(SENIOR_CONFIGURE_LOCATION_PREFIX)
				.append(seniorConfigFolder).append("/").append(iconName);
		
		try{
			File file = new File(builder.toString());
			if (!file.exists()) {
				// As for the XML files, the system default folder comes before the assets.
				file = new File("/system/etc/launcher/configure/" + SENIOR_CONFIGURE_LOCATION_PREFIX
						+ SENIOR_DEFAULT_FOLDER + "/" + iconName);
			}
			// With folder F and icons/a.png, the order is senior_configure/F/icons/a.png, then
			// senior_configure/default/icons/a.png, then assets senior/icons/a.png; decodeFile
			// returns null for data it cannot decode.
			if(file != null && file.exists()){
				
				bitmap = BitmapFactory.decodeFile(file.getPath());
				
			}
			else{
				
				String defaultLocation = "senior" + "/" + iconName;
                InputStream inputStream = sContext.getResources().getAssets().open(defaultLocation);
                if(inputStream != null){
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
			}
		}
		catch (Exception ex) {
			// Any failure, including a missing asset, is logged and yields null.
			LogTool.logE(TAG, "getSeniorBitmap(), Excepion:" + ex);
		}
		
		return bitmap;
	} 
	
	/**
	 * The component-name entry wins over the package-name entry; for example, when both a class
	 * and its package have icons, the class icon is returned. Returns null when neither has an
	 * entry.
	 */
	public static Bitmap getAppIcon(String pkgname, String cmpname) {
		checkInited();

		if (sAppIcon.containsKey(cmpname)) {
			return sAppIcon.get(cmpname);
		} else if (sAppIcon.containsKey(pkgname)) {
			return sAppIcon.get(pkgname);
		} else {
			return null;
		}
	}

	/**
	 * Null for an unknown style, or for one whose background failed to load.
	 */
	public static Bitmap getStyleBg(String style) {
		checkInited();
		return sStyleBoard.get(style);
	}

	/**
	 * Falls back to white #FFFFFF for an unknown style, including when styles were never read.
	 */
	public static String getStyleTextColor(String style) {
		checkInited();
		if (sStyleTextColor.containsKey(style)) {
			return sStyleTextColor.get(style);
		}

		return "#FFFFFF";
	}

	/**
	 * Null for a component with no component tag, or for one whose tag had no style attribute.
	 */
	public static String getStyle(String cmpname) {
		checkInited();
		return sAppStyle.get(cmpname);
	}

	public static String getDefaultStyle() {
		checkInited();
		return sDefaultStyle;
	}
	public static String get3rdPartyStyle() {
		checkInited();
		return s3rdPartyStyle;
	}

	public static String getSystemStyle() {
		checkInited();
		return sSystemStyle;
	}
	
	/**
	 * Parsed once under the class lock and cached even if parsing fails, so a failure leaves the
	 * list empty or partial for the life of the process. Each non-blank text node, trimmed,
	 * becomes one entry in document order, and element names are ignored. The cached list itself
	 * is returned, so a caller's changes show in later calls. No init check is made.
	 */
	public static synchronized ArrayList<String>  getMainMenus() {
		if(sSeniorAppsOrderList==null)
		{
			sSeniorAppsOrderList=new ArrayList<String>();
			try (InputStream inputStream = getXmlFileInputStream(SENIOR_APPS_ORDER_FILE_NAME)) {

				XmlPullParser xmlPullParser = getXmlPullParser(inputStream);
				beginDocument(xmlPullParser, "senior_apps_order");
				int event = xmlPullParser.next();
				String className;
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.TEXT) {
						className=xmlPullParser.getText().trim();
						if(!className.isEmpty())
						sSeniorAppsOrderList.add(className);
					} 
					event = xmlPullParser.next();
				}

			} catch (Exception e) {
				LogTool.logW(TAG, " ", e);
			}
		}
		return sSeniorAppsOrderList;
	}
	
}
