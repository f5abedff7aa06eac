/*
 * Logs the user in through the Twitter SDK's TwitterAuthClient and saves the user id and a
 * combined token string as the profile. authorization shows a progress dialog and starts the flow.
 * The result returns through onActivityResult, which must be forwarded to the client. On success
 * the caller's IUserActionComplete runs; on any failure a toast is shown instead. The dialog is
 * hidden on each callback outcome.
 */
package ru.peldatro.meanwhileinrussia.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class AuthTwitter extends UserActions {

    private ProgressDialog mProgressDialog;
    /**
     * A new client is created on each authorization; until the first one, forwarded activity
     * results are dropped.
     */
    private TwitterAuthClient mAuthClient;

    public AuthTwitter(Activity activity) {
        super(activity);
        sInstance = this;
    }

    @Override
    public void onResume(Activity activity) {
        // do nothing
    }

    @Override
    public void onDestroy(Activity activity) {
        // do nothing
    }

    @Override
    public void onCreate(Activity activity) {
        // do nothing
    }

    @Override
    public void authorization(final IUserActionComplete onComplete) throws AuthException {
        // The callback is stored before the activity check, so it is replaced even when this call
        // throws.
        this.mCallback = onComplete;

        if (sActivity == null) {
            throw new AuthException("Activity can't be null");
        }

        showProgress(true);

        mAuthClient = new TwitterAuthClient();
        mAuthClient.authorize(sActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // A null result or a null session counts as a failure: a toast is shown, and no
                // profile is saved and no callback runs.
                if (result != null) {
                    TwitterSession twitterSession = result.data;
                    if (twitterSession != null) {
                        // The numeric id is stored as its decimal text, so 12345 becomes "12345".
                        String twiterUserId = String.valueOf(twitterSession.getUserId());
                        String token = twitterSession.getAuthToken().token;
                        String secret = twitterSession.getAuthToken().secret;

                        // Token and secret are joined with the !_! separator, so token abc and
                        // secret xyz give abc!_!xyz.
                        String tokenFinish = token + "!_!" + secret;

                        setUserProfile(twiterUserId, tokenFinish, UserProfile.USER_TW);

                        if(mCallback != null) {
                            mCallback.onExecute();
                        }

                    } else {
                        Utils.showToast(R.string.error_auth_in_social_network);
                    }
                } else {
                    Utils.showToast(R.string.error_auth_in_social_network);
                }
                // Runs after every branch of success, including both toast paths.
                showProgress(false);
            }

            @Override
            public void failure(TwitterException e) {
                showProgress(false);
                Utils.showToast(R.string.error_auth_in_social_network);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The client hands the login result to the Callback passed to authorize.
        if(mAuthClient != null) mAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Showing creates a new dialog. Hiding does nothing before the first show and dismisses only a
     * dialog that is still showing.
     */
    private void showProgress(boolean isShow) {
        if(isShow || mProgressDialog != null) {
            if(isShow) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, sActivity.getResources()
                    .getString(R.string.auth_in_progress));
            } else {
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}
