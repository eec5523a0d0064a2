/*
 * Carries phone_no and verify as Strings; the base constructor sets success true.
 */
package in.syvolix.app.responses;

public class CodeMatchResponseVO  extends BaseResponseVO{
    public final String phone_no;
    public final String verify;

    public CodeMatchResponseVO(String phone_no, String verify) {
        this.phone_no = phone_no;
        this.verify = verify;
    }
}
