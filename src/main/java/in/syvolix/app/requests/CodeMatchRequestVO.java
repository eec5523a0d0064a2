/*
 * Sends a single code string under the JSON key code.
 */
package in.syvolix.app.requests;

public class CodeMatchRequestVO extends JsonRequestVO {


    private final String code;

    public CodeMatchRequestVO(String code) {
        this.code = code;
    }
}
