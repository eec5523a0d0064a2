/*
 * Shows the score analysis of a finished mock test in two lists built from one shared list of
 * rows. newInstance packs the mock, its overall score, the per-section scores and a results flag
 * into the arguments, and onCreate unpacks them. onCreateView turns them into rows through
 * createRequiredList and then hands that same list to both adapters. The first row always covers
 * the whole test, and section rows follow only when the test has more than one section.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.AccuracyAttemptsRecyclerViewAdapter;
import in.syvolix.app.adapters.ScoresRecyclerViewAdapter;
import in.syvolix.app.models.Mock;
import in.syvolix.app.models.MockSection;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.mainObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AnalysisFragment extends Fragment {
    private static final String MOCKS = "mocks";
    private static final String MOCKSCORE = "mockscore";
    private static final String SECTIONSCORE = "sectionscore";
    private static final String RESULTOUT = "resultout";

    private Mock mMock;
    private Score mMockScore;
    private ArrayList<Score> mSectionScores;
    /**
     * Passed only to the scores adapter. The three-argument newInstance sets it to true.
     */
    private boolean resultsOut;

    /**
     * Both adapters are fed from this one list, so the rows must be built before either adapter is
     * created.
     */
    private ArrayList<mainObject> requiredList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private ScoresRecyclerViewAdapter mScoresAdapter;

    private RecyclerView mRecyclerView2;
    private AccuracyAttemptsRecyclerViewAdapter mAccuracyAttemptsAdapter;


    public AnalysisFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mock
     * @param mockScore
     * @param sections
     * @param resultsOut
     * @return A new instance of fragment AnalysisFragment.
     */
    public static AnalysisFragment newInstance(Mock mock, Score mockScore, ArrayList<Score> sections, boolean resultsOut) {
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        // Any exception while filling the bundle is printed, and the fragment is returned anyway,
        // then possibly without arguments.
        try{
            args.putParcelable(MOCKS, mock);
            args.putParcelable(MOCKSCORE, mockScore);
            args.putParcelableArrayList(SECTIONSCORE,sections);
            args.putBoolean(RESULTOUT, resultsOut);

            fragment.setArguments(args);
        }catch(Exception e){
            System.out.print(e);
        }
        return fragment;
    }

    public static AnalysisFragment newInstance(Mock mock, Score mockScore, ArrayList<Score> sections) {
        // Calls the four-argument factory with resultsOut set to true.
        return newInstance(mock, mockScore, sections, true);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these fields stay null, and onCreateView then fails when it reads
        // mMock.title.
        if (getArguments() != null) {
            try{
                mMock = getArguments().getParcelable(MOCKS);
                mMockScore = getArguments().getParcelable(MOCKSCORE);
                mSectionScores = getArguments().getParcelableArrayList(SECTIONSCORE);
                resultsOut = getArguments().getBoolean(RESULTOUT);
            } catch (Exception e) {
                System.out.print(e);
            }
        }
    }

    public void createRequiredList(Mock mock, Score mockScore, List<Score> sectionScore){
        // Clearing first keeps rows from piling up when the view is created again for the same
        // fragment.
        requiredList.clear();
        requiredList.add(new mainObject(mock.title, mockScore.correct, mockScore.wrong, mockScore.score, mockScore.percentile, mockScore.seconds, mockScore.attemptPercentage(), mockScore.accuracyPercentage()));
        // A single-section test gets only the overall row. A test with three sections gets four
        // rows: the overall row first, then one per section in order.
        if(mock.sections.size() > 1){
            for (int i = 0; i < mock.sections.size(); i++){
                // Section scores are matched to sections by index, so sectionScore needs at least
                // as many entries as mock.sections, in the same order; a shorter list fails on
                // get.
                Score sectionscore = sectionScore.get(i);
                MockSection mocksection =  mock.sections.get(i);
                requiredList.add(new mainObject(mocksection.title, sectionscore.correct, sectionscore.wrong, sectionscore.score, sectionscore.percentile, sectionscore.seconds, sectionscore.attemptPercentage(),sectionscore.accuracyPercentage()));

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_analysis, container, false);

        ((TextView) view.findViewById(R.id.test_name)).setText(mMock.title);

        //Make cardview to occupy full screen.
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.analysis_scroll);
        // Lets the content stretch to the viewport's height even when it is shorter than the
        // screen.
        scrollView.setFillViewport(true);

        final LinearLayout solutions_coming = (LinearLayout) view.findViewById(R.id.solutions_coming);
        solutions_coming.setVisibility(View.GONE);

        // The rows are rebuilt from the unpacked arguments each time the view is created.
        createRequiredList(mMock, mMockScore, mSectionScores);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.score_cards_container);
        mScoresAdapter = new ScoresRecyclerViewAdapter(requiredList, resultsOut);
        mRecyclerView.setAdapter(mScoresAdapter);

        mRecyclerView2 = (RecyclerView) view.findViewById(R.id.attempt_cards_container);
        mAccuracyAttemptsAdapter = new AccuracyAttemptsRecyclerViewAdapter(requiredList);
        mRecyclerView2.setAdapter(mAccuracyAttemptsAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Called when the Fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the built rows under its own key.
        outState.putParcelableArrayList("videosArray", new ArrayList<mainObject>(requiredList));
    }
}
