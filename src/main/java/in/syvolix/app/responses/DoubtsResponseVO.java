/*
 * Holds one page of doubts with paging data (total_pages, start_number, doubts_per_page), an
 * answered count, doubt_type and a show_batch_doubts flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Doubt;

import java.util.ArrayList;

public class DoubtsResponseVO extends BaseResponseVO {

    public boolean show_batch_doubts;
    public int answered_doubts_count;
    public String doubt_type;
    public int total_pages;
    public int start_number;
    public ArrayList<Doubt> doubts;
    public int doubts_per_page;

    /**
     * The doubts argument comes before start_number, the reverse of the field order, and
     * doubs_per_page sets doubts_per_page.
     */
    public  DoubtsResponseVO(boolean show_batch_doubts, int answered_doubts_count, String doubt_type, int total_pages, ArrayList<Doubt> doubts, int start_number, int doubs_per_page) {
        this.show_batch_doubts = show_batch_doubts;
        this.answered_doubts_count = answered_doubts_count;
        this.doubt_type = doubt_type;
        this.total_pages = total_pages;
        this.start_number = start_number;
        this.doubts = doubts;
        this.doubts_per_page = doubs_per_page;
    }
}
