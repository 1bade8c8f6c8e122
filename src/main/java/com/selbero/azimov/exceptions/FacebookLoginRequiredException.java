package com.selbero.azimov.exceptions;

/**
 * Thrown by FacebookApi when no Facebook account is signed in: the caller logs in first.
 */
public class FacebookLoginRequiredException extends Exception {
}
