/*
 * Shows a test result from a Score passed through the fragment arguments. newInstance stores the
 * Score in a Bundle, onCreate reads it back, and onCreateView writes the score, the correct and
 * wrong counts, the time taken and an optional rank into the inflated layout. The rank row and its
 * divider start hidden and appear only when a non-blank rank exists.
 */
package in.syvolix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvolix.app.R;
import in.syvolix.app.models.Score;

/**
 * Shows the score for the test.
 */
public class TestScoreFragment extends Fragment {
	private static final String SCORE = "score";
	private Score mScore;
	
	/**
	 * Pass the score through this factory so it lives in the arguments Bundle and is restored when
	 * the framework recreates the fragment.
	 */
	public static TestScoreFragment newInstance(Score score) {
		TestScoreFragment fragment = new TestScoreFragment();
		Bundle args = new Bundle();
		args.putParcelable(SCORE, score);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public TestScoreFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mScore = getArguments().getParcelable(SCORE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_test_score,
				container, false);
		((TextView)rootView.findViewById(R.id.score_value))
				.setText(Double.toString(mScore.score));
		((TextView)rootView.findViewById(R.id.correctqns))
				.setText(Integer.toString(mScore.correct));
		((TextView)rootView.findViewById(R.id.incorrectqns))
				.setText(Integer.toString(mScore.wrong));
		TextView time = (TextView) rootView.findViewById(R.id.timetaken);
		// Hours are folded into minutes: 3725 seconds gives 62 mins and 5 secs.
		int tMed = mScore.seconds/60;
		// The remainder keeps the seconds below 60.
		int tSec = mScore.seconds % 60;
		time.setText(Integer.toString(tMed) + " mins "
					 + Integer.toString(tSec) + "  secs");
		// Both the rank row and the divider are hidden first, so an early return for a missing
		// rank leaves them gone.
		RelativeLayout rank_holder = (RelativeLayout)rootView.findViewById(R.id.rank_holder);
		rank_holder.setVisibility(View.GONE);
		View divider = (View)rootView.findViewById(R.id.last_divider);
		divider.setVisibility(View.GONE);
		//The rank is displayed only if a valid one is present.
		TextView rank = (TextView)rootView.findViewById(R.id.rank_text);
		// A rank of "  " trims to length 0, so the screen is returned with the rank row still
		// hidden.
		if (mScore.rank == null || mScore.rank.trim().length() == 0)
			return rootView;
		rank.setText(mScore.rank);
		rank_holder.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		return rootView;
	}
}
