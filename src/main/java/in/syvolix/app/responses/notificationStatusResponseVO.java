/*
 * Holds a notification id, a boolean status and an individual notification id; the constructor
 * maps the notification_id and status parameters onto differently named fields.
 */
package in.syvolix.app.responses;

public class notificationStatusResponseVO extends BaseResponseVO {

    public final String notificationId;
    public final boolean notificationStatus;
    public final String individualNotificationId;

    public notificationStatusResponseVO(String notification_id, boolean status,String individualNotificationId) {
        this.notificationId = notification_id;
        this.notificationStatus = status;
        this.individualNotificationId = individualNotificationId;
    }
}
