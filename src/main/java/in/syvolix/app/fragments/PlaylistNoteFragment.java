/*
 * Shows a course concept's notes in one WebView and its doubts (questions and replies) in another,
 * and lets the user bookmark the concept, ask a doubt, reply to one or attach a picked image.
 * newInstance stores the concept id and course slug, onCreate reads them back, and onCreateView
 * wires the listeners and calls loadConcept, whose response renders both WebViews. State is shared
 * across these steps: doubts and doubtsHtml hold the rendered list, parent_doubt is set by the
 * page's reply button, and encodedImage is filled by onActivityResult and cleared after a submit
 * or a close. Content stays hidden from onActivityCreated until the notes page finishes loading.
 */
package in.syvolix.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.responses.ConceptResponseVO;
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

public class PlaylistNoteFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String COURSE_SLUG = "course_slug";
    private static final String CONCEPT_ID = "concept_id";

    WebView conceptNotes, doubts_view;
    /**
     * Concatenated HTML of every rendered doubt; setNewDoubt appends to it, while addChildDoubt
     * and configureDoubtsWebView rebuild it from the doubts list.
     */
    String doubtsHtml = "";
    /**
     * Base64 JPEG of the attached image, sent with the next doubt; reset to an empty string after
     * a submit or a close, and still null if no image was ever picked.
     */
    String encodedImage;
    String concept_string;
    Concept concept;
    /**
     * Top-level doubts from the server; replies live in each doubt's child_doubts, not in this
     * list.
     */
    ArrayList<Doubt> doubts;
    CardView doubt_card;
    TextView doubts_label;
    ImageView submitDoubt, upload_image, imageView, clsoe_image;
    FrameLayout preview_layout;

    private String course_slug;
    private int concept_id;
    protected SyvolixEditText doubtInput;
    /**
     * Id of the doubt being replied to, where 0 means a new top-level doubt; set from the page by
     * onAnsBtnClicked and reset to 0 only in addChildDoubt.
     */
    public int parent_doubt = 0;

    private OnFragmentInteractionListener mListener;

    public PlaylistNoteFragment() {
        // Required empty public constructor
    }

    ImageButton bookmark_btn;

    /**
     * Packs the id and slug into the arguments bundle so they survive fragment re-creation;
     * onCreate unpacks them.
     */
    public static PlaylistNoteFragment newInstance(int concept_id, String course_slug) {
        PlaylistNoteFragment fragment = new PlaylistNoteFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(CONCEPT_ID, concept_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, course_slug stays null and concept_id stays 0, and loadConcept still
        // sends them.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            concept_id = getArguments().getInt(CONCEPT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.playlist_note_fr_layout, container, false);

        conceptNotes = (WebView) view.findViewById(R.id.video);
        doubt_card = (CardView) view.findViewById(R.id.doubt_card);
        doubts_label = (TextView) view.findViewById(R.id.doubts_label);
        doubts_view = (WebView) view.findViewById(R.id.doubts);
        doubtInput = (SyvolixEditText) view.findViewById(R.id.input_doubt);
        submitDoubt = (ImageView) view.findViewById(R.id.submit_doubt);
        upload_image = (ImageView) view.findViewById(R.id.upload_image);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        preview_layout = (FrameLayout) view.findViewById(R.id.preview);
        // The image preview stays hidden until onActivityResult decodes a picked image.
        preview_layout.setVisibility(View.GONE);
        clsoe_image = (ImageView) view.findViewById(R.id.close_image);
        bookmark_btn = (ImageButton) view.findViewById(R.id.bookmark_btn);
        bookmark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (concept != null) {
                    // The icon flips at once, before the request. The request is sent even if the
                    // concept has not loaded yet, and the icon flips back if the request fails.
                    concept.is_bookmarked = !concept.is_bookmarked;
                    setBookmarkButton();
                }
                // Captures the concept at click time, so the callback reverts that same object;
                // e.g. false flips to true on click, then a 500 response flips it back to false.
                final Concept toggled = concept;
                SyvolixService.getAPI().bookMark(new ToggleBookmarkRequestVO(0, concept_id, "TXT", course_slug)).enqueue(new Callback<ToggleBookmarkResponseVO>() {
                    @Override
                    public void onResponse(Call<ToggleBookmarkResponseVO> call, Response<ToggleBookmarkResponseVO> response) {
                        if (!response.isSuccessful() && toggled != null) {
                            toggled.is_bookmarked = !toggled.is_bookmarked;
                            setBookmarkButton();
                        }
                    }

                    @Override
                    public void onFailure(Call<ToggleBookmarkResponseVO> call, Throwable t) {
                        if (toggled != null) {
                            toggled.is_bookmarked = !toggled.is_bookmarked;
                            setBookmarkButton();
                        }
                    }
                });
            }
        });

        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                // Clearing the encoded image means the next doubt is sent without an attachment.
                encodedImage = "";
            }
        });

        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 is the one onActivityResult checks for.
                startActivityForResult(pickPhoto, 100);
            }
        });

        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to block repeat taps while the request runs; askdoubt enables it again
                // on empty text, on each response branch and on failure.
                submitDoubt.setEnabled(false);
                // Restores the normal hint in case a reply had switched it to "Reply".
                doubtInput.setHint("Ask your doubt here");
                askdoubt();
            }
        });

        loadConcept();
        return view;
    }

    /**
     * Yellow only when a concept is loaded and bookmarked; otherwise, including before load, the
     * light text colour.
     */
    protected void setBookmarkButton() {
        if (concept != null && concept.is_bookmarked) {
            bookmark_btn.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.bookmarkYellow));
        } else {
            bookmark_btn.setColorFilter(SyvolixApplication.getContext().getResources().getColor(R.color.lightText));
        }
    }

    private void loadConcept() {
        SyvolixService.getAPI().getConcept(course_slug, concept_id).enqueue(new Callback<ConceptResponseVO>() {
            @Override
            public void onResponse(Call<ConceptResponseVO> call, Response<ConceptResponseVO> response) {
                // The body is processed only when checkForUpgrades returns true for this status
                // code.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        ConceptResponseVO responseVo = response.body();
                        if (responseVo.concept != null) {
                            concept = responseVo.concept;
                            concept_string = concept.concept;
                            configureWebView(concept.concept);
                            setBookmarkButton();
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }

                        // Doubts are taken even when the concept is missing, so setNewDoubt can
                        // append to this list later.
                        doubts = responseVo.doubts;

                        // The doubt card is only ever made visible here, never hidden, so it stays
                        // hidden when asking is not allowed.
                        if (responseVo.can_ask_doubts) {
                            doubts_label.setVisibility(View.VISIBLE);
                            doubt_card.setVisibility(View.VISIBLE);
                            doubtInput.setHint("Ask your doubt here");
                        }
                        // With a null or empty list the doubts WebView is left unconfigured until
                        // setNewDoubt configures it.
                        if (doubts != null && doubts.size() > 0) {
                            configureDoubtsWebView(doubts_view);
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ConceptResponseVO> call, Throwable t) {
                // On a network failure the content is kept hidden.
                setContentShown(false);
            }
        });
    }

    /**
     * Rejects text that is empty after trimming (e.g. "   " trims to length 0), otherwise sends it
     * with parent_doubt and encodedImage. On success the returned doubt's parent decides the path:
     * 0 goes to setNewDoubt, any other id to addChildDoubt.
     */
    public void askdoubt() {
        String doubt_content = doubtInput.getText().toString();
        if (doubt_content == null || doubt_content.equals("") || doubt_content.trim().length() == 0) {
            Toast.makeText(getContext(), "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
        } else {
            AskDoubtRequestVO doubt = new AskDoubtRequestVO(doubt_content, concept_id, "TXT", parent_doubt, 0, "Playlist", course_slug, encodedImage);
            SyvolixService.getAPI().askdoubt(doubt).enqueue(new Callback<AskDoubtResponseVO>() {
                @Override
                public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());
                    if (checkForUpgrades(response.code(), response)) {
                        AskDoubtResponseVO apiResponseVo = response.body();
                        if (response.isSuccessful() && apiResponseVo.success) {
                            Doubt new_doubt = apiResponseVo.doubt;
                            if (new_doubt.parent == 0) {
                                setNewDoubt(new_doubt);
                                Toast.makeText(getContext(), "Your doubt submitted", Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);
                            } else {
                                addChildDoubt(new_doubt);
                                Toast.makeText(getContext(), "Your doubt submitted", Toast.LENGTH_LONG).show();
                                submitDoubt.setEnabled(true);
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    } else {
                        // A 403 skips the generic error toast, but the button is still enabled
                        // again.
                        if(response.code() != 403){
                            Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                        submitDoubt.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                    Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                }
            });
        }
    }

    /**
     * Appends a top-level doubt, creating the list if loadConcept gave none. Only the new doubt's
     * HTML is added to doubtsHtml before the whole string is reloaded. The JavaScript interface
     * and client are set again because the view may never have been configured when no doubts
     * existed at load. Then the input, the preview and the attached image are cleared.
     */
    public void setNewDoubt(Doubt new_doubt) {
        if (doubts != null) {
            doubts.add(new_doubt);
        } else {
            doubts = new ArrayList<>();
            doubts.add(new_doubt);
        }
        doubts_view.setVisibility(View.VISIBLE);
        doubtsHtml += WebviewHelper.getDoubtHtml(new_doubt);
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());
        doubts_view.loadDataWithBaseURL("https://app-host.example", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * Rebuilds doubtsHtml from scratch because a reply must render inside its parent's block, not
     * at the end. The reply is attached to each top-level doubt whose id equals new_child.parent;
     * if none matches, it is stored nowhere and the HTML comes out as before.
     */
    public void addChildDoubt(Doubt new_child) {
        doubtsHtml = "";
        for (int i = 0; i < doubts.size(); i++) {
            Doubt doubt = doubts.get(i);
            if (doubt.id == new_child.parent) {
                if (doubt.child_doubts == null) {
                    ArrayList<Doubt> child_doubts = new ArrayList<>();
                    child_doubts.add(new_child);
                    doubt.child_doubts = child_doubts;
                } else {
                    doubt.child_doubts.add(new_child);
                }
            }
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        }
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());
        doubts_view.loadDataWithBaseURL("https://app-host.example", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        // Resets to top-level so the next submission is not sent as another reply.
        parent_doubt = 0;
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * Renders every doubt in list order into the given view, registering "jsInterface" so the page
     * can call onAnsBtnClicked and openImage.
     */
    protected void configureDoubtsWebView(WebView doubts_view) {
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");

        doubts_view.setWebViewClient(new DoubtViewClient());
        doubtsHtml = "";
        doubts_view.setVisibility(View.VISIBLE);
        for (int i = 0; i < doubts.size(); i++) {
            Doubt doubt = doubts.get(i);
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        }

        doubts_view.loadDataWithBaseURL("https://app-host.example", doubtsHtml, "text/html", "utf-8", "");
    }

    /**
     * Loads the notes HTML built by WebviewHelper; ConceptViewClient reveals the content when the
     * page finishes.
     */
    protected void configureWebView(String concept) {
        conceptNotes.getSettings().setJavaScriptEnabled(true);
        conceptNotes.setWebViewClient(new ConceptViewClient());
        String html = WebviewHelper.getConceptHtml(concept);
        conceptNotes.loadDataWithBaseURL("https://app-host.example", html, "text/html", "utf-8", "");
    }

    /**
     * Links tapped in the notes open in an external app through ACTION_VIEW; returning true keeps
     * the WebView from navigating itself, and a null URL returns false so the WebView handles it.
     */
    protected class ConceptViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Undoes the setContentShown(false) from onActivityCreated once the notes are
            // rendered.
            onHtmlLoaded();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                Uri uri = Uri.parse(url);
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(view.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            return false;
        }
    }

    protected class DoubtViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getImages() runs only after the page has finished, so the script works on the loaded
            // doubt markup.
            doubts_view.loadUrl("javascript:getImages();");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL blocks all navigation inside the doubts view.
            return true;
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so view work is
     * posted with runOnUiThread.
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void onAnsBtnClicked(int id) {
            // Set straight away on the calling thread; the next askdoubt sends it as the parent.
            parent_doubt = id;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlaylistNoteFragment.this.doubtInput.setFocusable(true);
                    PlaylistNoteFragment.this.doubtInput.getText().clear();
                    doubtInput.setHint("Reply");
                    // Focus must be on the field before showSoftInput can open the keyboard for
                    // it.
                    doubtInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(doubtInput, 0);
                }
            });
        }

        @JavascriptInterface
        public void openImage(String image_url) {
            PlaylistNoteFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (image_url != null) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
                        View mView = LayoutInflater.from(SyvolixApplication.getContext()).inflate(R.layout.zoom_image, null);
                        PhotoView photoView = (PhotoView) mView.findViewById(R.id.image);
                        Glide.with(SyvolixApplication.getContext()).load(image_url).into(photoView);
                        builder.setView(mView);
                        builder.show();
                    }
                }
            });
        }
    }

    protected void onHtmlLoaded() {
        setContentShown(true);
    }

    /**
     * Builds a JavaScript call string for the page's renderMathjax command through WebviewHelper
     * and runs it in the notes view.
     */
    protected void renderMathjax() {
        String[] commands = new String[] { "renderMathjax" };
        conceptNotes.loadUrl(WebviewHelper.javascriptFunctionString(commands));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (getView() != null) {
                setContentShown(true);
            }
        }
    }

    /**
     * Forwards the URI only while a listener is set; onDetach clears it.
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
        setContentShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image: show a preview and keep it Base64-encoded for the doubt request
        if (requestCode == 100) {
            if (data != null) {
                Uri uri = data.getData();
                Bitmap bitmap;
                BitmapFactory.Options options = null;
                options = new BitmapFactory.Options();
                Helper.sampleToScreen(getContext(), uri, options);
                // False means the pixel data is decoded, not just the size.
                options.inJustDecodeBounds = false;
                InputStream imageStream = null;
                try {
                    imageStream = getContext().getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the stream could not be opened, the earlier preview and encoded image stay as
                // they were.
                if (imageStream == null) {
                    return;
                }
                bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An undecodable picture leaves the preview and encodedImage unchanged.
                if (bitmap == null) {
                    return;
                }
                preview_layout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 100 whatever the source format; Base64.DEFAULT
                // inserts line breaks into the encoded string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            }
        }
    }

    /**
     * Lets the host receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}
