/*
 * Stand-in: the device customisation (CDA, "FIH CDA one-image") resources that a vendor's system
 * image provides and a stock device lacks. A Robolectric shadow of Resources that answers the
 * names CDAUtils and configure/CDAUtils2 read through Resources.getValue(String, TypedValue,
 * boolean) from the small CDA image in stubs/cda: "@FIHCDAOneImage@<name>" is the text of
 * <value name="<name>"> in stubs/cda/cda.xml, and "@FIHCDAOneImage@getFile@<file>" is the path of
 * <file> in stubs/cda. Tests that want a device with CDA, and the start, register it with
 * @Config(shadows = ShadowCdaResources.class); without it CDA is invalid, as on a stock device.
 */
package com.melrolia.foxlauncher.stubs;

import android.content.res.Resources;
import android.util.TypedValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@Implements(Resources.class)
public class ShadowCdaResources extends ShadowResources {
    /** The CDA image: cda.xml and the pictures it names. The tests and the start run in the project folder. */
    public static final File IMAGE = new File("stubs/cda").getAbsoluteFile();
    private static final String PREFIX = "@FIHCDAOneImage@";
    private static final String GET_FILE = "getFile@";
    private static Map<String, String> sValues;

    @RealObject
    private Resources realResources;

    @Implementation
    protected void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        String value = answer(name);
        if (value == null) {
            // Any other name is looked up as Resources does: as a string resource of that name.
            int id = realResources.getIdentifier(name, "string", null);
            if (id == 0) {
                throw new Resources.NotFoundException("String resource name " + name);
            }
            realResources.getValue(id, outValue, resolveRefs);
            return;
        }
        outValue.type = TypedValue.TYPE_STRING;
        outValue.string = value;
        outValue.data = 0;
        outValue.resourceId = 0;
    }

    private static synchronized String answer(String name) {
        if (!name.startsWith(PREFIX)) {
            return null;
        }
        String key = name.substring(PREFIX.length());
        if (key.startsWith(GET_FILE)) {
            File file = new File(IMAGE, key.substring(GET_FILE.length()));
            return file.isFile() ? file.getPath() : null;
        }
        if (sValues == null) {
            sValues = new HashMap<String, String>();
            try {
                NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File(IMAGE, "cda.xml")).getElementsByTagName("value");
                for (int i = 0; i < values.getLength(); i++) {
                    Element value = (Element) values.item(i);
                    sValues.put(value.getAttribute("name"), value.getTextContent().trim());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + IMAGE + "/cda.xml", e);
            }
        }
        return sValues.get(key);
    }
}
