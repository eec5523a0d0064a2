/*
 * Holds one page of batch feed items, along with page_number and total_pages for paging through
 * the rest of the feed.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.BatchFeed;

import java.util.ArrayList;

public class BatchFeedResponseVO extends BaseResponseVO {
    public final ArrayList<BatchFeed> batch_feed;
    public final int total_pages;
    public final int page_number;


    public BatchFeedResponseVO(ArrayList<BatchFeed> batch_feed, int total_pages, int page_number) {
        this.batch_feed = batch_feed;
        this.total_pages = total_pages;
        this.page_number = page_number;
    }
}
