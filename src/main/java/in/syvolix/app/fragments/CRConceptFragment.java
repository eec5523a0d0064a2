/*
 * Shows one concept as HTML in a WebView, with a button that opens a full-screen dialog listing
 * that concept's doubts and a box for asking a new one. The concept comes from newInstance, or
 * after recreation from the saved bundle under "concept". The host activity must implement
 * CRQuestionDoubutListener, which receives each submitted doubt. As an Observer, the fragment
 * refreshes its doubt count label, its button text and any open dialog's list when it is notified
 * about a concept with the same key.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.DoubtAdapter;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.Doubts;
import in.syvolix.app.views.SyvolixEditText;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CRConceptFragment extends Fragment implements Observer {
	protected CardView doubtCard;
	protected RelativeLayout root_view;
	private FragmentActivity myContext;
	protected WebView conceptView;
	protected CRConcept concept;
	private TextView numberOfDoubts;
	private Button askDoubt;
	private DoubtAdapter doubtAdapter;
	/**
	 * Set in onAttach(Context) and cleared in onDetach, so submissions only reach the host while
	 * the fragment is attached.
	 */
	private CRQuestionFragment.CRQuestionDoubutListener dListener;
	String TAG = "CRConceptFragment";
	/**
	 * The view of the most recently opened doubt dialog; it stays null until showDoubtPopup runs,
	 * and update uses it to reveal the list.
	 */
	private View instDialogView;
	private SyvolixEditText doubt_text;
	private TextWatcher textWatcher;
	
	/**
	 * The concept is stored straight in a field rather than in the arguments bundle, so it
	 * survives recreation only through onSaveInstanceState.
	 */
	public static CRConceptFragment newInstance(CRConcept concept) {
		CRConceptFragment fragment = new CRConceptFragment();
		fragment.concept = concept;
		return fragment;
	}
	
	/**
	 * Acts only when data is a CRConcept with a key equal to this concept's key. The counts are
	 * read from this fragment's own concept, so data only selects whether to refresh. The views
	 * must already exist from onCreateView. Example: 1 doubt gives "1 doubt asked", a visible
	 * label and "View Doubts"; 0 gives a hidden label and "Ask Doubt".
	 */
	public void update(Observable observable, Object data) {
		getView();
		if (data instanceof CRConcept) {
			CRConcept updatedConcept= (CRConcept) data;
			if (updatedConcept.key.equals(concept.key)) {
				if (concept.doubts.size() > 1)
					numberOfDoubts.setText(concept.doubts.size() + " doubts asked");
				else
					numberOfDoubts.setText(concept.doubts.size() + " doubt asked");
				if (concept.doubts.size() > 0) {
					numberOfDoubts.setVisibility(View.VISIBLE);
					askDoubt.setText("View Doubts");
				}
				else {
					numberOfDoubts.setVisibility(View.GONE);
					askDoubt.setText("Ask Doubt");
				}
                if (doubtAdapter != null)
                    doubtAdapter.setItems(concept.doubts);
                // This only switches the dialog from the empty placeholder to the list, never
                // back.
                if(instDialogView!=null && concept.doubts.size()>0){
                    instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.GONE);
                    instDialogView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
                }
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.crconceptfragment, container, false);
		// On recreation the saved concept replaces the field, which newInstance no longer sets.
		if (savedInstanceState != null) {
			concept = savedInstanceState.getParcelable("concept");
		}
		root_view = (RelativeLayout) view.findViewById(R.id.root_view);
		conceptView =(WebView) view.findViewById(R.id.concept);
		doubtCard = (CardView) view.findViewById(R.id.doubtask);
		numberOfDoubts =(TextView) view.findViewById(R.id.count);
		numberOfDoubts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		askDoubt = (Button) view.findViewById(R.id.askdoubt);
		askDoubt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();
				showDoubtPopup(concept.doubts, context);
			}
		});
		// Uses the same label rule as update: the plural form appears only above one doubt.
		if (concept.doubts.size() > 1)
			numberOfDoubts.setText(concept.doubts.size() + " doubts asked");
		else
			numberOfDoubts.setText(concept.doubts.size() + " doubt asked");
		if (concept.doubts.size() > 0) {
			numberOfDoubts.setVisibility(View.VISIBLE);
			askDoubt.setText("View Doubts");
		}
		else {
			numberOfDoubts.setVisibility(View.GONE);
			askDoubt.setText("Ask Doubt");
		}
		configureWebView(conceptView);
		return view;
	}



	/**
	 * Each call inflates a new dialog view and a new adapter and overwrites the fields, so update
	 * and onDetach only touch the last dialog opened.
	 */
	protected void showDoubtPopup(ArrayList<Doubts> doubts, Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		instDialogView = layoutInflater.inflate(R.layout.doubtslist_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(instDialogView);
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		final RecyclerView mRecyclerView = (RecyclerView) instDialogView.findViewById(R.id.my_recycler_view);
		final Button doubt_btn = (Button) instDialogView.findViewById(R.id.doubt_button);
		doubt_text = (SyvolixEditText) instDialogView.findViewById(R.id.input_doubt);
		mRecyclerView.setLayoutManager(mLayoutManager);
		doubtAdapter = new DoubtAdapter(doubts);
		mRecyclerView.setAdapter(doubtAdapter);
		mRecyclerView.scrollToPosition(doubtAdapter.getItemCount() - 1);
		if(doubts.size()>0){
			instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.GONE);
			instDialogView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
		}else {
			instDialogView.findViewById(R.id.no_notice_container).setVisibility(View.VISIBLE);
			instDialogView.findViewById(R.id.content_container).setVisibility(View.GONE);
		}
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke scrolls to the newest doubt. The send button is enabled only
				// when the trimmed text is non-empty, so input made only of spaces keeps it
				// disabled.
				mRecyclerView.scrollToPosition(doubtAdapter.getItemCount() - 1);
				if(s.toString().trim().length()>0) {
					doubt_btn.setEnabled(true);
				}else{
					doubt_btn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		doubt_text.addTextChangedListener(textWatcher);
		doubt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Doubts dbt = new Doubts();
				String ques = doubt_text.getText().toString();
				// Line breaks are sent as HTML
				ques = ques.replaceAll("(\r\n|\n\r|\r|\n)","<br />");
				dbt.setDoubt(ques);
				dbt.setQuestion(concept.key);
				// With sno 4 this is " asked a doubt in Concept No 4", including the leading
				// space.
				String context = " asked a doubt in Concept No " + Integer.toString(concept.sno);
				// The input is cleared right after handing the doubt to the host, without waiting
				// for any result.
				dListener.submitDoubt(dbt, context);
				doubt_text.setText("");
			}
		});
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.Doubtanimation;
		// The current window attributes are copied and widened to fill the screen. They are
		// applied after show() so the dialog's own sizing on show doesn't replace them.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		alertDialog.show();
		alertDialog.getWindow().setAttributes(layoutParams);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The fragment fails fast at attach time if the host can't receive doubts, rather than
		// later on submit.
		if (context instanceof CRQuestionFragment.CRQuestionDoubutListener) {
			dListener = (CRQuestionFragment.CRQuestionDoubutListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement CRQuestionDoubutListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		dListener = null;
		// Detaches the watcher from the last dialog's input so it no longer refers to that
		// dialog's views.
		if(doubt_text!=null && textWatcher!=null){
			doubt_text.removeTextChangedListener(textWatcher);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// This cast throws ClassCastException if the host activity is not a FragmentActivity.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreateView can restore the concept after the fragment is recreated.
		outState.putParcelable("concept", concept);
	}
	
	protected void configureWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ConceptViewClient());
		String html = WebviewHelper.getCRConceptHtml(concept);
		// The base URL gives the inline HTML that origin for resolving relative resources; the
		// history URL is empty.
		webView.loadDataWithBaseURL("https://syvolix.in", html, "text/html", "utf-8", "");
	}
	
	/**
	 * Runs the named JavaScript function through loadUrl. This relies on JavaScript having been
	 * enabled in configureWebView and on the page having loaded.
	 */
	protected void renderMathjax() {
		String functionString = WebviewHelper.javascriptFunctionString("renderMathjax");
		conceptView.loadUrl(functionString);
	}
	
	/**
	 * An empty hook called from onPageFinished; being protected, it can be overridden to act once
	 * the HTML is ready.
	 */
	protected void onHtmlLoaded(){
		
	}
	
	protected class ConceptViewClient extends WebViewClient {
		ConceptViewClient() {
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onHtmlLoaded();
		}

		// Links open outside the WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-null URL is handed to the system as a view intent, and returning true stops
			// the WebView from loading it. If no app can handle it, a toast is shown. A null URL
			// returns false and leaves loading to the WebView.
			if (url != null) {
				Context context = view.getContext();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_LONG).show();
				}
				return true;
			} else {
				return false;
			}
		}
	}

}
