package com.melrolia.foxlauncher;

/**
 * Describes the interface for an object sensible to alarms
 */
interface OnAlarmListener {
    /**
     * Informs the object that the alarm has rung
     */
    void onAlarm(Alarm alarm);
}
