// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process store.
package com.google.firebase.database;

import java.util.Random;

public class DatabaseReference extends Query {
    private static final String DIGITS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastTime;
    private static long counter = new Random().nextLong() >>> 8;

    DatabaseReference(String path) {
        super(path);
    }

    // A new child whose key is unique and sorts after every key pushed before it:
    // 8 characters of time, then 12 of a counter that starts at random.
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            lastTime = Math.max(lastTime, System.currentTimeMillis());
            append(key, lastTime, 8);
            append(key, ++counter, 12);
        }
        return new DatabaseReference(path.isEmpty() ? key.toString() : path + "/" + key);
    }

    private static void append(StringBuilder key, long value, int length) {
        for (int i = length - 1; i >= 0; i--) {
            key.append(DIGITS.charAt((int) ((value >>> (6 * i)) & 63)));
        }
    }

    public void setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
    }

    public static void goOffline() {
        FirebaseDatabase.getInstance().setOnline(false);
    }

    public static void goOnline() {
        FirebaseDatabase.getInstance().setOnline(true);
    }
}
