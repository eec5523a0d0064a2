/*
 * Shows one video concept of a course and lets the user bookmark it, play it, and read and post
 * doubts about it. newInstance stores the course slug and concept id as arguments, onCreate reads
 * them, and onCreateView binds the views and calls loadVideo. loadVideo fills the thumbnail, the
 * description, the bookmark state, the play button and the doubt list. Doubts are kept as a list
 * and as one concatenated HTML string, then rendered in a WebView whose JavaScript bridge can
 * start a reply (setting parent_doubt) or zoom an image. askdoubt sends the typed text together
 * with parent_doubt and any image picked through onActivityResult, which is stored Base64-encoded
 * in encodedImage.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.RalroNiaPlayerActivity;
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

public class PlaylistVideoFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String CONCEPT_ID = "concept_id";
    private static final String COURSE_SLUG = "course_slug";

    /**
     * Filled from the arguments in onCreate and sent with every API call here. Without arguments
     * the slug stays null and the id stays 0.
     */
    String course_slug;
    int concept_id;
    ImageButton playButton;
    WebView description;

    private OnFragmentInteractionListener mListener;

    LinearLayout bookmark_layout;
    ImageView bookmark_image;
    TextView bookmark_text;
    /**
     * Null until loadVideo gets a concept back, so the bookmark handlers and setBookmarkButton
     * check it before use.
     */
    private Concept concept;

    String TAG = "PlaylistVideoFragment";
    /**
     * 0 means the next submitted doubt is top-level. JavaScriptInterface.onAnsBtnClicked sets it
     * to the id of the doubt being answered, and addChildDoubt puts it back to 0.
     */
    public int parent_doubt = 0;

    /**
     * Doubts as returned by the server; replies are nested into each entry's child_doubts by
     * addChildDoubt.
     */
    ArrayList<Doubt> doubts;
    CardView doubt_card;
    TextView doubts_label;
    WebView doubts_view;
    /**
     * HTML of every doubt in order, built by WebviewHelper.getDoubtHtml. configureDoubtsWebView
     * and addChildDoubt rebuild it from scratch, while setNewDoubt only appends to it.
     */
    String doubtsHtml = "";
    ImageView submitDoubt, upload_image;
    protected SyvolixEditText doubtInput;
    FrameLayout preview_layout;
    ImageView imageView, clsoe_image;
    /**
     * Base64 JPEG of the picked image, sent with the next doubt. Reset to "" by the close button
     * and after a successful submit.
     */
    String encodedImage;
    ImageView image;


    /**
     * Factory that packs the slug and id into arguments, so they come back through onCreate when
     * the system recreates the fragment.
     */
    public static PlaylistVideoFragment newInstance(String course_slug, int concept_id) {
        PlaylistVideoFragment fragment = new PlaylistVideoFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_SLUG, course_slug);
        args.putInt(CONCEPT_ID, concept_id);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaylistVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and loadVideo requests a null slug with
        // id 0.
        if (getArguments() != null) {
            course_slug = getArguments().getString(COURSE_SLUG);
            concept_id = getArguments().getInt(CONCEPT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fr_view = inflater.inflate(R.layout.playlist_video_fr_layout, container, false);

        description = (WebView) fr_view.findViewById(R.id.video_desc);
        // Remote WebView debugging is turned on only for debuggable builds on API 19 or later,
        // where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        image = fr_view.findViewById(R.id.image);

        playButton = (ImageButton) fr_view.findViewById(R.id.play);
        doubt_card = (CardView) fr_view.findViewById(R.id.doubt_card);
        doubts_label = (TextView) fr_view.findViewById(R.id.doubts_label);
        doubts_view = (WebView) fr_view.findViewById(R.id.doubts);
        doubtInput = (SyvolixEditText) fr_view.findViewById(R.id.input_doubt);
        submitDoubt = (ImageView) fr_view.findViewById(R.id.submit_doubt);
        upload_image = fr_view.findViewById(R.id.upload_image);
        imageView = fr_view.findViewById(R.id.image_view);
        preview_layout = fr_view.findViewById(R.id.preview);
        // Hidden until onActivityResult decodes a picked image.
        preview_layout.setVisibility(View.GONE);
        clsoe_image = fr_view.findViewById(R.id.close_image);
        bookmark_text = (TextView) fr_view.findViewById(R.id.bookmark_text);
        bookmark_image = (ImageView) fr_view.findViewById(R.id.bookmark_image);
        bookmark_layout = (LinearLayout) fr_view.findViewById(R.id.bookmark_layout);
        bookmark_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while the toggle request is in flight; both callbacks enable
                // the layout again.
                bookmark_layout.setEnabled(false);
                bookmark_layout.setClickable(false);
                // Optimistic update: the UI flips at once and is flipped back if the request does
                // not succeed.
                if (concept != null) {
                    concept.is_bookmarked = !concept.is_bookmarked;
                    setBookmarkButton();
                }
                // The request carries only the concept id, the "VID" type and the slug, not the
                // new state. The optimistic flip assumes the server toggles the same way.
                ToggleBookmarkRequestVO reqVO = new ToggleBookmarkRequestVO(0, concept_id, "VID", course_slug);
                Call<ToggleBookmarkResponseVO> call = SyvolixService.getAPI().bookMark(reqVO);
                call.enqueue(new Callback<ToggleBookmarkResponseVO>() {
                    @Override
                    public void onResponse(Call<ToggleBookmarkResponseVO> call, Response<ToggleBookmarkResponseVO> response) {
                        // An HTTP error reverts the optimistic flip. A successful response keeps
                        // it without reading the body.
                        if (!response.isSuccessful() && concept != null) {
                            concept.is_bookmarked = !concept.is_bookmarked;
                            setBookmarkButton();
                        }
                        bookmark_layout.setEnabled(true);
                        bookmark_layout.setClickable(true);
                    }

                    @Override
                    public void onFailure(Call<ToggleBookmarkResponseVO> call, Throwable t) {
                        // A network failure also reverts the flip, so the button again matches the
                        // state from before the tap.
                        if (concept != null) {
                            concept.is_bookmarked = !concept.is_bookmarked;
                            setBookmarkButton();
                        }
                        bookmark_layout.setEnabled(true);
                        bookmark_layout.setClickable(true);
                    }
                });
            }
        });
        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the picked image, so the next askdoubt sends "" instead of the image
                // data.
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                encodedImage = "";

            }
        });

        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the gallery picker. Request code 100 is the only one that onActivityResult
                // handles.
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, 100);

            }
        });

        // The request runs asynchronously, so the submit listener below is already set before any
        // doubt UI becomes visible.
        loadVideo();

        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until askdoubt finishes; every path in askdoubt and its callbacks
                // enables it again.
                submitDoubt.setEnabled(false);
                // Replaces the "Reply" hint set by onAnsBtnClicked. parent_doubt is not changed
                // here, so a pending reply still goes out as a reply.
                doubtInput.setHint("Ask your doubt here");
                askdoubt();
            }
        });
        return fr_view;
    }


    /**
     * Two visual states: yellow with a white icon when bookmarked, grey with a black icon
     * otherwise, including while concept is null. Nothing is drawn if the application context is
     * null.
     */
    protected void setBookmarkButton() {
        if (SyvolixApplication.getContext() != null) {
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

    public void loadVideo() {
        // Fetches the concept, its doubts and the can_ask_doubts flag for this slug and id.
        Call<ConceptResponseVO> call = SyvolixService.getAPI().getConcept(course_slug, concept_id);
        call.enqueue(new Callback<ConceptResponseVO>() {
            @Override
            public void onResponse(Call<ConceptResponseVO> call, Response<ConceptResponseVO> response) {
                // When checkForUpgrades returns false the body is ignored, but
                // setContentShown(true) below still runs.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        ConceptResponseVO conceptResponseVO = response.body();
                        if (conceptResponseVO.concept != null) {
                            concept = conceptResponseVO.concept;
                            setBookmarkButton();
                            if (concept.thumbnail_url != null) {
                                // Glide is given the application context rather than the fragment.
                                Glide.with(SyvolixApplication.getContext()).load(concept.thumbnail_url).into(image);
                            }

                            doubts = conceptResponseVO.doubts;
                            // The doubt card and label are made visible only when the server
                            // allows asking; otherwise they keep their layout state.
                            if (conceptResponseVO.can_ask_doubts) {
                                doubts_label.setVisibility(View.VISIBLE);
                                doubt_card.setVisibility(View.VISIBLE);
                                doubtInput.setHint("Ask your doubt here");
                            }
                            // An empty or null list leaves doubts_view untouched. The first posted
                            // doubt sets it up in setNewDoubt.
                            if (doubts != null && doubts.size() > 0) {
                                configureDoubtsWebView(doubts_view);
                            }

                            // The description HTML is loaded with a base URL so that relative
                            // links and resources in it resolve against that host.
                            String data = WebviewHelper.videoDescriptor(concept.concept);
                            description.loadDataWithBaseURL("https://syvolix.in", data, "text/html", "UTF-8", "");
                            // The listener exists only once a concept has loaded, and a tap does
                            // nothing when the concept has no ralronia_code.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (concept.ralronia_code != null) {
                                        Intent intent = new Intent(getContext(), RalroNiaPlayerActivity.class)
                                                .putExtra("video_code", concept.ralronia_code)
                                                .putExtra("video_title", concept.title)
                                                .putExtra("course_slug", course_slug);
                                        startActivity(intent);
                                    }

                                }
                            });

                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }

                // Runs for every response, successful or not, so the content never stays hidden
                // after onActivityCreated hid it.
                setContentShown(true);
            }

            @Override
            public void onFailure(Call<ConceptResponseVO> call, Throwable t) {

                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                setContentShown(true);

            }
        });
    }

    /**
     * Checks the input, sends it with parent_doubt and encodedImage, and sends the saved doubt to
     * setNewDoubt or addChildDoubt depending on its parent.
     */
    public void askdoubt() {

        String doubt = doubtInput.getText().toString();
        // Whitespace-only input such as "   " trims to length 0, shows the toast and enables the
        // button again without a request.
        if ((doubt == null) || doubt.equals("") || doubt.trim().length() == 0) {
            Toast.makeText(getContext(), "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
            return;
        }

        // encodedImage is null if no image was ever picked and "" after one was cleared.
        // parent_doubt decides whether the server files this as a reply.
        AskDoubtRequestVO askDoubtRequestVO = new AskDoubtRequestVO(doubt, concept_id, "VID", parent_doubt, 0, "Playlist", course_slug, encodedImage);
        Call<AskDoubtResponseVO> call = SyvolixService.getAPI().askdoubt(askDoubtRequestVO);
        call.enqueue(new Callback<AskDoubtResponseVO>() {
            @Override
            public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                if (checkForUpgrades(response.code(), response)) {
                    AskDoubtResponseVO askDoubtResponseVO = response.body();
                    // Requires both an HTTP success and the body's own success flag.
                    if (response.isSuccessful() && askDoubtResponseVO.success) {
                        Doubt newDoubt = askDoubtResponseVO.doubt;
                        // A returned parent of 0 means a top-level doubt, appended at the end. Any
                        // other value is the id of the doubt it answers.
                        if (newDoubt.parent == 0) {
                            setNewDoubt(newDoubt);
                            Toast toast = Toast.makeText(getContext(), "Your doubt submitted", Toast.LENGTH_LONG);
                            toast.show();
                            submitDoubt.setEnabled(true);
                        } else {
                            addChildDoubt(newDoubt);
                            Toast toast = Toast.makeText(getContext(), "Your doubt submitted", Toast.LENGTH_LONG);
                            toast.show();
                            submitDoubt.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        submitDoubt.setEnabled(true);
                    }
                } else if (response.code() == 403) {
                    submitDoubt.setEnabled(true);
                } else {
                    Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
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

    /**
     * Turns on JavaScript, registers the bridge under the name "jsInterface", and renders the
     * whole list. For three doubts, doubtsHtml becomes the three getDoubtHtml fragments joined in
     * list order.
     */
    protected void configureDoubtsWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        webView.setWebViewClient(new DoubtViewClient());
        doubtsHtml = "";
        webView.setVisibility(View.VISIBLE);
        for (int i = 0; i < doubts.size(); i++) {
            Doubt doubt = doubts.get(i);
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        }
        // Uses the same base URL as the description, so relative URLs in doubt HTML resolve the
        // same way.
        webView.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onActivityCreated hid the content just before this. On a restore it is shown again at
        // once instead of waiting for loadVideo's callback.
        if (savedInstanceState != null) {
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
        mListener = null;
    }

    /**
     * Returning true for every URL keeps link taps inside the doubt HTML from navigating the
     * WebView away.
     */
    protected class DoubtViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Calls a getImages function expected in the loaded doubt HTML each time a page
            // finishes loading.
            doubts_view.loadUrl("javascript:getImages();");
        }
    }


    /**
     * Exposed to page JavaScript as "jsInterface". Its methods run on a WebView background thread,
     * so view work is posted with runOnUiThread.
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void onAnsBtnClicked(int answered_to) {
            // Set off the UI thread. The next askdoubt sends it as the parent id.
            parent_doubt = answered_to;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears any draft and switches the hint, so the user can see the next
                    // submission is a reply.
                    doubtInput.setFocusable(true);
                    doubtInput.getText().clear();
                    doubtInput.setHint("Reply");
                    doubtInput.requestFocus();
                    // Opens the soft keyboard on the input that just took focus.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(doubtInput, 0);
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
                        View aView = (LayoutInflater.from(SyvolixApplication.getContext())).inflate(R.layout.zoom_image, null);
                        PhotoView imageView = aView.findViewById(R.id.image);
                        Glide.with(SyvolixApplication.getContext()).load(image_url).into(imageView);
                        mBuilder.setView(aView);
                        mBuilder.show();


                    }
                }

            });
        }


    }

    /**
     * Adds a top-level doubt incrementally: appended to the list and to doubtsHtml rather than
     * rebuilt. The list is created if loadVideo returned none.
     */
    public void setNewDoubt(Doubt doubt) {

        if (doubts != null) {
            doubts.add(doubt);
        } else {
            doubts = new ArrayList<Doubt>();
            doubts.add(doubt);
        }
        doubts_view.setVisibility(View.VISIBLE);
        doubtsHtml += WebviewHelper.getDoubtHtml(doubt);
        // Repeats the setup from configureDoubtsWebView, because that never ran when the initial
        // doubt list was empty.
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());
        doubts_view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
        // Clears the text and the picked image, so the next doubt starts without them.
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }

    /**
     * A reply lands in the middle of the list, so the HTML is rebuilt from every doubt. For doubts
     * with ids 5 and 7 and a reply whose parent is 7, the reply joins 7's child_doubts and both
     * fragments are regenerated. A reply with no matching parent is not shown.
     */
    public void addChildDoubt(Doubt newDoubt) {
        doubtsHtml = "";
        for (int i = 0; i < doubts.size(); i++) {
            Doubt doubt = doubts.get(i);
            if (doubt.id == newDoubt.parent) {
                if (doubt.child_doubts == null) {
                    doubt.child_doubts = new ArrayList<Doubt>();
                    doubt.child_doubts.add(newDoubt);
                } else {
                    doubt.child_doubts.add(newDoubt);
                }
            }
            doubtsHtml += WebviewHelper.getDoubtHtml(doubt);


        }
        doubts_view.getSettings().setJavaScriptEnabled(true);
        doubts_view.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        doubts_view.setWebViewClient(new DoubtViewClient());
        doubts_view.loadDataWithBaseURL("https://syvolix.in", doubtsHtml, "text/html", "utf-8", "");
        doubtInput.getText().clear();
        submitDoubt.setEnabled(true);
        // Returns to top-level mode, so the next submission is not another reply to the same
        // doubt.
        parent_doubt = 0;
        preview_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        encodedImage = "";
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed, which is delivered only while mListener is
         * non-null.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the content hidden until loadVideo's callback or a state restore calls
        // setContentShown(true).
        setContentShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // resultCode is not checked. A cancelled pick usually delivers no intent and ends here.
        if (requestCode == 100 && imageReturnedIntent != null) {

            Uri selectedImage = imageReturnedIntent.getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The options are passed to Helper.sampleToScreen with the image Uri before decoding,
            // and then used for the real decode.
            options.inJustDecodeBounds = false;
            InputStream imageStream = null;
            try {
                if (selectedImage != null) {
                    imageStream = getContext().getContentResolver().openInputStream(selectedImage);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A missing Uri or a failed open leaves the stream null, so the method returns without
            // changing the preview.
            if (imageStream == null) {
                return;
            }
            Helper.sampleToScreen(getContext(), selectedImage, options);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // decodeStream returns null for data it cannot decode, so the preview and encodedImage
            // stay as they were.
            if (bitmap == null) {
                return;
            }

            preview_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100. Base64.DEFAULT wraps the output with line breaks,
            // and the string is held until the next askdoubt sends it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
    }
}
