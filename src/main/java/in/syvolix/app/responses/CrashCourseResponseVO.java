/*
 * Returns a list of Concept entries with a success flag supplied by the caller.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;

import java.util.ArrayList;

public class CrashCourseResponseVO extends BaseResponseVO {

    public final ArrayList<Concept> concepts;

    public CrashCourseResponseVO(ArrayList<Concept> concepts, boolean success) {
        this.concepts = concepts;
        this.success = success;
    }
}
