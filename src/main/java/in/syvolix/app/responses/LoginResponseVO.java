/*
 * Response holding a signed-in user's profile and session token, together with the inherited
 * message and success values. Every field here is final and set once by the constructor.
 */
package in.syvolix.app.responses;

public class LoginResponseVO extends BaseResponseVO {

    public final String name;
    public final int user;
    public final String email;
    public final String token;
    public final String avatar;
    public final String course;
    public final boolean new_user;
    public final boolean phone_verified;
    public final boolean email_verified;
    public final String phone_no;

    /**
     * Argument order differs from field order: message and success come first, then token before
     * user and name. Positional callers must follow this signature rather than the field list.
     */
    public LoginResponseVO(String message, boolean success, String token, int user, String name, String email, String avatar, String course, boolean new_user, boolean phone_verified, boolean email_verified, String phone_no) {
        this.message = message;
        this.success = success;
        this.token = token;
        this.user = user;
        this.name = name;
        this.avatar = avatar;
        this.email = email;
        this.course = course;
        this.new_user = new_user;
        this.phone_verified = phone_verified;
        this.email_verified = email_verified;
        this.phone_no = phone_no;
    }
}
