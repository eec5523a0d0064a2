/*
 * A compact button labelled "Q n" or "C n" from an item's serial number, whose background and text
 * colors follow custom drawable states. setAnswer stores an integer state and triggers a redraw,
 * and onCreateDrawableState maps 0 to unviewed, 1 to incorrect and 2 to correct for the selectors.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import in.syvolix.app.R;
import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.FakeParceble;

public class CRQButtonView extends Button {

    private static final int[] STATE_BOOKMARKED = new int[]{R.attr.state_bookmarked};
    private static final int[] STATE_SKIPPED = new int[]{R.attr.state_skipped};
    private static final int[] STATE_ATTEMPTED = new int[]{R.attr.state_attempted};
    private static final int[] STATE_CORRECT = new int[]{R.attr.state_correct};
    private static final int[] STATE_INCORRECT = new int[]{R.attr.state_incorrect};
    private static final int[] STATE_UNVIEWED = new int[]{R.attr.state_unviewed};
    private static final int[] STATE_CURRENT = new int[]{R.attr.state_current};


    private int _state = 0;
    private boolean isSolution = false;

    public CRQButtonView(Context context) {
        this(context, null);
    }

    public CRQButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.mock_interface_btn);
        setTextColor(context.getResources().getColorStateList(R.color.mock_btn_text));
        setMinHeight(0);
        setMinWidth(0);
        setClickable(true);
    }


    /**
     * Labels come from sno: a ClassRoomQuestion with sno 3 reads "Q 3" and a CRConcept reads "C
     * 3", while any other object keeps its old text. The view id is set to i in every case.
     */
    public void setPosition(FakeParceble object, int i) {
        if (object instanceof ClassRoomQuestion) {
            setText("Q " + ((ClassRoomQuestion) object).sno);
        }
        if (object instanceof CRConcept) {
            setText("C " + ((CRConcept) object).sno);
        }
        setId(i);

    }

    public void setAnswer(int answer) {
          setState(answer);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for the single custom state; any
        // _state other than 0, 1 or 2 adds none.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (_state == 0) {
            mergeDrawableStates(drawableState, STATE_UNVIEWED);
        }

        if (_state == 1) {
            mergeDrawableStates(drawableState, STATE_INCORRECT);
        }

        if (_state == 2) {
            mergeDrawableStates(drawableState, STATE_CORRECT);
        }

        return drawableState;
    }

    private void setState(int state) {
        // Skips the refresh when the state is unchanged.
        if (_state != state) {
            _state = state;
            refreshDrawableState();
        }
    }
}
