/*
 * Shows the playlists of one batch, identified by a slug passed in the fragment arguments, and
 * optionally a price card for buying it. onCreateView either restores the list saved by
 * onSaveInstanceState or calls loadBatchFromServer. The Retrofit callback of that request fills
 * the list adapter, the payment fields and the card, then switches the inherited containers
 * between the content and no-internet views. Pull-to-refresh and the retry button both go through
 * onRefresh, which repeats the same request. The playlist list and the last response object are
 * shared by the callback, setAdaptor and the saved state.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.adapters.BatchesRecyclerViewAdapter;
import in.syvolix.app.responses.BatchesResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inherited container fields must be assigned in onCreateView before any request callback
 * switches between them.
 */
public class BatchesFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private static final String ARG_SLUG = "slug";

    private String slug;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private BatchesRecyclerViewAdapter mAdapter;
    private View rootView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Recomputed on each failure from whether content is already showing; it does not test the
     * network itself.
     */
    private boolean isinternet = false;

    /**
     * The list currently bound to the adapter; it is saved under "playlistsArray" so that
     * recreation can skip the request.
     */
    private ArrayList<BatchesResponseVO.Playlists> playlistsToDisplay = new ArrayList<>();
    /**
     * Set by onRefresh and never cleared in this class, so once a pull-to-refresh has happened,
     * every later failure shows the snackbar and stops the spinner.
     */
    boolean refresh = false;

    /**
     * Most recent response body, also handed to each new adapter; it stays unset when the list was
     * restored from saved state before any request in this instance finished.
     */
    BatchesResponseVO ResponseVO;

    CardView cardView;
    Button enroll_now,hide_show;
    TextView card_description,card_title,card_price;
    /**
     * Payment details are copied from the response only when has_access is true; setPriceCard
     * reads them, so it must run after they are assigned.
     */
    String description_text,title_text,payment_url;
    int price;
    String course_slug = "";


    /**
     * Read once when the fragment object is constructed, so a later remote-config fetch does not
     * change whether an existing instance shows the price card.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    boolean show_payments_in_app = mFirebaseRemoteConfig.getBoolean("show_payments_in_app");



    /**
     * Stores the slug in the arguments bundle, which survives recreation; onCreate reads it back
     * into slug.
     */
    public static BatchesFragment newInstance(String slug) {
        BatchesFragment fragment = new BatchesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_batches, container, false);

        progressContainer = rootView.findViewById(R.id.progress_container);
        contentContainer = rootView.findViewById(R.id.content_container_scroll);
        noInternetContainer = rootView.findViewById(R.id.noInternet_container);
        setting = rootView.findViewById(R.id.setting);
        // Starting on the no-internet container makes onFailure treat a failure before any
        // successful load as having no connection.
        currentContainer = noInternetContainer;
        retry = rootView.findViewById(R.id.tryagain);
        // Retry reuses the pull-to-refresh path, which also sets refresh, so a further failure
        // shows the snackbar.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });


        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        cardView = rootView.findViewById(R.id.card_view);
        // Stays hidden until a response grants access and the remote-config flag allows in-app
        // payments.
        cardView.setVisibility(View.GONE);

        enroll_now = rootView.findViewById(R.id.card_enroll);

        card_description = rootView.findViewById(R.id.card_description);

        card_title = rootView.findViewById(R.id.card_title);
        card_price = rootView.findViewById(R.id.card_price);

        card_description.setVisibility(View.GONE);

        hide_show = rootView.findViewById(R.id.card_show_hide);
        // Underlines the toggle label by adding the underline bit to its existing paint flags.
        hide_show.setPaintFlags(hide_show.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle state lives only in the label text: the description is shown when the
                // label read "Show Package Details" and hidden otherwise.
                if(hide_show.getText().equals("Show Package Details")){
                    hide_show.setText("Hide Package Details");
                    card_description.setVisibility(View.VISIBLE);
                }
                else{
                    hide_show.setText("Show Package Details");
                    card_description.setVisibility(View.GONE);
                }

            }
        });

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This second manager is the one in effect, and it reports that it cannot scroll in either
        // direction.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SyvolixApplication.getContext(), LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        } );


        // On recreation a non-empty list comes from the bundle and no request is made. The price
        // card is not rebuilt from saved state, so it stays hidden.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("playlistsArray").isEmpty()) {
            ArrayList<BatchesResponseVO.Playlists> savedPlaylists = savedInstanceState.getParcelableArrayList("playlistsArray");
            playlistsToDisplay = savedPlaylists;
            loadPlaylists(savedPlaylists);
        }else{
            loadBatchFromServer(slug);
        }
        return rootView;
    }

    /**
     * Builds a fresh adapter on every load instead of updating the old one, passing the current
     * ResponseVO along with the list.
     */
    private void setAdaptor(ArrayList<BatchesResponseVO.Playlists> posts) {
        mAdapter = new BatchesRecyclerViewAdapter(posts,ResponseVO,SyvolixApplication.getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    /** Renders list items as bullets followed by a line break. */
    public class UlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Each opening li appends a bullet and each closing li a newline, so
            // "<li>A</li><li>B</li>" renders as "•A", a newline, "•B", a newline.
            if (tag.equals("li") && opening) {
                output.append("\u2022");
            }
            if (tag.equals("li") && !opening) {
                output.append("\n");
            }
        }
    }

    private void setPriceCard(){

        card_title.setText(title_text);
        // Formats the whole-rupee amount, e.g. price 499 gives "Rs 499/-".
        card_price.setText("Rs "+ Integer.toString(price) +"/-");

        // Html.fromHtml consults the tag handler only for tags it does not handle itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            card_description.setText(Html.fromHtml(description_text,null,new UlTagHandler()));
        }

        else
            card_description.setText(Html.fromHtml(description_text,null,new UlTagHandler()));

        // The enrol button forwards the payment URL to PricingCartActivity under the "payment_url"
        // extra; a new listener is set each time the card is filled.
        enroll_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SyvolixApplication.getContext(), PricingCartActivity.class);
                intent.putExtra("payment_url",payment_url);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After recreation the restored list is displayed directly, so the content container is
        // shown without waiting for a request.
        if(savedInstanceState != null) {
            setContentContainer();
        }

    }


    public BatchesFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private void loadPlaylists(ArrayList<BatchesResponseVO.Playlists> posts) {
        setAdaptor(posts);
    }


    private void loadBatchFromServer(String slug){

        // Retrofit on Android delivers both callbacks on the main thread, which is why they update
        // views directly.
        Call<BatchesResponseVO> call = SyvolixService.getAPI().getbatch(slug);

        call.enqueue(new Callback<BatchesResponseVO>() {
            @Override
            public void onResponse(Call<BatchesResponseVO> call, Response<BatchesResponseVO> response) {

                // The body is used only when checkForUpgrades returns true; otherwise the spinner
                // is not stopped here, but the content container is still shown below if the view
                // exists.
                if(checkForUpgrades(response.code(), response)){

                    if (response.body() != null) {

                        ResponseVO = response.body();

                        // When access is false the payment fields keep their previous values.
                        if(ResponseVO.has_access){

                            description_text = ResponseVO.payment_description;
                            title_text = ResponseVO.payment_title;
                            price = ResponseVO.payment_amount;
                            payment_url = ResponseVO.payment_url;

                        }

                        // The card appears only when the response grants access and the
                        // remote-config flag is on; otherwise it keeps its current visibility.
                        if(ResponseVO.has_access && show_payments_in_app){
                            cardView.setVisibility(View.VISIBLE);
                            setPriceCard();
                        }


                        // A missing playlists array leaves the previous list and adapter in place
                        // and only shows a toast.
                        if (ResponseVO.playlists!= null) {
                            playlistsToDisplay = ResponseVO.playlists;
                            setAdaptor(playlistsToDisplay);
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }

                    swipeRefreshLayout.setRefreshing(false);
                }

                // Runs for every response whatever its status code, so the screen leaves the
                // progress or no-internet state once the server answers.
                if (getView() != null) {
                    setContentContainer();
                }

            }

            @Override
            public void onFailure(Call<BatchesResponseVO> call, Throwable t) {
                // A failure after content has been shown keeps the content; a failure before that
                // shows the no-internet view with its retry and settings buttons.
                if(getView()!=null) {

                    if (currentContainer == contentContainer) {
                        isinternet = true;
                    } else {
                        isinternet = false;
                    }

                    Log.w("in failure", "got");
                    if (isinternet) {
                        setContentContainer();
                    } else {
                        setNoInternetContainer();
                    }

                    // The spinner is stopped here only when refresh is set; the first automatic
                    // load never started it.
                    if (refresh) {

                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                        snackbar.show();

                        swipeRefreshLayout.setRefreshing(false);

                    }
                }

            }
        });

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a copy of the current list under the key that onCreateView reads back.
        outState.putParcelableArrayList("playlistsArray", new ArrayList<>(playlistsToDisplay));
    }


    @Override
    public void onRefresh() {
        // Shows the spinner explicitly because retry also calls this method without a swipe
        // gesture.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadBatchFromServer(slug);
    }

    public void onButtonPressed(Uri uri) {

    }
}
