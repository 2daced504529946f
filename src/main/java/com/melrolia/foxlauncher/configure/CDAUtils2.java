/*
 * Reads a brand, carrier and locale profile once from named resource values, parses it from an XML
 * string and caches the result for the process. getProfile guards the cache with a flag set before
 * any lookup, so a failed or invalid read caches null. parserProfileInfo walks pull-parser events
 * and assigns the most recent text to a field when a matching end tag closes.
 */
package com.melrolia.foxlauncher.configure;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.melrolia.foxlauncher.utility.LogTool;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CDAUtils2 {
    private static final String TAG = "FoxLauncher.CDAUtils2";  
    
    private static ProfileInfo sProfileInfo = null;
    /**
     * Marks that a lookup was attempted, not that it succeeded.
     */
    private static boolean sInited = false;
        
    /**
     * Class-level synchronization lets only the first caller do the lookup; later callers get the
     * cached value.
     */
    synchronized static public ProfileInfo getProfile(Context context) {
        if (sInited) {
            return sProfileInfo;
        }

        // Set before the try, so an exception never leads to a retry on the next call.
        sInited = true;
        /* The profile is read once from the OEM CDA one-image resource values. */
        try {
            Resources res = context.getResources();
            TypedValue value = new TypedValue();

            res.getValue("@FIHCDAOneImage@isCDAValid", value, false);
            boolean isCDAValid = false;
            // Only the exact string "true" counts as valid; any other value leaves the profile
            // null.
            if (value.coerceToString().equals("true")) {
                isCDAValid = true;
            }

            if (isCDAValid) {
                res.getValue("@FIHCDAOneImage@getProfileInfo", value, false);
                sProfileInfo = parserProfileInfo(value.coerceToString().toString());
            }
        } catch (Exception e) {
            LogTool.logW(TAG, "Cannot read profile info");
        }
        return sProfileInfo;
    }
    
    private static ProfileInfo parserProfileInfo(String xmlstr) {
        String brand = null, carrier = null, locale = null;

        ProfileInfo info = null;
        // A null or empty string skips parsing and returns null.
        if (xmlstr != null && !xmlstr.isEmpty()) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(xmlstr));
                String xmlValue = null;
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                   if(eventType == XmlPullParser.START_TAG) {
                       LogTool.logI(TAG, "Start tag "+xpp.getName());
                   }else if(eventType == XmlPullParser.TEXT) {
                       // Holds the latest text event until the next end tag consumes it.
                       xmlValue = xpp.getText();
                       LogTool.logI(TAG, "Text "+xmlValue);
                   }else if(eventType == XmlPullParser.END_TAG) {
                       String xmlKey = xpp.getName();
                       // Matching ignores case, and a repeated tag overwrites earlier text, so the
                       // last one wins.
                       if (xmlKey.compareToIgnoreCase("Brand") == 0) {
                           brand = xmlValue;
                       } else if (xmlKey.compareToIgnoreCase("Carrier") == 0) {
                           carrier = xmlValue;
                       } else if (xmlKey.compareToIgnoreCase("Locale") == 0) {
                           locale = xmlValue;
                       }
                       
                       // Reset so an empty element such as <Brand/> yields null instead of earlier
                       // text.
                       xmlValue = null;
                       LogTool.logI(TAG, "End tag "+xpp.getName());
                   }
                    
                   eventType = xpp.next();
                }
                // Built even when no tag matched, leaving those fields null.
                info = new ProfileInfo(brand, carrier, locale);
                               
            } catch (Exception e) {
                // Any parse error discards partial values and returns null.
                LogTool.logW(TAG, "", e);
            }
        }
        LogTool.logI(TAG, "Parser profile info get: " + info);
        return info;
    }
}
