/*
 * Shows one test question in a WebView and reports each answer, bookmark and doubt change to the
 * hosting activity through QuestionInteractionListener. configureWebView loads the question HTML
 * built by WebviewHelper; when the page finishes, QuestionViewClient calls onHtmlLoaded, which
 * restores the stored answer, wires the bookmark and report buttons and tells the listener the
 * question is loaded. JavaScript in both pages calls back through JavaScriptInterface, which moves
 * each call onto the UI thread to toggle an option, zoom an image or start a doubt reply. Doubts
 * live as a list on userAnswer and as a cached HTML string, doubtsHtml, that is loaded again into
 * a second WebView after each change. The share button captures the question with a tiled
 * watermark, writes it to the cache directory and shares it through a FileProvider URI.
 */
package in.syvolix.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.adapters.FeatureRecycleAdapter;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.Score;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.QuestionFeedbackRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.SyvolixEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnKeyListener {
    protected Question question;
    protected UserAnswer userAnswer;
    protected int position;
    protected Score score;
    /**
     * Copied from the listener in onCreateView; when false the doubt label, list and input card
     * keep their layout visibility and the stored doubts are not rendered.
     */
    public boolean can_ask_doubts;
    protected SyvolixEditText answerInput;
    protected SyvolixEditText doubtInput;
    protected WebView doubtsView;
    protected ImageButton bookmarkButton;
    protected ImageButton reportButton;
    protected ImageButton share;
    protected TextView doubt_label;
    protected CardView video_soln_card;
    protected CardView doubt_card;
    Button video_btn;
    protected CardView video_request_card;
    protected String course_slug;
    Button video_req_btn;
    private QuestionInteractionListener mListener;
    protected WebView questionView;
    /**
     * "en" always uses the base question HTML; any other code uses the matching entry in
     * question.translations, or the base HTML when there is no such entry.
     */
    public String language = "en";
    String TAG = "QuestionFragment";
    protected CardView answerCard;
    protected boolean isKeyboardShown = false;
    /**
     * Concatenated per-doubt HTML shown in doubtsView. setNewDoubt appends to it, while
     * configureDoubtsWebView and addChildDoubt rebuild it from the list.
     */
    public String doubtsHtml = "";
    protected CardView video_msg_card;
    protected TextView video_msg_view;
    ImageView submitDoubt;
    /**
     * Id of the doubt being replied to, or 0 for a new top-level doubt. onAnsBtnClicked sets it
     * from page JavaScript, and the submit handler passes it on and then resets it to 0.
     */
    public int parent_doubt = 0;
    ImageView upload_image;
    File imagePath;
    ImageView imageView;
    /**
     * Base64 JPEG of the picked image, null until an image is picked and set to "" once the
     * preview is closed or a doubt has been posted.
     */
    String encodedImage;
    FrameLayout preview_layout;
    ImageView clsoe_image;
    View rootView;
    protected RelativeLayout root_view;
    /**
     * Shown while a share is being prepared; it is dismissed in onPostExecute, in shareIt and in
     * onDestroy, so one of them always clears it.
     */
    private ProgressDialog progressDialog;
    private String doubtText;

    public QuestionFragment() {
    }

    /**
     * Packs the values into the arguments bundle rather than into fields, so Android can rebuild
     * the fragment with them; onCreate reads the same upper-case keys.
     */
    public static QuestionFragment newInstance(Question question, UserAnswer userAnswer, int position, String language) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("QUESTION", question);
        args.putParcelable("USER_ANSWER", userAnswer);
        args.putInt("POSITION", position);
        args.putString("LANGUAGE", language);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach runs before onCreate, so mListener is already set when getSCore is called. The
     * score it returns may be null, which the video click handlers check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            question = getArguments().getParcelable("QUESTION");
            userAnswer = getArguments().getParcelable("USER_ANSWER");
            position = getArguments().getInt("POSITION");
            language = getArguments().getString("LANGUAGE");
        }
        score = mListener.getSCore();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question, container, false);

        // After recreation the saved values, stored under the lower-case keys written in
        // onSaveInstanceState, take the place of the arguments read in onCreate.
        if (savedInstanceState != null) {
            question = savedInstanceState.getParcelable("question");
            userAnswer = savedInstanceState.getParcelable("userAnswer");
            position = savedInstanceState.getInt("position");
            language = savedInstanceState.getString("language");
        }
        Log.d(TAG, position + " -- " + language);
        root_view = rootView.findViewById(R.id.root_view);
        questionView = (WebView) rootView.findViewById(R.id.question);
        answerCard = rootView.findViewById(R.id.answer_card);
        bookmarkButton = (ImageButton) rootView.findViewById(R.id.qnBM);
        reportButton = rootView.findViewById(R.id.report);
        share = rootView.findViewById(R.id.share);
        submitDoubt = rootView.findViewById(R.id.submit_doubt);
        upload_image = rootView.findViewById(R.id.upload_image);
        doubt_label = (TextView) rootView.findViewById(R.id.doubts_label);
        doubtsView = (WebView) rootView.findViewById(R.id.doubts);
        doubt_card = (CardView) rootView.findViewById(R.id.doubt_card);
        video_soln_card = (CardView) rootView.findViewById(R.id.video_solution);
        video_btn = rootView.findViewById(R.id.vid_btn);
        video_req_btn = rootView.findViewById(R.id.vid_req_btn);
        video_request_card = rootView.findViewById(R.id.video_request_card);
        // Looked up through root_view, a child of rootView, so these cards must sit inside the
        // R.id.root_view layout.
        video_msg_card = (CardView) root_view.findViewById(R.id.video_msg_crad);
        video_msg_view = (TextView) root_view.findViewById(R.id.video_msg);
        imageView = rootView.findViewById(R.id.image_view);
        preview_layout = rootView.findViewById(R.id.preview);
        // Stays hidden until onActivityResult decodes a picked image.
        preview_layout.setVisibility(View.GONE);
        clsoe_image = rootView.findViewById(R.id.close_image);
        // Closing the preview also empties encodedImage, so the next doubt is sent with no image.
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
                // Request code 100 is the value onActivityResult matches to handle the picked
                // image.
                startActivityForResult(intent, 100);
            }
        });
        // Does nothing unless the score carries a payment URL. For example, a payment_amount of
        // 499 shows "Rs 499/- Incl GST" and Proceed opens PricingCartActivity with that URL.
        video_msg_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (score != null && score.payment_url != null) {
                    LayoutInflater inflater = LayoutInflater.from(view.getContext());
                    final View dialogView = inflater.inflate(R.layout.pacakge_details, null);
                    final AlertDialog instDialog = new AlertDialog.Builder(view.getContext()).create();
                    instDialog.setView(dialogView);
                    TextView heading = (TextView) dialogView.findViewById(R.id.title);
                    TextView price = (TextView) dialogView.findViewById(R.id.price);
                    price.setVisibility(View.VISIBLE);
                    price.setText("Rs " + Integer.toString(score.payment_amount) + "/- Incl GST");

                    heading.setText(score.payment_title);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
                    RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.my_recycler_view);
                    rv.setLayoutManager(layoutManager);
                    FeatureRecycleAdapter adapter = new FeatureRecycleAdapter(score.payment_description);
                    rv.setAdapter(adapter);


                    final Button proceed_button = (Button) dialogView.findViewById(R.id.proceed_button);
                    proceed_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context context = view.getContext();
                            Intent intent = new Intent(context, PricingCartActivity.class);
                            intent.putExtra("payment_url", score.payment_url);
                            context.startActivity(intent);
                        }
                    });

                    Button btnCanel = (Button) dialogView.findViewById(R.id.cancel);
                    btnCanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            instDialog.dismiss();
                        }
                    });
                    instDialog.show();

                }
            }
        });
        // The title is the test title plus the 1-based question number: at position 4 it ends in "
        // Question 5", and with no score it is just " Question 5". Nothing starts when the
        // question has no ralronia_code.
        video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (question.ralronia_code != null) {
                    String video_title = "";
                    if (score != null)
                        video_title += score.test_title;
                    Intent newActivity = new Intent(getActivity(), RalroNiaPlayerActivity.class).putExtra("video_code", question.ralronia_code)
                            .putExtra("video_title", video_title + " Question " + Integer.toString(position + 1)).putExtra("course_slug", course_slug);
                    startActivity(newActivity);
                }
            }
        });
        video_req_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is handed over so the listener can update it once the request is
                // handled.
                mListener.onRequestVideo(question.id, video_request_card);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(getActivity(),
                        R.style.TransparentProgressDialog);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading ...");
                progressDialog.show();
                // The field initializer runs when the task object is built, on the UI thread, so
                // the views are drawn there; only the file write happens in doInBackground, and
                // onPostExecute shares back on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    private final Bitmap image = takeScreenshot();

                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (image != null) {
                            saveBitmap(image);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void dummy) {
                        // A null screenshot skips both the save and the share, but the dialog is
                        // still dismissed.
                        if (image != null) {
                            shareIt();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }.execute();
            }
        });
        answerInput = (SyvolixEditText) rootView.findViewById(R.id.input_answer);
        // Only the Done action is acted on, in onEditorAction; it saves the typed answer and hides
        // the keyboard.
        answerInput.setOnEditorActionListener(this);
        doubtInput = (SyvolixEditText) rootView.findViewById(R.id.input_doubt);
        

        configureWebView(questionView);
        can_ask_doubts = mListener.canAskDoubts();
        if (can_ask_doubts) {
            doubt_label.setVisibility(View.VISIBLE);
            doubtsView.setVisibility(View.VISIBLE);
            doubt_card.setVisibility(View.VISIBLE);
            doubtInput.setHint("Ask your doubt here");

        }

        // userAnswer must be non-null here. With no stored doubts the doubts WebView stays empty
        // until setNewDoubt first fills it.
        if (userAnswer.doubts != null && can_ask_doubts) {
            configureDoubtsWebView(doubtsView);
        }
        // The button stays disabled until setNewDoubt or addChildDoubt enables it again. The hint
        // goes back from "Reply" to the default, and parent_doubt returns to 0 right after handing
        // it off, so the next doubt is top-level unless Reply is tapped again.
        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubtText = doubtInput.getText().toString();
                submitDoubt.setEnabled(false);
                doubtInput.setHint("Ask your doubt here");
                mListener.onDoubtAsked(doubtInput.getText().toString(), question,submitDoubt,parent_doubt,encodedImage);
                parent_doubt = 0;
            }
        });


        return rootView;
    }

    /**
     * Lets the host flush the typed answer; blank text clears the answer through setAnswer.
     */
    public void SetUserAnswer() {
        String answerText;
        answerText = answerInput.getText().toString();
        setAnswer(answerText);

    }

    /**
     * Adds a top-level doubt, creating the list on first use, and appends only its HTML to the
     * cache instead of rebuilding it. The interface and client are registered again before the
     * reload, in case the view was never set up by configureDoubtsWebView. The input, submit
     * button and image preview are then reset for the next doubt.
     */
    public void setNewDoubt(Doubt doubt) {
        if (userAnswer.doubts != null) {
            userAnswer.doubts.add(doubt);
        } else {
            ArrayList<Doubt> doubtsList = new ArrayList<Doubt>();
            doubtsList.add(doubt);
            userAnswer.doubts = doubtsList;
        }
        doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        doubtsView.getSettings().setJavaScriptEnabled(true);
        doubtsView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubtsView.setWebViewClient(new QuestionFragment.DoubtViewClient());
        doubtsView.loadDataWithBaseURL("https://learning.example", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        preview_layout.setVisibility(View.GONE);

        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";


    }

    /**
     * Attaches a reply to the top-level doubt whose id equals its parent and rebuilds doubtsHtml
     * from the whole list, because the parent's HTML now includes the reply. Expects
     * userAnswer.doubts to be non-null. When no id matches, the reply is not stored but the view
     * is still reloaded and the input reset.
     */
    public void addChildDoubt(Doubt child_dount) {

        List<Doubt> doubtsList = userAnswer.doubts;
        doubtsHtml = "";
        for (int i = 0; i < doubtsList.size(); i++) {
            Doubt doubt = doubtsList.get(i);

            if (doubt.id == child_dount.parent) {
                if (doubt.child_doubts == null) {
                    ArrayList<Doubt> child_doubtsList = new ArrayList<Doubt>();
                    child_doubtsList.add(child_dount);
                    doubt.child_doubts = child_doubtsList;
                } else {
                    doubt.child_doubts.add(child_dount);
                }
            }
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        }
        doubtsView.getSettings().setJavaScriptEnabled(true);
        doubtsView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubtsView.setWebViewClient(new QuestionFragment.DoubtViewClient());
        doubtsView.loadDataWithBaseURL("https://learning.example", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        preview_layout.setVisibility(View.GONE);

        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * Loads the question HTML again using the same language rule as configureWebView. The load
     * ends in onHtmlLoaded, which puts back the selected option and wires the buttons again.
     */
    public void resetView() {
        if (questionView != null) {
            String data;
            // For example, "hi" with a "hi" translation uses the translated HTML, while "hi"
            // without one falls back to the base HTML.
            if (!language.equals("en") && question.translations != null && question.translations.containsKey(language))
                data = WebviewHelper.getQuestionFragmentHtmlTrans(question, question.translations.get(language), position + 1);
            else
                data = WebviewHelper.getQuestionFragmentHtml(question, position + 1);
            questionView.loadDataWithBaseURL("https://learning.example", data, "text/html", "utf-8", "");
        }
    }


    /**
     * Only the "tita" display type is answered by typing in the answer card; every other type is
     * answered by tapping options in the page.
     */
    protected boolean answerCardVisible() {
        return question.display_type.equals("tita");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any keyboard left open from a previous question before the new one is shown.
        InputMethodManager inputManager = (InputMethodManager) answerCard.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager.isActive())
        {
            inputManager.hideSoftInputFromWindow(answerCard.getWindowToken(),
                    0);
        }
        if (answerCardVisible()) {
            answerCard.setVisibility(View.VISIBLE);
            // Touching the question page then saves whatever is typed in the answer card.
            setupUI(questionView);
            if (userAnswer.answer != null) {
                answerInput.setText(userAnswer.answer);
            }
        } else {
            answerCard.setVisibility(View.GONE);
        }
        // Content stays hidden until onHtmlLoaded calls setContentShown(true) after the page
        // finishes.
        setContentShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a cancelled pick usually returns null data and is
        // ignored.
        if (requestCode == 100 && data != null) {
            Uri filePath = data.getData();
            Bitmap bitmap;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Helper.sampleToScreen(getContext(), filePath, bmOptions);
            // Makes the following decode return pixels, not only bounds, whatever sampleToScreen
            // left in the options.
            bmOptions.inJustDecodeBounds = false;

            InputStream input = null;
            try {
                // A fresh stream is opened for the real decode; a missing file leaves input null
                // and returns early.
                input = getContext().getContentResolver().openInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (input == null) {
                return;
            }
            bitmap = BitmapFactory.decodeStream(input, null, bmOptions);

            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On any early return the earlier preview and encodedImage stay as they were.
            if (bitmap == null) {
                return;
            }
            preview_layout.setVisibility(View.VISIBLE);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT breaks the output into lines, so the string holds newline characters.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);


        }
    }

    /**
     * Returns false so the touch still reaches the WebView for scrolling and option taps.
     */
    public void setupUI(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setAnswer(answerInput.getText().toString());
                Log.d(TAG, "Answer Saved");
                return false;
            }
        });

    }

    /**
     * Runs after every question page load. getImages is a function in the loaded HTML. A tapped
     * option is put back through JavaScript, while a typed answer was already placed in
     * answerInput by onActivityCreated.
     */
    protected void onHtmlLoaded() {
        questionView.loadUrl("javascript:getImages();");
        if (userAnswer.answer != null && !answerCardVisible()) {
            setOptionSelected(userAnswer.answer, true);
        }

        setBookmarkButton();
        setContentShown(true);

        // Listeners are attached only after the page has loaded, so taps before that have no
        // effect.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userAnswer.is_bookmarked = !userAnswer.is_bookmarked;
                setBookmarkButton();
                mListener.onBookmarkChanged(position);
            }
        });
        // Checked because a page may finish loading after onDetach has cleared the listener.
        if (mListener != null)
            mListener.onQuestionLoaded(position);

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qid = question.id;
                showFeedbackDialog(qid);

            }
        });
    }

    /**
     * Skipped when the application context is null, leaving the old tint in place.
     */
    protected void setBookmarkButton() {

        if (SyvolixApplication.getContext() != null) {

            if (userAnswer.is_bookmarked) {
                bookmarkButton.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.bookmarkYellow));
            } else {
                bookmarkButton.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.lightText));
            }
        }
    }

    /**
     * optionId is put into the script as it is, with no quotes; for example "42" gives
     * javascript:setStatus(42,true);, which relies on ids being numeric, as onOptionClicked
     * supplies.
     */
    private void setOptionSelected(String optionId, boolean selected) {
        if (selected) {
            questionView.loadUrl("javascript:setStatus(" + optionId + ",true);");
        } else {
            questionView.loadUrl("javascript:setStatus(" + optionId + ",false);");
        }
    }

    /**
     * Example: with answer "3", tapping 3 clears the mark and sets the answer to null; tapping 5
     * unmarks 3, marks 5 and stores "5".
     */
    private void toggleOption(String optionId) {

        // When old answer is clicked again. delete user's answer
        if (optionId.equals(userAnswer.answer)) {
            setOptionSelected(optionId, false);
            setAnswer(null);
        }
        // When a new option is selected, unselect old answer, select new one and save user's answer
        else {
            if (userAnswer.answer != null) {
                setOptionSelected(userAnswer.answer, false);
            }
            setOptionSelected(optionId, true);
            setAnswer(optionId);
        }
    }

    /**
     * An empty string is stored as null, so a blank typed answer counts as no answer. The listener
     * is told on every call, even when the value is unchanged.
     */
    private void setAnswer(String answer) {
        if (answer == null || answer.length() == 0) {
            userAnswer.answer = null;
        } else {
            userAnswer.answer = answer;
        }
        mListener.onOptionChanged(position);
    }

    /**
     * Consuming long clicks and turning off long-clickable stops text selection and the context
     * menu on the question. QuestionViewClient keeps links from opening and calls onHtmlLoaded
     * once the load finishes.
     */
    protected void configureWebView(WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wv.setLongClickable(false);
        wv.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        wv.setWebViewClient(new QuestionViewClient());

        String data;
        if (!language.equals("en") && question.translations != null && question.translations.containsKey(language))
            data = WebviewHelper.getQuestionFragmentHtmlTrans(question, question.translations.get(language), position + 1);
        else
            data = WebviewHelper.getQuestionFragmentHtml(question, position + 1);

        wv.loadDataWithBaseURL("https://learning.example", data, "text/html", "utf-8", "");
    }

    /**
     * Rebuilds doubtsHtml from the full list in order; the caller must make sure userAnswer.doubts
     * is non-null.
     */
    protected void configureDoubtsWebView(WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubtsHtml = "";
        wv.setWebViewClient(new QuestionFragment.DoubtViewClient());
        List<Doubt> doubtsList = userAnswer.doubts;
        wv.setVisibility(View.VISIBLE);

        for (int i = 0; i < doubtsList.size(); i++) {
            Doubt doubt = doubtsList.get(i);
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);

        }
        wv.loadDataWithBaseURL("https://learning.example", doubtsHtml, "text/html", "utf-8", "");
    }

    protected void renderMathjax() {
        String function_name = "renderMathjax";
        // Builds the JavaScript URL that calls the page's renderMathjax function.
        String js = WebviewHelper.javascriptFunctionString(new String[]{function_name});
        questionView.loadUrl(js);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once, before any callback could be
        // used.
        if (context instanceof QuestionInteractionListener) {
            mListener = (QuestionInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement QuestionInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not hold the activity; only onQuestionLoaded is
        // guarded against this.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Dismissed here so a share still in progress does not leave its dialog window behind the
        // destroyed fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in onCreateView.
        outState.putParcelable("question", question);
        outState.putParcelable("userAnswer", userAnswer);
        outState.putInt("position", position);
        outState.putString("language", language);
    }

    /**
     * Registered as "jsInterface" on both WebViews. WebView calls these methods on its own
     * background thread, so each one that touches views posts to the UI thread.
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void onOptionClicked(int optionId) {
            final String optionStr = Integer.toString(optionId);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    toggleOption(optionStr);
                }
            });
        }

        @JavascriptInterface
        public void openImage(final String image_url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (image_url != null) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
                        View mView = LayoutInflater.from(SyvolixApplication.getContext()).inflate(R.layout.zoom_image, null);
                        PhotoView imageView = (PhotoView) mView.findViewById(R.id.image);
                        Glide.with(SyvolixApplication.getContext()).load(image_url).into(imageView);
                        mBuilder.setView(mView);
                        mBuilder.show();
                    }
                }


            });

        }

        @JavascriptInterface
        public void onAnsBtnClicked(int parent_id) {
            // Set on the JavaScript thread before the UI hop and read later when the submit button
            // is pressed.
            parent_doubt = parent_id;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    doubtInput.setFocusable(true);
                    doubtInput.getText().clear();
                    doubtInput.setHint("Reply");
                    doubtInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(doubtInput, 0);


                }
            });

        }
    }

    /**
     * Returning true for every URL keeps the question page from leaving for a link. Each finished
     * load, including those from resetView, runs onHtmlLoaded.
     */
    protected class QuestionViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return true;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            onHtmlLoaded();
        }
    }

    /**
     * Blocks link navigation in the doubts page in the same way and runs the page's getImages
     * after each load.
     */
    protected class DoubtViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return true;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            doubtsView.loadUrl("javascript:getImages();");

        }

    }

    /**
     * Callbacks the hosting activity supplies. onDoubtAsked receives the text, the question, the
     * disabled submit button, the parent id (0 for top-level) and the Base64 image, which is null
     * or "" when no image is attached.
     */
    public interface QuestionInteractionListener {
        void onBookmarkChanged(int position);

        void onOptionChanged(int position);

        void onQuestionLoaded(int position);

        boolean canAskDoubts();

        void onRequestVideo(int qid, CardView video_request_card);

        Score getSCore();

        void onDoubtAsked(String doubt, Question question, ImageView submitDoubt, int parent_doubt, String encodedImage);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the Done action; any other action returns false and keeps its default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Log.d(TAG, "IME_ACTION_DONE");
            setAnswer(answerInput.getText().toString());
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Events other than key-down are consumed. On key-down, Back saves the typed answer and is
        // consumed, and any other key is passed on.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "Keyboard Closed");
                setAnswer(answerInput.getText().toString());
                return true;
        }
        return false;
    }

    /**
     * Text that is empty or only whitespace is refused with a toast and the dialog stays open. The
     * request sends question.id, which equals qid when the report button opens the dialog. The
     * transparent window lets the layout's own background show.
     */
    public void showFeedbackDialog(final int qid) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialogView = inflater.inflate(R.layout.question_feedback_inst, null);
        final AlertDialog instDialog = new AlertDialog.Builder(getContext()).create();
        instDialog.setView(dialogView);
        final EditText feedbackForm = dialogView.findViewById(R.id.feedform);
        View sendBtn = dialogView.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackForm.getText().toString().trim().length() > 0) {
                    submitFeedback(question.id, feedbackForm.getText().toString());
                    instDialog.dismiss();
                } else {
                    Toast.makeText(SyvolixApplication.getContext(), "Please don't leave the box empty.", Toast.LENGTH_LONG).show();
                }

            }
        });
        View cancelBtn = dialogView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instDialog.dismiss();
            }
        });
        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        instDialog.show();
    }

    public void submitFeedback(int qid, String feedback) {
        QuestionFeedbackRequestVO body = new QuestionFeedbackRequestVO(qid, feedback);
        // Retrofit runs the callbacks on the main thread. The thank-you toast shows only when
        // success is true; a null body, a non-2xx code or a network failure shows the generic
        // error, and success false shows nothing.
        SyvolixService.getAPI().submitFeedback(body).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                Log.d(TAG, "Status Code = " + response.code());
                if (response.isSuccessful()) {
                    BaseResponseVO responseVO = response.body();
                    if (responseVO != null) {
                        if (responseVO.success) {
                            Toast.makeText(SyvolixApplication.getContext(), "Thank you for your feedback.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * The bitmap takes the question WebView's current size, gets the container's background (or
     * white) and its drawing, then a column of faint logos. Any exception gives null, for example
     * a zero width before layout, which makes createBitmap throw, so the share is skipped.
     */
    public Bitmap takeScreenshot() {

        try {
            View contentView = rootView.findViewById(R.id.content_container);


            WebView webView = (WebView) rootView.findViewById(R.id.question);

            int totalHeight = webView.getHeight();        // get the actual height of your web_content
            int totalWidth = webView.getWidth();


            Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(bitmap);
            Drawable background = contentView.getBackground();
            if (background != null) {

                background.draw(comboImage);
            } else {

                comboImage.drawColor(Color.WHITE);
            }

            contentView.draw(comboImage);
            int y = 0;
            Bitmap watermark = BitmapFactory.decodeResource(SyvolixApplication.getContext().getResources(), R.drawable.syvolix_logo);
            int height = 500;
            Paint paint = new Paint();
            paint.setAlpha(90);
            // Rows are 501 pixels apart and centred across the width; on a 1200-pixel-tall canvas
            // logos are drawn at y = 0, 501 and 1002. Alpha 90 out of 255 keeps them faint.
            while (y <= comboImage.getHeight()) {
                comboImage.drawBitmap(watermark, comboImage.getWidth() / 2 - watermark.getWidth() / 2, y, paint);
                y += height + 1;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always writes the same images/image.png, replacing the previous share; mkdirs does nothing
     * if the folder exists. An IOException is only logged, and shareIt still runs afterwards.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            File imagePath = new File(SyvolixApplication.getContext().getCacheDir(), "images");
            imagePath.mkdirs();
            FileOutputStream fos = new FileOutputStream(imagePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void shareIt() {
        // The fragment may have been detached by the time the background task ends, in which case
        // nothing is shared.
        if (getActivity() != null) {
            // This path has to be the one saveBitmap wrote, and it has to lie under a path
            // configured for the "in.syvolix.app.provider" FileProvider. Otherwise getUriForFile
            // throws IllegalArgumentException.
            File imagePath = new File(SyvolixApplication.getContext().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(SyvolixApplication.getContext(), "in.syvolix.app.provider", newFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND); // set the action to send
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temporary permission for receiving app to read this file
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }
}
