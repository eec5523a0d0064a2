/*
 * Sends a single URL under the JSON key url.
 */
package in.syvolix.app.requests;

public class UrlResolverRequestVO extends JsonRequestVO {

    private String url;

    public UrlResolverRequestVO(String url)
    {
        this.url = url;
    }
}
