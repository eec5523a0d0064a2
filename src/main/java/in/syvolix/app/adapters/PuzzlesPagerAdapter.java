/*
 * Pages through a growing list of puzzles, creating a PuzzleDisplayFragment for each one with its
 * position. The list only grows and is never replaced.
 */
package in.syvolix.app.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.syvolix.app.fragments.PuzzleDisplayFragment;
import in.syvolix.app.models.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzlesPagerAdapter extends FragmentStatePagerAdapter {
private final List<Puzzle> mPuzzles   = new ArrayList<>();

public PuzzlesPagerAdapter(FragmentManager fm) {
        super(fm);
        }

@Override
public Fragment getItem(int position) {
        Puzzle puzzle = mPuzzles.get(position);
        return PuzzleDisplayFragment.newInstance(puzzle, position);
        }

@Override
public int getCount() {
        return mPuzzles.size();
        }

/** Adds a puzzle to the end.
*
* @param puzzle The puzzle that needs to be added.
*/
public void addPuzzle(Puzzle puzzle) {
        // Does not notify the pager, so callers must call notifyDataSetChanged themselves or use
        // addPuzzles.
        mPuzzles.add(puzzle);
        }

public void addPuzzles(ArrayList<Puzzle> puzzle) {
        for (int p = 0; p < puzzle.size(); p++) {
                addPuzzle(puzzle.get(p));
        }
        // Sends one notification after the whole batch instead of one per puzzle.
        notifyDataSetChanged();
        }

@Override
public void destroyItem(ViewGroup container, int position, Object object) {
        // Only defers to FragmentStatePagerAdapter, which saves the page's fragment state when it
        // removes the page.
        super.destroyItem(container, position, object);
        }
}
