/*
 * Returns a single Doubt; success stays true because the base constructor sets it.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Doubt;

public class AskDoubtResponseVO extends BaseResponseVO {
    public final Doubt doubt;

    public AskDoubtResponseVO(Doubt doubt) {
        this.doubt=doubt;
    }
}
