package ru.peldatro.meanwhileinrussia.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.RequestManagerInterface;

/**
 * Base of the app's requests. A request is tried once unless it sets a retry policy itself.
 */
public abstract class BaseRequest<T> extends RetrofitSpiceRequest<T, RequestManagerInterface> {

    public BaseRequest(Class<T> c) {
        super(c, RequestManagerInterface.class);
        setRetryPolicy(null);
    }

    /**
     * The Authorization header value of the signed-in user.
     */
    protected String getToken() {
        return "Meanwhile=" + UserProfile.getInstance().getAccessToken();
    }
}
