/*
 * Callback passing a clicked view, the puzzle adapter's row holder, its Puzzle and an ImageView to
 * the implementer.
 */
package in.syvolix.app;

import android.view.View;
import android.widget.ImageView;

import in.syvolix.app.adapters.PuzzleRecyclerViewAdapter;
import in.syvolix.app.models.Puzzle;

public interface RequestPermissionShare {
    void requestPermissionShare(View view, PuzzleRecyclerViewAdapter.DataObjectHolder holder, Puzzle puzzle, ImageView imageView);
}
