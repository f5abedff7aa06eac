package ru.peldatro.meanwhileinrussia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import ru.peldatro.meanwhileinrussia.R;

/**
 * Provides method for checking user settings state.
 */
public final class UserSettingsManager {
    /**
     * Returns if notifications are enabled in user settings.
     * @param context Some context valid until the function is executing
     * @return true if enabled and false otherwise
     */
    public static boolean areNotificationsEnabled(final Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String preferenceKey = context.getString(R.string.settings_notification_tumbler_key);
        // Defaults to enabled while the setting has never been saved.
        return sharedPref.getBoolean(preferenceKey, true);
    }

    /**
     * Returns if notifications with action are enabled for given context.
     *
     * @param context Some Context valid until the functions is executing.
     * @return true if notifications are enabled and false otherwise
     */
    public static boolean areActionNotificationsEnabled(final Context context) {
	    // With no stored set, every type counts as enabled because the defaults contain all three
	    // values. An empty stored set disables every type.
	    Set<String> enabledNotificationsSet = getEnabledNotificationTypes(context);

        boolean enabled = false;
        if (enabledNotificationsSet != null && !enabledNotificationsSet.isEmpty()) {
            String actionNotificationsPrefKey =
		            context.getString(R.string.settings_notification_action_entry_value);
            enabled = enabledNotificationsSet.contains(actionNotificationsPrefKey);
        }

        return enabled;
    }

    /**
     * Returns if notifications with comments are enabled for given context.
     *
     * @param context Some Context valid until the functions is executing.
     * @return true if notifications are enabled and false otherwise
     */
	public static boolean areCommentNotificationsEnabled(final Context context) {
		// Same rule as areActionNotificationsEnabled, checked against the comments entry value.
		Set<String> enabledNotificationsSet = getEnabledNotificationTypes(context);

		boolean enabled = false;
		if (enabledNotificationsSet != null && !enabledNotificationsSet.isEmpty()) {
			String commentNotificationsPrefKey =
					context.getString(R.string.settings_notification_comments_entry_value);
			enabled = enabledNotificationsSet.contains(commentNotificationsPrefKey);
		}

		return enabled;
	}

    /**
     * Returns if notifications with interesting Items near are enabled for given context.
     *
     * @param context Some Context valid until the functions is executing.
     * @return true if notifications are enabled and false otherwise
     */
	public static boolean areInterestingNearNotificationsEnabled(final Context context) {
		// Same rule as areActionNotificationsEnabled, checked against the interesting-near entry
		// value.
		Set<String> enabledNotificationsSet = getEnabledNotificationTypes(context);

		boolean enabled = false;
		if (enabledNotificationsSet != null && !enabledNotificationsSet.isEmpty()) {
			String interestingNearNotificationsPrefKey =
					context.getString(R.string.settings_notification_interesting_near_entry_value);
			enabled = enabledNotificationsSet.contains(interestingNearNotificationsPrefKey);
		}

		return enabled;
	}

	/**
	 * The LED indicator defaults to on while unsaved.
	 */
	public static boolean isLedIndicatorEnabled(final Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String preferenceKey = context.getString(R.string.settings_indicator_notification_key);
		return sharedPref.getBoolean(preferenceKey, true);
	}

	/**
	 * Vibration defaults to off while unsaved, unlike the other switches.
	 */
	public static boolean isVibrationEnabled(final Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String preferenceKey = context.getString(R.string.settings_vibration_notification_key);
		return sharedPref.getBoolean(preferenceKey, false);
	}

    /**
     * Returns the stored set of enabled notification type values. If the key was never written, it
     * returns all three type values. Callers only read the set.
     */
    private static Set<String> getEnabledNotificationTypes(Context context) {
        Resources res = context.getResources();
	    // Sized for exactly the three entry values added below.
	    Set<String> defValues = new HashSet<>(3);
	    defValues.add(res.getString(R.string.settings_notification_action_entry_value));
	    defValues.add(res.getString(R.string.settings_notification_comments_entry_value));
	    defValues.add(res.getString(R.string.settings_notification_interesting_near_entry_value));


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String preferenceKey = context.getString(R.string.settings_notification_types_key);
        return sharedPref.getStringSet(preferenceKey, defValues);
    }

}
