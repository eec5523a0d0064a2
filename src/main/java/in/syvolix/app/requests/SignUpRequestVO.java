/*
 * Carries the email, full name, password and phone number for sign-up, under these field names.
 */
package in.syvolix.app.requests;

public class SignUpRequestVO extends JsonRequestVO {

    private String email;
    private String full_name;
    private String password;
    private String phone_no;

    public SignUpRequestVO(String email, String full_name, String password, String phone_no) {
        this.email = email;
        this.full_name = full_name;
        this.password = password;
        this.phone_no = phone_no;
    }
}
