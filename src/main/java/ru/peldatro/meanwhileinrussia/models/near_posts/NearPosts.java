/*
 * Gson model of the near-to-me response, bundling the posts list, the invite status and the near
 * target, each read from its own key.
 */
package ru.peldatro.meanwhileinrussia.models.near_posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.peldatro.meanwhileinrussia.models.NearTarget;

/**
 * <p>All posts that are displayed in card view when
 * user accesses NearToMe screen.</p>
 */
public class NearPosts {

    /**
     * Has no default, so it stays null when "posts" is absent; callers must check before
     * iterating.
     */
    @Expose
    @SerializedName("posts")
    private List<NearPost> nearPostList;

    @Expose
    @SerializedName("friend_invited")
    private InviteFriends inviteFriends;

    @Expose
    @SerializedName("point_target")
    private NearTarget nearTarget;

    public List<NearPost> getNearPostList() {
        return nearPostList;
    }

    public InviteFriends getInviteFriends() {
        return inviteFriends;
    }

    public NearTarget getNearTarget() {
        return nearTarget;
    }

}
