/*
 * Sends a payment URL under the JSON key payment_url.
 */
package in.syvolix.app.requests;

public class OfferRequestVO extends JsonRequestVO {

    private String payment_url;

    public OfferRequestVO(String payment_url) {
        this.payment_url = payment_url;
    }
}
