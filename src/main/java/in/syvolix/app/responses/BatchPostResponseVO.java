/*
 * Wraps one BatchFeed as post; the package-private constructor limits creation to this package.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.BatchFeed;

public class BatchPostResponseVO extends BaseResponseVO {
    public final BatchFeed post;


    BatchPostResponseVO(BatchFeed batchFeed) {
        this.post = batchFeed;
    }
}
