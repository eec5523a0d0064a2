/*
 * Carries a list of Puzzle objects, and the constructor also sets the inherited success flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Puzzle;

import java.util.ArrayList;

public class PuzzleHomeResponseVO extends BaseResponseVO
{
    public final ArrayList<Puzzle> puzzleDetails;

    public PuzzleHomeResponseVO(ArrayList<Puzzle> puzzleDetails, boolean success) {
        this.puzzleDetails = puzzleDetails;
        this.success = success;
    }
}
