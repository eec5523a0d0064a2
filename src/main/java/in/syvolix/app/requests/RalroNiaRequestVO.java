package in.syvolix.app.requests;

public class RalroNiaRequestVO extends JsonRequestVO {

    public final String ralronia_code;
    public final boolean is_offline;

    /**
     * is_offline is always written, false included, beside ralronia_code.
     */
    public RalroNiaRequestVO(String ralronia_code, boolean is_offline) {
        this.ralronia_code = ralronia_code;
        this.is_offline = is_offline;
    }
}
