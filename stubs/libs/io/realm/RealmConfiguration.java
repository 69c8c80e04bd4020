/* Stand-in for Realm Java's RealmConfiguration: names the in-memory store; schema settings have nothing to migrate. */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getPath() {
        return new File(Realm.filesDir, name).getAbsolutePath();
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Ignored here; Realm itself checks this against the stored file's schema version.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
