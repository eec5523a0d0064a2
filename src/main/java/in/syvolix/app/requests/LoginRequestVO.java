/*
 * Carries an email and password, sent as the JSON keys email and password.
 */
package in.syvolix.app.requests;

public class LoginRequestVO extends JsonRequestVO {

    private String email;
    private String password;

    public LoginRequestVO(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
