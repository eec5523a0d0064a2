/*
 * Response with no fields beyond those inherited from BaseResponseVO.
 */
package in.syvolix.app.responses;

public class ForgotPasswordResponseVO extends BaseResponseVO {

    public ForgotPasswordResponseVO() {
    }
}
