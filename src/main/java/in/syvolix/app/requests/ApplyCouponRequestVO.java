/*
 * Holds a merchant reference number and coupon code, which the inherited toJSON writes as
 * merchant_ref_no and coupon keys.
 */
package in.syvolix.app.requests;

public class ApplyCouponRequestVO extends JsonRequestVO{

    private final int merchant_ref_no;
    private final String coupon;

    public ApplyCouponRequestVO(int merchant_ref_no, String coupon) {
        this.merchant_ref_no = merchant_ref_no;
        this.coupon = coupon;
    }
}
