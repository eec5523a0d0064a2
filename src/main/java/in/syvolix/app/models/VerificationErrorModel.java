package in.syvolix.app.models;

/**
 * The body of the server's 423 answer: the user's e-mail and phone and which of them is verified.
 */
public class VerificationErrorModel {
    private String email;
    private String phone_no;
    private boolean email_verified;
    private boolean phone_verified;

    public String getEmail() {
        return email;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public boolean isPhone_verified() {
        return phone_verified;
    }
}
