/*
 * Pages through a test's questions, pairing each Question with the UserAnswer at the same index
 * and creating either question or solution fragments depending on a mode flag set by the latest
 * addQuestions call. instantiateItem records each page's fragment tag by position so that
 * getFragment can later find live fragments in the fragment manager. setLanguage uses those tags
 * to push a new language into existing fragments and to redraw the ones near the current page.
 */
package in.syvolix.app.adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.fragments.SolutionFragment;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.UserAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept parallel to mUserAnswers: entry i of each list belongs to page i, and both grow only
     * together through addQuestion.
     */
    private final List<Question> mQuestions = new ArrayList<>();
    private final List<UserAnswer> mUserAnswers = new ArrayList<>();

    private FragmentManager mFragmentManager;
    /**
     * Maps page position to the tag of the fragment instantiated there; entries are overwritten
     * per position and never removed.
     */
    private Map<Integer, String> mFragmentTags;

    /**
     * Applies to the whole adapter, so each addQuestions call switches every page that is created
     * later, not only the newly added ones.
     */
    private boolean isSolutions = false;

    /**
     * Passed to each fragment at creation; setLanguage changes it and also updates fragments that
     * already exist.
     */
    private String language = "en";

    private String course_slug;

    public QuestionsPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        mFragmentTags = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment the manager already holds or else calls getItem, so
        // tags are recorded for reused pages as well as new ones.
        Object obj = super.instantiateItem(container, position);
        // Only fragments of the type matching the current mode get their tags recorded.
        if (isSolutions) {
            if (obj instanceof SolutionFragment) {
                String tag = ((SolutionFragment) obj).getTag();
                mFragmentTags.put(position, tag);
            }
        } else {
            if (obj instanceof QuestionFragment) {
                String tag = ((QuestionFragment) obj).getTag();
                mFragmentTags.put(position, tag);
            }
        }
        return obj;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("MockInstructionActivity","In getItem ");
        Question question = mQuestions.get(position);
        UserAnswer userAnswer = mUserAnswers.get(position);
        if (isSolutions) {
            return SolutionFragment.newInstance(question, userAnswer, position, language,course_slug);
        } else {
            return QuestionFragment.newInstance(question, userAnswer, position, language);
        }
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    private void addQuestion(Question question, UserAnswer userAnswer) {
        mQuestions.add(question);
        mUserAnswers.add(userAnswer);
    }

    /**
     * The mode and slug replace the previous values even when questions are already present.
     */
    public void addQuestions(List<Question> questions, List<UserAnswer> userAnswers, boolean isSolutions, String course_slug) {
        this.isSolutions = isSolutions;
        this.course_slug = course_slug;
        // userAnswers must have at least as many entries as questions, because each question index
        // is also read from userAnswers.
        for (int i=0; i<questions.size(); i++) {
            addQuestion(questions.get(i), userAnswers.get(i));
        }
        notifyDataSetChanged();
    }

    public void addQuestions(List<Question> questions, List<UserAnswer> userAnswers) {
        Log.d("MockInstructionActivity","In add ");
        // Question mode with an empty course slug.
        addQuestions(questions, userAnswers, false,"");
    }

    public void setLanguage(String lang, int current_view_position) {
        Log.d("QuestionFragment", current_view_position+" -- ");
        language = lang;
        // Runs before the loop, so pages created after this point already receive the new language
        // from getItem.
        notifyDataSetChanged();
        for (int fragment_position : mFragmentTags.keySet()) {
            if (isSolutions) {
                Fragment f = getFragment(fragment_position);
                if (!(f instanceof SolutionFragment)) continue;
                SolutionFragment fragment = (SolutionFragment) f;
                fragment.language = language;
                // Only pages within two positions of the current one are redrawn; for example,
                // current 5 resets 3, 4, 5, 6 and 7, and the others only get the new language
                // field.
                if(fragment_position==current_view_position|| fragment_position==current_view_position-1 || fragment_position==current_view_position-2 || fragment_position==current_view_position+1 || fragment_position==current_view_position+2)
                    fragment.resetView();
            }else {
                Fragment f = getFragment(fragment_position);
                if (!(f instanceof QuestionFragment)) continue;
                QuestionFragment fragment = (QuestionFragment) f;
                fragment.language = language;
                if(fragment_position==current_view_position|| fragment_position==current_view_position-1 || fragment_position==current_view_position-2 || fragment_position==current_view_position+1 || fragment_position==current_view_position+2)
                    fragment.resetView();
            }

        }
    }

    public Fragment getFragment(int position) {
        Fragment f = null;
        // Returns null when no tag was recorded for the position or when the manager holds no
        // fragment with that tag.
        String tag = mFragmentTags.get(position);
        if (tag != null) {
            f = mFragmentManager.findFragmentByTag(tag);
        }
        return f;
    }
}
