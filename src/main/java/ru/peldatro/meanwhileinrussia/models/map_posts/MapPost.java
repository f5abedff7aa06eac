package ru.peldatro.meanwhileinrussia.models.map_posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;

/**
 * A post shown as a marker on the map. A top post's image is its marker.
 */
public class MapPost extends PreviewPost {

    @Expose
    @SerializedName("lat")
    private double latitude;

    @Expose
    @SerializedName("lng")
    private double longitude;

    @Expose
    @SerializedName("is_top")
    private boolean isTop;

    public boolean getIsTop() {
        return isTop;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
