/*
 * Success flag and message shared by every response type.
 */
package in.syvolix.app.responses;

public class BaseResponseVO {

    public boolean success;
    public String message;

    public BaseResponseVO() {
        this.success=true;
        this.message="";
    }

    public BaseResponseVO(boolean success, String msg) {
        this.success=success;
        this.message=msg;
    }

    /**
     * Leaves message null, unlike the no-argument form, which sets it to an empty string.
     */
    public BaseResponseVO(boolean success) {
        this.success=success;
    }
}
