// Stand-in for Twitter Kit's TwitterAuthClient: signs in without a screen, posting a session with a fresh user id and token.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session = new TwitterSession(
                new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()),
                ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
        new Handler(Looper.getMainLooper()).post(() -> callback.success(new Result<>(session)));
    }

    /** The result is posted by authorize, so there is nothing to receive. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
