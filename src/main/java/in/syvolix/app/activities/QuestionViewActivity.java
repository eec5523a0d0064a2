/*
 * Shows one question's solution in a SolutionFragment and returns its bookmark state to the
 * caller. The extras give the question, whether a UserAnswer is supplied, a toolbar flag, the
 * course slug and a position. Without a supplied answer, a new UserAnswer for the question copies
 * its bookmark flag. Back or Up returns is_bookmarked with result code 101 when an answer was
 * passed in, or 102 otherwise. Pull-to-refresh only stops the spinner. The listener callbacks here
 * do nothing, canAskDoubts returns false and getSCore returns null.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.fragments.SolutionFragment;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.UserAnswer;

public class QuestionViewActivity extends BaseLoggedInActivity implements QuestionFragment.QuestionInteractionListener,  SwipeRefreshLayout.OnRefreshListener {

    protected Question question;
    protected boolean has_useranswer;
    protected UserAnswer user_answer;
    protected boolean show_toolbar;
    protected String course_slug;
    SwipeRefreshLayout swipeRefreshLayout;
    protected int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarks_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // Extras carrying a "question" are required; without them question stays null and the pos
        // check below throws.
        if(bundle != null) {
            question = (Question) bundle.getParcelable("question");

            has_useranswer = bundle.getBoolean("has_useranswer", false);
            show_toolbar = bundle.getBoolean("show_toolbar", true);
            course_slug = bundle.getString("course_slug", "");
            pos = bundle.getInt("pos",0);
            if(has_useranswer) {
                user_answer = (UserAnswer) bundle.getParcelable("user_answer");
            } else {
                // The new answer is keyed by the question's id and copies its bookmark flag, so
                // the result sent back on exit starts from the question's own state.
                user_answer = new UserAnswer(question.id);
                user_answer.is_bookmarked = question.is_bookmarked;
            }
        }

        // A false show_toolbar only changes the title to "Bookmarks"; the toolbar itself stays set
        // up.
        if (!show_toolbar)
            setTitle("Bookmarks");

        // A missing pos defaults to 0 and is replaced by the question id, so with id 42 the
        // fragment receives 42 - 1 = 41.
        if(pos==0)
            pos = question.id;
        WebView bookmarks = (WebView) findViewById(R.id.bookmarks);
        LinearLayout liner = (LinearLayout) findViewById(R.id.liner);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Clears the spinner once the layout has been laid out; nothing here ever loads on
        // refresh.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
        );
        // The same layout serves other screens, so the web view and linear section are hidden and
        // only the fragment container is shown.
        bookmarks.setVisibility(View.GONE);
        liner.setVisibility(View.GONE);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        SolutionFragment fragment = SolutionFragment.newInstance(question, user_answer, pos-1, "en", course_slug);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // onBackPressed is overridden to finish the activity, so back never pops this entry by
        // itself.
        transaction.addToBackStack(null);
        transaction.commit();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestVideo(int position, CardView videoCard) {

    }

    @Override
    public void onBookmarkChanged(int position) {
    }

    @Override
    public boolean canAskDoubts() {
        return false;
    }

    @Override
    public void onDoubtAsked(String title, Question question, ImageView image, int position, String type) {

    }

    @Override
    public Score getSCore() {
        return null;
    }

    @Override
    public void onOptionChanged(int newoption) {
    }

    @Override
    public void onQuestionLoaded(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it also sets the bookmark result.
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_bookmarked", user_answer.is_bookmarked);
        if(has_useranswer) {
            // Result codes tell the caller which case applied: 101 when a UserAnswer was passed
            // in, 102 when one was created here.
            setResult(101, intent);
        } else {
            setResult(102, intent);
        }
        finish();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

}
