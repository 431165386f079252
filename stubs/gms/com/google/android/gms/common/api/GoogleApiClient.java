// Stand-in for Google Play services' GoogleApiClient (not served by any registry here): only the
// members TabMainForm calls. connect and disconnect do nothing; no Google service is reached.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    /**
     * Empty here; Play services' connect starts connecting to Google Play services.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
