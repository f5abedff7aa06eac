/*
 * Robolectric tests of the start screen's three launch paths. A signed-out launch shows a
 * four-page pager that ends on the login page, with no dialog. A signed-in launch forwards to the
 * tab screen, finishes itself and reloads the profile from the server. On an xlarge tablet
 * configuration, a warning dialog shows on the first launch only. Each test builds StartActivity
 * with setup(), which runs create, start and resume before any assertion.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.fragments.LoginFragment;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void newUserSeesTheTutorialAndThenTheLoginPage() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.start_activity_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        // Passing false switches pages without a smooth scroll, and idling the main looper lets
        // the pager's pending fragment work run before the page is fetched.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        assertTrue(page instanceof LoginFragment);
        for (int id : new int[]{R.id.login_fragment_vk_view_group, R.id.login_fragment_fb_view_group,
                R.id.login_fragment_twitter_view_group, R.id.login_fragment_phone_view}) {
            // isShown needs the view and every ancestor to be visible, so each of the four login
            // options must really be on screen.
            assertTrue(page.getView().findViewById(id).isShown());
        }
        // This is the default configuration, not a tablet one, so no warning dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedInUserGoesOnToTheTabsWithAFreshProfile() throws Exception {
        // The server's name is kept and the local profile is then set to "stale", so the wait
        // below passes only if the start screen reloads the profile.
        String name = signIn("vk=start").get("name").getAsString();
        UserProfile.getInstance().setName("stale");

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The profile reload may end after the redirect, so the test polls instead of checking at
        // once.
        waitUntil(() -> name.equals(UserProfile.getInstance().getName()));

        // The tab screen is built from the very intent the start screen sent.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        assertEquals(3, ((TabLayout) tabs.findViewById(R.id.tab_activity_tab_layout)).getTabCount());
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp-xlarge")
    public void tabletWarningShowsOnlyOnce() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        // A rotation while it shows recreates its dialog fragment.
        start.recreate();
        // A later fresh launch must show nothing, so dismissing this warning, even after a
        // recreate, has to be enough to keep it from returning.
        warning.dismiss();

        // Clearing the recorded dialogs means the check below sees only what the new launch shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
