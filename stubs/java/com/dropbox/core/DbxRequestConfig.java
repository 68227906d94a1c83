package com.dropbox.core;

import com.dropbox.core.a.b_2;

/**
 * Stand-in for the Dropbox SDK's request config: the requestor that reaches the account. The
 * client name only labels requests to real servers.
 */
public class DbxRequestConfig {
    private final b_2 requestor;

    private DbxRequestConfig(b_2 requestor) {
        this.requestor = requestor;
    }

    public static a_2 a(String clientName) {
        return new a_2(clientName);
    }

    public b_2 getRequestor() {
        return requestor;
    }

    /** The builder. */
    public static class a_2 {
        private b_2 requestor;

        a_2(String clientName) {
        }

        public a_2 a(b_2 requestor) {
            this.requestor = requestor;
            return this;
        }

        public DbxRequestConfig a() {
            return new DbxRequestConfig(requestor);
        }
    }
}
