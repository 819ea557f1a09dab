/* Stand-in for Realm 3.x (io.realm), which no registry serves: where the store file lives, its
 * schema version and the migration for older files. */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.directory, "default.realm");
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {

        private final File directory;
        private long schemaVersion = 0;
        private RealmMigration migration;

        // The file goes to the files directory given to Realm.init.
        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
