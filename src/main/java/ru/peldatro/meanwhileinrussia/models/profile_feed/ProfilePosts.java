package ru.peldatro.meanwhileinrussia.models.profile_feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills posts from the "posts" array; the no-arg constructor starts with an empty list so
 * addPosts can append.
 */
public class ProfilePosts {
    @SerializedName("posts")
    @Expose
    private List<ProfilePost> posts;

    public ProfilePosts(List<ProfilePost> posts) {
        this.posts = posts;
    }

    public ProfilePosts() {
        posts = new ArrayList<>();
    }

    /**
     * Appends to the current list. A null or empty batch leaves it as it is.
     */
    public void addPosts(List<ProfilePost> posts) {
        if (posts != null) {
            this.posts.addAll(posts);
        }
    }

    public List<ProfilePost> getPosts() {
        return posts;
    }
}
