/*
 * Decides on launch whether to skip ahead to the main screen or show the tutorial pager. onCreate
 * first copies any notification extras into fields and counts a launch unless this start came from
 * a logout. It then branches on authorization and Play services availability: an authorized user
 * with services goes through startNextActivity, while every other case builds the pager and shows
 * either a Play services error dialog or a one-time tablet warning. onActivityResult resumes that
 * flow after the Play services resolution screen, jumps the pager to the login page, or hands
 * other results to UserActions. startNextActivity reads the fields set in onCreate, so it must run
 * after onCreate.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.viewpagerindicator.CirclePageIndicator;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.adapters.TutorialPagerAdapter;
import ru.peldatro.meanwhileinrussia.messanger.CommentsChatService;
import ru.peldatro.meanwhileinrussia.models.NotificationType;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.play_services.PlayServicesStateChecker;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class StartActivity extends BaseMeanwhileActivity {

    /**
     * Passed to the Play services error dialog so that onActivityResult can tell when the user
     * returns from the resolution screen.
     */
    private static final int PLAY_SERVICES_UNAVAILABLE_RESOLUTION_REQUEST = 4500;

    /**
     * TabActivity sets this extra to true when it relaunches this screen after logout; onCreate
     * then skips the launch-count increment.
     */
    public static final String LOGOUT_INTENT_KEY = "LOGOUT_INTENT";

    public static final String TABLET_WARNING_MESSAGE_PREFS_NAME = "TabletWarning";

    private ViewPager mViewPager;

    /**
     * Set only when the intent carries "notificationType"; it makes startNextActivity route to the
     * notification target instead of the plain tab screen.
     */
    private boolean startedFromNotification;

    private NotificationType notificationType;

    private String notificationPostId;

    private String notificationCommentId;

    private User mUserSpecialStatus;

    private boolean isLogoutOccured;

    private boolean isUserAuthorized;

    private boolean isPlayServicesAvailable;

    public static final String TAG = StartActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        isLogoutOccured = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Defaults to false, so an ordinary launch with unrelated extras still counts as a
            // launch.
            isLogoutOccured = extras.getBoolean(LOGOUT_INTENT_KEY, false);
            if (extras.containsKey("notificationType")) {
                startedFromNotification = true;
                // The extra holds an enum ordinal, which startNextActivity later writes back with
                // ordinal(); it must fall within the range of values().
                notificationType = NotificationType.values()[extras.getInt("notificationType")];
                // Post and comment ids take priority; the special-status author is read only when
                // no "imageId" is present.
                if (extras.containsKey("imageId")) {
                    notificationPostId = extras.getString("imageId");
                    notificationCommentId = extras.getString("commentId");
                } else if (extras.containsKey("special_status_author")) {
                    mUserSpecialStatus = extras.getParcelable("special_status_author");
                }
            }
        }

        // A relaunch after logout is not counted as a new launch.
        if (!isLogoutOccured) {
            PreferenceUtil.increaseLaunchCount();
        }

        final PlayServicesStateChecker playServicesStateChecker = new PlayServicesStateChecker(this);
        final PlayServicesStateChecker.PlayServicesState playServicesState = playServicesStateChecker.getPlayServicesState();

        isUserAuthorized = UserProfile.getInstance().isAuthorized();
        isPlayServicesAvailable = playServicesState.isAvailable();

        // In this branch no pager is built, so mViewPager stays null and setLoginPage does
        // nothing.
        if (isUserAuthorized && isPlayServicesAvailable) {
            // let's ask user actions api for profile info:
            updateUserInfo();
            startNextActivity();
        } else if (isUserAuthorized && !isPlayServicesAvailable) {
            // The user is authorized but Play services are missing; the tutorial sits behind the
            // error dialog, and startNextActivity waits for RESULT_OK in onActivityResult.
            createUI();
            showPlayServicesErrorDialog(playServicesState.getResultCode());
        } else if (!isUserAuthorized) {
            createUI();
            // An unauthorized user always sees the tutorial; the tablet warning is shown now only
            // if services are available, otherwise it waits until resolution succeeds.
            if (!isPlayServicesAvailable) {
                showPlayServicesErrorDialog(playServicesState.getResultCode());
            } else {
                showWarningMessageForTablets();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, including cancel, leads to the unresolvable dialog,
        // whose only button finishes the activity.
        if (requestCode == PLAY_SERVICES_UNAVAILABLE_RESOLUTION_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (isUserAuthorized) {
                    startNextActivity();
                } else {
                    showWarningMessageForTablets();
                }
            } else {
                showUnresolvablePlayServicesErrorDialog();
            }
        } else if ((requestCode & 0xffff)
                == PhoneLoginActivity.REQUEST_CODE_PHONE_LOGIN_BACK_PRESSED) {
            // LoginFragment's code carries its index in the upper bits; super passes the result on.
            super.onActivityResult(requestCode, resultCode, data);
            // After super has dispatched the result to the fragment, the pager moves to the login
            // page.
            setLoginPage();
        } else {
            // All other request codes belong to the auth flow in UserActions; a null instance is
            // only logged, and the result is then dropped.
            if (UserActions.getInstance(StartActivity.this) == null) {
                Utils.logDebug("Auth", "UserActions.getInstance(this) = null");
            } else {
                UserActions.getInstance(StartActivity.this).onActivityResult(this, requestCode,
                        resultCode,
                        data);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and consumes the event, so the default handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both branches call finish(), so pressing back on the next screen does not return here.
     */
    public void startNextActivity() {
        if (!startedFromNotification) {
            Intent mainTabActivity = new Intent(StartActivity.this, TabActivity.class);
            startActivity(mainTabActivity);
            finish();
        } else {

            // The chat service is started when no instance exists or the instance is not
            // authenticated; otherwise the running instance is reused.
            if (CommentsChatService.getInstance() == null
                    || !CommentsChatService.getInstance().isAuthenticated()) {
                final Intent xmppIntent = new Intent(StartActivity.this, CommentsChatService.class);
                startService(xmppIntent);
            }

            final Intent viewNotificationIntent;
            // Best posts and comments open the post screen with the ids read in onCreate. All
            // other types go to TabActivity, which opens the activity tab for likes.
            if (notificationType == NotificationType.INTERESTING_NEAR_NOTIFICATION ||
                    notificationType == NotificationType.COMMENT_NOTIFICATION) {
                viewNotificationIntent = new Intent(StartActivity.this, PostViewFragmentActivity.class);
                viewNotificationIntent.putExtra("imageId", notificationPostId);
                viewNotificationIntent.putExtra("commentId", notificationCommentId);
            } else if (notificationType == NotificationType.SPECIAL_STATUS) {
                viewNotificationIntent = new Intent(StartActivity.this, TabActivity.class);
                viewNotificationIntent.putExtra("special_status_author", mUserSpecialStatus);
            } else if (notificationType == NotificationType.NEW_TARGET) {
                viewNotificationIntent = new Intent(StartActivity.this, TabActivity.class);
            } else {
                viewNotificationIntent = new Intent(StartActivity.this, TabActivity.class);
            }

            // The ordinal is passed on so that TabActivity can rebuild the enum with
            // values()[ordinal] and choose a tab.
            viewNotificationIntent.putExtra("notificationType", notificationType.ordinal());
            startActivity(viewNotificationIntent);
            finish();
        }
    }

    /**
     * Runs only on the paths that show the tutorial; the indicator dots follow the pager's page
     * changes.
     */
    private void createUI() {
        mViewPager = (ViewPager) findViewById(R.id.start_activity_viewpager);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
        titleIndicator.setViewPager(mViewPager);
    }

    private void setLoginPage() {
        if (mViewPager != null) {
            // Index 4 is the page this screen treats as login; the jump is animated.
            mViewPager.setCurrentItem(4, true);
        }
    }

    private void showWarningMessageForTablets() {
        // The warning appears only on tablets whose screen size class is SW_720DP; all other
        // devices skip the method entirely.
        if (DeviceParamsUtils.isTablet(this) &&
                DeviceParamsUtils.getScreenSize() == DeviceParamsUtils.ScreenSize.SW_720DP) {

            // For tablets we need to show additional message
            SharedPreferences settings = getSharedPreferences(TABLET_WARNING_MESSAGE_PREFS_NAME, Context.MODE_PRIVATE);
            // The flag lives in its own preferences file and is set to true right after the dialog
            // is shown, so the warning appears at most once while app data is kept.
            boolean isShowed = settings.getBoolean("isTabletMessageShowed", false);
            // Show dialog only if it is not showed yet
            if (!isShowed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.tablet_warning_message)).setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User pressed OK button
                            }
                        });

                Dialog dialog = builder.create();
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                // Set the dialog in the DialogFragment
                errorFragment.setDialog(dialog);
                errorFragment.show(getFragmentManager(), "TabletWarningDialog");

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isTabletMessageShowed", true);
                // commit() writes synchronously, so the flag is stored before the method returns.
                editor.commit();
            }
        }
    }

    private void showPlayServicesErrorDialog(final int errorCode) {
        // getErrorDialog returns null when the error code has no user-facing resolution; that case
        // falls back to the exit-only dialog.
        final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, PLAY_SERVICES_UNAVAILABLE_RESOLUTION_REQUEST);
        if (dialog != null) {
            // Create a new DialogFragment in which to show the error dialog
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            // Set the dialog in the DialogFragment
            errorFragment.setDialog(dialog);
            // Show the fragment
            errorFragment.show(getFragmentManager(), "PlayServicesErrorDialog");
        } else {
            showUnresolvablePlayServicesErrorDialog();
        }
    }

    private void showUnresolvablePlayServicesErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        };

        // The message string takes one format argument, which is filled in here.
        builder.setMessage(getString(R.string.play_services_unresolvable_error_message, "support@app.example"))
                .setPositiveButton(getString(R.string.exit), positiveButtonListener);

        final Dialog dialog = builder.create();

        final ErrorDialogFragment errorFragment = new ErrorDialogFragment();
        errorFragment.setDialog(dialog);
        errorFragment.show(getFragmentManager(), "PlayServicesErrorDialog");
    }

    /**
     * Wraps a prebuilt Dialog so the fragment manager shows it. setDialog must be called before
     * show(), since onCreateDialog returns whatever was set. Recreated after a rotation or a
     * restore, the fragment has no dialog and removes itself; onCreate shows a Play services error
     * again while it lasts.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calling setShowsDialog(false) before dismiss stops DialogFragment from trying to
            // show the null dialog that is returned below.
            if (mDialog == null) {
                setShowsDialog(false);
                dismiss();
            }
            return mDialog;
        }
    }

    /**
     * Calls the inherited getUserInfo with both arguments null; onCreate goes on to
     * startNextActivity without waiting for a reply.
     */
    private void updateUserInfo() {
        getUserInfo(null, null);
    }

}
