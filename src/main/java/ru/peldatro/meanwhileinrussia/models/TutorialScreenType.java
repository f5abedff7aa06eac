package ru.peldatro.meanwhileinrussia.models;

/**
 * <p>Used to distinguish screen that will be displayed after
 * complete of the particular tutorial screen.</p>
 */
public enum TutorialScreenType {

    /**
     * The tutorial screens run in sequence, and LOGIN_SCREEN follows the last one.
     */
    TUTORIAL_SCREEN_1,
    TUTORIAL_SCREEN_2,
    TUTORIAL_SCREEN_3,
    LOGIN_SCREEN

}
