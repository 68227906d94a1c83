package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's API error: a route failed, for example on a missing path.
 */
public class j extends DbxException {
    public j(String message) {
        super(message);
    }
}
