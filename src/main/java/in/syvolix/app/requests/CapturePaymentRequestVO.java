/*
 * Holds a payment id, an int txnid and a boolean is_success; the two primitives are always present
 * in the JSON.
 */
package in.syvolix.app.requests;

public class CapturePaymentRequestVO extends JsonRequestVO
{
    private String raz_id;
    private int txnid;
    private boolean is_success;

    public CapturePaymentRequestVO(String raz_id, int txnid, boolean is_success){
        this.raz_id = raz_id;
        this.txnid = txnid;
        this.is_success = is_success;
    }
}
