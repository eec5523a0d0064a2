/*
 * Shows the course's bookmarked questions one page at a time. getBookmarkqus posts the current
 * topic and attempt-type filters with the requested page number. A successful reply replaces the
 * question, answer and topic lists, updates the paging bar, adds the filter drawer if it is not
 * yet built, and renders every question of the page as HTML in a WebView. Next, previous,
 * swipe-to-refresh and the drawer's filter button all lead back into getBookmarkqus. Tapping a
 * question calls back through a JavaScript bridge, which swaps the WebView for a SolutionFragment
 * on the back stack, and onBackPressed restores the list views.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.fragments.QuestionFragment;
import in.syvolix.app.fragments.SolutionFragment;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.Topic;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.BookmarksRequestVO;
import in.syvolix.app.responses.BookmarkResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.BookmarksRightDrawer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkActivity extends BookmarksMenuActivity implements SwipeRefreshLayout.OnRefreshListener,
        BookmarksRightDrawer.FilterBtnPressedListener, QuestionFragment.QuestionInteractionListener {

    public String bookmarksHtml = "";
    WebView bookmarks;
    NestedScrollView scroll_view;
    RelativeLayout next, prev;
    Button page_no;
    LinearLayout btnLayout;
    protected BookmarksRightDrawer bookmarksRightDrawer;
    int topic_id = 0;
    boolean add_drawer = true;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView filter_btn;
    /**
     * start_number is the page being requested, which the next and previous buttons change before
     * a fetch; total_pages comes from the server and drives setBtn.
     */
    int total_pages, start_number;
    private String mCourseSlug;
    // Page number of the page currently on screen.
    private int shown_number = 1;
    private ProgressDialog progressDialog;

    protected ArrayList<Question> questions = new ArrayList<>();
    protected ArrayList<UserAnswer> user_answers = new ArrayList<>();
    protected ArrayList<Topic> topics = new ArrayList<>();
    protected ArrayList<Topic> selectedTopics = new ArrayList<>();
    protected ArrayList<Integer> attemptTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.bookmarks_layout);
        // The launching intent must carry extras with a course_slug; getExtras() returning null
        // would throw here.
        mCourseSlug = getIntent().getExtras().getString("course_slug");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        start_number = 1;
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        bookmarks = findViewById(R.id.bookmarks);
        btnLayout = findViewById(R.id.liner);
        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);
        page_no = findViewById(R.id.page_no);
        // Paging controls stay hidden until the first reply tells setBtn how many pages exist.
        btnLayout.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        scroll_view = (NestedScrollView) findViewById(R.id.content_container_scroll);
        filter_btn = (TextView) findViewById(R.id.pl_button);
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdrawer.openDrawer();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page number is advanced before the request; a failed or rejected reply
                // resets it to shown_number.
                start_number = start_number + 1;
                getBookmarkqus();
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the floor, so a press there sends no request.
                if (start_number != 1) {
                    start_number = start_number - 1;
                    getBookmarkqus();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        getBookmarkqus();
    }

    private void getBookmarkqus() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        SyvolixService.MobileAPI attemptService = SyvolixService.getAPI();

        // Every request carries the current filter lists and the fixed type "questions"; empty
        // lists count as no filter in the empty-result dialog below.
        BookmarksRequestVO bookmarksReqVO = new BookmarksRequestVO(selectedTopics,attemptTypes,"questions");
        Call<BookmarkResponseVO> call = attemptService.getbookmarks(mCourseSlug,start_number,bookmarksReqVO);
        call.enqueue(new Callback<BookmarkResponseVO>() {
            @Override
            public void onResponse(Call<BookmarkResponseVO> call, Response<BookmarkResponseVO> response) {
                // Rolled back first so that a rejected reply, or one with no body or no question
                // list, leaves the counter on the page still shown; a full reply overwrites it
                // with the server's page number.
                start_number = shown_number;
                // The body is read only when checkForUpgrades returns true; in every case the
                // progress dialog is dismissed at the end.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        BookmarkResponseVO result = response.body();
                        if (result.questions != null) {
                            topics = result.topics;
                            questions = result.questions;
                            total_pages = result.total_pages;
                            start_number = result.start_number;
                            shown_number = start_number;
                            setBtn(start_number);
                            // The drawer is added only while add_drawer is still set, which first
                            // happens on a reply that carries questions and so has a topic list.
                            if (add_drawer) {
                                BookmarkActivity.this.addrDrawer();
                            }
                            disableDrawerSlide(true);
                            if (questions.size() > 0) {
                                user_answers = result.user_answers;
                                bookmarks.setVisibility(View.VISIBLE);
                                bookmarks.getSettings().setJavaScriptEnabled(true);
                                bookmarks.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
                                bookmarksHtml = "";
                                for (int i = 0; i < questions.size(); i++) {
                                    Question question = questions.get(i);
                                    // Questions are numbered across pages at ten per page: on page
                                    // 3, index 0 becomes 21 and index 9 becomes 30. getQuestion
                                    // uses the same ten-per-page layout to map a number back to an
                                    // index.
                                    bookmarksHtml += WebviewHelper.getBookmarkHtml(question.question, (start_number - 1) * 10 + i + 1, "questions");
                                    // Each pass reloads the WebView with the HTML gathered so far,
                                    // so the load made after the last question holds the whole
                                    // page.
                                    bookmarks.loadDataWithBaseURL("https://learning.example", bookmarksHtml, "text/html", "utf-8", "");
                                }
                                // Stopping any fling before scrolling to the top makes a new page
                                // start at its first question.
                                scroll_view.fling(0);
                                scroll_view.smoothScrollTo(0, 0);
                            } else {
                                bookmarks.setVisibility(View.GONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkActivity.this,R.style.MyDialogTheme);
                                // With a filter active the dialog suggests changing it and CLOSE
                                // only dismisses; with no filter there is nothing to show, so
                                // CLOSE finishes the activity.
                                if (selectedTopics.size() > 0 || attemptTypes.size() > 0) {
                                    TextView tv = new TextView(BookmarkActivity.this);
                                    tv.setTextColor(Color.BLACK);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    tv.setPadding(25, 25, 25, 25);
                                    tv.setSingleLine(false);
                                    tv.setText("Currently you don't have any bookmarked questions.Try changing the filter.");
                                    builder.setCustomTitle(tv);
                                } else {
                                    builder.setTitle("You Don't Have Any Bookmarked Questions.");
                                }
                                builder.setCancelable(false);
                                builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (selectedTopics.size() > 0 || attemptTypes.size() > 0) {
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                                // The reply can arrive after the activity has started finishing,
                                // and a dialog shown then would attach a window to a closing
                                // activity.
                                if (!BookmarkActivity.this.isFinishing()) {
                                    builder.show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(BookmarkActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BookmarkResponseVO> call, Throwable t) {
                start_number = shown_number;
                Toast.makeText(BookmarkActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        // This runs right after enqueue, before any reply, so the swipe spinner stops at once and
        // the progress dialog is what signals loading.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it first closes an open solution
                // view; every item is reported as handled.
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The WebView is hidden while a solution fragment is shown or after an empty result, and
        // in those states a pull only stops the spinner.
        if (bookmarks.getVisibility() == View.VISIBLE) {
            getBookmarkqus();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The parameter shadows the field, but the label reads the field; the callers here pass the
     * field, so both agree. Example: page 2 of 5 shows prev, next and "page 2/5"; page 5 of 5
     * hides next; zero or one page hides the whole bar.
     */
    public void setBtn(int start_number) {
        if (total_pages == 1 || total_pages == 0) {
            btnLayout.setVisibility(View.GONE);
        } else if (start_number > 1) {
            btnLayout.setVisibility(View.VISIBLE);
            page_no.setText("page " + this.start_number + "/" + total_pages);
            prev.setVisibility(View.VISIBLE);
            if (start_number < total_pages) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.GONE);
            }
        } else {
            btnLayout.setVisibility(View.VISIBLE);
            page_no.setText("page " + this.start_number + "/" + total_pages);
            // On page 1 with at least two pages, next is always needed, so this branch only turns
            // it on.
            prev.setVisibility(View.GONE);
            if (start_number < total_pages) {
                next.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the drawer once, with the topic list held at that moment, and clears add_drawer so
     * later replies do not add it again.
     */
    protected View getrDrawer() {
        if (bookmarksRightDrawer == null) {
            bookmarksRightDrawer = new BookmarksRightDrawer(this, topics);
        }
        add_drawer = false;
        return bookmarksRightDrawer;
    }

    @Override
    public void onBackPressed() {
        // A back-stack entry means a solution fragment covers the list, so the list, filter button
        // and paging bar hidden by getQuestion are restored before the entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            bookmarks.setVisibility(View.VISIBLE);
            filter_btn.setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
            setBtn(start_number);
            getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // A request may still be in flight when the activity goes away, so a dialog that is still
        // showing is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Registered on the WebView as jsInterface, so scripts in the loaded page can call
     * getQuestion.
     */
    private class JavaScriptInterface {

        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public Fragment getQuestion(final int qus_no) {
            // Maps the page-wide number back to a list index: 21 gives (21+9)%10 = 0 and 30 gives
            // 39%10 = 9. Bridge calls arrive off the main thread, so view changes are posted with
            // runOnUiThread.
            final int position = (qus_no+9)%10;
            //add results view
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Question question = questions.get(position);
                    for (int j = 0; j < user_answers.size(); j++) {
                        UserAnswer user_answer = user_answers.get(j);
                        // A solution opens only for a question with a matching user answer; with
                        // none the tap does nothing, and each further match commits another
                        // replace and back-stack entry.
                        if (user_answer.question == question.id) {
                            bookmarks.setVisibility(View.GONE);
                            btnLayout.setVisibility(View.GONE);
                            filter_btn.setVisibility(View.GONE);
                            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                            // qus_no - 1 passes the zero-based page-wide position, so question 21
                            // is sent as 20.
                            SolutionFragment qusFragment = SolutionFragment.newInstance(question, user_answer, qus_no - 1,"en","");
                            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, qusFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }
                }
            });
            // Nothing is handed back to the script; the posted task shows the fragment.
            return null;
        }
    }

    @Override
    public void onFilterBtnPressed(ArrayList<Topic> selectedTopics, ArrayList<Integer> attemptTypes) {
        if(rdrawer != null) {
            rdrawer.closeDrawer();
        }
        // New filters always restart at page 1, since the old page number may not exist under
        // them.
        this.selectedTopics = selectedTopics;
        this.attemptTypes = attemptTypes;
        start_number = 1;
        getBookmarkqus();
    }

    @Override
    public void closedrawer() {
        if(rdrawer != null) {
            rdrawer.closeDrawer();
        }
    }


    /**
     * These question-fragment callbacks are accepted as no-ops; doubts are turned off by
     * canAskDoubts returning false, and no score is supplied.
     */
    @Override
    public void onDoubtAsked(String question, Question selectedQuestion, ImageView doubtImage, int score, String details) {
    }

    @Override
    public void onBookmarkChanged(int questionId) {
    }

    @Override
    public void onQuestionLoaded(int questionId) {
    }

    @Override
    public void onRequestVideo(int videoResourceId, CardView videoCTA) {
    }

    @Override
    public void onOptionChanged(int optionId) {
    }

    @Override
    public boolean canAskDoubts() {
        return false;
    }

    @Override
    public Score getSCore() {
        return null;
    }
}
