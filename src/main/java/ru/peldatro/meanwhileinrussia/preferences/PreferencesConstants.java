/*
 * Holds the key names under which PreferenceUtil stores each value. Changing a string here orphans
 * any value already saved under the old key.
 */
package ru.peldatro.meanwhileinrussia.preferences;

public class PreferencesConstants {

    public static final String PREF_LAUNCH_COUNT = "pref_launch_count";
    public static final String PREF_STORED_APP_VERSION = "pref_stored_app_version";
    public static final String PREF_GCM_REG_ID = "pref_gcm_reg_id";
    public static final String PREF_USER_ACCESS_POST = "pref_user_access_post";
    public static final String PREF_USER_ACCESS_COMMENT = "pref_user_access_comment";
    public static final String PREF_INVITE_FRIENDS_DAYS_COUNT = "pref_invite_friends_days_count";
}
