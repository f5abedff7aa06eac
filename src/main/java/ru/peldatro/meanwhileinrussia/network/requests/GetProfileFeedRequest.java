/*
 * Loads a profile's posts starting at an offset. A 204 reply yields an empty ProfilePosts and a
 * 200 reply is parsed with Gson; any other status or a parse error gives null.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.profile_feed.ProfilePosts;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

public class GetProfileFeedRequest extends BaseRequest<ProfilePosts> {

    private String userId;
    private int offset;

    public GetProfileFeedRequest(@Nullable String userId, int offset) {
        super(ProfilePosts.class);
        // A null user id means the current user, read from UserProfile when the request is built,
        // so a later change of the signed-in user does not affect a request that already exists.
        this.userId = (userId != null) ? userId : UserProfile.getInstance().getID();
        this.offset = offset;
    }

    @Override
    public ProfilePosts loadDataFromNetwork() throws Exception {
        ProfilePosts profilePosts = null;
        Response response = getService().getProfileFeed(getToken(), userId, offset);
        switch (response.getStatus()) {
            case 204:
                profilePosts = new ProfilePosts();
                break;
            case 200:
                try {
                    String result = IOUtils.toString(response.getBody().in());
                    profilePosts = new Gson().fromJson(result, ProfilePosts.class);
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
        return profilePosts;
    }
}
