/*
 * Shows one playlist concept video ("CV") and its doubts thread for the concept id passed to
 * newInstance. onCreate reads the arguments, and onCreateView wires the controls and calls
 * loadVideo. When loadVideo's asynchronous response arrives, it fills the thumbnail, the
 * description WebView, the bookmark state, the play button target and the doubts list. Asking a
 * doubt reads the input field, an optional gallery image held as Base64 in encodedImage, and
 * parent_doubt, which the page's JavaScript sets to choose a reply target. After a successful
 * submit, the reply is merged into doubts and doubtsHtml and the doubts WebView is reloaded.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.VdoDownloadManager;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
import in.syvolix.app.activities.YoutubeVideoActivity;
import in.syvolix.app.helpers.FullScreenHelper;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.PlayListCVResponseVO;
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
 * Registers as a VdoDownloadManager.EventListener; none of its download callbacks change this
 * screen's state.
 */
public class PlaylistCVFragment extends BaseFragment implements VdoDownloadManager.EventListener{
	
	String TAG = "PlaylistCVFragment";

	String youtubelink;
	YouTubePlayerView youtube_fragment;

	YouTubePlayer youtube_player;
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	WebView description;
	TextView doubts_label;
	CardView doubt_card;
	WebView doubts_view;
	ImageButton playButton;

	FrameLayout preview_layout;

	/**
	 * Base64 JPEG of the picked image, sent with every doubt; null until an image is first picked
	 * or cleared, and "" after the preview is closed or a doubt is accepted.
	 */
	String encodedImage;
	ImageView imageView;
	ImageView image;
	ImageView upload_image;
	ImageView submitDoubt;
	protected SyvolixEditText doubtInput;
	ArrayList<Doubt> doubts;

	ImageView clsoe_image;
	LinearLayout bookmark_layout;
	TextView bookmark_text;
	ImageView bookmark_image;

	/**
	 * HTML for every doubt currently in doubts_view. setNewDoubt appends to it, while
	 * configureDoubtsWebView and addChildDoubt rebuild it from doubts.
	 */
	String doubtsHtml = "";
	/**
	 * Id of the doubt being replied to, set from the page through onAnsBtnClicked; 0 means a
	 * top-level question. addChildDoubt resets it to 0 after a reply is added.
	 */
	public int parent_doubt = 0;
	private PlaylistVideoFragment.OnFragmentInteractionListener mListener;
	View rootView;
	String course_slug;
	int concept_id;
	private Concept concept;
	FullScreenHelper fullScreenHelper;
	

	private static final String COURSE_SLUG = "course_slug";
	private static final String CONCEPT_ID = "concept_id";

	public PlaylistCVFragment() {
		// Required empty public constructor
	}

	/**
	 * Id and slug go into the arguments Bundle so they survive fragment recreation; onCreate reads
	 * them back.
	 */
	public static PlaylistCVFragment newInstance(int concept_id, String course_slug) {
		PlaylistCVFragment fragment = new PlaylistCVFragment();
		Bundle args = new Bundle();
		args.putString(COURSE_SLUG, course_slug);
		args.putInt(CONCEPT_ID, concept_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE is set on the host activity's window, so screenshots and screen recording
		// are blocked for the whole window, not just this fragment.
		getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// Without arguments, concept_id stays 0 and course_slug stays null, and both are sent
		// as-is in every request.
		if (getArguments() != null) {
			course_slug = getArguments().getString(COURSE_SLUG);
			concept_id = getArguments().getInt(CONCEPT_ID);
		}

		View contentView = getActivity().findViewById(R.id.relative);
		View toolbar = getActivity().findViewById(R.id.toolbar);
		fullScreenHelper = new FullScreenHelper(getActivity(), contentView, toolbar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.playlist_video_fr_layout, container, false);
		description = rootView.findViewById(R.id.video_desc);

		// WebView remote debugging is turned on only for debuggable builds; the static method
		// exists from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			WebView.setWebContentsDebuggingEnabled(true);

		image = rootView.findViewById(R.id.image);
		playButton = rootView.findViewById(R.id.play);
		doubt_card = rootView.findViewById(R.id.doubt_card);
		doubts_label = rootView.findViewById(R.id.doubts_label);
		doubts_view = rootView.findViewById(R.id.doubts);
		doubtInput = rootView.findViewById(R.id.input_doubt);
		submitDoubt = rootView.findViewById(R.id.submit_doubt);
		upload_image = rootView.findViewById(R.id.upload_image);
		imageView = rootView.findViewById(R.id.image_view);
		preview_layout = rootView.findViewById(R.id.preview);
		preview_layout.setVisibility(View.GONE);
		clsoe_image = rootView.findViewById(R.id.close_image);
		bookmark_text = rootView.findViewById(R.id.bookmark_text);
		bookmark_image = rootView.findViewById(R.id.bookmark_image);
		bookmark_layout = rootView.findViewById(R.id.bookmark_layout);
		bookmark_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//change button before receiving response

				bookmark_layout.setEnabled(false);
				bookmark_layout.setClickable(false);

				if(concept != null) {
					concept.is_bookmarked = !concept.is_bookmarked;
					setBookmarkButton();
				}
				SyvolixService.getAPI().bookMark(new ToggleBookmarkRequestVO(0, concept_id, "CV", PlaylistCVFragment.this.course_slug)).enqueue(new Callback<ToggleBookmarkResponseVO>() {
					@Override
					public void onResponse(@NonNull Call<ToggleBookmarkResponseVO> call, @NonNull Response<ToggleBookmarkResponseVO> response) {
						bookmark_layout.setEnabled(true);
						bookmark_layout.setClickable(true);
					}

					@Override
					public void onFailure(@NonNull Call<ToggleBookmarkResponseVO> call, @NonNull Throwable t) {
						bookmark_layout.setEnabled(true);
						bookmark_layout.setClickable(true);
						// On a network failure the flag is flipped back, so the button again shows
						// the state from before the tap.
						if(concept != null) {
							concept.is_bookmarked = !concept.is_bookmarked;
							setBookmarkButton();
						}
					}
				});
			}
		});
		
		clsoe_image.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				// Closing the preview drops the picked image, so the next doubt is sent without
				// one.
				preview_layout.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				imageView.setImageBitmap(null);
				encodedImage = "";
			}
		});
		
		
		upload_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Request code 100 is the one onActivityResult checks before decoding the chosen
				// image.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			     startActivityForResult(intent, 100);
			}
			
		});
		// The request is asynchronous, so the views wired above exist by the time its callback
		// fills them.
		loadVideo();

		submitDoubt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submit stays disabled until askdoubt or one of its callbacks re-enables it.
				// Every branch there does so, which prevents duplicate submissions.
				submitDoubt.setEnabled(false);
				doubtInput.setHint("Ask your doubt here");
				askdoubt();
			}
		});

		return rootView;
	}

	
	/**
	 * Picks the style from concept.is_bookmarked; a null concept gets the unbookmarked style. If
	 * the application context is null, nothing changes.
	 */
	protected void setBookmarkButton(){
		if(SyvolixApplication.getContext() != null) {
			if (concept != null && concept.is_bookmarked) {
				bookmark_layout.setBackgroundColor(SyvolixApplication.getContext().getResources().getColor(R.color.bookmarkYellow));
				bookmark_image.setImageResource(R.drawable.bookmark_white);
				bookmark_text.setTextColor(SyvolixApplication.getContext().getResources().getColorStateList(R.color.white));
			} else {
				bookmark_layout.setBackgroundColor(Color.parseColor("#d7dadc"));
				bookmark_image.setImageResource(R.drawable.bookmark_black);
				bookmark_text.setTextColor(SyvolixApplication.getContext().getResources().getColorStateList(R.color.black));
			}
		}
	}
	
	/**
	 * Fetches the concept and its doubts by concept_id. If checkForUpgrades returns false, the UI
	 * is not filled, but the content is still shown.
	 */
	public void loadVideo(){
		SyvolixService.getAPI().getplaylistcv(concept_id).enqueue(new Callback<PlayListCVResponseVO>() {
			@Override
			public void onResponse(@NonNull Call<PlayListCVResponseVO> call, @NonNull Response<PlayListCVResponseVO> response) {
				if(checkForUpgrades(response.code(), response)) {
					if (response.body() != null) {
						PlayListCVResponseVO vo = response.body();
						if (vo.playlist_cv != null) {
							PlaylistCVFragment.this.concept = vo.playlist_cv;
							setBookmarkButton();
							if (concept.thumbnail_url != null) {
								// Glide is bound to the application context, so this load is not
								// tied to the fragment's lifecycle.
								Glide.with(SyvolixApplication.getContext()).load(concept.thumbnail_url).into(image);
							}
							if (concept.description == null) {
								description.setVisibility(View.GONE);
							} else {
								// The description is wrapped by WebviewHelper and loaded with a
								// base URL, so relative URLs in the HTML resolve against it.
								String htmlDescription = WebviewHelper.videoDescriptor(concept.description);
								description.loadDataWithBaseURL("https://learnportal.example", htmlDescription, "text/html", "UTF-8", "");
							}

							PlaylistCVFragment.this.doubts = vo.doubts;

							// This branch only makes the doubt controls visible; nothing here
							// hides them when asking is not allowed.
							if (vo.can_ask_doubts) {
								doubts_label.setVisibility(View.VISIBLE);
								doubt_card.setVisibility(View.VISIBLE);
								doubtInput.setHint("Ask your doubt here");
							}

							// A null or empty list leaves doubts_view untouched; the first doubt
							// posted later is shown by setNewDoubt.
							if (doubts != null && doubts.size() > 0)
								configureDoubtsWebView(doubts_view);


							// ralronia_code takes priority over youtube_code; with both set,
							// RalroNiaPlayerActivity opens. With neither set, a listener that does
							// nothing replaces any earlier one.
							if (concept.ralronia_code != null) {
								playButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class)
												.putExtra("video_code", concept.ralronia_code)
												.putExtra("video_title", concept.title)
												.putExtra("course_slug", course_slug);
										startActivity(intent);
									}
								});
							} else if (concept.youtube_code != null) {
								playButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent youtubeActivity = new Intent(SyvolixApplication.getContext(), YoutubeVideoActivity.class);
										youtubeActivity.putExtra("video_id", concept.youtube_code);
										startActivity(youtubeActivity);
									}
								});
							} else {
								playButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

									}
								});
							}
						} else {
							Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
						}
					}  else {
						Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
					}
				}
				// Runs on every onResponse path, including a failed upgrade check, so the loading
				// state always ends.
				setContentShown(true);
			}

			@Override
			public void onFailure(@NonNull Call<PlayListCVResponseVO> call, @NonNull Throwable t) {
				Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
				setContentShown(true);
			}
		});
	}
	
	public void askdoubt(){
		
		String ques = doubtInput.getText().toString();
		// Whitespace-only input such as "   " trims to length 0, so no request is sent and submit
		// is re-enabled.
		if (ques == null || ques.equals("") || ques.trim().length() == 0) {
			Toast.makeText(SyvolixApplication.getContext(), "Doubt should not be empty", Toast.LENGTH_LONG).show();
			submitDoubt.setEnabled(true);
		}else {
			// parent_doubt makes this a reply when it is non-zero. encodedImage may be null or ""
			// when no image is attached.
			AskDoubtRequestVO request = new AskDoubtRequestVO(ques, concept_id, "CV",  parent_doubt, 0, "Playlist", course_slug, encodedImage);
			SyvolixService.getAPI().askdoubt(request).enqueue(new Callback<AskDoubtResponseVO>() {
				@Override
				public void onResponse(@NonNull Call<AskDoubtResponseVO> call, @NonNull Response<AskDoubtResponseVO> response) {
					Log.d("MainActivity", "Status Code = " + response.code());
					if(checkForUpgrades(response.code(), response)) {
						AskDoubtResponseVO vo = response.body();
						if (response.isSuccessful() && vo.success) {
							Doubt doubt = vo.doubt;
							// The server's parent field chooses the path: non-zero nests the doubt
							// under that parent, 0 appends it as a new top-level doubt.
							if(doubt.parent != 0){
								addChildDoubt(doubt);
								Toast.makeText(SyvolixApplication.getContext(), "Your doubt submitted", Toast.LENGTH_LONG).show();
								submitDoubt.setEnabled(true);
							}else {
								setNewDoubt(doubt);
								Toast.makeText(SyvolixApplication.getContext(), "Your doubt submitted", Toast.LENGTH_LONG).show();
								submitDoubt.setEnabled(true);
							}
						} else {
							Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
							submitDoubt.setEnabled(true);
						}
					} else if(response.code() != 403) {
						Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
						submitDoubt.setEnabled(true);
					}else {
						submitDoubt.setEnabled(true);
					}
				}

				@Override
				public void onFailure(@NonNull Call<AskDoubtResponseVO> call, @NonNull Throwable t) {
					Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
					submitDoubt.setEnabled(true);
				}
			});
		}

	}

	/**
	 * Enables JavaScript and registers the bridge as "jsInterface", so page scripts can call
	 * onAnsBtnClicked and openImage. doubtsHtml is rebuilt from scratch in list order.
	 */
	protected void configureDoubtsWebView(WebView doubts_webview) {
		doubts_webview.getSettings().setJavaScriptEnabled(true);
		doubts_webview.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
		doubts_webview.setWebViewClient(new DoubtViewClient());
		doubtsHtml = "";

		doubts_webview.setVisibility(View.VISIBLE);
		for (int i = 0; i < doubts.size(); i++) {
			Doubt doubt = doubts.get(i);
			doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
		}

		doubts_webview.loadDataWithBaseURL("https://learnportal.example", doubtsHtml, "text/html", "utf-8", "");
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restoring from saved state shows the content at once instead of waiting for loadVideo.
		if (savedInstanceState != null){
			setContentShown(true);
		}
	}
	/**
	 * Appends only the new doubt's HTML, so the page order matches the list order. The JavaScript
	 * settings, client and bridge are set here too, so this works even when configureDoubtsWebView
	 * never ran because the list was empty.
	 */
	public void setNewDoubt(Doubt doubt) {
		if(doubts != null){
			doubts.add(doubt);
		}else {
			doubts = new ArrayList<>();
			doubts.add(doubt);
		}
		doubts_view.setVisibility(View.VISIBLE);
		doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
		doubts_view.getSettings().setJavaScriptEnabled(true);
		doubts_view.setWebViewClient(new DoubtViewClient());
		doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
		doubts_view.loadDataWithBaseURL("https://learnportal.example", doubtsHtml, "text/html", "utf-8", "");
		(doubtInput).getText().clear();
		submitDoubt.setEnabled(true);
		preview_layout.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		imageView.setImageBitmap(null);
		encodedImage = "";
	}

	/**
	 * Nests the reply under the top-level doubt whose id equals doubt.parent. Because a child
	 * changes its parent's markup, the whole HTML is rebuilt. For example, with doubts [5, 7, 9]
	 * and parent 7, the child joins doubt 7 and all three blocks are regenerated. If no id
	 * matches, the list is unchanged but the view still reloads.
	 */
	public void addChildDoubt(Doubt doubt) {
		doubtsHtml = "";
		for(int i = 0; i < doubts.size(); i++){
			Doubt doubt_single = doubts.get(i);
			if(doubt_single.id == doubt.parent){
				if(doubt_single.child_doubts == null){
					ArrayList<Doubt> child_doubts = new ArrayList<>();
					child_doubts.add(doubt);
					doubt_single.child_doubts = child_doubts;
				}else {
					doubt_single.child_doubts.add(doubt);
				}
			}
			doubtsHtml += WebviewHelper.getDoubtHtml(doubt_single);
		}
		doubts_view.getSettings().setJavaScriptEnabled(true);
		doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
		doubts_view.setWebViewClient(new DoubtViewClient());
		doubts_view.loadDataWithBaseURL("https://learnportal.example", doubtsHtml, "text/html", "utf-8", "");

		(doubtInput).getText().clear();
		submitDoubt.setEnabled(true);
		// Reset here so the next submission is top-level unless another reply button is pressed.
		parent_doubt = 0;
		preview_layout.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		imageView.setImageBitmap(null);
		encodedImage = "";
	}
	
	/**
	 * Forwards to mListener only while it is set; onDetach clears it.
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the loading state until loadVideo's callback, which arrives later on the main
		// thread, calls setContentShown(true).
		setContentShown(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		InputStream input = null;
		if (requestCode == 100 && data != null) {
			Uri uri = data.getData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Helper.sampleToScreen fills options from the uri first. inJustDecodeBounds is then
			// forced false so the following decode returns pixels and not just bounds.
			Helper.sampleToScreen(SyvolixApplication.getContext(), uri, options);
			options.inJustDecodeBounds = false;
			try {
				input = SyvolixApplication.getContext().getContentResolver().openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// An unreadable uri returns silently, so any previous preview and encodedImage stay as
			// they were.
			if (input == null) {
				return;
			}
			
		    bitmap = BitmapFactory.decodeStream(input, null, options);
		    try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    // If decoding fails, the method returns before the preview or encodedImage is touched.
		    if (bitmap == null) {
		    	return;
		    }
		    
		    preview_layout.setVisibility(View.VISIBLE);
		    imageView.setVisibility(View.VISIBLE);
		    imageView.setImageBitmap(bitmap);
		    
		    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1); // this line compresses the image
		    byte[] imgByte1 = stream1.toByteArray();
		    // The image is re-encoded as JPEG at quality 100, then as Base64 with flags 0
		    // (DEFAULT), which wraps lines in the output string.
		    encodedImage = Base64.encodeToString(imgByte1, 0);
			
		}
	}
	
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}


	@Override
	public void onChanged(String s, DownloadStatus downloadStatus) {

	}

	@Override
	public void onQueued(String s, DownloadStatus downloadStatus) {

	}

	@Override
	public void onCompleted(String s, DownloadStatus downloadStatus) {

	}

	@Override
	public void onFailed(String s, DownloadStatus downloadStatus) {

	}

	@Override
	public void onDeleted(String s) {

	}
	/**
	 * Bridge methods run on a WebView background thread, not the UI thread, so view work is posted
	 * through runOnUiThread.
	 */
	private class JavaScriptInterface
	{

		@JavascriptInterface
		public void onAnsBtnClicked(int parent_id) {
			// Set on the bridge thread before the UI update is posted; askdoubt reads it when
			// submit is pressed.
			parent_doubt = parent_id;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					(doubtInput).setFocusable(true);
					(doubtInput).getText().clear();
					(doubtInput).setHint("Reply");
					(doubtInput).requestFocus();
					// Shows the keyboard for the focused reply field; the "Reply" hint stays until
					// the submit click restores the default hint.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(doubtInput, 0);
				}
			});
		}

		@JavascriptInterface
		public void openImage(final String image_url){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null url is ignored. Otherwise a dialog shows the image in a zoomable
					// PhotoView loaded by Glide.
					if(image_url != null){
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View view = inflater.inflate(R.layout.zoom_image, null);
						PhotoView photo = view.findViewById(R.id.image);
						Glide.with(SyvolixApplication.getContext()).load(image_url).into(photo);
						alert.setView(view);
						alert.show();
					}
				}
			});
		}
	}

	/**
	 * Returning true from shouldOverrideUrlLoading keeps link taps from navigating away from the
	 * rendered doubts. After each load, the page's global getImages() function is called.
	 */
	protected  class DoubtViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Uses the doubts_view field rather than the view parameter; they are the same WebView
			// because this client is only set on doubts_view.
			doubts_view.loadUrl("javascript:getImages();");
		}

	}
}
