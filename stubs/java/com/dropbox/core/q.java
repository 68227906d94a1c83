package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's invalid access token error.
 */
public class q extends j {
    public q(String message) {
        super(message);
    }
}
