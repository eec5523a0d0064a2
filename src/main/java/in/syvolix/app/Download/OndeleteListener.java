/*
 * Callback that gives an implementer the list position of an item to delete.
 */
package in.syvolix.app.Download;

public interface OndeleteListener {
    void deleteItem(int position);
}
