/*
 * RoboSpice service that runs Retrofit requests with Gson parsing against the API base URL, which
 * a system property can rewrite. On creation it registers the request interfaces it serves. Each
 * REST adapter it builds adds the device language as Accept-Language, and logs every failed
 * request before passing the error on unchanged.
 */
package ru.peldatro.meanwhileinrussia.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.util.Locale;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import ru.peldatro.meanwhileinrussia.models.near_posts.InviteFriends;
import ru.peldatro.meanwhileinrussia.models.near_posts.NearPost;
import ru.peldatro.meanwhileinrussia.models.near_posts.NearPosts;
import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;
import ru.peldatro.meanwhileinrussia.models.posts.Stream;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class MeanwhileSpiceService extends RetrofitGsonSpiceService {
    private static final String TAG = MeanwhileSpiceService.class.getSimpleName();
    public static final String BASE_URL = "https://api.example/meanwhile2/ver/2.1.3";

    /**
     * When the system property "meanwhile.server" is set (e.g. http://127.0.0.1:8080), it takes the
     * place of a URL's scheme and host, which points the app at the stand-in server; unset, the URL
     * stays as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("meanwhile.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(User.class);
        addRetrofitInterface(NearPosts.class);
        addRetrofitInterface(NearPost.class);
        addRetrofitInterface(InviteFriends.class);
        addRetrofitInterface(Stream.class);
        addRetrofitInterface(PreviewPost.class);
    }

    @Override
    protected String getServerUrl() {
        return serverUrl(BASE_URL);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();

        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Added to every request, and Locale.getDefault is read on each call, so a
                // language change applies to later requests.
                request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
            }
        });

        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                Utils.logError(TAG, cause.getUrl() + " ----- message => " + cause.getMessage());
                // Returning the original RetrofitError gives callers the same error that was just
                // logged.
                return cause;
            }
        });

        return builder;
    }
}
