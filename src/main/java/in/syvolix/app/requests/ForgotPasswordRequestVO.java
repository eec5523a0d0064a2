/*
 * Sends only an email address for a password reset.
 */
package in.syvolix.app.requests;

public class ForgotPasswordRequestVO extends JsonRequestVO {

    private String email;

    public ForgotPasswordRequestVO(String email)
    {
        this.email = email;
    }
}
