/*
 * Supplies one page fragment per question to a view pager, built by QGQuestionFragment.newInstance
 * from the question, its index and the flags and strings set through the setters. A
 * FragmentPagerAdapter calls getItem only for pages its fragment manager does not already hold, so
 * setter changes reach only pages created afterwards.
 */
package in.syvolix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.QGQuestionFragment;
import in.syvolix.app.models.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionGroupAdapter extends FragmentPagerAdapter {
    private final List<Question> mQuestions = new ArrayList<>();
    private boolean from_example = false;
    boolean can_ask_doubts = false;
    String course_slug;
    String title;

    public QuestionGroupAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return QGQuestionFragment.newInstance(mQuestions.get(position), position, from_example, can_ask_doubts,course_slug,title);
    }

    public void setFrom_example(boolean from_example) {
        this.from_example = from_example;
    }

    public void setCan_ask_doubts(boolean can_ask_doubts) {
        this.can_ask_doubts = can_ask_doubts;
    }

    public void setCourseSlug(String coursSlug){
        course_slug = coursSlug;
    }
    public void setTitle(String title) {
        this.title=title;
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    /**
     * Appends in order and keeps existing and duplicate entries, then tells the pager the count
     * has grown.
     */
    public void addQuestions(List<Question> questions) {
        for (int i=0; i<questions.size(); i++) {
            mQuestions.add(questions.get(i));
        }
        notifyDataSetChanged();
    }
}
