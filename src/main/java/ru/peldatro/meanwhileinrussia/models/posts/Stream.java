package ru.peldatro.meanwhileinrussia.models.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>Stream is a collection of posts that are arranged together in a particular way.</p>
 */
public class Stream {

    /**
     * There is no default, so posts is null when "stream" is missing.
     */
    @Expose
    @SerializedName("stream")
    private List<PreviewPost> posts;

    public List<PreviewPost> getPosts() {
        return posts;
    }

    /**
     * The list is stored as given, so later changes by the caller show through.
     */
    public void setPosts(List<PreviewPost> posts) {
        this.posts = posts;
    }

}
