package seldenia.com.loudwords;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the default Realm at schema version 1; RealmMigrations upgrades older stores.
 */
public class LoudwordsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new RealmMigrations())
                .build());
    }
}
