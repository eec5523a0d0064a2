/*
 * Response pairing a FireBaseJWT with the inherited success flag and message; the errorMessage
 * argument is what gets stored in message.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.FireBaseJWT;

public class JwtResponseVO extends BaseResponseVO {
    public final FireBaseJWT firebasejwt;

    public JwtResponseVO(FireBaseJWT firebasejwt, boolean success, String errorMessage) {
        this.firebasejwt = firebasejwt;
        this.success = success;
        this.message = errorMessage;
    }


}
