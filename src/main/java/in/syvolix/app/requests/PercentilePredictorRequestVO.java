/*
 * Carries a name, academic scores, work experience, stream, gender and category for a percentile
 * prediction request.
 */
package in.syvolix.app.requests;

public class PercentilePredictorRequestVO extends JsonRequestVO {

    final String name;
    /**
     * The scores and workex are Strings, so they go out as JSON strings, not numbers.
     */
    final String score10;
    final String score12;
    final String scoreug;
    final String workex;
    final String ug_stream;
    final String gender;
    final String category;

    /**
     * The stream parameter is stored in ug_stream, so the JSON key is ug_stream.
     */
    public PercentilePredictorRequestVO(String name, String score10, String score12, String scoreug, String workex, String stream, String gender, String category) {
        this.name = name;
        this.score10 = score10;
        this.score12 = score12;
        this.scoreug = scoreug;
        this.workex = workex;
        this.ug_stream = stream;
        this.gender = gender;
        this.category = category;
    }


}
