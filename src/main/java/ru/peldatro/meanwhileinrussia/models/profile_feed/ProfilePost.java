package ru.peldatro.meanwhileinrussia.models.profile_feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;

/**
 * A post in a user's profile feed.
 */
public class ProfilePost extends PreviewPost {

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("date")
    private String date;

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }
}
