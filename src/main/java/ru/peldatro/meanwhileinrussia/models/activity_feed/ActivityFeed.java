package ru.peldatro.meanwhileinrussia.models.activity_feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Instance of all activities, including all comments activities in my posts.</p>
 */
public class ActivityFeed {

    /**
     * Read from the "who_put" key. It starts empty, so a missing key leaves an empty list instead
     * of null.
     */
    @Expose
    @SerializedName("who_put")
    private List<ActivityFeedElement> feed = new ArrayList<>();

    public List<ActivityFeedElement> getFeed() {
        return feed;
    }

}
