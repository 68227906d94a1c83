package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's base exception.
 */
public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
