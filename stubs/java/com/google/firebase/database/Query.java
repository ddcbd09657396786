// Stand-in for Firebase Realtime Database's Query: listens at one path of the in-process store.
// Children always come in key order, so orderByKey changes nothing.
package com.google.firebase.database;

public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    public Query orderByKey() {
        return this;
    }

    public void addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, null, listener);
    }

    public void addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, listener, null);
    }
}
