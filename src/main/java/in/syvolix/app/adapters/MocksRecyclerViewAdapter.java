/*
 * Lists the mocks of a series as cards whose layout depends on the learner's score record. No
 * score means the test has not been started, an unevaluated score means it can be resumed, and an
 * evaluated score means results and solutions are shown. getItemViewType picks one of the three
 * types, onCreateViewHolder maps each type to a layout and holder class, and onBindViewHolder
 * casts the holder back by the same type, so these three methods must stay in step. Start, resume
 * and solution taps go to an optional MockTestSubmission callback, while the leaderboard button on
 * every card opens LeaderboardActivity directly.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.MockTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.activities.LeaderboardActivity;
import in.syvolix.app.responses.MocksResponseVO;

import java.util.ArrayList;

public class MocksRecyclerViewAdapter extends RecyclerView.Adapter<MocksRecyclerViewAdapter.MockHolder> {
    private static String LOG_TAG = "MockRecyclerViewAdapter";
    /**
     * Starts as an empty list, so getItemCount is 0 until items are added. setItems then swaps in
     * the caller's list rather than copying it.
     */
    private ArrayList<MocksResponseVO.MockDetails> mDataset = new ArrayList<MocksResponseVO.MockDetails>();
    private MockTestSubmission mockTestSubmission;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int START_TEST = 0;
    public static final int RESUME_TEST = 1;
    public static final int SOLUTIONS = 2;

    public void setMockTestSubmission(MockTestSubmission mockTestSubmission) {
        this.mockTestSubmission = mockTestSubmission;
    }

    /**
     * Base holder for all three layouts. Every layout inflated for it needs a title view and a
     * leaderboard button, because the constructor attaches a listener to that button.
     */
    public class MockHolder extends RecyclerView.ViewHolder {
        MocksResponseVO.MockDetails mockDetails;
        TextView title;
        Button lbButton;

        public MockHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            lbButton = (Button) itemView.findViewById(R.id.leaderboard);
            lbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent startLeaderboard = new Intent(context, LeaderboardActivity.class);
                    // mockDetails is read when the button is tapped, so the leaderboard opens for
                    // the mock most recently bound to this holder.
                    startLeaderboard.putExtra("mockId", mockDetails.id);
                    context.startActivity(startLeaderboard);
                }
            });
        }
    }

    public class UnattemptedMockHolder extends MockHolder {
        /**
         * The adapter position recorded at bind time, passed to the callback when a start or
         * resume button is tapped.
         */
        int position;
        TextView questions_text;
        TextView tests_taken;
        TextView test_duration;
        TextView highest_score;
        Button startTestButton;

        public UnattemptedMockHolder(View itemView) {
            super(itemView);

            questions_text = (TextView) itemView.findViewById(R.id.questions_text);
            tests_taken = (TextView) itemView.findViewById(R.id.tests_taken);
            test_duration = (TextView) itemView.findViewById(R.id.test_duration);
            highest_score = (TextView) itemView.findViewById(R.id.highest_score);
            startTestButton = (Button) itemView.findViewById(R.id.start_test);
            startTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // If no submission callback has been set, the tap does nothing.
                    if (mockTestSubmission != null) {
                        mockTestSubmission.mockTestSubmission(mockDetails, position);
                    }
                }
            });
        }
    }

    public class CompletedMockHolder extends MockHolder {
        TextView test_score;
        TextView attempted;
        TextView percentile;
        TextView accuracy;
        Button solutionsButton;

        public CompletedMockHolder(View itemView) {
            super(itemView);
            test_score = (TextView) itemView.findViewById(R.id.test_score);
            attempted = (TextView) itemView.findViewById(R.id.attempted);
            percentile = (TextView) itemView.findViewById(R.id.percentile);
            accuracy = (TextView) itemView.findViewById(R.id.accuracy);

            solutionsButton = (Button) itemView.findViewById(R.id.view_solutions);
            solutionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    if(mockTestSubmission != null) {
                        // Passes the mock id as the second argument, where the unattempted card
                        // passes its list position.
                        mockTestSubmission.mockTestSubmission(mockDetails, mockDetails.id);
                    }
                }
            });
        }
    }

    @Override
    public MockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // START_TEST and RESUME_TEST share UnattemptedMockHolder but inflate different layouts, so
        // the continue layout must contain the same view ids as the unattempted one. Every other
        // type gets the attempted layout and a CompletedMockHolder.
        if (viewType == START_TEST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mock_unattempted, parent, false);

            return new UnattemptedMockHolder(view);
        } else if(viewType == RESUME_TEST){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mock_continue, parent, false);

            return new UnattemptedMockHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_mock_attempted, parent, false);

            return new CompletedMockHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MockHolder holder, int position) {
        MocksResponseVO.MockDetails mockDetails = mDataset.get(position);
        int viewType = getItemViewType(position);
        holder.mockDetails = mockDetails;

        if (viewType == START_TEST || viewType == RESUME_TEST) {
            // Integer division by 60 drops the remainder, so 5400 shows as 90 and 59 shows as 0.
            int duration = mockDetails.duration/60;
            UnattemptedMockHolder upcomingHolder = (UnattemptedMockHolder) holder;
            upcomingHolder.position = position;
            upcomingHolder.title.setText(mockDetails.title);
            upcomingHolder.questions_text.setText(Integer.toString(mockDetails.total_questions));
            upcomingHolder.tests_taken.setText(Integer.toString(mockDetails.total_attempts));
            upcomingHolder.test_duration.setText(Integer.toString(duration));
            upcomingHolder.highest_score.setText(Integer.toString(mockDetails.top_score));
        } else {
            // Accuracy is correct answers over attempted ones, where attempted is correct plus
            // wrong. For example, 12 correct and 3 wrong gives "12/15", and the attempted field
            // shows 15.
            String accuracy = Integer.toString(mockDetails.score.correct)
                    + "/" + Integer.toString(mockDetails.score.correct + mockDetails.score.wrong);
            CompletedMockHolder completedMockHolder = (CompletedMockHolder) holder;
            completedMockHolder.title.setText(mockDetails.title);
            // score and percentile are unboxed through doubleValue, so both must be non-null once
            // a score is evaluated. Double.toString keeps a trailing ".0", so 72 shows as "72.0".
            completedMockHolder.test_score.setText(Double.toString(mockDetails.score.score.doubleValue()));
            completedMockHolder.attempted.setText(Integer.toString(mockDetails.score.correct + mockDetails.score.wrong));
            completedMockHolder.percentile.setText(Double.toString(mockDetails.score.percentile.doubleValue()));
            completedMockHolder.accuracy.setText(accuracy);
         }
    }

    public void addItem(MocksResponseVO.MockDetails dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<MocksResponseVO.MockDetails> dataObj) {
        mDataset = dataObj;
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        MocksResponseVO.MockDetails mockDetails = mDataset.get(position);

        // A missing score record means the mock was never started, a record with is_evaluated
        // false means it is in progress, and only an evaluated record reaches SOLUTIONS.
        if (mockDetails.score == null ) {
            return START_TEST;
        } else if (!mockDetails.score.is_evaluated) {
            return RESUME_TEST;
        }else{
            return SOLUTIONS;
        }

    }

}
