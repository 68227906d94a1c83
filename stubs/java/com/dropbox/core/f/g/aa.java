package com.dropbox.core.f.g;

/**
 * Stand-in for the Dropbox SDK's entry metadata: a() the name, b() the path.
 */
public class aa {
    private final String name;
    private final String path;

    public aa(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String a() {
        return name;
    }

    public String b() {
        return path;
    }
}
