/*
 * Checked exception raised when a social-network login cannot start or complete.
 */
package ru.peldatro.meanwhileinrussia.auth;

public class AuthException extends Exception {
    public AuthException(String msg) {
        super(msg);
    }
}
