/*
 * Picks one social-login handler for the whole app and caches it, choosing the concrete subclass
 * from the social type stored in the shared UserProfile. Callers store credentials with
 * setUserProfile, which drops the cached handler, and then call getInstance, so the next handler
 * matches the new type. The activity passed in is kept in a static field that both the factory and
 * the constructor overwrite. Subclasses receive the activity lifecycle callbacks and perform
 * authorization.
 */
package ru.peldatro.meanwhileinrussia.models.user;

import android.app.Activity;
import android.content.Intent;

import ru.peldatro.meanwhileinrussia.auth.AuthException;
import ru.peldatro.meanwhileinrussia.auth.AuthFacebook;
import ru.peldatro.meanwhileinrussia.auth.AuthTwitter;
import ru.peldatro.meanwhileinrussia.auth.AuthVk;
import ru.peldatro.meanwhileinrussia.auth.IUserActionComplete;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public abstract class UserActions {

    protected static final String TAG = UserActions.class.getSimpleName();
    protected static UserActions sInstance;
    protected IUserActionComplete mCallback;
    protected static Activity sActivity;

    /**
     * Always records the activity, even when a handler already exists. A type that matches no
     * case, such as 0 or -1, leaves the cache empty, so the method returns null. The debug line is
     * logged in every case.
     */
    public static UserActions getInstance(Activity activity) {
        sActivity = activity;

        if (sInstance == null) {
            switch (UserProfile.getInstance().getSocialType()) {
                case UserProfile.USER_TW:
                    sInstance = new AuthTwitter(activity);
                    break;
                case UserProfile.USER_FB:
                    sInstance = new AuthFacebook(activity);
                    break;
                case UserProfile.USER_VK:
                    sInstance = new AuthVk(activity);
                    break;
            }
        }

        Utils.logDebug(TAG, "User succesfully authorized using "
                + UserProfile.getInstance().getSocialType());

        return sInstance;
    }

    public static void setUserProfile(String id, String token, int socialType) {
        UserProfile.getInstance().setSocialId(id);
        UserProfile.getInstance().setSocialToken(token);
        UserProfile.getInstance().setSocialType(socialType);

        // Clearing the cache makes the next getInstance call build a handler for the type just
        // set.
        sInstance = null;
    }

    public static void clearUserData() {
        UserProfile.getInstance().setSocialToken(null);
        UserProfile.getInstance().setSocialType(-1);
        UserProfile.getInstance().setImageUrl("");
        UserProfile.getInstance().setAccessToken("");
        UserProfile.getInstance().setSocialId("");
    }


    public static Activity getActivity() {
        return sActivity;
    }

    public UserActions(Activity activity) {
        sActivity = activity;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void authorization(IUserActionComplete cb) throws AuthException;
}
