package com.melrolia.foxlauncher;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs shared by the settings provider and its clients. The column
 * strings are stored database names, so renaming one breaks rows that already exist.
 */
public class LauncherSettings {
    interface BaseLauncherColumns extends BaseColumns {
        static final String TITLE = "title";
        static final String INTENT = "intent";
        /**
         * The type of the item in {@link ItemInfo}.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String ITEM_TYPE = "itemType";
        static final String ICON_TYPE = "iconType";
        static final String ICON_PACKAGE = "iconPackage";
        static final String ICON_RESOURCE = "iconResource";
        static final String ICON = "icon";
        static final String FREQUENCY = "frequency";
        static final String PASSWORD = "password";
		static final String ADDTOFOLDERTIME = "addtofoldertime";
		static final String USERMODE = "userMode";

        /**
         * These itemType values are extended in Favorites by 2, 3, 4 and 1000 to 1002, so a new
         * type must not reuse any of them.
         */
        static final int ITEM_TYPE_APPLICATION = 0;
        static final int ITEM_TYPE_SHORTCUT = 1;
        /**
         * The iconType values 0 and 1 live in their own column, so they may overlap the itemType
         * values without conflict.
         */
        static final int ICON_TYPE_RESOURCE = 0;
        static final int ICON_TYPE_BITMAP = 1;

    }

    /**
     * Favorites table columns.
     */
    public static final class Favorites implements BaseLauncherColumns {
        /**
         * Descriptor for the table in the database that holds the favorites of
         * the user
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.melrolia.foxlauncher.settings/favorites?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used,
         * no notifications are sent if the content changes.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.melrolia.foxlauncher.settings/favorites?notify=false");

        /**
         * The content Uri for accessing the item with the given id
         */
        public static Uri getContentUri(long id, boolean notify) {
            // Appends the id as the last path segment, so getContentUri(42, false) gives
            // ".../favorites/42?notify=false".
            return Uri.parse("content://com.melrolia.foxlauncher.settings"
                    + "/favorites/" + id + "?notify=" + notify);
        }

        /**
         * CONTAINER_DESKTOP (-100) and CONTAINER_HOTSEAT (-101), defined below, are the fixed
         * values this column can hold.
         */
        static final String CONTAINER = "container";
        /**
         * The URI for the location of this item
         * 
         */
        static final String URI = "uri";
        /**
         * The screen id containing the item.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SCREEN = "screen";
        /**
         * The X coordinate of the cell that contains this item.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String CELLX = "cellX";
        /**
         * The Y coordinate of the cell that contains this item.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String CELLY = "cellY";
        /**
         * The X span of the cell that contains this item.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String SPANX = "spanX";
        /**
         * The Y span of the cell that contains this item.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String SPANY = "spanY";
        /**
         * The id of the app widget of the item <code>ITEM_TYPE_APPWIDGET</code>
         * .
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String DISPLAY_MODE = "displayMode";
        /**
         * The apptype of the app widget of the item
         * <code>ITEM_TYPE_APPWIDGET</code>.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        @Deprecated
        static final String IS_SHORTCUT = "isShortcut";

        /**
         * The numbering is not in list order: live folder is 3 and app widget is 4.
         * Applications.ITEM_TYPE_FOLDER repeats 2, so keep the two equal.
         */
        static final int ITEM_TYPE_FOLDER = 2;
        static final int ITEM_TYPE_APPWIDGET = 4;
        static final int ITEM_TYPE_LIVE_FOLDER = 3;
        
        /**
         * foxlauncher feature: add for apptype id of the item
         * <code>ITEM_TYPE_WIDGET_CLOCK</code>.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
        /**
         * foxlauncher feature: add for apptype id of the item
         * <code>ITEM_TYPE_WIDGET_SEARCH</code>.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        
        /**
         * foxlauncher feature: add for apptype id of the item
         * <code>ITEM_TYPE_WIDGET_PHOTO_FRAME</code>.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;

        /**
         * The id of parent container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final int CONTAINER_DESKTOP = -100;
        /**
         * Must stay distinct from CONTAINER_DESKTOP (-100) and Applications.CONTAINER_APPLICATION
         * (-200), since all three share the container column name.
         */
        static final int CONTAINER_HOTSEAT = -101;
        // Multi layer support
        public static final String LAYER_MODE = "layerMode";
    }

    /**
     * Applications table columns.
     */
    static final class Applications implements BaseLauncherColumns {
        /**
         * Descriptor for the table in the database that holds the applications
         */
        static final Uri CONTENT_URI = Uri
                .parse("content://com.melrolia.foxlauncher.settings/applications?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used,
         * no notifications are sent if the content changes.
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.melrolia.foxlauncher.settings/applications?notify=false");

        /**
         * The content Uri for accessing the item with the given id
         */
        static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.melrolia.foxlauncher.settings"
                    + "/applications/" + id + "?notify=" + notify);
        }

        /**
         * The id of parent container.
         * 
         * <P>
         * Type: INTEGER
         * </P>
         */
        static final int CONTAINER_APPLICATION = -200;
        /**
         * Same column string as Senior.INDEX. Note the leading underscore, which matches neither
         * "index" nor BaseColumns._ID.
         */
        static final String INDEX = "_index";
        static final String CONTAINER = "container";

        /**
         * Same value as Favorites.ITEM_TYPE_FOLDER, so a folder carries the same type in either
         * table.
         */
        static final int ITEM_TYPE_FOLDER = 2;
    }

    /**
     * Theme info
     */
    public interface ThemeColumns extends BaseColumns {

        /**
         * Unlike the Favorites and Applications URIs, this one has no notify query parameter.
         */
        static final Uri THEME_URI = Uri
                .parse("content://com.melrolia.foxlauncher.settings/themes");

        /**
         * Same string as the inherited BaseColumns._ID.
         */
        public static final String ID = "_id";
        public static final String THEME_FILE_NAME = "theme_file_name";
        public static final String THEME_NAME = "theme_name";
        public static final String DATE = "date";
        public static final String WALLPAPER = "wallpaper";

    }

    /**
     * White list info
     */
    public interface WhiteList extends BaseColumns {

        static final Uri WHITELIST_URI = Uri
                .parse("content://com.melrolia.foxlauncher.settings/whitelist");

        static final String ID = "_id";
        static final String WHITE_AP_NAME = "white_name";
        static final String WHITE_AP_INTENT = "white_intent";
    }
    
    /**
     * Repeats the Favorites and Applications position column strings, so code can read layout
     * columns from any of these tables by the same names.
     */
    public static final class Senior implements BaseLauncherColumns {

        public static final Uri CONTENT_URI = Uri
                .parse("content://com.melrolia.foxlauncher.settings/senior?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.melrolia.foxlauncher.settings/senior?notify=false");

        public static Uri getContentUri(long id, boolean notify) {
            // Same shape as Favorites.getContentUri, using the /senior/ path. For example,
            // getContentUri(7, true) gives ".../senior/7?notify=true".
            return Uri.parse("content://com.melrolia.foxlauncher.settings"
                    + "/senior/" + id + "?notify=" + notify);
        }


        public static final String INDEX = "_index";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
    }
}
