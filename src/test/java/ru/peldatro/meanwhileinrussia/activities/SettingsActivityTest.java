/*
 * Opens settings from the tab screen's menu and checks notification-type choices and logout.
 * openSettings stores the tab screen and the intent it started in mTabs and mOpened, so a test
 * feeds the settings result back to the tab screen as the system would. A successful logout must
 * clear the server's GCM ids and the local sign-in, make the tab screen finish and open
 * StartActivity, and not change the launch count. A refused logout and a plain back press must
 * leave the user signed in and the tab screen open.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.UserSettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {

    private TabActivity mTabs;
    private Intent mOpened;

    @Test
    public void commentNotificationsOffThenLogout() throws Exception {
        String id = signIn("vk=settings").get("id").getAsString();
        SettingsActivity settings = openSettings();
        // Waits until the server has a GCM id for this user, so that its removal on logout can be
        // checked.
        waitUntil(() -> !server.gcmIds(id).isEmpty());

        click(settings, R.string.settings_notification_types_key);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 in the types dialog is toggled, which the checks below show to be comment
        // notifications.
        shadowOf(types).clickOnItem(1);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettingsManager.areCommentNotificationsEnabled(app));
        assertTrue(UserSettingsManager.areActionNotificationsEnabled(app));

        click(settings, R.string.settings_logout_key);
        // Logout completes only after the server answers, so the finish is waited for.
        waitUntil(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(server.gcmIds(id).isEmpty());
        assertFalse(UserProfile.getInstance().isAuthorized());

        // Taken before the restart, to show that StartActivity opened after logout does not count
        // as a launch.
        int launches = PreferenceUtil.getLaunchCount();
        // Delivers the settings screen's result to the tab screen, as the system would on return.
        shadowOf(mTabs).receiveResult(mOpened, Activity.RESULT_OK, null);
        assertTrue(mTabs.isFinishing());
        Intent restart = shadowOf(mTabs).getNextStartedActivity();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        assertFalse(start.isFinishing());
        assertNotNull(((ViewPager) start.findViewById(R.id.start_activity_viewpager)).getAdapter());
        assertEquals(launches, PreferenceUtil.getLaunchCount());
    }

    @Test
    public void leavingWithoutLogoutKeepsTheUserSignedIn() throws Exception {
        signIn("vk=stay");
        SettingsActivity settings = openSettings();
        // A logout the server refuses clears nothing and does not end the screen.
        UserProfile.getInstance().setAccessToken("refused");
        click(settings, R.string.settings_logout_key);
        waitUntil(() -> ShadowToast.showedToast(settings.getString(R.string.settings_logout_error)));
        assertFalse(settings.isFinishing());

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Whatever result code the back press left is passed on unchanged.
        shadowOf(mTabs).receiveResult(mOpened, shadowOf(settings).getResultCode(), null);
        assertFalse(mTabs.isFinishing());
        // The tab screen must neither finish nor start anything for a result that does not mean
        // logout.
        assertNull(shadowOf(mTabs).getNextStartedActivity());
        assertTrue(UserProfile.getInstance().isAuthorized());
    }

    private SettingsActivity openSettings() {
        mTabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(mTabs).clickMenuItem(R.id.show_settings);
        mOpened = shadowOf(mTabs).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, mOpened).setup().get();
    }

    /**
     * Taps the settings row with the given key, as a user would.
     */
    private static void click(SettingsActivity settings, int key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by preference key; every row with that key is clicked, with the
            // position also used as the id.
            if (settings.getString(key).equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the work the click handlers queued, so dialogs and requests are started before the
        // caller continues.
        ShadowLooper.idleMainLooper();
    }
}
