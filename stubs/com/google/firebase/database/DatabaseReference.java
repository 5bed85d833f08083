// Stand-in for Firebase Realtime Database DatabaseReference, used because the real service cannot run here.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Writes land at once and tasks come back finished; unlike Firebase, a refused write fails with a
 * plain Exception, not DatabaseException.
 */
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) { super(path); }

    public DatabaseReference child(String path) { return new DatabaseReference(FirebaseDatabase.join(this.path, path)); }
    public DatabaseReference push() { return child(FirebaseDatabase.pushKey()); }
    public String getKey() { return FirebaseDatabase.key(path); }

    public Task<Void> setValue(Object value) {
        if (!FirebaseDatabase.writable(path)) return Tasks.forException(new Exception("Permission denied"));
        FirebaseDatabase.set(path, FirebaseDatabase.toRaw(value));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener l) {
        Task<Void> write = setValue(value);
        DatabaseError error = write.isSuccessful() ? null : new DatabaseError(write.getException().getMessage());
        FirebaseDatabase.post(() -> l.onComplete(error, this));
    }

    public Task<Void> removeValue() { return setValue(null); }
}
