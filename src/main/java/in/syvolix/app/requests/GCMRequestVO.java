/*
 * Sends an FCM key with an email address.
 */
package in.syvolix.app.requests;

public class GCMRequestVO extends JsonRequestVO {

    private String fcm_key;
    private String email;

    /**
     * The gcm_key parameter is stored in fcm_key, so the JSON key is fcm_key.
     */
    public GCMRequestVO(String gcm_key, String email)
    {
        this.fcm_key = gcm_key;
        this.email = email;
    }
}
