/*
 * A null name passes; the SDK throws.
 */
package com.dropbox.core.v2.files;

/**
 * Stand-in for the Dropbox SDK's entry metadata.
 */
public class Metadata {
    private final String name;
    private final String pathDisplay;

    public Metadata(String name, String pathDisplay) {
        this.name = name;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }
}
