// Stand-in for the VK SDK 1.x VKRequest: the only request made, users.get, answers on the main thread with the signed-in user.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

    /** Without a signed-in user the request fails as the real one would. */
    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            VKAccessToken token = VKSdk.getAccessToken();
            if (token == null || token.userId == null) {
                listener.onError(new VKError());
                return;
            }
            VKResponse response = new VKResponse();
            try {
                JSONObject user = new JSONObject().put("id", Long.parseLong(token.userId))
                        .put("first_name", "VK").put("last_name", "User");
                response.json = new JSONObject().put("response", new JSONArray().put(user));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onComplete(response);
        });
    }

    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
