package com.dropbox.core.v2.files;

/**
 * Stand-in for the Dropbox SDK's file metadata.
 */
public class FileMetadata extends Metadata {
    public FileMetadata(String name, String pathDisplay) {
        super(name, pathDisplay);
    }
}
