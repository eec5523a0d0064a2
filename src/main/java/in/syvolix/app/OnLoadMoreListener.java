/*
 * Single-method callback asking the implementer to load more items.
 */
package in.syvolix.app;

public interface OnLoadMoreListener {
    void onLoadMore();
}
