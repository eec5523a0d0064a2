/*
 * Sends a phone number under the JSON key phoneNo.
 */
package in.syvolix.app.requests;

public class MobileNumberUpdateRequestVO extends JsonRequestVO {
    private String phoneNo;

    public MobileNumberUpdateRequestVO(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
