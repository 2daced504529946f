/*
 * Stand-in: the device's call log provider (content://call_log/calls), which Robolectric lacks. It
 * holds the calls that a test inserts; a missed call not yet seen has type 3 and "new" 1.
 */
package com.melrolia.foxlauncher.stubs;

public class CallLogStandIn extends TableStandIn {
    public static final String AUTHORITY = "call_log";

    @Override
    String table() {
        return "calls";
    }

    @Override
    String schema() {
        // This table has only these columns, unlike the device's call log, which also has date and
        // duration.
        return "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, new INTEGER DEFAULT 1)";
    }
}
