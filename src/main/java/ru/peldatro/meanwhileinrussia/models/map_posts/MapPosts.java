/*
 * Holds the map posts from the "posts" key and splits them by their top flag into two new lists on
 * each call; together the two lists hold every post exactly once, each in its original order.
 */
package ru.peldatro.meanwhileinrussia.models.map_posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contains all posts that are displayed as markers on map.</p>
 */
public class MapPosts {

    /**
     * Used only as the initial capacity of the top list; it does not cap how many top posts are
     * added.
     */
    private static final int MAX_TOP_POSTS_PER_PORTION = 3;

    @Expose
    @SerializedName("posts")
    private List<MapPost> mMapPosts;

    public ArrayList<MapPost> getTopMapPosts() {
        ArrayList<MapPost> topMapItems = new ArrayList<>(MAX_TOP_POSTS_PER_PORTION);
        // A missing "posts" key leaves the field null, which yields an empty list here instead of
        // an exception.
        if (mMapPosts != null) {
            for (MapPost postMapItem : mMapPosts) {
                if (postMapItem.getIsTop()) {
                    topMapItems.add(postMapItem);
                }
            }
        }
        return topMapItems;
    }

    public ArrayList<MapPost> getNonTopMapPosts() {
        ArrayList<MapPost> nonTopMapPosts = new ArrayList<>();
        if (mMapPosts != null) {
            for (MapPost postMapItem : mMapPosts) {
                if (!postMapItem.getIsTop()) {
                    nonTopMapPosts.add(postMapItem);
                }
            }
        }
        return nonTopMapPosts;
    }

}
