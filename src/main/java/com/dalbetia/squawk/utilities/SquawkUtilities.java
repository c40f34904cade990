/*
 * Public static string keys for editing, list updates, shared preferences and settings, plus one
 * helper that strips surrounding quotes from a Wi-Fi SSID.
 */
package com.dalbetia.squawk.utilities;

public class SquawkUtilities {
    public static String SQUAWK_EDIT_MODE = "squawk_edit_mode";
    public static String SQUAWK_UPDATE_LIST = "squawk_update";
    public static String SQUAWK_SHARED_PREF = "squawk_shared_pref";
    public static String SQUAWK_FIRST_TIME = "squawk_first_time";

    public static String SQUAWK_PREF_REMINDER_DURATION = "pref_reminder_duration";
    public static String SQUAWK_PREF_ACTIVE_SWIPE = "pref_active_swipe";
    public static String SQUAWK_PREF_INACTIVE_SWIPE = "pref_inactive_swipe";
    public static String SQUAWK_PREF_COMPLETE = "pref_complete";
    public static String SQUAWK_ALTERNATIVE_TRIGGER = "pref_alternate_trigger";
    public static String SQUAWK_KNOWN_SSIDS = "known_ssids";

    /**
     * Removes one pair of double quotes only when both ends have one, so "Home" in quotes becomes
     * Home, while a name with a quote at one end only is returned unchanged; the argument must not
     * be null.
     */
    public static String sanitizeWifiSSID(String wifiSSID) {
        if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
            wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
        }

        return wifiSSID;
    }
}
