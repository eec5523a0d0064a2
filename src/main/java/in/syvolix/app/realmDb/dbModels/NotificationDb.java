/*
 * Realm-persisted notification keyed by a string id, holding a title, details, image URL, link,
 * main id, a publish date kept as text, a push Date and a read flag. Most data sits in public
 * fields with plain get/set pairs. Only title, imageURL, details and id are private and reachable
 * solely through accessors. Because id is the primary key, Realm allows one stored object per id
 * value.
 */
package in.syvolix.app.realmDb.dbModels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class NotificationDb extends RealmObject {



    public String individual_notification_id;
    public String main_id;
    /**
     * A boolean defaults to false, so a new notification counts as unread until
     * setReadStatus(true).
     */
    public boolean readStatus;
    /**
     * push_date is a real Date and can be sorted chronologically, while pub_date is free text and
     * is stored as given.
     */
    public Date push_date;
    public String pub_date;
    public String noti_url;

    public String getNoti_url() {
        return noti_url;
    }

    public void setNoti_url(String noti_url) {
        this.noti_url = noti_url;
    }

    public void setMain_id(String main_id) {
        this.main_id = main_id;
    }

    public String getMain_id(){
        return main_id;
    }


    public String getindividual_notification_id() {
        return individual_notification_id;
    }

    public void setindividual_notification_id(String notification_id) {
        this.individual_notification_id = notification_id;
    }

    public Date getPush_date() {
        return push_date;
    }

    public void setPush_date(Date push_date) {
        this.push_date = push_date;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    /**
     * Realm enforces uniqueness on this field, so inserting a second notification with an existing
     * id conflicts instead of adding a row.
     */
    @PrimaryKey private String id;

    private String title;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * These fields are declared after their accessors, and field placement has no effect on Realm
     * or Java behaviour.
     */
    private String imageURL;
    private String details;

}
