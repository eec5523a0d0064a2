/*
 * Pairs a URL with a type string, sent as url and type.
 */
package in.syvolix.app.requests;

public class RoutingRequestVO extends JsonRequestVO {

    private String url;
    private String type;

    public RoutingRequestVO(String url, String type)
    {
        this.url = url;
        this.type = type;
    }
}
