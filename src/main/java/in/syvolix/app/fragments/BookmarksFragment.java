/*
 * Shows one page of the user's bookmarked questions or concepts in a WebView and opens a detail
 * screen when an entry is tapped. Each page is fetched from the service using the course slug, the
 * bookmark type, the current page number and the topic and attempt-type filters, which are read
 * from the hosting BookmarkActivityNew. The response refills the shared lists, the pager buttons
 * and the HTML list. Taps inside the page call back through a JavaScript bridge, which maps the
 * shown number back to a list index. The page number and filters are static, so every instance of
 * the fragment shares them.
 */
package in.syvolix.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.BookmarkActivityNew;
import in.syvolix.app.activities.NotesConceptActivity;
import in.syvolix.app.activities.QuestionViewActivity;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.activities.YoutubeVideoActivity;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Topic;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.BookmarksRequestVO;
import in.syvolix.app.responses.BookmarkResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by BookmarkActivityNew, because view creation, the response handler and the
 * empty-result dialog all cast getActivity() to it.
 */
public class BookmarksFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String COURSE_SLUG = "slug";
    private static final String BOOKMARKS_TYPE = "bookmarks_type";
    public String bookmarksHtml = "";
    WebView bookmarks;
    LinearLayout btnLayout;
    RelativeLayout prev, next;
    Button page_no;
    NestedScrollView scroll_view;
    /**
     * These lists are replaced wholesale by each successful response, so they always describe the
     * page currently shown, and the JavaScript bridge indexes into them.
     */
    protected ArrayList<Question> questions = new ArrayList<>();

    protected ArrayList<UserAnswer> user_answers = new ArrayList<>();
    protected ArrayList<Concept> concepts = new ArrayList<>();

    protected ArrayList<Topic> topics = new ArrayList<>();

    /**
     * Static, so a filter change made through refreshFragment or setFilterTopics is seen by every
     * instance of this fragment.
     */
    protected static ArrayList<Topic> selectedTopics = new ArrayList<Topic>();
    protected static ArrayList<Integer> attemptTypes = new ArrayList<Integer>();

    private String course_slug;
    private String bookmarks_type;
    /**
     * Current 1-based page number, also static and shared. The pager buttons change it before a
     * fetch, and a successful response overwrites it with the server's value.
     */
    private static int start_number;
    int total_pages;
    /**
     * Last page actually loaded, used by onFailure to roll start_number back.
     */
    private int shown_number = 1;

    private View rootView;
    /**
     * Both fields are set when a detail screen is opened, so onActivityResult can copy the
     * returned bookmark flag onto the matching object.
     */
    public UserAnswer current_useranswer;
    public Question current_question;
    boolean refresh=false;

    /**
     * param1 is the course slug and param2 is the bookmark type; they are stored as arguments so
     * that onCreate can read them back.
     */
    public static BookmarksFragment newInstance(String param1, String param2) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, param1);
        args.putString(BOOKMARKS_TYPE, param2);
        fragment.setArguments(args);
        return fragment;
    }

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, course_slug and bookmarks_type stay null and are sent as such in the
        // request.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            bookmarks_type = getArguments().getString(BOOKMARKS_TYPE);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.bookmark_layout_new, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh, which refetches the current page.
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }
        );
        bookmarks = (WebView) rootView.findViewById(R.id.bookmarks);
        btnLayout = (LinearLayout) rootView.findViewById(R.id.liner);
        next = (RelativeLayout) rootView.findViewById(R.id.next);
        prev = (RelativeLayout) rootView.findViewById(R.id.prev);
        page_no = (Button) rootView.findViewById(R.id.page_no);
        scroll_view = (NestedScrollView) rootView.findViewById(R.id.content_container_scroll);


        // Pager controls stay hidden until setBtn runs on the first response.
        btnLayout.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        // Every new view starts on page 1 and resets the shared static counter.
        start_number=1;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page number is advanced before the request. If the request fails, onFailure
                // restores shown_number, so a failed tap does not leave the counter one page
                // ahead.
                start_number++;
                getBookmarkqus();
            }
        });


        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the floor, so a tap on prev there does nothing.
                if (start_number != 1) {
                    start_number--;
                    getBookmarkqus();
                }

            }
        });


        // Filters are copied from the activity into the static fields before the first fetch, so
        // the request below uses the activity's current selection.
        selectedTopics = ((BookmarkActivityNew)getActivity()).getSelectedTopics();
        attemptTypes = ((BookmarkActivityNew)getActivity()).getAttemptTypes();
        getBookmarkqus();
        return rootView;
    }

    /**
     * Sends one asynchronous request and does all of its work in the callbacks, which run on the
     * main thread through Retrofit, so views can be touched directly there.
     */
    public void getBookmarkqus() {

        SyvolixService.MobileAPI mobileAPIInt = SyvolixService.getAPI();

        // Filters and type go in the request body, while the slug and page number are passed as
        // separate arguments of the call.
        BookmarksRequestVO requestVO = new BookmarksRequestVO(selectedTopics,attemptTypes,bookmarks_type);
        Call<BookmarkResponseVO> callable = mobileAPIInt.getbookmarks(course_slug,start_number,requestVO);

        callable.enqueue(new Callback<BookmarkResponseVO>() {

            @Override
            public void onResponse(Call<BookmarkResponseVO> call, Response<BookmarkResponseVO> response) {

                // The body is processed only when checkForUpgrades, from the base class, returns
                // true; otherwise a generic error toast is shown.
                if ((checkForUpgrades(response.code(), response))) {
                    if (response.body() != null) {

                        BookmarkResponseVO bookmarkResponseVO = response.body();
                        topics = bookmarkResponseVO.topics;

                        // getActivity() is null once the fragment is detached, so the topic list
                        // is handed to the activity only while attached.
                        if(getActivity()!=null){
                            ((BookmarkActivityNew) getActivity()).setTopics(topics);
                        }

                        questions = bookmarkResponseVO.questions;
                        total_pages = bookmarkResponseVO.total_pages;
                        // The server's page number replaces the local one, and shown_number
                        // records it as the last page that loaded.
                        start_number = bookmarkResponseVO.start_number;
                        shown_number = start_number;
                        user_answers = bookmarkResponseVO.user_answers;
                        concepts = bookmarkResponseVO.concepts;
                        setBtn(start_number);

                        // Both "questions" and "others" are listed from the questions array; any
                        // other type, including null, is listed from concepts.
                        if ("questions".equals(bookmarks_type) || "others".equals(bookmarks_type)) {

                            if (questions.size() > 0) {

                                bookmarks.setVisibility(View.VISIBLE);
                                bookmarks.getSettings().setJavaScriptEnabled(true);
                                // Registered as "jsInterface", the name the generated HTML uses to
                                // call getQuestion, getConcept or getVideo.
                                bookmarks.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");

                                bookmarksHtml = "";
                                for (int i = 0; i < questions.size(); i++) {
                                    Question question = questions.get(i);
                                    // Entries are numbered across pages, assuming ten per page: on
                                    // page 3 the first item (i = 0) is shown as (3 - 1) * 10 + 0 +
                                    // 1 = 21. The whole accumulated HTML is reloaded on each pass,
                                    // so the final load holds every item.
                                    bookmarksHtml = bookmarksHtml + WebviewHelper.getBookmarkHtml(question.question, (start_number - 1) * 10 + i + 1, bookmarks_type);
                                    bookmarks.loadDataWithBaseURL("https://learning-portal.example", bookmarksHtml, "text/html", "utf-8", "");
                                }

                                // Stops any running fling and returns to the top, so a new page is
                                // not shown mid-scroll.
                                scroll_view.fling(0);
                                scroll_view.smoothScrollTo(0, 0);

                            } else {
                                // The dialog needs a live activity as its context, so a detached
                                // fragment just returns. The spinner then keeps spinning, because
                                // the setRefreshing(false) call at the end is skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                bookmarks.setVisibility(View.GONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                                // The wording depends on whether any filter is active: with a
                                // filter, the user is told to change it; with none, the title
                                // states plainly that there are no bookmarks.
                                if (((BookmarkActivityNew) getActivity()).getSelectedTopics().size() > 0 || ((BookmarkActivityNew) getActivity()).getAttemptTypes().size() > 0) {

                                    TextView title = new TextView(SyvolixApplication.getContext());
                                    title.setTextColor(Color.BLACK);
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                                    title.setPadding(25, 25, 25, 25);
                                    title.setSingleLine(false);
                                    title.setText("Currently you don't have any bookmarked questions.Try changing the filter.");
                                    builder.setCustomTitle(title);

                                } else {
                                    builder.setTitle("You Don't Have Any Bookmarked Questions.");
                                }
                                // Not cancelable, so only the CLOSE button dismisses it.
                                builder.setCancelable(false);
                                builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (((BookmarkActivityNew) getActivity()).getSelectedTopics().size() <= 0) {
                                            ((BookmarkActivityNew) getActivity()).getAttemptTypes().size();
                                        }
                                    }
                                });

                                // Showing a dialog on a finishing activity can throw, so it is
                                // skipped then.
                                if(!getActivity().isFinishing())
                                {
                                    builder.show();
                                }

                            }
                        }
                        else{
                            // Concepts are null-checked here, while questions are not, so a null
                            // concepts list leads to the empty-state dialog.
                            if (concepts != null && concepts.size() > 0) {
                                bookmarks.setVisibility(View.VISIBLE);
                                bookmarks.getSettings().setJavaScriptEnabled(true);
                                bookmarks.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");

                                bookmarksHtml = "";
                                for (int i = 0; i<concepts.size(); i++){

                                    Concept concept = concepts.get(i);
                                    bookmarksHtml = bookmarksHtml + WebviewHelper.getBookmarkHtml(concept.title, (start_number - 1) * 10 + i + 1, bookmarks_type);
                                    bookmarks.loadDataWithBaseURL("https://learning-portal.example", bookmarksHtml, "text/html", "utf-8", "");

                                }
                                scroll_view.fling(0);
                                scroll_view.smoothScrollTo(0, 0);

                            }
                            else{
                                if (getActivity() == null) {
                                    return;
                                }
                                bookmarks.setVisibility(View.GONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                                if (((BookmarkActivityNew) getActivity()).getSelectedTopics().size() > 0 || ((BookmarkActivityNew) getActivity()).getAttemptTypes().size() > 0) {

                                    TextView title = new TextView(SyvolixApplication.getContext());
                                    title.setTextColor(Color.BLACK);
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                                    title.setPadding(25, 25, 25, 25);
                                    title.setSingleLine(false);
                                    // The type string is put into the message as received, for
                                    // example "concepts".
                                    title.setText("Currently you don't have any bookmarked " + bookmarks_type + ".Try changing the filter.");
                                    builder.setCustomTitle(title);
                                }
                                else{
                                    builder.setTitle("You Don't Have Any Bookmarked " + bookmarks_type + ".");
                                }
                                builder.setCancelable(false);
                                builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });

                                if(!getActivity().isFinishing()){
                                    builder.show();
                                }
                            }

                        }


                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }

                // Ends the pull-to-refresh spinner on every path that reaches here, success or
                // error.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BookmarkResponseVO> call, Throwable t) {
                // Undoes a next or prev change that never loaded; for example, going from page 3
                // to 4 and failing sets the counter back to 3.
                start_number = shown_number;
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);

            }
        });


    }

    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly, so a programmatic call also shows it, before refetching
        // the current page.
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;

        getBookmarkqus();
    }

    /**
     * The parameter shadows the static field, but the label reads the static field. Both hold the
     * same value when called from onResponse, because the field is assigned just before.
     */
    public void setBtn(int start_number) {

        // With zero or one page, the whole pager is hidden.
        if (total_pages == 1 || total_pages == 0) {

            btnLayout.setVisibility(View.GONE);

        } else if (start_number > 1) {
            btnLayout.setVisibility(View.VISIBLE);
            page_no.setText("page " + BookmarksFragment.start_number + "/" + total_pages);

            prev.setVisibility(View.VISIBLE);


            if (start_number < total_pages) {

                next.setVisibility(View.VISIBLE);

            } else {
                next.setVisibility(View.GONE);
            }

        } else {
            // On page 1, prev is hidden and next is shown when more pages exist. If no more pages
            // exist, next keeps whatever visibility it already had.
            btnLayout.setVisibility(View.VISIBLE);
            page_no.setText("page " + BookmarksFragment.start_number + "/" + total_pages);

            prev.setVisibility(View.GONE);

            if (start_number < total_pages) {
                next.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Request code 101 comes from a question opened with a user answer and 102 from one without. A
     * missing extra defaults to true, meaning still bookmarked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==101 && data!=null){
            boolean is_bookmarked = data.getBooleanExtra("is_bookmarked",true);

            if(current_useranswer!=null){
                current_useranswer.is_bookmarked = is_bookmarked;
            }
        }

        else if(requestCode==102 && data!=null){
            boolean is_bookmarked = data.getBooleanExtra("is_bookmarked",true);

            if(current_question!=null){
                current_question.is_bookmarked = is_bookmarked;
            }
        }

    }


    /**
     * Resets the shared page counter and filters, then fetches through a new instance. Because
     * these fields are static, every existing instance sees the new values.
     */
    public static void refreshFragment(ArrayList<Topic> selectedTopics, ArrayList<Integer> attemptTypes){
        start_number = 1;
        BookmarksFragment.selectedTopics= selectedTopics;
        BookmarksFragment.attemptTypes = attemptTypes;
        BookmarksFragment bookmarksFragment = new BookmarksFragment();
        bookmarksFragment.getBookmarkqus();


    }

    /**
     * Assigns the static fields through this, so the change applies to every instance, not just
     * this one.
     */
    public void setFilterTopics(ArrayList<Topic> selectedTopics,ArrayList<Integer> attemptTypes,int start_number){
        this.selectedTopics = selectedTopics;
        this.attemptTypes = attemptTypes;
        this.start_number = start_number;
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public Fragment getQuestion(int qus_no) {

            // Converts the on-page number back to a list index within one page of ten: number 23
            // gives (23 + 9) % 10 = 2, the third item, and number 30 gives 39 % 10 = 9, the tenth
            // item.
            int position = (qus_no + 9) % 10;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Question question = questions.get(position);
                    current_question = question;
                    if ("questions".equals(bookmarks_type)) {
                        // Looks for answers whose question id matches. A viewer with request code
                        // 101 starts for each match, so a question with no matching answer opens
                        // nothing.
                        for (int i = 0; i < user_answers.size(); i++) {
                            UserAnswer useranswer = user_answers.get(i);
                            if (useranswer.question == question.id) {
                                current_useranswer = useranswer;
                                Intent intent = new Intent(SyvolixApplication.getContext(), QuestionViewActivity.class);
                                intent.putExtra("course_slug", course_slug);
                                intent.putExtra("question", question);
                                intent.putExtra("has_useranswer", true);
                                intent.putExtra("user_answer", useranswer);
                                intent.putExtra("show_toolbar", false);
                                intent.putExtra("pos",qus_no);
                                startActivityForResult(intent,101);
                            }

                        }
                    } else {
                        // Non-question types open the same viewer with no user answer, under
                        // request code 102.
                        Intent intent = new Intent(SyvolixApplication.getContext(), QuestionViewActivity.class);
                        intent.putExtra("course_slug", course_slug);
                        intent.putExtra("question", question);
                        intent.putExtra("has_useranswer", false);
                        intent.putExtra("show_toolbar", false);
                        intent.putExtra("pos",qus_no);
                        startActivityForResult(intent,102);

                    }

                }
            });

            // Always returns null; the result reaches the app only through the activities started
            // above.
            return null;
        }

        @JavascriptInterface
        public void getConcept(int question_no) {

            // Same index mapping as getQuestion, but into concepts; the concept opens its notes
            // screen.
            int position = (question_no + 9) % 10;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Concept concept = concepts.get(position);
                    Intent conceptIntent = new Intent(SyvolixApplication.getContext(), NotesConceptActivity.class);
                    conceptIntent.putExtra("concept_id", concept.id);
                    conceptIntent.putExtra("concept_title", concept.title);
                    conceptIntent.putExtra("courseSlug", concept.course_slug);
                    startActivity(conceptIntent);

                }
            });
        }

        @JavascriptInterface
        public void getVideo(int question_no) {

            // Same index mapping as above. A tap on a video entry opens a player based on which
            // video code the concept carries.
            int position = (question_no + 9) % 10;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Concept concept = concepts.get(position);
                    // A RalroNia code takes precedence over a YouTube code. With neither, the tap
                    // does nothing.
                    if (concept.ralronia_code != null) {
                        Intent intent = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class).putExtra("video_code", concept.ralronia_code).putExtra("video_title", concept.title).putExtra("course_slug", course_slug);
                        startActivity(intent);
                    } else if (concept.youtube_code != null) {
                        Intent intent = new Intent(SyvolixApplication.getContext(), YoutubeVideoActivity.class);
                        intent.putExtra("video_id", concept.youtube_code);
                        startActivity(intent);
                    }
                }
            });
        }



    }
}
