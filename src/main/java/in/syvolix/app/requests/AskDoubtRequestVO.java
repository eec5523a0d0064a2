/*
 * Bundles a doubt's text, the content and test it belongs to, a parent doubt id and an image URL
 * into one JSON request body.
 */
package in.syvolix.app.requests;

public class AskDoubtRequestVO extends JsonRequestVO
{
    private String doubtText;
    private int objectId;
    private int testId;
    private String testType;
    private String courseSlug;
    private String contentType;
    private int parent_doubt;
    private String image_url;

    /**
     * The parameter order differs from the field order, and url is stored as image_url, so
     * image_url is the JSON key.
     */
    public AskDoubtRequestVO(String doubtText, int objectId, String contentType
            , int parent_doubt, int testId, String testType, String courseSlug, String url){
        this.doubtText = doubtText;
        this.objectId = objectId;
        this.testId = testId;
        this.testType = testType;
        this.courseSlug = courseSlug;
        this.contentType = contentType;
        this.parent_doubt = parent_doubt;
        this.image_url = url;
    }



}
