// Stand-in for Firebase Realtime Database Query, used because the real service cannot run here.
package com.google.firebase.database;

public class Query {
    final String path;

    Query(String path) { this.path = path; }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        FirebaseDatabase.listen(path, l, false);
        return l;
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) { FirebaseDatabase.listen(path, l, true); }
    public void removeEventListener(ValueEventListener l) { FirebaseDatabase.unlisten(path, l); }
    public DatabaseReference getRef() { return new DatabaseReference(path); }
}
