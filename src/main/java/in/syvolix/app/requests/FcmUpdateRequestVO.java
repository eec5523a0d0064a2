/*
 * Pairs the old and new FCM tokens, sent as old_fcm and new_fcm.
 */
package in.syvolix.app.requests;

public class FcmUpdateRequestVO extends JsonRequestVO {

    private final String old_fcm;
    private final String new_fcm;

    public FcmUpdateRequestVO(String old_fcm, String new_fcm) {
        this.old_fcm = old_fcm;
        this.new_fcm = new_fcm;
    }
}
