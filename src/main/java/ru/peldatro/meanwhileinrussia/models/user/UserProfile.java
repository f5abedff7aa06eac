/*
 * Process-wide user profile singleton that mirrors most fields into the app's private shared
 * preferences. The setters for access token, name, image URL, id and social id write to
 * preferences with a synchronous commit and then update the in-memory field. The getters reload
 * from preferences whenever the cached field is null or empty. The social token and social type
 * live only in memory, except that saveData writes the token under a key for its network.
 */
package ru.peldatro.meanwhileinrussia.models.user;

import android.content.Context;
import android.content.SharedPreferences;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;

public class UserProfile {
    private static final String TAG = UserProfile.class.getSimpleName();

    public final static String FB_TOKEN = "fb_token";
    public final static String TW_TOKEN = "tw_token";
    public final static String VK_TOKEN = "vk_token";

    public final static int USER_LP = 0;
    public final static int USER_FB = 1;
    public final static int USER_TW = 2;
    public final static int USER_VK = 3;

    private static final String USER_NAME_PREF = "user_name_pref";

    private String mAccessToken, mName, mImageUrl, mId, mSocialId, mSocialToken;
    private int mSocialType;

    private static UserProfile instance;

    public static UserProfile getInstance() {

        if (instance == null) {
            instance = new UserProfile();
        }
        return instance;
    }

    /**
     * Writes only the social token, under fb_token, tw_token or vk_token according to the current
     * type. For any other type, such as 0, the commit runs with nothing staged.
     */
    public void saveData(Context context) throws IllegalStateException {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        switch (UserProfile.getInstance().getSocialType()) {
            case UserProfile.USER_TW:
                editor.putString(UserProfile.TW_TOKEN, mSocialToken);
                break;
            case UserProfile.USER_FB:
                editor.putString(UserProfile.FB_TOKEN, mSocialToken);
                break;
            case UserProfile.USER_VK:
                editor.putString(UserProfile.VK_TOKEN, mSocialToken);
                break;
        }

        editor.commit();
    }

    /**
     * Authorized means a non-empty access token, read from preferences if the cache is empty. The
     * social credentials are not checked.
     */
    public boolean isAuthorized() {
        return !getAccessToken().isEmpty();
    }

    /**
     * Removes every key in the preferences file, including the network token keys. In-memory
     * fields are left as they are, so getters keep returning any cached non-empty value.
     */
    public void clearData() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear().commit();
    }

    /**
     * An empty cached value counts as missing, so while the stored value is also empty, each call
     * reads preferences again.
     */
    public String getImageUrl() {
        if (mImageUrl == null || mImageUrl.equals("")) {
            mImageUrl = getSharedPreferences().getString("imagepath", "");
        }
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("imagepath", mImageUrl);
        editor.commit();

        this.mImageUrl = mImageUrl;
    }

    public void setAccessToken(String mAccessToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("accessToken", mAccessToken);
        editor.commit();

        this.mAccessToken = mAccessToken;
    }

    public String getAccessToken() {
        if (mAccessToken == null || mAccessToken.equals("")) {
            mAccessToken = getSharedPreferences().getString("accessToken", "");
        }
        return mAccessToken;
    }

    public void setID(String id) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("id", id);
        editor.commit();

        mId = id;
    }

    public String getID() {
        if (mId == null || mId.equals("")) {
            mId = getSharedPreferences().getString("id", "");
        }
        return mId;
    }

    public String getName() {
        if (mName == null || mName.equals("")) {
            mName = getSharedPreferences().getString(USER_NAME_PREF, "");
        }
        return mName;
    }

    public void setName(String mName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(USER_NAME_PREF, mName);
        editor.commit();

        this.mName = mName;
    }

    /**
     * Kept in memory only; it is persisted only when saveData runs.
     */
    public void setSocialToken(String pToken) {
        mSocialToken = pToken;
    }

    public String getSocialToken() {
        return mSocialToken;
    }

    public void setSocialId(String socialId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("socialid", socialId);
        editor.commit();

        mSocialId = socialId;
    }

    public void setSocialType(int socialType) {
        mSocialType = socialType;
    }

    public int getSocialType() {
        // Any non-zero stored type, including the -1 set by clearUserData, is returned unchanged;
        // a zero type yields 0.
        if (mSocialType != 0) {
            return mSocialType;
        } else if (isAuthorized() && mSocialType != USER_LP) {
            return mSocialType;
        } else {
            return 0;
        }
    }

    /**
     * Opens preferences through the application singleton, using its package name as the file
     * name, so these accessors need no Context.
     */
    private SharedPreferences getSharedPreferences() {
        return MeanwhileInRussia.getInstance().getSharedPreferences(
                MeanwhileInRussia.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }
}
