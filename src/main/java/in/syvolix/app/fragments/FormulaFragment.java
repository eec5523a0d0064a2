/*
 * Shows one formula's HTML content in a WebView and opens any tapped link in an outside app.
 * newInstance puts the Parcelable formula into the arguments, onCreate reads it back, and
 * onCreateView loads its content through configureWebView. onActivityCreated hides the content,
 * and ConceptViewClient's onPageFinished calls onHtmlLoaded to show it once the page has loaded. A
 * restored fragment shows its content at once, without waiting for the page.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.syvolix.app.R;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.responses.FormulasResponseVO;

public class FormulaFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;
    RelativeLayout ex_btn_bg;

    protected WebView formulaView;
    protected FormulasResponseVO.Formula formula;

    public FormulaFragment() {
        // Required empty constructor
    }

    public static FormulaFragment newInstance(FormulasResponseVO.Formula formula) {
        FormulaFragment fragment = new FormulaFragment();
        Bundle args = new Bundle();
        args.putParcelable("FORMULA", formula);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // formula stays null when there are no arguments, and onCreateView reads
            // formula.content, so the fragment has to be built through newInstance.
            formula = getArguments().getParcelable("FORMULA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_pl_es_fragment, container, false);
        formulaView = view.findViewById(R.id.question);
        ex_btn_bg = view.findViewById(R.id.ex_btn_bg);
        // The button background from the shared layout is hidden, since this screen offers no
        // action for it.
        ex_btn_bg.setVisibility(View.GONE);
        configureWebView(formula.content);
        // Replaces the WebView's layout params so it wraps its content with a margin of 16 pixels
        // on every side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 16, 16, 16);
        formulaView.setLayoutParams(params);
        return view;
    }

    /**
     * JavaScript is enabled for renderMathjax, and ConceptViewClient is set before the load so
     * that its onPageFinished fires for this page. The base URL gives relative references in the
     * generated HTML a root to resolve against.
     */
    protected void configureWebView(String content) {
        formulaView.getSettings().setJavaScriptEnabled(true);
        formulaView.setWebViewClient(new ConceptViewClient());
        String html = WebviewHelper.getESHtml(content);
        formulaView.loadDataWithBaseURL("https://syvolix.in", html, "text/html", "utf-8", "");

        // 0 allows mixed content to load
        formulaView.getSettings().setMixedContentMode(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentShown(false);
    }

    protected void onHtmlLoaded() {
        setContentShown(true);
    }

    /**
     * Passes the single name renderMathjax to WebviewHelper.javascriptFunctionString and loads the
     * returned string as a URL. This relies on the JavaScript setting made in configureWebView.
     */
    protected void renderMathjax() {
        String[] args = {"renderMathjax"};
        formulaView.loadUrl(WebviewHelper.javascriptFunctionString(args));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // When state is restored and a view exists, the content is shown right away instead of
        // waiting for onPageFinished.
        if (savedInstanceState != null && getView() != null) {
            setContentShown(true);
        }
    }

    /**
     * Forwards the URI only when a listener is set; onDetach clears it.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    protected class ConceptViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onHtmlLoaded();
        }

        /**
         * Every non-null URL is handed to an ACTION_VIEW intent, and the method returns true so
         * the WebView itself never navigates away. This holds even when no app handles the link. A
         * null URL returns false and is left to the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideURL = false;
            if (url != null) {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the current page.
                }
                overrideURL = true;
            }
            return overrideURL;
        }


    }
}
