/*
 * Holds an image URL and a title for push notifications; the no-argument constructor starts both
 * as empty strings rather than null.
 */
package in.syvolix.app.models;

public class BasePushNotification {
    String imageURL;
    String title;

    public BasePushNotification() {
        imageURL = "";
        title = "";
    }

    public BasePushNotification(String imageURL, String title) {
        this.imageURL = imageURL;
        this.title = title;
    }
}
