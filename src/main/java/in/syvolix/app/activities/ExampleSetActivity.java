package in.syvolix.app.activities;

import android.os.Bundle;

/**
 * The questions of an example set (PlaylistESFragment), paged like a question group but handed in
 * by the intent instead of loaded, and shown in example mode.
 */
public class ExampleSetActivity extends QuestionGroupActivity {

    @Override
    protected void loadQuestions(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        mCourseSlug = args.getString("course_slug");
        can_ask_doubts = args.getBoolean("can_ask_doubts");
        questions = args.getParcelableArrayList("questions");
        setTitle(title);
        setupViewPager();
        mQuestionsPagerAdapter.setFrom_example(true);
        mQuestionsPagerAdapter.setCan_ask_doubts(can_ask_doubts);
        mQuestionsPagerAdapter.setCourseSlug(mCourseSlug);
        mQuestionsPagerAdapter.setTitle(title);
        mQuestionsPagerAdapter.addQuestions(questions);
    }
}
