/*
 * Upgrades the stored Realm schema: from version 0 it adds a boolean "sorted" field to Workbook,
 * and other versions pass through unchanged.
 */
package seldenia.com.loudwords;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if  (oldVersion == 0){
            schema.get("Workbook")
                    .addField("sorted", boolean.class);
        }
    }

}
