// Stand-in for the VK SDK 1.x VKAccessToken: a token string and its user id, kept in the default shared preferences.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

public class VKAccessToken {

    public String accessToken;
    public String userId;

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(tokenKey, accessToken)
                .putString(tokenKey + "_user_id", userId)
                .apply();
    }

    /** Null when no token was saved under the key. */
    public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, null);
        if (accessToken == null) {
            return null;
        }
        VKAccessToken token = new VKAccessToken();
        token.accessToken = accessToken;
        token.userId = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey + "_user_id", null);
        return token;
    }
}
