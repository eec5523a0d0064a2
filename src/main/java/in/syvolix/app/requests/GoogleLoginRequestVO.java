/*
 * Carries the name, email, id and token from a Google login, serialized under these field names.
 */
package in.syvolix.app.requests;

public class GoogleLoginRequestVO extends JsonRequestVO {

    private String email;
    private String name;
    private String g_id;
    private String g_token;

    public GoogleLoginRequestVO(String name, String email, String g_id, String g_token) {
        this.email = email;
        this.name = name;
        this.g_id = g_id;
        this.g_token = g_token;
    }
}
