/*
 * Callback run once a login has stored the user profile.
 */
package ru.peldatro.meanwhileinrussia.auth;

public interface IUserActionComplete {
    void onExecute();
}
