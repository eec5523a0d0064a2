/*
 * Realm-persisted video record with title, course slug, media id, user id, poster and expiry date,
 * each reached through a plain getter and setter. Accessor names use camelCase such as
 * getCourseSlug and getUserId while the fields keep underscores, so Realm queries must use the
 * field names. None of these fields is a primary key or indexed.
 */
package in.syvolix.app.realmDb.dbModels;

import io.realm.RealmObject;

import java.util.Date;

public class Video extends RealmObject {
    private String title;
    private String course_slug;
    private String mediaId;
    private String user_id;
    private String poster;
    private Date expireDate;

    public String getTitle() {
        return title;
    }

    public String getCourseSlug() {
        return course_slug;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPoster() {
        return poster;
    }

    public String getUserId() {
        return user_id;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourseSlug(String course_slug) {
        this.course_slug = course_slug;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
}
