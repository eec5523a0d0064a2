/*
 * Carries the is_bookmarked state as a single final boolean.
 */
package in.syvolix.app.responses;

public class ToggleBookmarkResponseVO extends BaseResponseVO {
    public final boolean is_bookmarked;

    public ToggleBookmarkResponseVO(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }
}
