/*
 * Carries a list of Concept objects and sets the inherited success flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;

import java.util.List;

public class TopicVideosResponseVO extends BaseResponseVO {

    public final List<Concept> concepts;

    public TopicVideosResponseVO(List<Concept> concepts, boolean success) {
        this.success = success;
        this.concepts = concepts;
    }
}
