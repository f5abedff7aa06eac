package ru.peldatro.meanwhileinrussia.listeners;

import ru.peldatro.meanwhileinrussia.models.activity_feed.ActivityFeedElement;

/**
 * Clicks on the activity feed's entries.
 */
public interface ActivityFeedListener {

    void onItemClick(ActivityFeedElement element);

    void onPostPictureClick(String postId);

    void onUserAvatarClick(String userId);
}
