package com.selnevik.ip116plus;

/**
 * Element type of AlarmManager's alarm list (the list is only created and cleared).
 */
public class IP16sAlarm {
}
