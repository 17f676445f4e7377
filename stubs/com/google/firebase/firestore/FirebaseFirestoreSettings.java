/** Stand-in for the Cloud Firestore client's settings: only the flag the app sets, which changes nothing here. */
package com.google.firebase.firestore;

/**
 * Only the timestamps flag is kept; Cloud Firestore's settings also carry host, SSL and
 * persistence options.
 */
public final class FirebaseFirestoreSettings {
    private final boolean timestampsInSnapshotsEnabled;

    FirebaseFirestoreSettings(boolean timestampsInSnapshotsEnabled) {
        this.timestampsInSnapshotsEnabled = timestampsInSnapshotsEnabled;
    }

    public static final class Builder {
        private boolean timestampsInSnapshotsEnabled;

        public Builder(FirebaseFirestoreSettings settings) {
            timestampsInSnapshotsEnabled = settings.timestampsInSnapshotsEnabled;
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(timestampsInSnapshotsEnabled);
        }
    }
}
