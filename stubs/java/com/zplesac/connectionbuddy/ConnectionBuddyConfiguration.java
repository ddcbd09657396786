// Stand-in for ConnectionBuddy's configuration, made by its Builder from a Context.
package com.zplesac.connectionbuddy;

import android.content.Context;

public class ConnectionBuddyConfiguration {

    public static class Builder {

        public Builder(Context context) {
        }

        public ConnectionBuddyConfiguration build() {
            return new ConnectionBuddyConfiguration();
        }
    }
}
