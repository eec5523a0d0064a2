/*
 * Shows one playlist question, fetched by course slug and question id, in a WebView, and lets the
 * user answer it, reveal the answer, open a linked video, report the question, and read or post
 * doubts with an optional picked image. The data flows from newInstance arguments into onCreate,
 * then onCreateView binds the views and calls loadQuestion, whose response drives configureWebView
 * and configureDoubtsWebView. The page calls back into the fragment through the "jsInterface"
 * bridge for option clicks, reply buttons and image taps. The fragment drives the page by loading
 * javascript: URLs such as setStatus, forTita, setMark and getImages. Shared state such as
 * userAnswer, is_checked, doubts, doubtsHtml, parent_doubt and encodedImage ties these callbacks
 * together, so each must be updated on the UI thread.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.QuestionFeedbackRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.PlayListQuestionResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.SyvolixEditText;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the editor and key listener for the typed-answer box, so that pressing Done or Back both
 * save what was typed.
 */
public class PlaylistQuestionFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnKeyListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads; both sides must use the same
     * constants or the values come back null or 0.
     */
    private static final String COURSE_SLUG = "course_slug";
    private static final String QUESTION_ID = "question_id";
    private static final String QUESTION_TITLE = "question_title";
    private static final String PLAYLIST_TITLE = "playlist_title";

    String TAG = "PlaylistQFragment";
    /**
     * The loaded question is saved in onSaveInstanceState and read back in onCreateView and
     * onViewStateRestored, so a rotation keeps it without waiting for a new request.
     */
    protected Question question;

    protected WebView questionView;
    protected CardView answerCard;
    protected SyvolixEditText answerInput;
    protected ImageButton reportButton, bookmarkButton;
    protected Button video_btn,chk_btn;
    CardView doubt_card;
    FrameLayout preview_layout;
    ImageView clsoe_image;
    protected LinearLayout chk_layout;
    TextView doubts_label;
    WebView doubts_view;
    protected SyvolixEditText doubtInput;
    ImageView submitDoubt;
    ImageView upload_image;
    ImageView imageView;
    /**
     * Top-level doubts, with replies nested in each one's child_doubts; the HTML in doubtsHtml is
     * rendered from this list.
     */
    ArrayList<Doubt> doubts;
    String doubtsHtml = "";
    /**
     * Becomes true once the answer is revealed, after which option clicks from the page are
     * ignored.
     */
    protected boolean is_checked;
    /**
     * The current answer: an option number as text, or the typed text for a "tita" question, with
     * null meaning no answer (setAnswer turns "" into null).
     */
    String userAnswer;
    /**
     * An id of 0 means a new top-level doubt; the reply button in the doubts page sets it to the
     * parent doubt's id, and addChildDoubt resets it to 0.
     */
    public int parent_doubt = 0;
    protected String q_title;
    protected String playlist_title;

    /**
     * Base64 JPEG of the picked image, sent with the next doubt; it is reset to "" when the
     * preview is closed or a doubt is posted.
     */
    String encodedImage;

    /**
     * Posts the text in doubtInput as a doubt, a reply if parent_doubt is non-zero, with any
     * attached image. The submit button was disabled by its click handler, and the response,
     * failure and empty-text paths below each turn it back on so the user can send again.
     */
    public void askdoubt(){
        String text = doubtInput.getText().toString();
        // Rejects blank input, so "   " gives the empty-doubt toast and sends no request.
        if(text != null && !text.equals("") && text.trim().length() != 0){
            AskDoubtRequestVO doubtRequestVO = new AskDoubtRequestVO(text,question_id,"QUE",parent_doubt,0,
                    "Playlist",course_slug,encodedImage);
            Call<AskDoubtResponseVO> call = SyvolixService.getAPI().askdoubt(doubtRequestVO);
            call.enqueue(new Callback<AskDoubtResponseVO>() {
                @Override
                public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());

                    // Only a response that passes checkForUpgrades is read; otherwise the error
                    // toast is shown unless the code is 403.
                    if(checkForUpgrades(response.code(), response)) {
                        AskDoubtResponseVO responseVO = response.body();
                        if(response.isSuccessful() && responseVO.success){
                            Doubt doubt = responseVO.doubt;
                            // The server's returned doubt decides where it goes: a non-zero parent
                            // makes it a reply nested under that parent, while 0 appends it as a
                            // new top-level doubt.
                            if(doubt.parent != 0){
                                addChildDoubt(doubt);
                                Toast.makeText(SyvolixApplication.getContext(),"Your doubt submitted",Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);
                            }else {
                                setNewDoubt(doubt);
                                Toast.makeText(SyvolixApplication.getContext(),"Your doubt submitted",Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);
                            }
                        }else {
                            Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong, Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    }else {
                        if(response.code() != 403)
                            Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong, Toast.LENGTH_LONG).show();
                        submitDoubt.setEnabled(true);

                    }
                }

                @Override
                public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                    Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                }
            });
        }else {
            Toast.makeText(SyvolixApplication.getContext(),"Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
        }
    }

    private String course_slug;

    private int question_id;

    private OnFragmentInteractionListener mListener;

    public PlaylistQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this mFragment using the provided parameters.
     *
     * @return A new instance of mFragment PlaylistQuestionFragment.
     */
    public static PlaylistQuestionFragment newInstance(String course_slug, int question_id, String q_title, String playlist_title) {
        PlaylistQuestionFragment fragment = new PlaylistQuestionFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(QUESTION_ID, question_id);
        args.putString(QUESTION_TITLE,q_title);
        args.putString(PLAYLIST_TITLE,playlist_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            question_id = getArguments().getInt(QUESTION_ID);
            q_title = getArguments().getString(QUESTION_TITLE);
            playlist_title = getArguments().getString(PLAYLIST_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this mFragment
        View rootView = inflater.inflate(R.layout.playlist_question_fr_layout, container, false);

        // The answer card, check bar and bookmark button start hidden; loadQuestion and
        // configureWebView reveal what the loaded question needs.
        if(savedInstanceState != null) question = savedInstanceState.getParcelable("question");
        questionView = (WebView) rootView.findViewById(R.id.question);
        answerCard = (CardView) rootView.findViewById(R.id.answer_card);
        video_btn = (Button) rootView.findViewById(R.id.vid_btn);
        chk_layout = (LinearLayout) rootView.findViewById(R.id.chk_bg);
        chk_btn = (Button) rootView.findViewById(R.id.chk_btn);
        answerInput = (SyvolixEditText) rootView.findViewById(R.id.input_answer);
        reportButton = (ImageButton) rootView.findViewById(R.id.report);
        bookmarkButton = (ImageButton) rootView.findViewById(R.id.bookmark_btn);
        bookmarkButton.setVisibility(View.GONE);
        answerInput.setOnEditorActionListener(this);
        answerInput.setOnKeyListener(this);

        chk_layout.setVisibility(View.GONE);
        answerCard.setVisibility(View.GONE);
        is_checked = false;
        userAnswer = null;
        doubt_card = (CardView)rootView.findViewById(R.id.doubt_card);
        doubts_label = (TextView)rootView.findViewById(R.id.doubts_label);
        //webView for doubts
        doubts_view = (WebView) rootView.findViewById(R.id.doubts);
        //inputbox for doubt
        doubtInput = (SyvolixEditText) rootView.findViewById(R.id.input_doubt);
        //button for sending doubt
        submitDoubt = (ImageView) rootView.findViewById(R.id.submit_doubt);
        upload_image = (ImageView)rootView.findViewById(R.id.upload_image);
        imageView = (ImageView)rootView.findViewById(R.id.image_view);
        preview_layout = (FrameLayout)rootView.findViewById(R.id.preview);
        preview_layout.setVisibility(View.GONE);
        clsoe_image = (ImageView)rootView.findViewById(R.id.close_image);
        // Closing the preview also drops the encoded image, so the next doubt is sent without it.
        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                encodedImage = "";
            }
        });
        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Request code 100 must match the check in onActivityResult, which decodes and
                // encodes the picked image.
                startActivityForResult(intent, 100);
            }
        });
        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before sending to block double posts; askdoubt re-enables
                // it when it finishes.
                submitDoubt.setEnabled(false);
                doubtInput.setHint("Ask your doubt here");
                askdoubt();
            }
        });
        loadQuestion();
        return rootView;
    }

    /**
     * Fetches the question and its doubts, then wires up the views that depend on them. On success
     * the question HTML loads and QuestionViewClient later calls onHtmlLoaded to show the content.
     * On failure the content stays hidden and a toast is shown.
     */
    protected void loadQuestion() {
        final Call<PlayListQuestionResponseVO> call = SyvolixService.getAPI().getPlaylistQues(course_slug, question_id);
        call.enqueue(new Callback<PlayListQuestionResponseVO>() {
            @Override
            public void onResponse(Call<PlayListQuestionResponseVO> call, Response<PlayListQuestionResponseVO> response) {
                if(checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PlayListQuestionResponseVO playlistQuestionResponseVO = response.body();
                        question = playlistQuestionResponseVO.question;
                        // Only "tita" questions get the typed-answer card; other types are
                        // answered by tapping options in the page.
                        if(answerCardVisible()) answerCard.setVisibility(View.VISIBLE);
                        // The video button is hidden only when both the video URL and
                        // ralronia_code are null, but a click starts the player only when
                        // ralronia_code is set.
                        if(question.android_video_url == null && question.ralronia_code == null) video_btn.setVisibility(View.GONE);
                        video_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(question.ralronia_code != null){
                                    Intent intent = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class)
                                            .putExtra("video_code",question.ralronia_code).putExtra("video_title",playlist_title + " " +  q_title)
                                            .putExtra("course_slug", course_slug);
                                    startActivity(intent);
                                }
                            }
                        });
                        configureWebView(questionView);
                        // Checking is one-way: the button hides itself, the answer is shown in the
                        // page, and is_checked then blocks further option toggles.
                        chk_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chk_btn.setVisibility(View.GONE);
                                chk_layout.setWeightSum((float) 0.5);
                                showTheAnswer();
                                is_checked = true;
                            }
                        });
                        doubts = playlistQuestionResponseVO.doubts;
                        // The doubt input is shown only when the server allows asking; existing
                        // doubts are rendered only when the list is non-empty, so the doubts
                        // WebView stays as the layout set it otherwise.
                        if(playlistQuestionResponseVO.can_ask_doubts){
                            doubts_label.setVisibility(View.VISIBLE);
                            doubt_card.setVisibility(View.VISIBLE);
                            doubtInput.setHint("Ask your doubt here");
                        }
                        if(doubts != null && doubts.size() > 0){
                            configureDoubtsWebView(doubts_view);
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<PlayListQuestionResponseVO> call, Throwable t) {
                // Keeps the progress state instead of showing an empty question view.
                setContentShown(false); //Hiding WebView for empty display
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong,
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends the user's answer into the question page so the page can mark it. The answer is pasted
     * into the JavaScript call as-is, without quotes. For a "tita" question the typed text is
     * saved first and the card and keyboard are hidden; typed "42" becomes
     * "javascript:forTita(42);" and no answer becomes forTita(null). For an option question,
     * chosen "2" with correct answer "3" becomes "javascript:setMark(2,3,false);".
     */
    protected void showTheAnswer(){
        if(answerCardVisible()){
            setAnswer(answerInput.getText().toString());
            answerCard.setVisibility(View.GONE);
            hideKeyboard(getActivity());
            if(userAnswer != null) {
                String methodString = "javascript:forTita("+(userAnswer)+");";
                questionView.loadUrl(methodString);
            }
            else {
                String methodString = "javascript:forTita("+(null)+");";
                questionView.loadUrl(methodString);
            }
        }else{

            if(userAnswer != null) {
                String methodString = "javascript:setMark("+(userAnswer)+"," +
                        question.answer+","+question.answer.equals(userAnswer)+");";
                questionView.loadUrl(methodString);
            }else {
                // With no answer, userAnswer concatenates as the text null and the correctness
                // flag is fixed to false.
                String methodString = "javascript:setMark("+(userAnswer)+"," +
                        question.answer+",false);";
                questionView.loadUrl(methodString);
            }

        }
    }

    /**
     * Needs question to be loaded; it compares display_type with "tita".
     */
    protected boolean answerCardVisible(){
        return question.display_type.equals("tita");
    }

    /**
     * Rebuilds doubtsHtml from scratch out of the whole doubts list and loads it with the bridge
     * and a DoubtViewClient. Resetting the string first keeps the doubts from being rendered
     * twice.
     */
    protected void configureDoubtsWebView(WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        webView.setWebViewClient(new DoubtViewClient());
        doubtsHtml = "";
        webView.setVisibility(View.VISIBLE);
        for(int i = 0 ; i < doubts.size() ; i++){
            Doubt doubt = doubts.get(i);
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        }
        webView.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");

    }

    /**
     * Adds a new top-level doubt. Its HTML is appended to the existing doubtsHtml instead of
     * rebuilding it, and the whole page is reloaded. The input, the image preview and encodedImage
     * are then cleared for the next doubt.
     */
    public void setNewDoubt(Doubt doubt){
        if(doubts != null) doubts.add(doubt);
        else {
            doubts = new ArrayList<>();
            doubts.add(doubt);
        }
        doubts_view.setVisibility(View.VISIBLE);
        doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        WebSettings webSettings = doubts_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());

        doubts_view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * Attaches a reply to the top-level doubt whose id equals doubt.parent, creating its child
     * list on first use. It then regenerates the full doubtsHtml, because the parent's HTML now
     * includes the new child. A reply whose parent is not in the list is not shown. parent_doubt
     * goes back to 0 so the next doubt is top-level again.
     */
    public void addChildDoubt(Doubt doubt){
        doubtsHtml = "";
        for(int i = 0 ; i < doubts.size() ; i++){
            Doubt d = doubts.get(i);
            if(d.id == doubt.parent){
                if(d.child_doubts == null){
                    ArrayList<Doubt> doubts = new ArrayList<>();
                    doubts.add(doubt);
                    d.child_doubts = doubts;
                }else {
                    d.child_doubts.add(doubt);
                }
            }
            doubtsHtml += WebviewHelper.getDoubtHtml(d);
        }
        WebSettings webSettings = doubts_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());

        doubts_view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        parent_doubt = 0;
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }



    /*
     * Restore the question from the bundle, e.g. after rotation
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) question = savedInstanceState.getParcelable("question");
    }

    /**
     * Forwards to mListener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Tells the page to draw an option as selected or not, with value pasted in as a number, e.g.
     * "2" gives "javascript:setStatus(2,true);".
     */
    private void setOptionSelected(String value, boolean isSelected) {
        if (isSelected) {
            String methodString = "javascript:setStatus(" + (value) + ",true)" + ";";
            questionView.loadUrl(methodString);
        }else {
            String methodString = "javascript:setStatus(" + (value) + ",false)" + ";";
            questionView.loadUrl(methodString);
        }
    }


    /*
     * Toggle option at the time of click
     */
    private void toggleOption(String newOptionChoice) {
        // Tapping the chosen option again clears the answer. Tapping another one deselects the old
        // one first, e.g. answer "1" then a tap on 2 gives setStatus(1,false), setStatus(2,true)
        // and the answer "2".
        if(newOptionChoice.equals(userAnswer)) {
            setOptionSelected(newOptionChoice, false);
            setAnswer(null);
        }else {
            if(userAnswer != null) setOptionSelected(userAnswer, false);
            setOptionSelected(newOptionChoice, true);
            setAnswer(newOptionChoice);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("question", question);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content stays hidden until the question page finishes loading and onHtmlLoaded shows it.
        setContentShown(false);
    }

    /**
     * Runs after the question HTML has loaded, so the page's getImages function exists when it is
     * called. The report button is wired only here, so it does nothing before the page is ready.
     */
    protected void onHtmlLoaded() {
        setContentShown(true);
        questionView.loadUrl("javascript:getImages()");
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int question_id = question.id;
                showFeedbackDialog(question_id);
            }
        });
    }

    // Method child fragments should override
    protected void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        webView.setWebViewClient(new QuestionViewClient());

            webView.loadDataWithBaseURL("https://syvolix.in", WebviewHelper.getPlaylistQuestionFraHtml(question, q_title),
                    "text/html", "utf-8", "");
        chk_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Returning false leaves the touch to the view's own handlers; saving the answer is only a
     * side effect.
     */
    public void setupUI(View view) {
        //Save the typed answer whenever the view is touched.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setAnswer(answerInput.getText().toString());
                Log.d(TAG, "Answer Saved");
                return false;
            }
        });
    }

    /**
     * Calls the page's renderMathjax function through a javascript: URL built by WebviewHelper.
     */
    protected void renderMathjax() {
        questionView.loadUrl(WebviewHelper.javascriptFunctionString(new String[]{"renderMathjax"}));
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps links in the doubts page from navigating
     * the WebView. Each finished load calls getImages again, because every reload replaces the
     * page.
     */
    protected class DoubtViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            doubts_view.loadUrl("javascript:getImages();");
        }

    }

    /**
     * Like DoubtViewClient, it blocks link navigation; its finished-load hook is what reveals the
     * content through onHtmlLoaded.
     */
    protected class QuestionViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onHtmlLoaded();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done saves the typed answer and hides the keyboard; returning true keeps the default
        // Done handling from also running.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            Log.d("QuestionFragment", "IME_ACTION_DONE");
            setAnswer(answerInput.getText().toString());
            InputMethodManager inputManager = (InputMethodManager)
                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every event that is not a key-down is consumed by returning true, so only key-down
        // events reach the checks below.
        if(event.getAction() != KeyEvent.ACTION_DOWN) return true;

        // Back saves the typed answer and is consumed here, so it does not reach other back
        // handling while this box is focused.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            Log.d("QuestionFragment", "Keyboard Closed");
            setAnswer(answerInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Methods called by page scripts. WebView calls them off the UI thread, so each posts its view
     * work through runOnUiThread.
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void onOptionClicked(int x) {
            // The page sends the option as an int, stored as text so it compares with userAnswer;
            // 3 becomes "3".
            final String option_choice = Integer.toString(x);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!is_checked) toggleOption(option_choice);
                }
            });
        }

        @JavascriptInterface
        public void onAnsBtnClicked(int d_id){
            // Set before the UI work runs, so the next askdoubt sends the doubt as a reply to
            // d_id.
            parent_doubt = d_id;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doubtInput.setFocusable(true);
                    doubtInput.getText().clear();
                    doubtInput.setHint("Reply");
                    doubtInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(doubtInput, 0);
                }
            });
        }

        @JavascriptInterface
        public void openImage(final String image_url){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(image_url != null){
                        // A null URL opens no dialog; otherwise Glide loads the image into a
                        // zoomable PhotoView inside the dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
                        LayoutInflater inflater = LayoutInflater.from(SyvolixApplication.getContext());
                        View dialogView = inflater.inflate(R.layout.zoom_image,null);
                        PhotoView image = (PhotoView)dialogView.findViewById(R.id.image);
                        Glide.with(SyvolixApplication.getContext()).load(image_url).into(image);
                        alert.setView(dialogView);
                        alert.show();
                    }
                }
            });
        }
    }

    private void setAnswer(String answer) {
        // An empty string and null are both stored as null, which showTheAnswer passes as "no
        // answer".
        if(answer == null || answer.length() == 0) userAnswer = null;
        else userAnswer = answer;
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently-focused view, so we can grab the correct window token
        // from it.
        View v = activity.getCurrentFocus();
        // If nothing is currently focused, then just use a temporary View that was
        // created by the Activity
        if (v == null) {
            v = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows a dialog for sending feedback on the current question; send uses question.id. Blank or
     * whitespace-only text is refused with a toast, and the dialog stays open for more input.
     */
    public void showFeedbackDialog(int question_id) {
        View feedbackInstView = LayoutInflater.from(SyvolixApplication.getContext()).inflate(R.layout.question_feedback_inst, null);
        final AlertDialog instDialog = new AlertDialog.Builder(getActivity()).create();
        instDialog.setView(feedbackInstView);
        final EditText editText = (EditText)feedbackInstView.findViewById(R.id.feedform);
        View send = feedbackInstView.findViewById(R.id.send);
        View cancel = feedbackInstView.findViewById(R.id.cancel);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText.getText().toString().trim().length() > 0){
                    submitFeedback(question.id, editText.getText().toString());
                    instDialog.dismiss();
                }else {
                    Toast.makeText(SyvolixApplication.getContext(), "Please don't leave the box empty.", Toast.LENGTH_LONG).show();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instDialog.dismiss();
            }
        });
        // A transparent window background lets the inflated layout's own background shape show.
        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the gallery pick started with code 100; a cancelled pick or missing data
        // changes nothing.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            Uri selectedImage = data.getData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Helper.sampleToScreen prepares the decode options for this image. inJustDecodeBounds
            // is then forced to false so decodeStream returns pixels and not only the size.
            Helper.sampleToScreen(SyvolixApplication.getContext(), selectedImage, options);
            options.inJustDecodeBounds = false;
            InputStream imageStream = null;
            try {
                imageStream = SyvolixApplication.getContext().getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A stream that cannot be decoded leaves the preview and encodedImage unchanged.
            if(bitmap == null) return;
            preview_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as quality 100 JPEG whatever the source format. Base64.DEFAULT adds line
            // breaks to the text that is sent with the doubt.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }
    }

    /**
     * The thank-you toast appears only when the body reports success; a body with success false
     * gives no message at all.
     */
    public void submitFeedback(int question_id, String comment) {
        QuestionFeedbackRequestVO feedbackRequestVO = new QuestionFeedbackRequestVO(question_id, comment);
        Call<BaseResponseVO> feedbackCall = SyvolixService.getAPI().submitFeedback(feedbackRequestVO);
        feedbackCall.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                Log.d("QuestionFragment", "Status Code = " + response.code());

                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if(response.body().success){
                            Toast.makeText(SyvolixApplication.getContext(), "Thank you for your feedback.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Interface for communicating interaction in this mFragment
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
