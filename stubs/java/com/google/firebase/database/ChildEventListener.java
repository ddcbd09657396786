// Stand-in for Firebase Realtime Database's ChildEventListener. The in-process store never moves
// a child (it keeps key order) and never cancels, so onChildMoved and onCancelled are not called.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
