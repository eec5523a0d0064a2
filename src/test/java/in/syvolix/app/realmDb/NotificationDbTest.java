/*
 * Exercises the notification table in Realm under Robolectric. Each test opens a named store
 * through open, which also installs it as the default configuration. It seeds rows with push and
 * checks them by query or through unread. The first test purges rows older than a cutoff, marks
 * one row read and then deletes every row. The second test writes a store at schema version 0,
 * then reopens the same file at version 1 so that Migration runs over the existing data.
 */
package in.syvolix.app.realmDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.syvolix.app.realmDb.dbModels.Migration;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications kept in Realm as the services, menu badge and logout use them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDbTest {

    /**
     * Installs the built configuration as the default, so that Realm.getDefaultInstance later in a
     * test opens this same file. A null migration leaves the builder without one. Writes and
     * queries are allowed on the UI thread because Robolectric runs the test body on the main
     * thread.
     */
    private static Realm open(String name, long version, io.realm.RealmMigration migration) {
        Realm.init(RuntimeEnvironment.getApplication());
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder().name(name).schemaVersion(version)
                .allowWritesOnUiThread(true).allowQueriesOnUiThread(true);
        Realm.setDefaultConfiguration((migration == null ? builder : builder.migration(migration)).build());
        return Realm.getDefaultInstance();
    }

    /**
     * Each call runs its own transaction. createObject takes the id as the primary key, so pushing
     * the same id twice in one store fails.
     */
    private static void push(Realm realm, String id, Date date) {
        realm.executeTransaction(r -> {
            NotificationDb n = r.createObject(NotificationDb.class, id);
            n.setTitle("title " + id);
            n.setPush_date(date);
        });
    }

    /**
     * Scans every row in memory and counts those whose read flag is still false, which is the
     * default for a new row.
     */
    private static int unread(Realm realm) {
        int count = 0;
        for (NotificationDb n : realm.where(NotificationDb.class).findAll()) {
            if (!n.isReadStatus()) count++;
        }
        return count;
    }

    @Test
    public void notificationsArePurgedMarkedReadAndClearedOnLogout() {
        Realm realm = open("syvolix.realm", 1, new Migration());
        // Dated 20 days back, before the 15-day cutoff below, so only this row is deleted and a
        // and b stay unread.
        push(realm, "old", new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));
        push(realm, "a", new Date());
        push(realm, "b", new Date());
        Date cutoff = new Date(System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        realm.executeTransaction(r -> r.where(NotificationDb.class).lessThan("push_date", cutoff).findAll().deleteAllFromRealm());
        assertNull(realm.where(NotificationDb.class).equalTo("id", "old").findFirst());
        assertEquals(2, unread(realm));

        realm.executeTransaction(r -> r.where(NotificationDb.class).equalTo("id", "a").findFirst().setReadStatus(true));
        // Reads through a fresh default instance to show that the committed write is seen outside
        // the handle that made it.
        assertTrue(Realm.getDefaultInstance().where(NotificationDb.class).equalTo("id", "a").findFirst().isReadStatus());
        assertEquals(1, unread(realm));

        realm.executeTransaction(r -> r.where(NotificationDb.class).findAll().deleteAllFromRealm());
        assertTrue(realm.where(NotificationDb.class).findAll().isEmpty());
        realm.close();
    }

    @Test
    public void migrationAddsTheNewFieldsToAnOlderStore() {
        Realm old = open("legacy.realm", 0, null);
        push(old, "kept", new Date());
        old.close();
        // A one-element array lets the migration lambda pass out the schema it saw, since a lambda
        // can't assign a local variable.
        RealmSchema[] migrated = new RealmSchema[1];
        // Opening the same file at version 1 runs the migration from 0 to 1 before the instance is
        // returned. The wrapper delegates to Migration and then records the resulting schema.
        Realm realm = open("legacy.realm", 1, (dynamic, from, to) -> {
            new Migration().migrate(dynamic, from, to);
            migrated[0] = dynamic.getSchema();
        });
        assertTrue(migrated[0].get("NotificationDb").hasField("offer_slug"));
        assertTrue(migrated[0].get("NotificationDb").hasField("class_id"));
        assertTrue(migrated[0].contains("Video_save_db"));
        // A row written before the migration still reads back with its old data afterwards.
        assertEquals("title kept", realm.where(NotificationDb.class).equalTo("id", "kept").findFirst().getTitle());
    }
}
