package ru.peldatro.meanwhileinrussia.models;

/**
 * <p>Describes types of push notifications.</p>
 */
public enum NotificationType {

    /**
     * Constants are referred to by name, so renaming one changes its name() value.
     */
    INTERESTING_NEAR_NOTIFICATION,
    ACTION_NOTIFICATION,
    COMMENT_NOTIFICATION,
    SPECIAL_STATUS,
    NEW_TARGET

}
