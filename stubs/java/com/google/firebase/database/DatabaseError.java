// Stand-in for Firebase Realtime Database's DatabaseError; the in-process store raises none.
package com.google.firebase.database;

public class DatabaseError {
}
