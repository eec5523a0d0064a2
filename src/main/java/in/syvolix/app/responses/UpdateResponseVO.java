/*
 * Carries version and account state: a float latest_version, email and phone verification flags,
 * phone_no, an isUser flag and a course. It does not extend BaseResponseVO, so it has no inherited
 * success or message fields.
 */
package in.syvolix.app.responses;

public class UpdateResponseVO {
    public float latest_version;
    public boolean email_verified;
    public boolean phone_verified;
    public String phone_no;
    public boolean isUser;
    public String course;

    public UpdateResponseVO(float latest_version, String phone_no, boolean email_verified, boolean phone_verified, boolean isUser, String course) {
        this.latest_version = latest_version;
        this.email_verified = email_verified;
        this.phone_verified = phone_verified;
        this.phone_no = phone_no;
        this.isUser = isUser;
        this.course = course;
    }
}
