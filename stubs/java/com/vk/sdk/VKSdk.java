// Stand-in for the VK SDK 1.x VKSdk: authorizes without a screen, posting a fresh token and user id to the listener.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class VKSdk {

    private static VKSdkListener sListener;
    private static VKAccessToken sAccessToken;

    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        sAccessToken = token;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /**
     * Scope, revokeAccess and forceOAuth are ignored here; the real SDK requests the given
     * permissions.
     */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        new Handler(Looper.getMainLooper()).post(() -> {
            VKAccessToken token = new VKAccessToken();
            token.accessToken = UUID.randomUUID().toString();
            token.userId = String.valueOf(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
            sAccessToken = token;
            if (sListener != null) {
                sListener.onReceiveNewToken(token);
            }
        });
    }

    public static VKAccessToken getAccessToken() {
        return sAccessToken;
    }
}
