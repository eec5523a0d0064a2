/*
 * Shows one question in a WebView and drives it through JavaScript calls: the user picks an option
 * or types an answer, and pressing check reveals the result with setMark or forTita. A second
 * WebView lists doubts built from per-doubt HTML. New doubts or replies, with an optional picked
 * image sent as Base64, go to the service API, as do bookmark toggles and question feedback.
 * Arguments are read in onCreate, onCreateView loads the question page, and
 * QuestionViewClient.onPageFinished calls onHtmlLoaded, which wires the buttons and reveals the
 * content. userAnswer, doubts, doubtsHtml, parent_doubt and encodedImage are shared state between
 * the listeners, the JavaScript bridge, the image picker result and the network callbacks.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.ToggleBookmarkResponseVO;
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
 * Also acts as the editor-action and key listener of the typed-answer field; both paths store the
 * text through setAnswer.
 */
public class QGQuestionFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnKeyListener{

    /**
     * Bundle keys used both for the fragment arguments and for the saved instance state.
     */
    private static final String QUESTION = "question";
    private static final String POSITION = "position";
    String TAG = "QGQuestionFragment";

    /**
     * Set from the arguments in onCreate, then replaced in onCreateView when a saved state exists.
     */
    protected Question question;
    protected WebView questionView;
    protected String q_title;
    /**
     * Once true, option clicks coming from the page are ignored by onOptionClicked, so the shown
     * result cannot be changed.
     */
    protected boolean is_checked;
    protected boolean isKeyboardShown = false;
    protected boolean can_ask_doubts;

    protected CardView answerCard;
    protected CardView card;
    protected SyvolixEditText answerInput;
    protected ImageButton reportButton;
    protected ImageButton bookmarkButton;
    protected Button video_btn;
    protected Button chk_btn;
    protected RelativeLayout root_view;
    protected LinearLayout chk_layout;
    protected SyvolixEditText doubtInput;

    /*
    To store the user answer for the question
     */
    String userAnswer;
    /**
     * Zero-based index used only for the heading: position 0 gives the title "Question 1".
     */
    protected int position;
    /**
     * In example mode the check layout is narrowed at creation, and pressing check hides the whole
     * card instead of just the button.
     */
    protected boolean from_example = false;
    protected String title;
    public String course_slug;

    CardView doubt_card;
    TextView doubts_label;
    WebView doubts_view;
    ImageView submitDoubt;
    /**
     * Base64 JPEG of the image picked for the next doubt. It is null before any pick and is reset
     * to "" when the preview is closed or a doubt is posted, and is passed as-is into the
     * ask-doubt request.
     */
    String encodedImage;
    ImageView upload_image;
    ImageView imageView;
    FrameLayout preview_layout;
    /**
     * Concatenated HTML of all rendered doubts. configureDoubtsWebView and addChildDoubt rebuild
     * it, and setNewDoubt appends to it.
     */
    String doubtsHtml = "";

    ImageView clsoe_image;
    ArrayList<Doubt> doubts;
    /**
     * Id of the doubt being replied to. 0 means a new top-level doubt; it is set by the page's
     * reply button and reset to 0 after a reply is added.
     */
    public int parent_doubt = 0;




    /**
     * Packs every setting into the arguments read back in onCreate. Only question and position are
     * also written to the saved state, so the other values come from the arguments alone.
     */
    public static QGQuestionFragment newInstance(Question question, int position,boolean from_example,boolean can_ask_doubts,String course_slug,String title) {

        QGQuestionFragment frag = new QGQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(QUESTION, question);
        args.putInt(POSITION, position);
        args.putBoolean("FROMEXAMP",from_example);
        args.putBoolean("CAN_ASK_DOUBTS",can_ask_doubts);
        args.putString("COURSE_SLUG",course_slug);
        args.putString("Q_TITLE",title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Keeps the content hidden until onHtmlLoaded calls setContentShown(true) once the question
     * page has finished loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentShown(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable(QUESTION);
            position = getArguments().getInt(POSITION);
            from_example = getArguments().getBoolean("FROMEXAMP");
            can_ask_doubts = getArguments().getBoolean("CAN_ASK_DOUBTS");
            course_slug = getArguments().getString("COURSE_SLUG");
            title = getArguments().getString("Q_TITLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout supplies both the question and the doubt views, which are looked up below.
        View view = inflater.inflate(R.layout.playlist_question_fr_layout, container, false);

        // A saved state overrides the argument values for question and position only.
        if (savedInstanceState != null) {
            question = savedInstanceState.getParcelable(QUESTION);
            position = savedInstanceState.getInt(POSITION);
        }

        questionView = view.findViewById(R.id.question);
        answerCard = view.findViewById(R.id.answer_card);
        video_btn = view.findViewById(R.id.vid_btn);
        chk_layout = view.findViewById(R.id.chk_bg);
        chk_btn = view.findViewById(R.id.chk_btn);
        card = view.findViewById(R.id.card_final);
        answerInput = (SyvolixEditText) view.findViewById(R.id.input_answer);
        // The typed answer is captured both on the Done action and on the back key, so it is
        // stored even when the keyboard is dismissed without Done.
        answerInput.setOnEditorActionListener(this);
        answerInput.setOnKeyListener(this);
        // The answer card stays hidden until onHtmlLoaded sees the "tita" display type; the check
        // layout is shown again by configureWebView.
        chk_layout.setVisibility(View.GONE);
        answerCard.setVisibility(View.GONE);
        reportButton = view.findViewById(R.id.report);
        bookmarkButton = view.findViewById(R.id.bookmark_btn);

        // initially the user has not given any answer = null
        is_checked = false;
        userAnswer = null;


        // Must run after chk_layout is found, since it makes that layout visible, and after
        // position is known, since it builds the heading from it.
        configureWebView(questionView);

        // The button is hidden only when neither video field is set, but a click only acts when
        // ralronia_code is present.
        if(question.android_video_url==null && question.ralronia_code==null){
            video_btn.setVisibility(View.GONE);
        }

        if(from_example){
            // Example mode halves the weight sum and removes the check button's margins.
            chk_layout.setWeightSum(0.5f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)chk_btn.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            chk_btn.setLayoutParams(params);
        }

        doubt_card = view.findViewById(R.id.doubt_card);
        doubts_label = view.findViewById(R.id.doubts_label);
        doubts_view = view.findViewById(R.id.doubts);
        doubtInput = (SyvolixEditText) view.findViewById(R.id.input_doubt);
        submitDoubt = view.findViewById(R.id.submit_doubt);
        upload_image = view.findViewById(R.id.upload_image);
        imageView = view.findViewById(R.id.image_view);
        preview_layout = view.findViewById(R.id.preview);
        preview_layout.setVisibility(View.GONE);
        clsoe_image = view.findViewById(R.id.close_image);

        // The cast does not copy, so when question.doubts is non-null, doubts added later also
        // change the question that onSaveInstanceState stores.
        doubts = (ArrayList<Doubt>) question.doubts;

        if(can_ask_doubts){
            doubts_label.setVisibility(View.VISIBLE);
            doubt_card.setVisibility(View.VISIBLE);
            doubtInput.setHint("Ask your doubt here");
        }

        // The doubts WebView is set up here only for a non-empty list. Otherwise the first posted
        // doubt sets it up in setNewDoubt.
        if(doubts!=null){
            if(doubts.size()>0){
                configureDoubtsWebView(doubts_view);
            }
        }

        // Closing the preview also clears encodedImage, so the next doubt is sent without the
        // image.
        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                encodedImage = "";
            }
        });

        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 is the one onActivityResult checks before decoding the picked
                // image.
                startActivityForResult(pickPhoto , 100);
            }
        });


        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submission. Every path in askdoubt re-enables it: an
                // empty doubt, a success, an error response and a failure.
                submitDoubt.setEnabled(false);
                // Resets the hint from "Reply" mode, though parent_doubt keeps whatever the page's
                // reply button last set.
                doubtInput.setHint("Ask your doubt here");
                askdoubt();
            }
        });



        return view;
    }

    /**
     * Enables JavaScript and exposes the bridge as "jsInterface" so the page can report option
     * clicks and image taps. The base URL lets relative resources in the generated HTML resolve
     * against that origin.
     */
    protected void configureWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");

        // QuestionViewClient also triggers onHtmlLoaded each time the page finishes loading.
        view.setWebViewClient(new QuestionViewClient()); // Disables default browser.

        q_title = "Question " + (position + 1);
        String html = WebviewHelper.getPlaylistQuestionFraHtml( question, q_title);
        view.loadDataWithBaseURL("https://syvolix.in", html, "text/html", "utf-8", "");
        chk_layout.setVisibility(View.VISIBLE);
    }

    protected void renderMathjax() {
        // WebviewHelper turns the function name into a javascript: URL, which loadUrl then runs in
        // the question page.
        String funName = "renderMathjax";
        String jsFun = WebviewHelper.javascriptFunctionString(new String[]{funName});
        questionView.loadUrl(jsFun);
    }

    /**
     * Reads the doubt text and builds the request with question.id, parent_doubt and encodedImage.
     * The response's doubt.parent, not parent_doubt, decides whether it is shown as a reply or as
     * a new top-level doubt.
     */
    public void askdoubt() {
        String doubtStr = doubtInput.getText().toString();
        // Whitespace-only input such as "   " trims to length 0 and is rejected. The button is
        // re-enabled because the click handler disabled it.
        if(doubtStr==null || doubtStr.equals("") || doubtStr.trim().length()==0 ){
            Toast.makeText(getContext(),"Doubt should not be empty",Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
            return;
        }
        AskDoubtRequestVO request = new AskDoubtRequestVO(doubtStr,question.id,"QUE",parent_doubt,0,"Playlist","cat",encodedImage);
        SyvolixService.getAPI().askdoubt(request).enqueue(new Callback<AskDoubtResponseVO>() {
            @Override
            public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // checkForUpgrades is given the status code and response first. When it returns
                // false, a generic error toast appears unless the code is 403, and the button is
                // re-enabled either way.
                if(checkForUpgrades(response.code(),response)){
                    AskDoubtResponseVO res = response.body();
                    if(response.isSuccessful() && res.success){
                        Doubt doubt = res.doubt;
                        // A non-zero parent means the server stored a reply, so it is nested under
                        // its parent; 0 appends a new top-level doubt.
                        if(doubt.parent!=0){
                            addChildDoubt(doubt);
                            Toast.makeText(getContext(),"Your doubt submitted",Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }else{
                            setNewDoubt(doubt);
                            Toast.makeText(getContext(),"Your doubt submitted",Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    }else{
                        Toast.makeText(getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
                        submitDoubt.setEnabled(true);
                    }
                }else{
                    if(response.code()!=403){
                        Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    submitDoubt.setEnabled(true);
                }

            }

            @Override
            public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                Toast.makeText(getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
                submitDoubt.setEnabled(true);
            }
        });
    }

    /**
     * Tints the bookmark icon yellow when bookmarked and light text otherwise, and does nothing
     * when the application context is null.
     */
    protected void setBookmarkButton() {
        if (SyvolixApplication.getContext() != null) {
            if (question.is_bookmarked) {
                bookmarkButton.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.bookmarkYellow));
            } else {
                bookmarkButton.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.lightText));
            }
        }
    }

    /**
     * Rebuilds the whole doubts page from the list in order: two doubts give the two HTML
     * fragments joined end to end.
     */
    protected void configureDoubtsWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        view.setWebViewClient(new DoubtViewClient()); // Disables default browser.
        doubtsHtml = "";
        view.setVisibility(View.VISIBLE);
        for(int i=0;i<doubts.size();i++){
            Doubt dub = doubts.get(i);
            doubtsHtml += WebviewHelper.getDoubtHtml(dub);
        }
        view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
    }

    /**
     * Adds a top-level doubt, creating the list if none existed, and appends its HTML to the
     * existing string instead of rebuilding it. It then reloads the whole page and clears the
     * input and the image preview.
     */
    public void setNewDoubt(Doubt doubt){

        if(doubts!=null){
            doubts.add(doubt);
        }else{
            doubts = new ArrayList<>();
            doubts.add(doubt);
        }
        // Code to trigger the dynamic rendering of doubts.
        doubts_view.setVisibility(View.VISIBLE);
        doubtsHtml = doubtsHtml + WebviewHelper.getDoubtHtml(doubt);

        // Set here as well because this can be the first time doubts_view is used, when
        // configureDoubtsWebView was skipped for an empty list.
        doubts_view.getSettings().setJavaScriptEnabled(true);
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
     * Attaches a reply to the doubt whose id equals doubt.parent, then rebuilds all the HTML,
     * since each parent's fragment is produced with its child doubts. If no id matches, the reply
     * is not stored but the page is still reloaded.
     */
    public void addChildDoubt(Doubt doubt){
        doubtsHtml = "";
        for(int i=0;i<doubts.size();i++){
            Doubt dub = doubts.get(i);
            if(dub.id==doubt.parent){

                if(dub.child_doubts==null){
                    ArrayList<Doubt> list = new ArrayList<>();
                    list.add(doubt);
                    dub.child_doubts = list;

                }else {
                    dub.child_doubts.add(doubt);
                }
            }
            doubtsHtml += WebviewHelper.getDoubtHtml(dub);
        }
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());
        doubts_view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        // Reset so the next submission is a top-level doubt unless the reply button is pressed
        // again.
        parent_doubt = 0;
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * Runs each time the question page finishes loading. It asks the page to collect images, tints
     * the bookmark, shows the answer card for "tita" questions, attaches the click listeners and
     * finally reveals the content.
     */
    protected void onHtmlLoaded() {

        questionView.loadUrl("javascript:getImages();");
        setBookmarkButton();
        if (answerCardVisible()) {
            answerCard.setVisibility(View.VISIBLE);
        }

        video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question.ralronia_code != null) {
                    // The player gets the code, a combined title such as title "Algebra" with
                    // q_title "Question 3" giving "Algebra Question 3", and the course slug.
                    Intent intent = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class).putExtra("video_code", question.ralronia_code).putExtra("video_title", title + " " + q_title).putExtra("course_slug", course_slug);
                    startActivity(intent);
                }
            }
        });

        chk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is shown before is_checked is set. From then on, option clicks from
                // the page are ignored.
                showTheAnswer();
                is_checked = true;
                // Example mode hides the whole card. Otherwise only the check button goes and the
                // layout weight sum is set to 0.5.
                if (from_example) {
                    card.setVisibility(View.GONE);
                } else {
                    chk_btn.setVisibility(View.GONE);
                    chk_layout.setWeightSum(0.5f);
                }

            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report dialog receives this id.
                int question_id = question.id;
                showFeedbackDialog(question_id);
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmarkButton.setEnabled(false);
                // The bookmark is flipped and tinted locally before the server answers. The button
                // stays disabled until a response arrives or the call fails.
                question.is_bookmarked = !question.is_bookmarked;
                setBookmarkButton();
                SyvolixService.getAPI().bookMark(new ToggleBookmarkRequestVO(0,question.id,"QUE",course_slug)).enqueue(new Callback<ToggleBookmarkResponseVO>() {
                    @Override
                    public void onResponse(Call<ToggleBookmarkResponseVO> call, Response<ToggleBookmarkResponseVO> response) {
                        bookmarkButton.setEnabled(true);
                        // A non-2xx response undoes the local flip. A 2xx keeps it without reading
                        // the body.
                        if (!response.isSuccessful()) {
                            question.is_bookmarked = !question.is_bookmarked;
                            setBookmarkButton();
                        }
                    }

                    @Override
                    public void onFailure(Call<ToggleBookmarkResponseVO> call, Throwable t) {
                        // A network failure also undoes the flip, so the tint matches the last
                        // state the server accepted.
                        bookmarkButton.setEnabled(true);
                        question.is_bookmarked = !question.is_bookmarked;
                        setBookmarkButton();
                    }
                });

            }
        });

        setContentShown(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(QUESTION, question);
        outState.putInt(POSITION, position);
    }

    /**
     * Java script interface for option clicks, image zoom and doubt replies from the html
     */
    private class JavaScriptInterface {

        /**
         * Bridge methods are called off the UI thread, so view work is posted with runOnUiThread.
         * The option number becomes a string so it can be compared with userAnswer.
         */
        @JavascriptInterface
        public void onOptionClicked(int option) {
            final String changedOption = Integer.toString(option);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!is_checked) {
                        toggleOption(changedOption);
                    }
                }
            });

        }
        /**
         * Shows the tapped image in a zoomable PhotoView dialog loaded with Glide; a null URL is
         * ignored.
         */
        @JavascriptInterface
        public void openImage(final String image_url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(image_url!=null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
                        View dialogView = LayoutInflater.from(SyvolixApplication.getContext()).inflate(R.layout.zoom_image, null);
                        PhotoView imageView = (PhotoView) dialogView.findViewById(R.id.image);
                        Glide.with(SyvolixApplication.getContext()).load(image_url).into(imageView);
                        alertDialogBuilder.setView(dialogView);
                        alertDialogBuilder.show();
                    }
                }
            });

        }

        /**
         * parent_doubt is set on the bridge thread before the UI work runs. The input then
         * switches to reply mode with the keyboard shown, so the next submit sends this id as
         * parent.
         */
        @JavascriptInterface
        public void onAnsBtnClicked(int parent) {
            parent_doubt = parent;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doubtInput.setFocusable(true);
                    doubtInput.getText().clear();
                    doubtInput.setHint("Reply");
                    doubtInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(doubtInput, 0);
                }
            });
        }

    }

    /**
     * Returning true for every URL keeps links in the question page from navigating anywhere.
     */
    protected class QuestionViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page completion is the signal that the page's JavaScript functions exist, so wiring
            // waits for it.
            onHtmlLoaded();
        }
    }

    /**
     * Also blocks link navigation, and after each doubts page load asks the page to collect its
     * images.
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
     * On Done, stores the typed text and hides the keyboard, returning true so the action is
     * consumed. Other actions return false for other listeners.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.d("QuestionFragment", "IME_ACTION_DONE");
            setAnswer(answerInput.getText().toString());
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true; // consume.
        }
        return false; // pass on to other listeners.
    }


    /**
     * Returns true for every event that is not a key-down, so those are consumed. A back key-down
     * stores the typed text and is consumed too.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("QuestionFragment", "Keyboard Closed");
            setAnswer(answerInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Normalizes empty input to null so "" never counts as an answer: "" gives null and "42" gives
     * "42".
     */
    private void setAnswer(String ans) {
        if ((ans == null) || (ans.length() == 0)) {
            userAnswer = null;
        } else {
            userAnswer = ans;
        }
    }

    /**
     * Falls back to a new unattached View when nothing has focus, so the call still has a view to
     * take a window token from.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * @param option Change the the state of an option on html
     */
    private void setOptionSelected(String option, boolean status) {
        // The option is placed unquoted into the script, so "2" becomes
        // javascript:setStatus(2,true);.
        if (status) {
            questionView.loadUrl("javascript:setStatus(" + option + ",true);");
        } else {
            questionView.loadUrl("javascript:setStatus(" + option + ",false);");
        }
    }


    /**
     * @param option Takes the user selected option and activates it in the html and sets
     *               it to userAnswer, if not already set otherwise sets userAnswer to null
     */
    private void toggleOption(String option) {
        // Trace: with nothing selected, clicking 1 selects it and stores "1". Clicking 3 then
        // deselects 1 and selects 3. Clicking 3 again deselects it and clears userAnswer.
        if (option.equals(userAnswer)) { // If already selected toggle it.
            setOptionSelected(option, false);
            setAnswer(null);
        } else { // If not set, then unselect any previously, then select new one and set userAnswer.

            if (userAnswer != null) { // Unselect if any.
                setOptionSelected(userAnswer, false);
            }

            setOptionSelected(option, true);
            setAnswer(option);
        }
    }

    /**
     * For "tita" questions, takes the typed text, hides the card and keyboard, and passes the
     * answer to forTita. Otherwise it passes the chosen option, the stored answer and an equality
     * result to setMark.
     */
    protected void showTheAnswer() {

        // First finalize the user answer.
        if (answerCardVisible()) {
            setAnswer(answerInput.getText().toString());
            answerCard.setVisibility(View.GONE);

            hideKeyboard(getActivity());

            if (userAnswer != null) {
                String url = "javascript:forTita(" + userAnswer + ");";
                questionView.loadUrl(url);
            } else {
                // String concatenation turns null into the text null, giving
                // javascript:forTita(null);.
                questionView.loadUrl("javascript:forTita(" + null + ");");
            }

        } else {
            if (userAnswer != null) {
                // Compares the stored answer with the option string: answer "2" and choice "2"
                // give setMark(2,2,true).
                boolean isCorrect = question.answer.equals(userAnswer);
                String url = "javascript:setMark(" + userAnswer + "," + question.answer + "," + isCorrect + ");";
                questionView.loadUrl(url);
            } else {
                // With no choice the call becomes setMark(null,<answer>,false).
                String url = "javascript:setMark(" + userAnswer + "," + question.answer + "," + false + ");";
                questionView.loadUrl(url);
            }
        }
    }

    protected boolean answerCardVisible() {
        // Only an exact, case-sensitive "tita" turns on the typed-answer mode.
        return question.display_type.equals("tita");
    }

    /**
     * Send submits question.id with the text and closes the dialog only for non-blank input; blank
     * input shows a toast and leaves the dialog open.
     */
    public void showFeedbackDialog(final int q_id){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.question_feedback_inst, null);
        final AlertDialog showInstDialog = new AlertDialog.Builder(getContext()).create();
        showInstDialog.setView(dialogView);
        final EditText feed_form = dialogView.findViewById(R.id.feedform);
        dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feed_form.getText().toString().trim().length()>0){
                    submitFeedback(question.id,feed_form.getText().toString());
                    showInstDialog.dismiss();
                }else{
                    Toast.makeText(SyvolixApplication.getContext(),"Please don't leave the box empty.",Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstDialog.dismiss();
            }
        });
        // A transparent window background lets the inflated layout's own background show.
        showInstDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        showInstDialog.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the picker's request code 100 with returned data is handled.
        if(reqCode==100&&data!=null) {
            Uri imageUri = data.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The options are passed to Helper.sampleToScreen first. inJustDecodeBounds is then
            // forced false, so the next decode returns pixels whatever that call left set.
            Helper.sampleToScreen(getContext(), imageUri, options);
            // false means the bitmap is decoded, not only its size.
            options.inJustDecodeBounds = false;

            InputStream is = null;

            try {
                is = getContext().getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the stream cannot be opened, the method returns quietly and the preview and
            // encodedImage stay unchanged.
            if (is == null) {
                return;
            }
            Bitmap selectedImage = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // decodeStream returns null for data it cannot decode, which also leaves the preview
            // untouched.
            if (selectedImage == null) {
                return;
            }

            preview_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(selectedImage);

            //Base64 Encoding
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 100. Base64.DEFAULT wraps lines, and the result is
            // sent with the next doubt.
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }




    }
    /**
     * Thanks the user only for a 2xx response whose body reports success. A 2xx with success false
     * shows nothing, and a null body, a non-2xx code or a failure shows the generic error.
     */
    public void submitFeedback(int q_id, String feedback){
        QuestionFeedbackRequestVO request = new QuestionFeedbackRequestVO(q_id,feedback);
        SyvolixService.getAPI().submitFeedback(request).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                Log.d("QuestionFragment", "Status Code = " + response.code());
                BaseResponseVO res;
                if(response.isSuccessful()){
                    res = response.body();
                    if(res!=null) {
                        if (res.success) {
                            Toast.makeText(SyvolixApplication.getContext(), "Thank you for your feedback.", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
            }
        });
    }

}
