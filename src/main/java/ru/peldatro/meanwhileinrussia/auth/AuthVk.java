/*
 * Logs the user in through the VK SDK, saves the token, then looks up the user id to build the
 * profile. The constructor initialises the SDK with sdkListener and any token saved under
 * vk_token. authorization registers the activity with VKUIHelper and starts the SDK login. The SDK
 * reports back through sdkListener: a new token is saved and triggers requestUserProfile, whose
 * users.get call supplies the id passed to setUserProfile before the caller's IUserActionComplete
 * runs. Lifecycle and activity-result calls must be forwarded here so VKUIHelper follows the
 * current activity.
 */
package ru.peldatro.meanwhileinrussia.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import org.json.JSONException;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class AuthVk extends UserActions {

    private static final String TAG = "AuthVK";

    private ProgressDialog mProgressAuth;
    /**
     * Token string from the latest token event, passed with the user id to setUserProfile.
     */
    private String mAccessToken;

    private static String VKAppId = "YOUR_VK_APP_ID";
    /**
     * Scope used both for the first login and for logging in again when the token expires.
     */
    private static String[] sMyScope = new String[]{
            "wall",
            "photos",
            "offline"
    };

    /**
     * Receives the SDK's login events; only onReceiveNewToken goes on to build the profile.
     */
    private VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();

        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // Starts a new login with the same scope, so the next token comes back to this
            // listener.
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            // Shows the SDK error text in a plain dialog; no profile is saved and no callback
            // runs.
            new AlertDialog.Builder(sActivity)
                    .setMessage(authorizationError.errorMessage)
                    .show();

        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // Saved under the key the constructor reads back, so a later start begins with this
            // token.
            newToken.saveTokenToSharedPreferences(sActivity, "vk_token");
            mAccessToken = newToken.accessToken;

            requestUserProfile();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            // Saves the token like onReceiveNewToken but requests no profile, so the caller's
            // callback does not run on this path.
            token.saveTokenToSharedPreferences(sActivity, "vk_token");
            mAccessToken = token.accessToken;
        }
    };

    public AuthVk(Activity activity) {
        super(activity);

        // sActivity must be non-null here, because its application context is read to load the
        // saved token.
        VKSdk.initialize(sdkListener, VKAppId, VKAccessToken.tokenFromSharedPreferences(sActivity.getApplicationContext(), "vk_token"));

        sInstance = this;
    }

    @Override
    public void authorization(final IUserActionComplete onComplete) throws AuthException {
        if(sActivity == null) {
            throw new AuthException("Activity can not be null");
        }

        onCreate(sActivity);

        // Unlike the other providers, the callback is stored only after the activity check passes.
        this.mCallback = onComplete;

        VKSdk.authorize(sMyScope, true, false);
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle method also updates sActivity, so later dialogs and toasts use the latest
        // activity.
        sActivity = activity;
        VKUIHelper.onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        sActivity = activity;
        VKUIHelper.onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        sActivity = activity;
        VKUIHelper.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sActivity = activity;
        VKUIHelper.onActivityResult(sActivity, requestCode, resultCode, data);
    }

    private void dismissProgressAuth() {
        // dismiss can throw IllegalArgumentException once the dialog's window is gone, and that
        // case is ignored.
        try {
            mProgressAuth.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    private void errorSendOnWall() {
        Utils.showToast(sActivity.getString(R.string.post_view_activity_sharing_error));
        dismissProgressAuth();
    }

    private void requestUserProfile() {
        // Without an activity no dialog is created, so mProgressAuth keeps its previous value.
        if(sActivity != null) {
            Utils.logDebug(TAG, "Start vk userprofile");
            mProgressAuth = ProgressDialog.show(sActivity, null, sActivity.getString(R.string.auth_in_progress));
        }

        // users.get with no user id returns the current token's user; photo_100 is requested, but
        // only the id is read.
        VKRequest request = VKApi.users().get(VKParameters.from("fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Expects a body such as {"response":[{"id":1}]}, where getString turns the number
                // into "1". A missing array, entry or id goes to the catch, which logs the error
                // and shows a toast; no callback runs.
                try {
                    // Take user id from profile
                    setUserProfile(response.json.getJSONArray("response").getJSONObject(0).getString("id"),
                            mAccessToken, UserProfile.USER_VK);

                    if(mCallback != null) {
                        mCallback.onExecute();
                    }

                } catch (JSONException e) {
                    Utils.logError(sActivity.getLocalClassName(), e.getMessage());
                    Utils.showToast(sActivity.getString(R.string.error_auth_in_social_network));
                }

                // Runs on both the success and the parse-error paths.
                if(mProgressAuth.isShowing()) {
                    mProgressAuth.dismiss();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // The dialog is dismissed before the toast, and no profile is saved.
                mProgressAuth.dismiss();
                Utils.showToast(sActivity.getString(R.string.error_auth_in_social_network));
            }
        });
    }
}
