package ru.peldatro.meanwhileinrussia.models.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The least a post carries: its id and its image at the size asked for.
 */
public class PreviewPost {

    @Expose
    @SerializedName("id")
    protected String id;

    @Expose
    @SerializedName("img")
    protected String imageUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
