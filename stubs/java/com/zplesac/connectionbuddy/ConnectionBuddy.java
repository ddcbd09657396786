// Stand-in for ConnectionBuddy, a network-state library: the app only sets it up with a
// configuration and asks it nothing, so there is nothing to do.
package com.zplesac.connectionbuddy;

public class ConnectionBuddy {
    private static final ConnectionBuddy instance = new ConnectionBuddy();

    public static ConnectionBuddy getInstance() {
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
    }
}
