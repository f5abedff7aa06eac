/*
 * Wraps a single private SharedPreferences file, opened lazily from the application instance, with
 * typed getters and setters. It stores the launch count, the stored app version, the
 * cloud-messaging registration id and the post and comment permission flags. It also tracks
 * distinct weekdays for the invite-friends prompt. Every write uses commit, so it finishes
 * synchronously before the method returns. The invite-friends methods share one string set:
 * setInvitedFriendsCountIsZero adds today's weekday, isNeededToShowInviteFriendsDialog checks
 * whether two days are recorded, and setDialogInviteFriendsAlreadyShown empties it.
 */
package ru.peldatro.meanwhileinrussia.preferences;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;

public class PreferenceUtil {

    public static final String TAG = PreferenceUtil.class.getSimpleName();
    private static final String PREFERENCE = "pref";
    /**
     * Cached after the first call to getSharedPreferences. That call needs the application
     * instance to already exist.
     */
    private static SharedPreferences sSharedPreferences;

    protected static SharedPreferences getSharedPreferences() {
        if (sSharedPreferences == null) {
            sSharedPreferences =
                    MeanwhileInRussia.getInstance().getSharedPreferences(PREFERENCE, Application.MODE_PRIVATE);
        }
        return sSharedPreferences;
    }

    public static int getLaunchCount() {
        return getSharedPreferences().getInt(PreferencesConstants.PREF_LAUNCH_COUNT, 0);
    }

    public static void increaseLaunchCount() {
        Editor editor = getSharedPreferences().edit();
        // Reads the current count, where a missing key counts as 0, and then writes the count plus
        // one. For example, the first call stores 1.
        editor.putInt(PreferencesConstants.PREF_LAUNCH_COUNT, getLaunchCount() + 1);
        editor.commit();
    }

    public static void saveAppVersion(int version) {
        Editor editor = getSharedPreferences().edit();
        editor.putInt(PreferencesConstants.PREF_STORED_APP_VERSION, version);
        editor.commit();
    }

    public static int getStoredAppVersion() {
        return getSharedPreferences().getInt(PreferencesConstants.PREF_STORED_APP_VERSION, 0);
    }

    /**
     * Save gcm id when application registers at Google Cloud Messaging service
     */
    public static void saveGcmRegId(String value) {

        Editor editor = getSharedPreferences().edit();
        editor.putString(PreferencesConstants.PREF_GCM_REG_ID, value);
        editor.commit();
    }

    public static void resetGcmRegId() {

        Editor editor = getSharedPreferences().edit();
        // Stores an empty string, which is also the default that getGcmRegId returns, so a reset
        // id reads the same as one never saved.
        editor.putString(PreferencesConstants.PREF_GCM_REG_ID, "");
        editor.commit();
    }

    public static String getGcmRegId() {

        return getSharedPreferences().getString(PreferencesConstants.PREF_GCM_REG_ID, "");
    }

    public static void setUserAccessPost(boolean hasAnAccess) {

        Editor editor = getSharedPreferences().edit();
        editor.putBoolean(PreferencesConstants.PREF_USER_ACCESS_POST, hasAnAccess);
        editor.commit();
    }

    public static boolean getUserAccessPost() {
        // Access defaults to true until it is explicitly set to false. The same holds for the
        // comment flag below.
        return getSharedPreferences().getBoolean(PreferencesConstants.PREF_USER_ACCESS_POST, true);
    }

    public static void setUserAccessComment(boolean hasAnAccess) {

        Editor editor = getSharedPreferences().edit();
        editor.putBoolean(PreferencesConstants.PREF_USER_ACCESS_COMMENT, hasAnAccess);
        editor.commit();
    }

    public static boolean getUserAccessComment() {
        return getSharedPreferences().getBoolean(PreferencesConstants.PREF_USER_ACCESS_COMMENT, true);
    }

    public static void setInvitedFriendsCountIsZero() {

        // Calendar weekday numbers run from 1 to 7, so the set can record at most seven distinct
        // days.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String dayStr = String.valueOf(day);

        // Copy: the set returned by SharedPreferences must not be modified
        Set<String> set = new HashSet<String>(getInviteFriendsDaysCount());

        // A full set of two is restarted with just today. For example, {2, 5} on day 3 becomes
        // {3}. {2} on day 2 stays the same, and {2} on day 4 becomes {2, 4}.
        if (set.size() == 2) {
            set.clear();
            set.add(dayStr);
        } else if (!set.contains(dayStr)) {
            set.add(dayStr);
        }

        Editor editor = getSharedPreferences().edit();
        editor.putStringSet(PreferencesConstants.PREF_INVITE_FRIENDS_DAYS_COUNT, set);
        editor.commit();

    }

    public static boolean isNeededToShowInviteFriendsDialog() {

        Set<String> set = getInviteFriendsDaysCount();

        // True once calls on two different weekdays have been recorded without a reset in between.
        return set != null && set.size() == 2;
    }

    public static void setDialogInviteFriendsAlreadyShown() {

        Editor editor = getSharedPreferences().edit();
        // Emptying the set restarts the two-day count from zero.
        editor.putStringSet(PreferencesConstants.PREF_INVITE_FRIENDS_DAYS_COUNT, new HashSet<String>());
        editor.commit();
    }

    /**
     * The caller must not modify the returned set. Writers copy it first.
     */
    private static Set<String> getInviteFriendsDaysCount() {
        return getSharedPreferences().getStringSet(
                PreferencesConstants.PREF_INVITE_FRIENDS_DAYS_COUNT, new HashSet<String>());
    }

}
