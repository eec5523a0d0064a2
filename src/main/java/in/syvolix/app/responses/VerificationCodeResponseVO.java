/*
 * Carries a single final verified flag.
 */
package in.syvolix.app.responses;

public class VerificationCodeResponseVO extends BaseResponseVO {
    public final boolean verified;

    public VerificationCodeResponseVO(boolean verified) {
        this.verified = verified;
    }
}
