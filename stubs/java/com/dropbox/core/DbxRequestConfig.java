package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

/**
 * Stand-in for the Dropbox SDK's request config: the requestor that reaches the account. The
 * client name only labels requests to real servers.
 */
public class DbxRequestConfig {
    private final OkHttp3Requestor requestor;

    private DbxRequestConfig(OkHttp3Requestor requestor) {
        this.requestor = requestor;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public OkHttp3Requestor getHttpRequestor() {
        return requestor;
    }

    public static final class Builder {
        private OkHttp3Requestor requestor;

        /**
         * The client identifier is ignored here, unlike the SDK, which sends it with its requests.
         */
        Builder(String clientIdentifier) {
        }

        public Builder withHttpRequestor(OkHttp3Requestor requestor) {
            this.requestor = requestor;
            return this;
        }

        /**
         * If withHttpRequestor is never called, the requestor stays null here, while the SDK falls
         * back to its standard requestor.
         */
        public DbxRequestConfig build() {
            return new DbxRequestConfig(requestor);
        }
    }
}
