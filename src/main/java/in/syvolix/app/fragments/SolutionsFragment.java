/*
 * Hosts a ViewPager of solution pages built from a list of questions and their user answers, and
 * relays page changes, doubt updates and language changes between the host and the current page.
 * Arguments supply both lists, the language and the course slug, and onCreateView passes them to
 * the pager adapter. Each page selection updates the 1-based currentQuestion, tells the tracker
 * whether the language spinner should show, and reports reaching the last page. setNewDoubt and
 * addChildDoubt cast the current page to SolutionFragment and forward the doubt to it.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.syvolix.app.LastPageTracker;
import in.syvolix.app.R;
import in.syvolix.app.adapters.QuestionsPagerAdapter;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;

public class SolutionsFragment extends Fragment implements ViewPager.OnPageChangeListener{
    private static final String QUESTIONS = "question";
    private static final String USERANS = "usersanswer";
    private static final String SPINNER = "spinner";

    private ArrayList<Question> questions;
    private ArrayList<UserAnswer> userAnswers;
    private ViewPager mViewPager;
    private QuestionsPagerAdapter mQuestionsPagerAdapter;
    private String course_slug;
    private LastPageTracker tracker;

    /**
     * 1-based number of the current question; pager positions are 0-based, so calls to the adapter
     * subtract one.
     */
    protected int currentQuestion = 1;
    private boolean is_spinner_hidden = true;
    public String language = "en";

    /**
     * Takes a 0-based pager position. A question that is not multilingual hides the spinner and
     * sets is_spinner_hidden. A multilingual one shows the spinner whenever is_spinner_hidden is
     * true. Nothing happens until both questions and tracker are set.
     */
    protected void setSpinner(int currentQuestion) {
        if (questions != null && tracker != null) {
            if (questions.get(currentQuestion).is_multilingual == false ){
                is_spinner_hidden = true;
                tracker.spinnerShowOrnot(false);
            }
            else{
                if (is_spinner_hidden){
                    tracker.spinnerShowOrnot(true);
                }
            }
        }
    }

    public static SolutionsFragment newInstance(ArrayList<Question> q_param1, ArrayList<UserAnswer> u_param2
            , String language, String course_slug) {
        SolutionsFragment fragment = new SolutionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(QUESTIONS, q_param1);
        args.putParcelableArrayList(USERANS, u_param2);
        args.putString("LANGUAGE", language);
        args.putString("COURSE_SLUG", course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTracker(LastPageTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questions = getArguments().getParcelableArrayList(QUESTIONS);
            userAnswers = getArguments().getParcelableArrayList(USERANS);
            language = getArguments().getString("LANGUAGE");
            course_slug = getArguments().getString("COURSE_SLUG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_solutions, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.container);

        mQuestionsPagerAdapter = new QuestionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mQuestionsPagerAdapter);

        if (questions != null && userAnswers != null) {
            mQuestionsPagerAdapter.addQuestions(questions, userAnswers, true, course_slug);
        }

        // Keeps two pages on each side of the current one alive, so nearby solution pages keep
        // their loaded WebViews.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);

        // Passes the current 0-based index, which is 0 when the fragment is first created.
        mQuestionsPagerAdapter.setLanguage(language, currentQuestion-1);
        return view;
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSpinner(position);
        // Example: with 10 questions, selecting position 9 sets currentQuestion to 10, which
        // equals the list size, so the tracker records the last page.
        currentQuestion = position+1;
        if (currentQuestion == questions.size() && tracker != null){
            tracker.tracklastpage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    public void setNewDoubt(Doubt newDoubt){
        if(mQuestionsPagerAdapter != null && mViewPager != null) {
            // The current page is cast to SolutionFragment, so the adapter must have created a
            // solution page at that position.
            SolutionFragment rf = (SolutionFragment) mQuestionsPagerAdapter.getFragment(mViewPager.getCurrentItem());
            rf.setNewDoubt(newDoubt);
        }
    }
    public void setLanFromActivity(String language){
        if(mQuestionsPagerAdapter != null) {
            // Forwards the new language with the current 0-based index.
            mQuestionsPagerAdapter.setLanguage(language, currentQuestion-1);
        }
    }
    public void addChildDoubt(Doubt newDoubt){
        if(mQuestionsPagerAdapter != null && mViewPager != null) {
            SolutionFragment rf = (SolutionFragment) mQuestionsPagerAdapter.getFragment(mViewPager.getCurrentItem());
            rf.addChildDoubt(newDoubt);
        }
    }
}
