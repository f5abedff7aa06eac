/*
 * Hosts the main screen: a three-tab ViewPager with near posts, stream and activity feed, a
 * toolbar avatar that opens the user's profile, and a floating button that starts a new post.
 * onCreate builds the toolbar and tabs, forwards creation to UserActions, and checks the GCM
 * registration. It then reads notification extras passed by StartActivity to choose a tab after a
 * two-second delay or to show an achievement dialog. Settings is opened for a result, and a
 * RESULT_OK under LOGOUT_REQUEST relaunches StartActivity marked as a logout. Every result is also
 * forwarded to UserActions, and destroying the activity stops the comments chat service if it is
 * running.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;

import java.util.concurrent.TimeUnit;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.fragments.ActivityFeedFragment;
import ru.peldatro.meanwhileinrussia.fragments.NearPostsFragment;
import ru.peldatro.meanwhileinrussia.fragments.StreamFragment;
import ru.peldatro.meanwhileinrussia.gcm.RegisterGcmTask;
import ru.peldatro.meanwhileinrussia.messanger.CommentsChatService;
import ru.peldatro.meanwhileinrussia.models.NotificationType;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.CircleTransformation;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

public class TabActivity extends BaseMeanwhileActivity {

    private static final String TAG = TabActivity.class.getSimpleName();

    /**
     * These positions must match the cases in getItem, the icon assignments in setTabs and the
     * adapter count of 3.
     */
    private static final int NEAR_POSTS_TAB_POSITION = 0;
    private static final int STREAM_TAB_POSITION = 1;
    private static final int ACTIVITY_TAB_POSITION = 2;

    /**
     * Request code for SettingsActivity; a RESULT_OK under this code is treated as a logout.
     */
    public static final int LOGOUT_REQUEST = 1201;

    /**
     * Kept as a field so that setCurrentTab can select a tab programmatically through the same
     * listener the pager uses.
     */
    private TabLayout.TabLayoutOnPageChangeListener mPagerListener;

    private SelectableImageView mToolbarAvatarImageView;

    private FloatingActionButton mFloatingActionButton;

    private boolean mShouldOpenActivityFeedTab;

    private User mSpecialStatusUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_activity);

        setToolBar();

        setTabs();

        if (UserActions.getInstance(this) != null) {
            UserActions.getInstance(this).onCreate(this);
        }

        checkGcmRegistration();

        boolean shouldOpenNearTab = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("notificationType")) {
                // The default of 0 is never used, because containsKey was checked first; the value
                // is the ordinal written by StartActivity.
                int notificationTypeOrdinal = extras.getInt("notificationType", 0);
                NotificationType notificationType =
                        NotificationType.values()[notificationTypeOrdinal];
                // ACTION_NOTIFICATION opens the activity tab, SPECIAL_STATUS reads the author for
                // the achievement dialog, and NEW_TARGET opens the near tab; any other type keeps
                // the default tab.
                if (notificationType == NotificationType.ACTION_NOTIFICATION) {
                    mShouldOpenActivityFeedTab = true;
                }else if (notificationType == NotificationType.SPECIAL_STATUS) {

                    if (extras.containsKey("special_status_author")) {
                        mSpecialStatusUser = extras.getParcelable("special_status_author");
                    }

                } else if (notificationType == NotificationType.NEW_TARGET) {
                    shouldOpenNearTab = true;
                }
            }

        }

        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.activity_main_floating_action_button);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewPost();
            }
        });

        initAppRater();

        // Both delays are 2000 ms; a Handler created in onCreate runs the Runnable on the UI
        // thread. The activity-feed flag wins if both flags were set.
        if (mShouldOpenActivityFeedTab) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentTab(ACTIVITY_TAB_POSITION);
                }
            }, TimeUnit.SECONDS.toMillis(2)); // Timeout to ensure that fragments were initialised
        } else if (shouldOpenNearTab) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentTab(NEAR_POSTS_TAB_POSITION);
                }
            }, TimeUnit.SECONDS.toMillis(2)); // Timeout to ensure that fragments were initialised
        }

        // The achievement dialog is shown at once, without the delay used for tab switching.
        if (mSpecialStatusUser != null) {
            showInviteFriendsAchieveDialog(mSpecialStatusUser);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // CLEAR_TOP with NEW_TASK puts StartActivity in a fresh task, and LOGOUT_INTENT_KEY makes
        // it skip the launch count. The code then still falls through, so UserActions and super
        // also receive this result.
        if ((requestCode == TabActivity.LOGOUT_REQUEST) && (resultCode == RESULT_OK)) {
            Intent logoutIntent = new Intent(this, StartActivity.class);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logoutIntent.putExtra(StartActivity.LOGOUT_INTENT_KEY, true);
            startActivity(logoutIntent);
            finish();
        }

        // Every result, including the logout one, reaches UserActions when an instance exists;
        // otherwise it is only logged.
        if (UserActions.getInstance(TabActivity.this) == null) {
            Log.d("auth", "UserActions.getInstance(this) = null");
        } else {
            UserActions.getInstance(TabActivity.this).onActivityResult(this, requestCode,
                    resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.tabs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.show_settings:
                final Intent settingsIntent = new Intent(TabActivity.this, SettingsActivity.class);
                // Settings is started for a result so that a logout returns through
                // onActivityResult with LOGOUT_REQUEST.
                startActivityForResult(settingsIntent, TabActivity.LOGOUT_REQUEST);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the floating button so that callers can reference the view.
     */
    public View getFloatingActionButtonView() {
        return mFloatingActionButton;
    }

    @Override
    protected void onDestroy() {

        // The chat service started by StartActivity is stopped together with this screen.
        if (isCommentsChatServiceRunning()) {
            stopService(new Intent(this, CommentsChatService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The avatar is reloaded on each resume, so a changed profile picture shows after
        // returning; a null or empty URL leaves the current image in place.
        if (mToolbarAvatarImageView != null) {
            String avatarUrl = UserProfile.getInstance().getImageUrl();
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                Picasso.with(this)
                        .load(avatarUrl)
                        .transform(new CircleTransformation())
                        .error(R.drawable.user_default_photo)
                        .placeholder(R.drawable.user_default_photo).into(mToolbarAvatarImageView);
            }
        }
    }

    private void setToolBar () {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tab_activity_toolbar);
        setSupportActionBar(toolbar);

        mToolbarAvatarImageView = (SelectableImageView) findViewById(R.id.tab_activity_toolbar_avatar_image_view);

        mToolbarAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabActivity.this, ProfileActivity.class);
                // Opens the profile screen for the signed-in user's own id.
                intent.putExtra("extra_user_id", UserProfile.getInstance().getID());
                startActivity(intent);
            }
        });
    }

    private void setTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.tab_activity_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_activity_tab_layout);

        mPagerListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(mPagerListener);

        // Any position outside the three constants gets an empty Fragment; getCount limits
        // positions to 0–2.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case NEAR_POSTS_TAB_POSITION:
                        fragment = new NearPostsFragment();
                        break;
                    case STREAM_TAB_POSITION:
                        fragment = new StreamFragment();
                        break;
                    case ACTIVITY_TAB_POSITION:
                        fragment = new ActivityFeedFragment();
                        break;
                    default:
                        fragment = new Fragment();
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tabs show icons only
                return "";
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so the icons must be set after
        // this call; before it, getTabAt would not return these tabs.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(NEAR_POSTS_TAB_POSITION).setIcon(R.drawable.ic_tab_near);
        tabLayout.getTabAt(STREAM_TAB_POSITION).setIcon(R.drawable.ic_tab_stream);
        tabLayout.getTabAt(ACTIVITY_TAB_POSITION).setIcon(R.drawable.ic_tab_activity);
    }

    /**
     * Calls onPageSelected on the listener instead of the pager; this selects the tab in
     * TabLayout, which moves the pager because setupWithViewPager linked the two. Before setTabs
     * runs, the call does nothing.
     */
    public void setCurrentTab(int tabPosition) {
        if (mPagerListener != null) {
            mPagerListener.onPageSelected(tabPosition);
        }
    }

    public void switchToStreamTab() {
        setCurrentTab(STREAM_TAB_POSITION);
    }

    private void checkGcmRegistration() {
        final int currentAppVersion = Utils.getAppVersion();
        // The previous version is read before the new one is saved. A stored 0 means no version
        // was saved yet, so a first run never resets the id; for example, a stored 5 with a
        // current 6 resets it.
        int previousAppVersion = PreferenceUtil.getStoredAppVersion();
        PreferenceUtil.saveAppVersion(currentAppVersion);
        // Если версия поменялась — сбросим Gcm id сохранённый в preferences
        if ((currentAppVersion != previousAppVersion) && (previousAppVersion != 0)) {
            Utils.logDebug(TAG, "Application version has changed, discarding any stored GCM regId");
            PreferenceUtil.resetGcmRegId();
        }

        String gcmRegId = PreferenceUtil.getGcmRegId();
        // An empty id means the app never registered or the id was just reset above; either way a
        // new registration starts.
        if (gcmRegId.isEmpty()) {
            Utils.logDebug(TAG, "GCM registration id is empty, let's try to get a new one");
            registerInGcm(this);
        } else {
            Utils.logDebug(TAG, "GCM registration id is restored: " + gcmRegId);
        }
    }

    /**
     * The task runs asynchronously, and its listener only logs whether registration succeeded.
     */
    private void registerInGcm(Context context) {
        RegisterGcmTask registerGcmTask = new RegisterGcmTask(context);
        registerGcmTask.setListener(new RegisterGcmTask.GcmRegistrationListener() {
            @Override
            public void onRegistrationCompleted(boolean isSuccessful) {
                if (isSuccessful) {
                    Utils.logDebug(TAG, "Registered in GCM");
                } else {
                    Utils.logError(TAG, "Failed to register in GCM");
                }
            }
        });
        registerGcmTask.execute();
    }

    // This method is used to call a proper AppRate dialog fragment
    private void initAppRater() {
        // The rate dialog appears only after both the install-day and launch-count thresholds of 3
        // are met; a reminder waits 3 more before asking again.
        AppRate.with(this)
                .setInstallDays(3) // How many days to wait before counting app launch times
                .setLaunchTimes(3) // How many times to wait before counting days from first open
                .setRemindInterval(3) // How many times to wait before counting app launch times again after user pressed REMIND button
                .setShowLaterButton(false) // Don't show dialog neutral button (we need only Submit, Later and Do not ask me buttons)
                .setDebug(false) // Should we use Debug Mode?
                .monitor(); // Start monitoring AppRate

        AppRate.showRateDialogIfMeetsConditions(this); // Check AppRate conditions and show a proper dialog
    }

    private void showInviteFriendsAchieveDialog(User user) {
        // The dialog shows the status image of the user passed in with the notification.
        DialogUtils.showDialogAchieveUnlocked(this, user.getStatusImage());
    }

    private void createNewPost() {

        // The stored access flag decides between the photo-type picker and a dialog saying the
        // user cannot create posts.
        if ((PreferenceUtil.getUserAccessPost()) ) {
            DialogUtils.showPhotoTypeDialog(this);
        } else {
            DialogUtils.showDialogNoAccessToCreateNewPostOrComment(this, R.string.no_access_to_create_posts_text);
        }
    }
}
