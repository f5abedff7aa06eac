/*
 * Fetches a user's profile, defaulting to the current user. When the returned profile belongs to
 * the current user, it also refreshes the cached name and avatar URL in UserProfile.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import android.support.annotation.Nullable;

import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

public class GetProfileRequest extends BaseRequest<User> {

    private String userId;

    public GetProfileRequest(@Nullable String userId) {
        super(User.class);
        this.userId = userId;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // The missing id is filled in at load time, not in the constructor, and the field keeps
        // that resolved id for any later run.
        if (userId == null) {
            userId = UserProfile.getInstance().getID();
        }
        User user = getService().getUserInfo(getToken(), userId);
        if (user != null && user.getId().equals(UserProfile.getInstance().getID())) {
            UserProfile.getInstance().setName(user.getName());
            UserProfile.getInstance().setImageUrl(user.getAvatarUrl());
        }
        return user;
    }
}
