// Stand-in for the Facebook SDK's LoginManager: logs in without a screen, posting a fresh token and user id to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** The result goes to the callback registered by the time the main thread runs it. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                String userId = String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
                mCallback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), userId)));
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
