package com.dropbox.core;

import com.dropbox.core.a.b_2;

/**
 * Stand-in for the Dropbox SDK's request config: the client name and the requestor that reaches
 * the account.
 */
public class DbxRequestConfig {
    private final String clientName;
    private final b_2 requestor;

    private DbxRequestConfig(String clientName, b_2 requestor) {
        this.clientName = clientName;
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
        private final String clientName;
        private b_2 requestor;

        a_2(String clientName) {
            this.clientName = clientName;
        }

        public a_2 a(b_2 requestor) {
            this.requestor = requestor;
            return this;
        }

        public DbxRequestConfig a() {
            return new DbxRequestConfig(clientName, requestor == null ? new b_2(b_2.a()) : requestor);
        }
    }
}
