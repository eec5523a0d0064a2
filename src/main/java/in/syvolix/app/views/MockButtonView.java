package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import in.syvolix.app.R;
import in.syvolix.app.models.UserAnswer;

/**
 * The button on the mock marker panel that acts as an interface
 * for the users to navigate between questions and to see what they
 * have answered
 */
public class MockButtonView extends Button {

    // The various states that a button can assume
    private final static int[] STATE_BOOKMARKED = {R.attr.state_bookmarked};
    /**
     * Custom drawable states that the mock_interface_btn selector matches to pick the button look.
     */
    private final static int[] STATE_SKIPPED = {R.attr.state_skipped};
    private final static int[] STATE_ATTEMPTED = {R.attr.state_attempted};
    private final static int[] STATE_CORRECT = {R.attr.state_correct};
    private final static int[] STATE_INCORRECT = {R.attr.state_incorrect};
    private final static int[] STATE_UNVIEWED = {R.attr.state_unviewed};
    private final static int[] STATE_CURRENT = {R.attr.state_current};

    /**
     * 0 unviewed, 1 attempted, 2 bookmarked, 3 skipped, 4 correct, 5 incorrect, 6 current. These
     * codes must match the checks in onCreateDrawableState.
     */
    private int _state = 0;
    private boolean isSolution = false;

    private UserAnswer userAnswer;

    public MockButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.mock_interface_btn);
        setTextColor(context.getResources().getColorStateList(R.color.mock_btn_text));
        // Clears Button's default minimum size so the button can fit a small grid cell.
        setMinHeight(0);
        setMinWidth(0);
        setClickable(true);
    }

    public MockButtonView(Context context) {
        this(context, null);
    }

    /**
     * Use to specify which question the button would refer to
     * @param position The position of the current question
     */
    public void setPosition(int position){
        setText(Integer.toString(position+1));
        // The id equals the 0-based question index and the label is 1-based, so position 0 shows
        // "1".
        setId(position);
    }

    /**
     * Specify the {@link UserAnswer} object to be used while computing the state of the button
     * @param ua {@link UserAnswer} containing the details of the question during the mock test
     */
    public void setAnswer(UserAnswer ua, boolean isSolution){
        // ua must not be null, because refreshState reads its fields right away.
        userAnswer  = ua;
        this.isSolution = isSolution;
        refreshState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, since exactly one custom state is merged for any _state value.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if(_state == 0){
            mergeDrawableStates(drawableState,STATE_UNVIEWED);
        }
        if(_state == 1){
            mergeDrawableStates(drawableState,STATE_ATTEMPTED);
        }
        if (_state == 2) {
            mergeDrawableStates(drawableState, STATE_BOOKMARKED);
        }
        if (_state == 3) {
            mergeDrawableStates(drawableState, STATE_SKIPPED);
        }
        if (_state == 4) {
            mergeDrawableStates(drawableState, STATE_CORRECT);
        }
        if (_state == 5) {
            mergeDrawableStates(drawableState, STATE_INCORRECT);
        }
        if (_state == 6) {
            mergeDrawableStates(drawableState, STATE_CURRENT);
        }

        return drawableState;
    }

    /**
     * Can be used to refresh the state of the button
     * by reloading the specified {@link UserAnswer}
     */
    public void refreshState(){
        if(isSolution){
            // In solution mode, correctness outranks the bookmark. is_correct values other than -1
            // and 1 fall through to the bookmark and unviewed checks.
            if(userAnswer.is_correct == -1){ // incorrect answer
                setState(5);
            }else if(userAnswer.is_correct == 1){ // correct answer
                setState(4);
            }else if(userAnswer.is_bookmarked){
                setState(2);
            }else{
                // Default / unviewed
                setState(0);
            }
        }else{
            // During the test, a bookmark outranks the answer. An unanswered question with
            // time_spent above 0.5 counts as skipped rather than unviewed.
            if (userAnswer.is_bookmarked) {
                setState(2);
            } else if (userAnswer.answer == null && userAnswer.time_spent > 0.5) {
                setState(3);
            } else if (userAnswer.answer == null) {
                setState(0);
            } else {
                setState(1);
            }
        }
    }

    private void setState(int state){
        // The drawable state is refreshed only on a real change, which avoids redundant redraws.
        if (_state != state) {
            _state = state;
            refreshDrawableState();
        }
    }
}
