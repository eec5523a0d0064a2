/*
 * Shows one classroom question as HTML in a WebView and records the learner's answer, either from
 * an option tapped in the page or from a typed answer card. Page script reaches the fragment
 * through a JavaScript bridge, and the fragment calls back into the page by loading javascript:
 * URLs. Each answer and each page load is reported to the host activity through
 * CRQuestionInteractionListener. A separate popup lists the question's doubts and sends new ones
 * through CRQuestionDoubutListener. update() keeps the doubt count, the ask button and any open
 * popup in step with the shared question object.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.DoubtAdapter;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.Doubts;
import in.syvolix.app.views.SyvolixEditText;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Also an Observer, so an observed model can push question changes into update().
 */
public class CRQuestionFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnKeyListener, Observer {

    protected SyvolixEditText answerInput;
    protected CardView answerCard;
    protected CardView doubtCard;
    protected boolean isKeyboardShown = false;
    protected RelativeLayout root_view;

    private SyvolixEditText doubt_text;
    private DoubtAdapter doubtAdapter;
    private View instDialogView;
    private Button mSubmitButton;
    private Button askDoubt;
    private TextWatcher textWatcher;
    private TextView numberOfDoubts;
    /**
     * Set only by the onAttach(Activity) overload; the listeners come from the Context overload.
     */
    private FragmentActivity myContext;
    String TAG = "CRQuestionFragment";

    @Override
    public void update(Observable o, Object q) {

        getView();
        if (q instanceof ClassRoomQuestion && ((ClassRoomQuestion) q).key.equals(this.question.key)) {
            if (this.question.doubts.size() > 1) {
                numberOfDoubts.setText(this.question.doubts.size() + " doubts asked");
            } else {
                numberOfDoubts.setText(this.question.doubts.size() + " doubt asked");
            }
            if (this.question.doubts.size() > 0) {
                numberOfDoubts.setVisibility(View.VISIBLE);
                askDoubt.setText("View Doubts");
            } else {
                numberOfDoubts.setVisibility(View.GONE);
                askDoubt.setText("Ask Doubt");
            }
            // The adapter and dialog view exist only after showDoubtPopup has run once, so each
            // step checks for them before refreshing the open popup.
            if (doubtAdapter != null) {
                doubtAdapter.setItems(this.question.doubts);
            }
            // Only switches from the empty notice to the list; a drop back to zero doubts leaves
            // the list container showing.
            if (instDialogView != null && this.question.doubts.size() > 0) {
                instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.GONE);
                instDialogView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
            }
        }
    }

    public void onAttach(Activity activity){
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Builds the doubt popup afresh on each call and keeps its view and adapter in fields so
     * update() can refresh them later. Until text is typed the send button's state comes from the
     * layout, after which only non-blank input enables it.
     */
    protected void showDoubtPopup(final ArrayList<Doubts> doubts, Context context) {
        instDialogView = LayoutInflater.from(context).inflate(R.layout.doubtslist_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog instDialog = builder.create();
        instDialog.setView(instDialogView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        final RecyclerView mRecyclerView = (RecyclerView) instDialogView.findViewById(R.id.my_recycler_view);
        final Button doubt_btn = (Button) instDialogView.findViewById(R.id.doubt_button);
        doubt_text = (SyvolixEditText) instDialogView.findViewById(R.id.input_doubt);
        mRecyclerView.setLayoutManager(mLayoutManager);
        doubtAdapter = new DoubtAdapter(doubts);
        mRecyclerView.setAdapter(doubtAdapter);
        // Starts the list at its newest (last) doubt.
        mRecyclerView.scrollToPosition(doubtAdapter.getItemCount() - 1);
        if (doubts.size() > 0) {
            instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.GONE);
            instDialogView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
        } else {
            instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.VISIBLE);
            instDialogView.findViewById(R.id.content_container).setVisibility(View.GONE);
        }

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Re-scrolls to the newest doubt on every keystroke so the latest entry stays in
                // view while typing.
                mRecyclerView.scrollToPosition(doubtAdapter.getItemCount() - 1);
                if (charSequence.toString().trim().length() > 0) {
                    doubt_btn.setEnabled(true);
                } else {
                    doubt_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        doubt_text.addTextChangedListener(textWatcher);
        doubt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Doubts doubt = new Doubts();
                // Line breaks become HTML breaks. CRLF and LFCR are matched before a lone CR or
                // LF, so "a\r\nb" becomes "a<br />b" with one break, not two.
                doubt.setDoubt(doubt_text.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", "<br />"));
                doubt.setQuestion(qkey);
                // For sno 5 this gives " asked a doubt in Question No 5", passed with the doubt to
                // the host.
                String message = " asked a doubt in Question No "+Integer.toString(question.sno);
                dListener.submitDoubt(doubt, message);
                // Clearing the input fires the watcher with empty text, which disables the send
                // button again.
                doubt_text.setText("");
            }
        });

        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        instDialog.getWindow().getAttributes().windowAnimations = R.style.Doubtanimation;
        // Copies the current window attributes, including the animation set above, and overrides
        // only width and height to fill the screen; they are applied after show().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(instDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        instDialog.show();
        instDialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Exposed to page script as "jsInterface" by configureWebView. Bridge calls arrive off the UI
     * thread, so the option is handed to the UI thread before any view or listener is touched.
     */
    private class JavaScriptInterface {

        @android.webkit.JavascriptInterface
        public void onOptionClicked(final int option) {
            final String val = Integer.toString(option);
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            anchorAnswer(val);
                        }
                    }
            );
        }

    }

    /**
     * Runs when the WebView finishes the page. It replaces the hidden state set in
     * onActivityCreated and reports this question's position to the host.
     */
    protected void onHtmlLoaded() {
        setContentShown(true);

        if (mListener != null) {
            mListener.onQuestionLoaded(position);
        }
    }

    /**
     * Reports the result back to the page. Option "2" with answer "3" loads
     * "javascript:setStatus(2,3,false);"; both values are inserted without quotes.
     */
    private void setOptionSelected(String option) {

        boolean isCorrect = question.answer.equals(option);

        String jsString = "javascript:setStatus(" +
                option + "," +
                question.answer + "," +
                isCorrect +
                ");";
        questionView.loadUrl(jsString);
    }

    /**
     * An option is accepted only while no answer and no question key are recorded, so the first
     * tap locks the answer and later taps are ignored.
     */
    private void anchorAnswer(String option) {
        if (userAnswer.answer.equals("") && userAnswer.question.equals("")) {
            setAnswer(option);
            setOptionSelected(option);
        }
    }

    /**
     * Null or empty input changes nothing. Otherwise it records the answer and question key on the
     * shared userAnswer and passes the correct option to the host for marking.
     */
    private void setAnswer(String option) {
        if (option == null || option.length() == 0) {
            return;
        }
        // set doubt card as visible after answer is set.
        doubtCard.setVisibility(View.VISIBLE);
        userAnswer.answer = option;
        userAnswer.question = qkey;
        mListener.onOptionMarked(position, userAnswer, question.answer);
    }

    /**
     * Its only job is to signal page completion into onHtmlLoaded.
     */
    protected class QuestionViewClient extends WebViewClient {
        QuestionViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            onHtmlLoaded();
        }
    }

    /**
     * These fields are set by newInstance and, after recreation, restored in onCreateView from the
     * saved Bundle.
     */
    protected WebView questionView;
    protected ClassRoomQuestion question;
    protected String qkey;
    protected ClassRoomUserAnswer userAnswer;
    protected int position;

    private CRQuestionInteractionListener mListener;
    private CRQuestionDoubutListener dListener;

    /**
     * Sets fields directly rather than fragment arguments, so after recreation they come back only
     * through onSaveInstanceState and onCreateView.
     */
    public static CRQuestionFragment newInstance(ClassRoomQuestion q, ClassRoomUserAnswer a, int position) {
        CRQuestionFragment fragment = new CRQuestionFragment();
        fragment.question = q;
        fragment.userAnswer = a;
        fragment.position = position;
        fragment.qkey = q.key;
        return fragment;
    }

    public CRQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected boolean answerCardVisible() {
        // Questions with no options take a typed answer.
        return question.option1 == null && userAnswer.answer.equals("");
    }

    protected boolean doubtCardVisible() {
        // The doubt card shows once either the answer or the question key has been recorded.
        return !userAnswer.answer.equals("") || !userAnswer.question.equals("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.crquestionfragment, container, false);
        // Restores what onSaveInstanceState wrote, under the same keys, and recomputes qkey from
        // the restored question.
        if(savedInstanceState!=null){
            this.question = savedInstanceState.getParcelable("question");
            this.userAnswer = savedInstanceState.getParcelable("userAnswer");
            this.position = savedInstanceState.getInt("position");
            this.qkey = question.key;
        }

        root_view = (RelativeLayout) v.findViewById(R.id.root_view);
        questionView = (WebView) v.findViewById(R.id.question);
        mSubmitButton = (Button) v.findViewById(R.id.submit_button);
        numberOfDoubts = (TextView) v.findViewById(R.id.count);
        numberOfDoubts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        answerCard = (CardView) v.findViewById(R.id.answer_card);
        doubtCard = (CardView) v.findViewById(R.id.doubtask);
        answerInput = (SyvolixEditText) v.findViewById(R.id.input_answer);
        askDoubt = (Button)v.findViewById(R.id.askdoubt);
        askDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                showDoubtPopup(question.doubts, context);
            }
        });
        answerInput.setOnEditorActionListener(this);
        answerInput.setOnKeyListener(this);
        // Enables submit only for non-blank text; spaces alone keep it disabled.
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.toString().trim().length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Hides the card, records the typed text through setAnswer, forwards it to the page, then
        // asks the host to hide the keyboard.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerCard.setVisibility(View.GONE);
                String answer = answerInput.getText().toString();
                setAnswer(answer);
                hideAndShow(answer);
                mListener.hideKeyboard();
            }
        });

        // Plural text only above one doubt; one and zero both use "doubt asked", and zero is
        // hidden below anyway.
        if (this.question.doubts.size() > 1) {
            numberOfDoubts.setText(this.question.doubts.size() + " doubts asked");
        } else {
            numberOfDoubts.setText(this.question.doubts.size() + " doubt asked");
        }
        if (this.question.doubts.size() > 0) {
            numberOfDoubts.setVisibility(View.VISIBLE);
            askDoubt.setText("View Doubts");
        } else {
            numberOfDoubts.setVisibility(View.GONE);
            askDoubt.setText("Ask Doubt");
        }
        // Starts the page load last, after every view the page callbacks may use has been found.
        configureWebView(questionView);
        return v;
    }

    /**
     * Inserts the typed answer without quotes, so "42" loads "javascript:forTita(42);".
     */
    public void hideAndShow(String answer){
        String jsString = "javascript:forTita(" +
                answer +
                ");";
        questionView.loadUrl(jsString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The typed answer card appears only for option-less questions that are still unanswered.
        // Once an answer exists the card stays hidden, so the setText branch runs only with an
        // empty answer.
        if (answerCardVisible()) {
            // Show answer card;
            answerCard.setVisibility(View.VISIBLE);
            setupUI(questionView);
            if (userAnswer.answer != null) {
                answerInput.setText(userAnswer.answer);
            }
        } else {
            answerCard.setVisibility(View.GONE);
        }

        if (doubtCardVisible()) {
            doubtCard.setVisibility(View.VISIBLE);
        } else {
            doubtCard.setVisibility(View.GONE);
        }

        // Content stays hidden until onPageFinished reaches onHtmlLoaded.
        setContentShown(false);
    }

    public void setupUI(View view) {
        // Logs touches on the view without consuming them.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch to the WebView, so page taps still reach the
            // bridge.
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "Answer Saved");
                return false;
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CRQuestionInteractionListener) {
            mListener = (CRQuestionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CRQuestionInteractionListener");
        }

        if (context instanceof CRQuestionDoubutListener) {
            dListener = (CRQuestionDoubutListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CRQuestionDoubutListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        dListener = null;
        if (doubt_text != null && textWatcher != null) {
            doubt_text.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * Enables JavaScript so the page can call the "jsInterface" bridge, and sets the client that
     * signals load completion. The HTML, built from the question and the current answer, is loaded
     * with a base URL so relative references in it resolve against that origin.
     */
    protected void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");

        webView.setWebViewClient(new QuestionViewClient());

        String html = WebviewHelper.getCRQuestionFragmentHtml(question, userAnswer);
        webView.loadDataWithBaseURL("https://tutor.example", html, "text/html", "utf-8", "");
    }

    /**
     * Asks the loaded page to run its renderMathjax script through a call string built by
     * WebviewHelper.
     */
    protected void renderMathjax() {
        String requiredScript = "renderMathjax";
        String jsstr = WebviewHelper.javascriptFunctionString(requiredScript);
        questionView.loadUrl(jsstr);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("question",this.question);
        outState.putParcelable("userAnswer",this.userAnswer);
        outState.putInt("position",this.position);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.d(TAG, "IME_ACTION_DONE");
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Log.d(TAG, "Back pressed");
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Host callbacks for page load, option marking with the correct option, and keyboard hiding.
     */
    public interface CRQuestionInteractionListener {
        public void onQuestionLoaded(int position);
        public void onOptionMarked(int position, ClassRoomUserAnswer userAnswer, String correctOption);
        public void hideKeyboard();
    }

    /**
     * Host callback that receives each new doubt with its notification text.
     */
    public interface CRQuestionDoubutListener {
        public void submitDoubt(Doubts doubt, String message);
    }
}
