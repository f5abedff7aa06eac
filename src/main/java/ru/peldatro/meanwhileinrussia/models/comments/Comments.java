/*
 * Gson wrapper for the list of comments of one post, read from the "data" key.
 */
package ru.peldatro.meanwhileinrussia.models.comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>All comments under particular post.</p>
 */
public class Comments {

    /**
     * Starts as an empty list, so getComments stays non-null when the key is missing.
     */
    @Expose
    @SerializedName(value = "data")
    private List<Comment> comments = new ArrayList<>();

    public List<Comment> getComments() {
        return comments;
    }

}
