/*
 * Logs the user in through the Facebook SDK and saves the Facebook user id and access token as the
 * user profile. authorization shows a progress dialog, starts a read-permission login and
 * registers a FacebookCallback. On success, a Graph "me" request fetches only the id, then
 * setUserProfile and the caller's IUserActionComplete run. The login result arrives only if the
 * host activity forwards it through onActivityResult, so the CallbackManager can dispatch it.
 * Failure and cancellation paths set a flag and hide the dialog instead of calling back.
 */
package ru.peldatro.meanwhileinrussia.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class AuthFacebook extends UserActions {

    private static final String TAG = "AuthFacebook";
    private static final List<String> PERMISSIONS = Arrays.asList("publish_stream", "user_friends");

    /**
     * Receives the activity results passed in by onActivityResult and routes them to the callback
     * registered in authorization.
     */
    private CallbackManager callbackManager;
    /**
     * Set to true by the cancel, login-error, Graph-error and JSON-error paths; nothing in this
     * class sets it back to false.
     */
    private boolean isThrowExceptionWhileAuth;
    /**
     * Holds the dialog from the latest showProgress(true) call and stays null until the first one.
     */
    private ProgressDialog mProgressDialog;

    public AuthFacebook(Activity activity) {
        super(activity);
        // The SDK must be initialised before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(sActivity);

        sInstance = this;
        isThrowExceptionWhileAuth = false;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void authorization(IUserActionComplete onComplete) throws AuthException {
        // The callback is stored before the activity check, so it is replaced even when this call
        // then throws.
        this.mCallback = onComplete;

        if (sActivity == null) {
            throw new AuthException("Activity can not be null");
        }

        Utils.logDebug(TAG, "Start authorization");

        showProgress(true);

        LoginManager.getInstance().logInWithReadPermissions(sActivity, Arrays.asList("public_profile"));

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // Declared final so the Graph callback below can read its token string.
                    final AccessToken accessToken = loginResult.getAccessToken();

                    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // Both conditions are needed: no Graph error and a non-null body.
                            // Otherwise only the flag is set and the progress hidden.
                            if (response.getError() == null && object != null) {
                                String id = "";
                                try {
                                    // Take user facebook id
                                    if(object.has("id")) {
                                        id=object.getString("id");
                                    }
                                    // If the response has no id, the profile is stored with an
                                    // empty id.
                                    setUserProfile(id, accessToken.getToken(), UserProfile.USER_FB);

                                    if(mCallback != null) {
                                        mCallback.onExecute();
                                    }

                                    // The dialog is hidden only after the caller's callback has
                                    // returned.
                                    showProgress(false);

                                } catch (JSONException e) {
                                    // A JSON error gives the same outcome as a failed Graph
                                    // response: no profile and no callback.
                                    isThrowExceptionWhileAuth = true;
                                    showProgress(false);
                                }
                            } else {
                                isThrowExceptionWhileAuth = true;
                                showProgress(false);
                            }
                        }
                    });

                    // Request only the user id
                    final Bundle parameters = new Bundle();
                    // Limiting fields to id keeps the response to the single value read in
                    // onCompleted.
                    parameters.putString("fields", "id");

                    request.setParameters(parameters);
                    // Returns at once; onCompleted runs later with the Graph result.
                    request.executeAsync();
                }

                // Cancelling is handled like an error: the flag is set, the dialog is hidden and
                // no callback runs.
                @Override
                public void onCancel() {
                    showProgress(false);
                    isThrowExceptionWhileAuth = true;
                }

                @Override
                public void onError(FacebookException exception) {
                    isThrowExceptionWhileAuth = true;
                    showProgress(false);
                }
            });

        // Once the flag is true, each later call shows the dialog, starts the login and then ends
        // here with AuthException.
        if(isThrowExceptionWhileAuth) throw new AuthException("Can't login via Facebook");
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The CallbackManager then invokes the FacebookCallback registered in authorization.
        if (sActivity != null && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Showing creates a new dialog. Hiding does nothing before the first one and dismisses only a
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
