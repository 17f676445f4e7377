/**
 * Stand-in for the Firebase Realtime Database client's reference: a path into the in-process tree
 * (DatabaseTree). Writes apply at once; listeners and completion listeners are called on the main thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    final List<String> path;

    DatabaseReference(String path) {
        this(Collections.<String>emptyList(), path);
    }

    private DatabaseReference(List<String> parent, String path) {
        List<String> p = new ArrayList<>(parent);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) p.add(s);
        }
        this.path = Collections.unmodifiableList(p);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path, pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        DatabaseTree.write(this, Collections.singletonMap("", value), null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        DatabaseTree.write(this, Collections.singletonMap("", value), listener);
    }

    /** The priority is accepted and not kept (GeoFire passes its geohash). */
    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    /** Merges: each key (a child path) is set, the node's other children stay. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        DatabaseTree.write(this, update, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        DatabaseTree.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DatabaseTree.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        DatabaseTree.unlisten(path, listener);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
