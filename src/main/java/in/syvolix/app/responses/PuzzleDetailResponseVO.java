/*
 * Carries one Concept and sets the inherited success flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;

public class PuzzleDetailResponseVO extends BaseResponseVO {

    public final Concept concept;

    public PuzzleDetailResponseVO(Concept concept, boolean success) {
        this.success = success;
        this.concept = concept;
    }
}
