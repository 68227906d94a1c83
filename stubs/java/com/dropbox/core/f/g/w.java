package com.dropbox.core.f.g;

import java.util.List;

/**
 * Stand-in for the Dropbox SDK's folder listing: a() the entries, b() the cursor to continue from,
 * c() whether more entries follow.
 */
public class w {
    private final List<aa> entries;
    private final String cursor;
    private final boolean hasMore;

    public w(List<aa> entries, String cursor, boolean hasMore) {
        this.entries = entries;
        this.cursor = cursor;
        this.hasMore = hasMore;
    }

    public List<aa> a() {
        return entries;
    }

    public String b() {
        return cursor;
    }

    public boolean c() {
        return hasMore;
    }
}
