/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here, so a reference is a path into the in-memory tree that FirebaseDatabase keeps.
 */
package com.google.firebase.database;

public class DatabaseReference {

    // Segments joined by "/", without leading or trailing slashes; "" is the root.
    private final String path;

    DatabaseReference(String path) {
        StringBuilder builder = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (builder.length() > 0) builder.append('/');
            builder.append(segment);
        }
        this.path = builder.toString();
    }

    /**
     * The listener hears the value at this path now, and again after each change to it, on the
     * main thread and never inside this call.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    /**
     * Takes a String, a number, a Boolean, a Map or a List of these; null removes the value.
     */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }
}
