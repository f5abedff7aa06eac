package ru.peldatro.meanwhileinrussia.models.activity_feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.comments.Comment;
import ru.peldatro.meanwhileinrussia.models.user.User;

/**
 * Used to describe one element in activity feed. It may be the activity
 * of any type, including a comment from user or like in particular
 * post.
 */
public class ActivityFeedElement {

    @Expose
    @SerializedName("user")
    private User user;

    @Expose
    @SerializedName("post_id")
    private String postId;

    @Expose
    @SerializedName("comment")
    private Comment comment;

    @Expose
    @SerializedName("post_img")
    private String postImageUrl;

    @Expose
    @SerializedName("date")
    private String date;

    /**
     * Gson matches the enum by constant name. An unrecognised string leaves type null.
     */
    @Expose
    @SerializedName("type")
    private FeedType type;

    public User getUser() {
        return user;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public String getDate() {
        return date;
    }

    public FeedType getType() {
        return type;
    }

    /**
     * Comment is kept separately from the type, so callers should check getType before relying on
     * it.
     */
    public Comment getComment() {
        return comment;
    }

    /**
     * The lowercase names are intentional: they must equal the JSON strings exactly for Gson to
     * map them.
     */
    public enum FeedType {
        comment,
        like
    }

}
