/*
 * Gson model of the invite status: whether invitations are enabled, the friend count, and an image
 * URL for the status.
 */
package ru.peldatro.meanwhileinrussia.models.near_posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Object that retrieves information about the invite status,
 * and also the picture that describes it.</p>
 */
public class InviteFriends {

    @Expose
    @SerializedName("is_invited")
    private boolean invitationEnabled;

    @Expose
    @SerializedName("friends_count")
    private int friendsCount;

    @Expose
    @SerializedName("img_status")
    private String imageStatusUrl;

    public boolean isInvitationEnabled() {
        return invitationEnabled;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public String getImageStatusUrl() {
        return imageStatusUrl;
    }

    public boolean isUserHasNoFriends() {
        return friendsCount == 0;
    }

    /**
     * Friends still needed to reach 10, e.g. 3 friends gives 7; past 10 the result turns negative,
     * with 12 giving -2.
     */
    public int getFriendsCountToGetStatus() {
        return 10 - friendsCount;
    }

}
