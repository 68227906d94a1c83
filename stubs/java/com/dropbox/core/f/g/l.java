package com.dropbox.core.f.g;

/**
 * Stand-in for the Dropbox SDK's file metadata.
 */
public class l extends aa {
    public l(String name, String path) {
        super(name, path);
    }
}
