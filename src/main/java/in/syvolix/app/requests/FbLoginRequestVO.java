/*
 * Carries the name, email, id and access token from a Facebook login.
 */
package in.syvolix.app.requests;

public class FbLoginRequestVO extends JsonRequestVO {
    private String email;
    private String name;
    private String fb_id;
    private String access_token;

    /**
     * Name comes before email here, unlike the field order, so callers must pass name first.
     */
    public FbLoginRequestVO(String name, String email, String fb_id, String access_token)
    {
        this.email = email;
        this.name = name;
        this.fb_id = fb_id;
        this.access_token = access_token;
    }
}
