/*
 * Holds the fields for capturing an Easebuzz payment; here is_success is a String, so it is sent
 * as a JSON string.
 */
package in.syvolix.app.requests;

public class CaptureEasebuzzPaymentRequestVO extends JsonRequestVO {

    private String easepayid;
    private String is_success;
    private String txnid;

    public CaptureEasebuzzPaymentRequestVO(String easepayid, String is_success, String txnid) {
        this.easepayid = easepayid;
        this.is_success = is_success;
        this.txnid = txnid;
    }
}
