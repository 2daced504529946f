/*
 * Stand-in: the device's SMS inbox provider (content://sms/inbox), which Robolectric lacks. It
 * holds the messages that a test inserts; "read" is 0 for an unread one.
 */
package com.melrolia.foxlauncher.stubs;

public class SmsInboxStandIn extends TableStandIn {
    public static final String AUTHORITY = "sms";

    @Override
    String table() {
        return "inbox";
    }

    @Override
    String schema() {
        // This table has only these columns, unlike the device's SMS inbox, which also has date
        // and thread_id.
        return "CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, read INTEGER DEFAULT 0)";
    }
}
