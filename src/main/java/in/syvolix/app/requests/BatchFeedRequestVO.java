/*
 * Carries text, a batch slug and an image URL for a batch feed post, serialized with these field
 * names as keys.
 */
package in.syvolix.app.requests;

public class BatchFeedRequestVO extends JsonRequestVO {
    private String doubtText;
    private String batchSlug;
    private String image_url;

    public BatchFeedRequestVO(String doubtText, String batchSlug, String image_url){
        this.doubtText = doubtText;
        this.batchSlug = batchSlug;
        this.image_url = image_url;
    }

}
