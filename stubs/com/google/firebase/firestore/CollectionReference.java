/** Stand-in for the Cloud Firestore client's collection reference (a Query over one collection of the in-process store). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, new ArrayList<>(), null, Query.Direction.ASCENDING, 0);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path, documentPath);
    }

    /** A reference with a new random id (used by the callable functions stand-in). */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }
}
