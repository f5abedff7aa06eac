/*
 * Drives the login page of the start screen under Robolectric for each social provider and checks
 * the outcome against the test server. Each sign-in test goes through click, which builds a new
 * StartActivity, turns its pager to the login page and taps a provider's entry. signInWith then
 * waits for that screen to finish and checks three things: the hand-off to TabActivity, the user
 * the server finds for both tokens, and the token stored on the device. The mStart field carries
 * the screen from click to these checks, so click must run before anything reads it.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.StartActivity;
import ru.peldatro.meanwhileinrussia.activities.TabActivity;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends AppTest {

    /**
     * Replaced on every click; signInWith and the offline test read it afterwards to see whether
     * the screen finished.
     */
    private StartActivity mStart;

    /** Clicks the entry on the login page of a new start screen. */
    private void click(int entry) {
        // Built anew on each call, so one test can click twice, as the offline test does, each
        // time on a fresh screen.
        mStart = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) mStart.findViewById(R.id.start_activity_viewpager);
        // Index 3 is taken as the login page. Passing false jumps there without a smooth scroll,
        // so no animation has to run first.
        pager.setCurrentItem(3, false);
        // Runs pending main-thread work so the page's fragment is attached and has its view before
        // the lookup below asks for it.
        ShadowLooper.idleMainLooper();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(entry).performClick();
    }

    /**
     * Reads a string from the preferences file named after the package. It gives null when the key
     * was never written, which the offline test checks.
     */
    private String saved(String key) {
        return app.getSharedPreferences(app.getPackageName(), 0).getString(key, null);
    }

    /**
     * Signs in through the entry and checks that the tabs open and that the server knows the user
     * both by the provider's token under the network's prefix and by the stored token. Returns
     * the dialog the click showed, if any.
     */
    private Dialog signInWith(int entry, String network, String key) throws Exception {
        click(entry);
        // Read right after the click and before any waiting, so it is the dialog the click itself
        // showed. The VK test discards it.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Signing in finishes the start screen, so once this wait ends the provider and server
        // steps are done.
        waitUntil(mStart::isFinishing);
        assertEquals(TabActivity.class.getName(), shadowOf(mStart).getNextStartedActivity().getComponent().getClassName());
        UserProfile profile = UserProfile.getInstance();
        // Each lookup signs up again with an existing credential, so the server must return the
        // profile's own id. The first uses the provider token behind the network prefix, as in
        // vk=<token>. The second, on the next line, uses the app's access token behind the
        // Meanwhile prefix.
        assertEquals(profile.getID(), signUp(network + "=" + profile.getSocialToken()).get("id").getAsString());
        assertEquals(profile.getID(), signUp("Meanwhile=" + profile.getAccessToken()).get("id").getAsString());
        assertEquals(profile.getSocialToken(), saved(key));
        return shown;
    }

    /** The provider's progress showed from the click and was gone once it handed on. */
    private void assertProgressShownAndGone(Dialog progress) {
        // The message must be the in-progress text, and the dialog must already be closed once the
        // screen has finished.
        assertEquals(app.getString(R.string.auth_in_progress), shadowOf((ProgressDialog) progress).getMessage());
        assertFalse(progress.isShowing());
    }

    @Test
    public void vkSignsANewUserInForLaterStartsToo() throws Exception {
        signInWith(R.id.login_fragment_vk_view_group, "vk", UserProfile.VK_TOKEN);

        // A second start screen built after sign-in goes straight to the tabs, so the token stored
        // by the first run is used on later starts.
        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(TabActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookSignsANewUserIn() throws Exception {
        assertProgressShownAndGone(signInWith(R.id.login_fragment_fb_view_group, "fb", UserProfile.FB_TOKEN));
    }

    @Test
    public void twitterSignsANewUserInWithTokenAndSecret() throws Exception {
        assertProgressShownAndGone(signInWith(R.id.login_fragment_twitter_view_group, "tw", UserProfile.TW_TOKEN));
        // The Twitter value holds token and secret joined by !_!. The pattern needs at least one
        // character on each side.
        assertTrue(saved(UserProfile.TW_TOKEN).matches(".+!_!.+"));
    }

    @Test
    public void offlineOrFailedExchangeSignsNobodyIn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the click should stop at the network-error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.login_fragment_vk_view_group);
        // Lets the dialog be posted before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.show_dialog_network_error_message), shadowOf(dialog).getMessage());
        assertNull(UserProfile.getInstance().getSocialToken());

        // Online, but the server can't be reached: the provider's sign-in is dropped.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Stopping the test server makes the token exchange fail while the device still reports a
        // network.
        server.stop();
        click(R.id.login_fragment_twitter_view_group);
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.error_auth_in_social_network)));
        // Nothing is saved, the screen stays open and the profile is not authorized, so the failed
        // exchange leaves no partial sign-in.
        assertNull(saved("socialid"));
        assertFalse(mStart.isFinishing());
        assertFalse(UserProfile.getInstance().isAuthorized());
    }
}
