// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging node of the in-process
// store. getValue gives Long for whole numbers, Double, Boolean, String, ArrayList for a list
// (children "0".."n-1") and HashMap for any other object; all of it a fresh copy.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return value(node);
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.nodeAt(node, path) != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.nodeAt(node, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Object child : FirebaseDatabase.map(node).values()) children.add(new DataSnapshot(child));
        }
        return children;
    }

    private static Object value(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = FirebaseDatabase.map(node);
        int i = 0;
        for (String key : map.keySet()) {
            if (!key.equals(String.valueOf(i))) break;
            i++;
        }
        if (i == map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(value(child));
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) copy.put(e.getKey(), value(e.getValue()));
        return copy;
    }
}
