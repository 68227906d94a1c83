package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's invalid access token error.
 */
public class InvalidAccessTokenException extends DbxException {
    public InvalidAccessTokenException(String message) {
        super(message);
    }
}
