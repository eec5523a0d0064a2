/*
 * Shows a question's solution in a WebView, extending the question page with bookmark, report and
 * share controls and a video-solution card chosen from the question and score. onCreate reads the
 * question, answer, position, language and course slug from arguments, starts a remote-config
 * fetch, and reads the share flag that an earlier fetch saved to default shared preferences.
 * configureWebView and resetView build HTML from the chosen language's translation when one
 * exists, else from the default text, and set card visibility. onHtmlLoaded overrides the parent's
 * hook to call the page's image script and wire the buttons. A JavaScript bridge lets page script
 * mark the solution as shown and open an image in a zoomable dialog, each on the UI thread.
 */
package in.syvolix.app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Question;
import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.responses.ToggleBookmarkResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SolutionFragment extends QuestionFragment{
    /**
     * Remote-config key for the share flag; the same literal is also the shared-preferences key.
     */
    static final String REMOTE_KEY = "allow_questions_share";

    /**
     * Default share flag; any non-zero value makes the share button visible.
     */
    private static final Long ALLOW_QUS_SHARE = 1L;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    SharedPreferences mSharedPreferences;
    Long flag = ALLOW_QUS_SHARE;

    public static SolutionFragment newInstance(Question param1, UserAnswer param2, int position, String language, String course_slug) {
        SolutionFragment fragment = new SolutionFragment();
        Bundle args = new Bundle();
        args.putParcelable("QUESTION", param1);
        args.putParcelable("USER_ANSWER", param2);
        args.putInt("POSITION", position);
        args.putString("LANGUAGE", language);
        args.putString("COURSE_SLUG", course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = getArguments().getParcelable("QUESTION");
            userAnswer = getArguments().getParcelable("USER_ANSWER");
            position = getArguments().getInt("POSITION");
            language = getArguments().getString("LANGUAGE");
            course_slug = getArguments().getString("COURSE_SLUG");
        }
        mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getContext());
        fetch(mSharedPreferences);
        // The fetch started above is asynchronous, so this reads the value a previous fetch
        // stored, or 1 if none was stored; this fetch's result only takes effect on a later
        // creation.
        flag = mSharedPreferences.getLong("allow_questions_share", ALLOW_QUS_SHARE);
    }

    @Override
    protected boolean answerCardVisible() {
        // The solution page never shows the answer card.
        return false;
    }

    @Override
    protected void configureWebView(WebView webView) {
        // JavaScript is enabled for the bridge; page script must call it by the name
        // jsSolutionInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "jsSolutionInterface");
        // Returning true consumes long presses, so no text selection or context menu opens on the
        // solution.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        String html = "";
        // A translation is used only when the language is not "en" and the question has an entry
        // for it. position + 1 gives a 1-based number, so position 0 shows as question 1.
        if(!language.equals("en") && question.translations != null && question.translations.containsKey(language)) {
            html = WebviewHelper.getSolutionFragmentHtmlTrans(question, question.translations.get(language), userAnswer, position+1);
        } else {
            html = WebviewHelper.getSolutionsFragmentHtml(question, userAnswer, position + 1);
        }

        webView.setWebViewClient(new QuestionViewClient());
        // The base URL lets relative links and resources in the generated HTML resolve against
        // that origin.
        webView.loadDataWithBaseURL("https://syvolix.in", html, "text/html", "utf-8", "");

        // If the question has neither android_video_url nor ralronia_code, it shows the request
        // card when a video can be requested, else hides both cards. Otherwise the video card
        // shows if the question or the score grants access. Failing that, the message card shows
        // when the score has a non-empty video_msg; if not, the cards keep their current
        // visibility.
        if((question.android_video_url == null) && ( question.ralronia_code == null )) {
            if (question.can_request_video) {
                video_soln_card.setVisibility(View.GONE);
                video_request_card.setVisibility(View.VISIBLE);
            } else {
                video_soln_card.setVisibility(View.GONE);
                video_request_card.setVisibility(View.GONE);
            }
        } else {
            if(question.can_access_video) {
                video_soln_card.setVisibility(View.VISIBLE);
            } else {
                if (score != null && score.can_access_video){
                    video_soln_card.setVisibility(View.VISIBLE);
                }
                else if(score != null && score.video_msg != null && !score.video_msg.isEmpty() ) {
                    video_soln_card.setVisibility(View.GONE);
                    video_msg_card.setVisibility(View.VISIBLE);
                    video_msg_view.setText(score.video_msg);
                }
            }
        }
    }

    /**
     * Reloads the HTML, as for a language change, when the WebView exists. Unlike
     * configureWebView, it only makes cards visible and never hides the video or request card, so
     * a card shown earlier stays shown.
     */
    @Override
    public void resetView() {
        String html = "";
        if (questionView != null) {
            if(!language.equals("en") && question.translations != null && question.translations.containsKey(language)) {
                html = WebviewHelper.getSolutionFragmentHtmlTrans(question, question.translations.get(language), userAnswer, position+1);
            } else {
                html = WebviewHelper.getSolutionsFragmentHtml(question, userAnswer, position + 1);
            }

            questionView.loadDataWithBaseURL("https://syvolix.in", html, "text/html", "utf-8", "");
        }
        if((question.android_video_url == null) && ( question.ralronia_code == null ) ) {
            if (question.can_request_video) {
                video_request_card.setVisibility(View.VISIBLE);
            }
        } else {
            if (question.can_access_video) {
                video_soln_card.setVisibility(View.VISIBLE);
            } else {
                if (score != null && score.can_access_video) {
                    video_soln_card.setVisibility(View.VISIBLE);
                } else if (score != null && score.video_msg != null && !score.video_msg.isEmpty()) {
                    video_soln_card.setVisibility(View.GONE);
                    video_msg_card.setVisibility(View.VISIBLE);
                    video_msg_view.setText(score.video_msg);
                }
            }
        }
    }


    @Override
    protected void onHtmlLoaded() {
        // Calls the page's getImages() script once the HTML is in place.
        questionView.loadUrl("javascript:getImages();");
        setBookmarkButton();
        // setContentShown runs only while the fragment still has a view.
        if(getView() != null){
            setContentShown(true);
        }
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic toggle: the button is disabled and the flag flipped at once. A
                // response body replaces it with the server's value; a failure flips it back, for
                // example false to true to false. The button is re-enabled in both cases, so taps
                // cannot overlap.
                bookmarkButton.setEnabled(false);
                userAnswer.is_bookmarked = !userAnswer.is_bookmarked;
                setBookmarkButton();
                // Bookmark request with the answer id, the question id, type "QUE" and an empty
                // string.
                SyvolixService.getAPI().bookMark(new ToggleBookmarkRequestVO(userAnswer.id,
                        question.id, "QUE", ""))
                        .enqueue(new Callback<ToggleBookmarkResponseVO>() {
                            @Override
                            public void onResponse(Call<ToggleBookmarkResponseVO> call, Response<ToggleBookmarkResponseVO> response) {
                                // With no body, the optimistic value stays as shown.
                                if (response.body() != null) {
                                    ToggleBookmarkResponseVO bookmarkResponse = response.body();
                                    userAnswer.is_bookmarked = bookmarkResponse.is_bookmarked;
                                    setBookmarkButton();
                                }
                                bookmarkButton.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<ToggleBookmarkResponseVO> call, Throwable t) {
                                userAnswer.is_bookmarked = !userAnswer.is_bookmarked;
                                setBookmarkButton();
                                bookmarkButton.setEnabled(true);
                            }
                        });

            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = question.id;
                showFeedbackDialog(id);
            }
        });
        Log.e("SolutionFragment", String.valueOf(flag));
        // A non-zero flag shows the share button; zero leaves it as the layout set it.
        if(flag!=0)
        {
            share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The defaults make getLong return 1 for both keys until a fetched value is activated.
     */
    public void fetch(final SharedPreferences mSharedPreferences) {

        mFirebaseRemoteConfig =FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings= new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true).build();
        Map<String, Object> map = new HashMap<>();
        map.put("download_or_not", 1L);
        map.put(REMOTE_KEY, ALLOW_QUS_SHARE);
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(map);
        fetchConfig(mSharedPreferences);
    }
    // Fetch remote config and store the share flag in preferences
    public void fetchConfig(final SharedPreferences mSharedPreferences) {
        // Cache lifetime in seconds: 300 normally, 0 in developer mode, which fetch always turns
        // on, so this path always asks for a fresh fetch.
        long cacheExpirationTime= 300L;

        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            cacheExpirationTime=0;

        mFirebaseRemoteConfig.fetch(cacheExpirationTime)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Activate config and save value in preferences
                        mFirebaseRemoteConfig.activateFetched();
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        mEditor.putLong("allow_questions_share", mFirebaseRemoteConfig.getLong("allow_questions_share"));
                        mEditor.commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {

                        // On failure, the currently active or default value is stored, so each
                        // fetch attempt leaves the preference set.
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        mEditor.putLong("allow_questions_share", mFirebaseRemoteConfig.getLong("allow_questions_share"));
                        mEditor.commit();
                    }
                });
    }
    /**
     * WebView calls these methods off the UI thread, so each one posts its work to the UI thread.
     */
    private class JavaScriptInterface{
        @JavascriptInterface
        public void change(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Records on the answer object that the page has revealed the solution.
                    userAnswer.isSolutionShown = true;
                }
            });
        }

        @JavascriptInterface
        public void openImage(final String image_url){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null URL opens nothing; otherwise Glide loads the image into a PhotoView
                    // shown in a dialog.
                    if(image_url != null){
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext() ,
                                R.style.MyDialog);
                        View mView = LayoutInflater.from(SyvolixApplication.getContext())
                                .inflate(R.layout.zoom_image, null);
                        PhotoView photoView =(PhotoView)mView.findViewById(R.id.image);

                        Glide.with(SyvolixApplication.getContext())
                                .load(image_url)
                                .into(photoView);
                        mBuilder.setView(mView);
                        mBuilder.show();
                    }
                }
            });
        }
    }
}
