/*
 * Response carrying a list of Topic entries; the list reference is final and set once by the
 * constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class FormulaTopicsResponseVO extends BaseResponseVO {
    public final ArrayList<Topic> topics;

    public FormulaTopicsResponseVO(ArrayList<Topic> topics) {
        this.topics = topics;
    }
}
