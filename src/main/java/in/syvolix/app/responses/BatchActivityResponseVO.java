/*
 * Wraps a single BatchFeed item as activity; success defaults to true through the base
 * constructor.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.BatchFeed;

public class BatchActivityResponseVO extends BaseResponseVO {
    public BatchFeed activity;


    public BatchActivityResponseVO(BatchFeed batchActivity) {
        this.activity=batchActivity;
    }
}
