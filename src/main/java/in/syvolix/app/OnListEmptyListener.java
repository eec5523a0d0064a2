/*
 * Single-method callback, OnListEmpty, invoked when a list is empty.
 */
package in.syvolix.app;

public interface OnListEmptyListener {

    void OnListEmpty();
}
