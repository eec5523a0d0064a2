/*
 * Carries a list of Pass objects in a response that extends BaseResponseVO.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Pass;

import java.util.ArrayList;

public class PassesResponseVO extends BaseResponseVO{
    public final ArrayList<Pass> passes;

    public PassesResponseVO(ArrayList<Pass> passes) {
        this.passes = passes;
    }
}
