// Stand-in for the Facebook SDK's AccessToken: a token string and the id of the user it belongs to.
package com.facebook;

public final class AccessToken {

    private final String mToken;
    final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }
}
