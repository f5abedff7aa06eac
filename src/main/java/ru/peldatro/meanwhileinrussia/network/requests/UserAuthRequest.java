/*
 * Exchanges a social network token for the app's User object through the authorization endpoint
 * and returns the parsed result directly.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import ru.peldatro.meanwhileinrussia.models.user.User;

public class UserAuthRequest extends BaseRequest<User> {

    private String socialToken;

    public UserAuthRequest(String socialToken) {
        super(User.class);
        this.socialToken = socialToken;
        // Replaces any inherited retry policy, so failed attempts are retried with the library
        // defaults.
        setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public User loadDataFromNetwork() throws Exception {

        return getService().authorization(socialToken);

    }

}
