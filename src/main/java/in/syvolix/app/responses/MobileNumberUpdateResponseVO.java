/*
 * Response holding a phone number and whether it is verified; both are final, and the constructor
 * takes verified first.
 */
package in.syvolix.app.responses;

public class MobileNumberUpdateResponseVO extends BaseResponseVO {
    public final String phone_no;
    public final boolean verified;

    public MobileNumberUpdateResponseVO(boolean verified, String phone_no) {
        this.verified = verified;
        this.phone_no = phone_no;
    }
}
