/*
 * Extends the preview post with distance, position, like flag, comment count, description and date
 * from the near-posts response. Latitude, longitude, description and date are protected, so
 * DetailedPost can read and set them directly.
 */
package ru.peldatro.meanwhileinrussia.models.near_posts;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;

/**
 * <p>Instance of post that is near to the current user.</p>
 */
public class NearPost extends PreviewPost {

    @Expose
    @SerializedName("distance")
    private float distance;

    @Expose
    @SerializedName("lat")
    protected double latitude;

    @Expose
    @SerializedName("lng")
    protected double longitude;

    /**
     * Stored as an int where 1 means liked; isPostLiked compares with 1 and setIsPostLiked writes
     * 1 or 0, so any other server value reads as not liked.
     */
    @Expose
    @SerializedName("is_like")
    private int isPostLiked;

    @Expose
    @SerializedName("comment_count")
    private int commentsCount;

    @Expose
    @SerializedName("description")
    protected String description;

    @Expose
    @SerializedName("date")
    protected String date;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Builds a new LatLng from the two stored coordinates on every call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isPostLiked() {
        return isPostLiked == 1;
    }

    public void setIsPostLiked(boolean isPostLiked) {
        this.isPostLiked = isPostLiked ? 1 : 0;
    }

}
