/*
 * Wraps topic and attempt-type lists plus a bookmark type, and the inherited toJSON turns them
 * into a JSON object.
 */
package in.syvolix.app.requests;

import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class BookmarksRequestVO extends JsonRequestVO {

    private ArrayList<Topic> topics;
    private ArrayList<Integer> attempt_types;
    private String bookmark_type;

    /**
     * The caller's lists are stored as they are, not copied, so changes made before toJSON show up
     * in the output.
     */
    public BookmarksRequestVO(ArrayList<Topic> topics, ArrayList<Integer> attempt_types, String bookmark_type) {
        this.topics = topics;
        this.attempt_types = attempt_types;
        this.bookmark_type = bookmark_type;
    }

}
