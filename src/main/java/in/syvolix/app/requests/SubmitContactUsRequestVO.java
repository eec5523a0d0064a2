/*
 * Sends contact-us feedback along with the user's email, device model, Android version and a
 * rooted flag.
 */
package in.syvolix.app.requests;

public class SubmitContactUsRequestVO extends JsonRequestVO
{
    private String feedback;
    private String user_email;
    private String modelno;
    private String android_version;
    /**
     * A primitive boolean, so it is always written under the key isRooted, false included.
     */
    private boolean isRooted;

    public SubmitContactUsRequestVO(String feedback, String user_email, String modelno, String android_version, boolean isRooted)
    {
        this.feedback = feedback;
        this.user_email = user_email;
        this.modelno = modelno;
        this.android_version = android_version;
        this.isRooted = isRooted;
    }
}
