/*
 * Adds a slug to a push notification; the one-argument constructor leaves imageURL and title as
 * the empty strings set by the base class.
 */
package in.syvolix.app.models;

public class DailyTestPushNotification extends BasePushNotification {

    String slug;

    public DailyTestPushNotification(String slug) {
        this.slug = slug;
    }

    public DailyTestPushNotification(String imageURL, String title, String slug) {
        this.imageURL = imageURL;
        this.title = title;
        this.slug = slug;
    }
}
