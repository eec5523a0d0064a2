/*
 * Delivers one Concept, a list of Doubt entries and a can_ask_doubts flag. Unlike several
 * responses here, the caller passes success in instead of leaving it at the default of true.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Doubt;

import java.util.ArrayList;

public class ConceptResponseVO extends BaseResponseVO {

    public final Concept concept;
    public final ArrayList<Doubt> doubts;
    public final boolean can_ask_doubts;

    public ConceptResponseVO(Concept concept, boolean success, ArrayList<Doubt> doubts, boolean can_ask_doubts) {
        this.success = success;
        this.concept = concept;
        this.doubts = doubts;
        this.can_ask_doubts = can_ask_doubts;
    }
}
