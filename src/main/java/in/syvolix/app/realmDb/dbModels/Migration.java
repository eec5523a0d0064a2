/*
 * Realm migration that adds string fields offer_slug and class_id to NotificationDb and creates
 * the Video_save_db schema. Each step runs only when its field or class is absent, so it ignores
 * oldVersion and newVersion and is harmless to repeat. equals and hashCode make any two Migration
 * instances equal with a constant hash, keeping the pair consistent.
 */
package in.syvolix.app.realmDb.dbModels;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {



        RealmSchema schema = realm.getSchema();

        // The NotificationDb class must already exist in the schema, since its fields are queried
        // without a null check.
        RealmObjectSchema notificationSchema = schema.get("NotificationDb");

        if (!notificationSchema.hasField("offer_slug")){
            notificationSchema.addField("offer_slug", String.class);
        }

        if(!notificationSchema.hasField("class_id")){
            notificationSchema.addField("class_id", String.class);
        }


        //add Video saving offline class

        if(!schema.contains("Video_save_db")) {
             // Every field is marked REQUIRED, so none of these columns accept null values.
             schema.create("Video_save_db")
                    .addField("name_of_video", String.class, FieldAttribute.REQUIRED)
                    .addField("entry_date", Date.class, FieldAttribute.REQUIRED)
                    .addField("encryptKey",Byte.class,FieldAttribute.REQUIRED)
                    .addField("encryptIv",Byte.class,FieldAttribute.REQUIRED)
                    .addField("videoPath",String.class,FieldAttribute.REQUIRED)
                    .addField("imagePath",String.class,FieldAttribute.REQUIRED)
                    .addField("concept_id",int.class,FieldAttribute.REQUIRED);
        }
    }

    @Override
    public int hashCode() {
        // A fixed hash is consistent with equals, which treats all instances as equal.
        return 37;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Migration);
    }
}
