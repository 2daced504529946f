/*
 * Maps an app component to the other components declared equivalent to it in a system XML file.
 * The first getSimilarComponent call parses the file once with SAX. OtaParserHandler collects the
 * "component" children of each "similar" element into a Map, and the resulting list is kept in
 * static state shared by all instances. Lookups then return the other members of the first group
 * that contains the given component, or null when none applies.
 */
package com.melrolia.foxlauncher.utility;

import android.content.ComponentName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OtaMap {

    private static final String TAG = "FoxLauncher.OTAMAP";
    private static final String XML_FILE_PATH = "/system/etc/launcher/otamap.xml";

    /**
     * Null when the file is missing, when parsing failed, or when no "ota_maps" element was seen.
     */
    private static ArrayList<Map> sMaps = null;
    /**
     * Set after the first attempt whatever its outcome, so a missing or broken file is never read
     * a second time.
     */
    private static boolean mHasInited = false;

    /**
     * Only the first group holding cn is consulted. If that group holds only cn, null is returned
     * even when a later group also lists it.
     */
    public HashSet<ComponentName> getSimilarComponent(ComponentName cn) {
        if (!mHasInited) {
            init();
        }

        if (sMaps != null) {
            for (Map map : sMaps) {
                if (map.contains(cn)) {
                    return map.getSimilarComponent(cn);
                }
            }
        }

        return null;
    }

    private void init() {
        File f = new File(XML_FILE_PATH);
        if (f.exists()) {
            try {
                SAXParserFactory sf = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser fill localName, which the handler compares
                // against the tag names.
                sf.setNamespaceAware(true);
                SAXParser sp = sf.newSAXParser();
                OtaParserHandler handler = new OtaParserHandler();
                sp.parse(f, handler);
                sMaps = handler.getMaps();
            } catch (Exception e) {
                sMaps = null;
                LogTool.logI(TAG, "Parser xml file with exception " + e);
            }
        } else {
            LogTool.logI(TAG, XML_FILE_PATH + "doesn't exist");
        }
        mHasInited = true;
    }

    /**
     * Expects a layout of ota_maps containing similar elements, each holding component elements
     * with package and class attributes.
     */
    private class OtaParserHandler extends DefaultHandler {

        private ArrayList<Map> mMaps = null;
        private Map map = null;

        private static final String XML_TAG_OTA_MAP = "ota_maps";
        private static final String XML_TAG_COMPONENT = "component";
        private static final String XML_TAG_SIMILAR = "similar";
        private static final String XML_ATTR_PACKAGE = "package";
        private static final String XML_ATTR_CLASS = "class";

        public ArrayList<Map> getMaps() {
            return mMaps;
        }

        @Override
        public void startDocument() throws SAXException {
            LogTool.logI(TAG, "Begin parser document.");
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attrs) throws SAXException {
            LogTool.logI(TAG, "Begin parse element " + localName);
            // Each ota_maps element starts a new list, so groups collected before a later ota_maps
            // element are discarded.
            if (localName.equals(XML_TAG_OTA_MAP)) {
                mMaps = new ArrayList<Map>();
            } else if (localName.equals(XML_TAG_SIMILAR)) {
                // Each similar element starts a fresh group; components that appear before the
                // first one are skipped by the null check below.
                map = new Map();
            } else if (localName.equals(XML_TAG_COMPONENT)) {
                if (map == null) {
                    return;
                }

                int indexP = attrs.getIndex(XML_ATTR_PACKAGE);
                int indexC = attrs.getIndex(XML_ATTR_CLASS);
                // Both attributes are needed to build a ComponentName; a component missing either
                // one is logged and left out.
                if (indexP >= 0 && indexC >= 0) {
                    String name = attrs.getValue(indexP);
                    String clas = attrs.getValue(indexC);

                    ComponentName cn = new ComponentName(name, clas);
                    map.addSimilar(cn);
                } else {
                    LogTool.logI(TAG, "Doesn't find package or class.");
                }
            } else {
                LogTool.logI(TAG, "Find unknow element " + localName);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // A group is kept only when a list exists and the group holds at least one component.
            if (localName.equals(XML_TAG_SIMILAR)) {
                if (mMaps != null && map != null && map.size() > 0) {
                    mMaps.add(map);
                }
            }
            LogTool.logI(TAG, "Finish parse element " + localName);
        }

        @Override
        public void endDocument() throws SAXException {
            LogTool.logI(TAG, "Finish parse document.");
        }
    }

    /**
     * Set of components treated as interchangeable. Repeated entries collapse into one because
     * ComponentName compares by package and class.
     */
    private class Map {
        public HashSet<ComponentName> mSimilarSet = new HashSet<ComponentName>();

        public int size() {
            return mSimilarSet.size();
        }

        public boolean contains(ComponentName cn) {
            return mSimilarSet.contains(cn);
        }

        public void addSimilar(ComponentName cn) {
            mSimilarSet.add(cn);
        }

        /**
         * Returns a copy without cn, so callers can change the result without touching the group.
         * For example, {A, B, C} queried with B gives {A, C}. Null when cn is absent or is the
         * only member.
         */
        public HashSet<ComponentName> getSimilarComponent(ComponentName cn) {
            if (!mSimilarSet.contains(cn) || mSimilarSet.size() <= 1) {
                return null;
            }
            HashSet<ComponentName> res = new HashSet<ComponentName>(mSimilarSet);
            res.remove(cn);
            return res;
        }
    }
}
