/*
 * Shows an example set in a playlist. The set's HTML content is rendered in a WebView, and a
 * button opens ExampleSetActivity with the set's questions. The HTML and questions come from
 * getexampleset, or from the saved-state Bundle when one exists. The content stays hidden until
 * the WebView finishes a page, when onHtmlLoaded shows both the content and the button. Link
 * clicks inside the page are sent to an outside app through ACTION_VIEW.
 */
package in.syvolix.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.ExampleSetActivity;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Question;
import in.syvolix.app.responses.PlayListESResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistESFragment extends BaseFragment {

    /**
     * Starts empty and is replaced by the response or by saved state; the button sends whatever
     * list is held at click time.
     */
    protected ArrayList<Question> questions = new ArrayList<>();
    /**
     * Taken from the response only; on the saved-state path it keeps its default, false.
     */
    boolean can_ask_doubts;
    private static final String COURSE_SLUG = "course_slug";
    private static final String ES_ID = "ES_ID";
    private static final String ES_TITLE = "ES_TITLE";

    private String course_slug;
    private int es_id;
    private String es_title;

    /**
     * Set only on the saved-state path, from the "rich_text" key; the network path passes its
     * content straight to configureWebView.
     */
    protected String rich_concept;
    protected WebView questionView;
    protected Button ex_btn;
    protected RelativeLayout ex_btn_bg;

    private OnFragmentInteractionListener mListener;

    public PlaylistESFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlaylistESFragment.
     */
    public static PlaylistESFragment newInstance(String course_slug, int es_id, String es_title) {
        // Packs slug, id and title into the arguments so onCreate can read them back after
        // re-creation.
        PlaylistESFragment fragment = new PlaylistESFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(ES_ID, es_id);
        args.putString(ES_TITLE, es_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            es_id = getArguments().getInt(ES_ID);
            es_title = getArguments().getString(ES_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.playlist_pl_es_fragment, container, false);
        // The button's container is hidden here and made visible when the page finishes loading or
        // state is restored.
        questionView = (WebView) v.findViewById(R.id.question);
        ex_btn = (Button) v.findViewById(R.id.ex_btn);
        ex_btn_bg = (RelativeLayout) v.findViewById(R.id.ex_btn_bg);
        ex_btn_bg.setVisibility(View.GONE);

        ex_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the application context; the fragment's own startActivity launches it.
                Intent intent = new Intent(SyvolixApplication.getContext(), ExampleSetActivity.class);
                intent.putParcelableArrayListExtra("questions", questions);
                intent.putExtra("course_slug", course_slug);
                intent.putExtra("title", es_title);
                intent.putExtra("can_ask_doubts", can_ask_doubts);
                startActivity(intent);


            }
        });
        // Called from onCreateView, so it runs on each view creation and uses saved state when
        // there is any.
        loadRichConcept(savedInstanceState);
        return v;
    }

    protected void loadRichConcept(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On this path the questions and HTML come from the Bundle's "questions" and
            // "rich_text" keys with no network call.
            questions = savedInstanceState.getParcelableArrayList("questions");
            configureWebView(rich_concept = savedInstanceState.getString("rich_text"));
            ex_btn_bg.setVisibility(View.VISIBLE);
        } else {
            SyvolixService.getAPI().getexampleset(es_id).enqueue(new Callback<PlayListESResponseVO>() {
                @Override
                public void onResponse(Call<PlayListESResponseVO> call, Response<PlayListESResponseVO> response) {
                    if (checkForUpgrades(response.code(), response)) {
                        if (response.body() != null) {
                            PlayListESResponseVO materialResponseVO = response.body();
                            // Both content and questions must be present; an empty questions list
                            // also shows an error, so the button never opens an empty set from
                            // this path.
                            if (materialResponseVO.content != null && materialResponseVO.questions != null) {
                                if (materialResponseVO.questions.isEmpty()) {
                                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                                } else {
                                    questions = materialResponseVO.questions;
                                    can_ask_doubts = materialResponseVO.can_ask_doubts;
                                    configureWebView(materialResponseVO.content);
                                }
                            } else {
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PlayListESResponseVO> call, Throwable t) {
                    // The error toasts in onResponse leave the content as it is; only a network
                    // failure explicitly hides it.
                    setContentShown(false);
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    protected void configureWebView(String question) {
        // JavaScript is enabled, and the client is set before the load so that onPageFinished
        // reaches onHtmlLoaded.
        questionView.getSettings().setJavaScriptEnabled(true);
        questionView.setWebViewClient(new ConceptViewClient());

        // WebviewHelper wraps the raw content into the page that is loaded.
        String htmlString = WebviewHelper.getESHtml(question);

        // The base URL resolves relative links and resources in the content; the empty history URL
        // is the last argument.
        questionView.loadDataWithBaseURL("https://syvolix.in", htmlString, "text/html", "utf-8", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the content until onHtmlLoaded or a state restore shows it.
        setContentShown(false);
    }

    protected class ConceptViewClient extends WebViewClient {

        ConceptViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onHtmlLoaded();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every non-null URL opens outside the WebView; with no app to handle it, a toast
            // appears instead.
            if (url != null) {
                // open a separate activity, outside the syvolix page
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(view.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                // Returning true stops the WebView from navigating, so the example page stays
                // loaded.
                return true;
            }
            return false;
        }
    }

    protected void onHtmlLoaded() {
        ex_btn_bg.setVisibility(View.VISIBLE);
        setContentShown(true);
    }

    /**
     * Passes the function name list to WebviewHelper and loads the returned string as a URL in the
     * current page.
     */
    protected void renderMathjax() {
        String functions[] = {"renderMathjax"};
        questionView.loadUrl(WebviewHelper.javascriptFunctionString(functions));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // getView() is checked so that content is only marked shown once a view exists.
        if (savedInstanceState != null && getView() != null) {
            setContentShown(true);
        }
    }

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
        // mListener is never assigned in this class, so onButtonPressed has nothing to call.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
