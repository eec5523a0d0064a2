/*
 * Shows one mock series screen: a list of tests, an optional price card and an optional
 * related-series section, all filled from a single getMocks response. Payment values from that
 * response are kept in fields and read later by click handlers: the details dialog, the Enroll
 * button and mockTestSubmission. When mockTestSubmission is called with type true it shows a
 * premium popup; otherwise it opens MockInstructionActivity under request code 102, and the
 * returned score is written back into the list. Pull-to-refresh reissues the same request.
 * UlTagHandler turns list-item tags into bulleted lines for Html rendering.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.MockTestSubmissionNew;
import in.syvolix.app.R;
import in.syvolix.app.adapters.FeatureRecycleAdapter;
import in.syvolix.app.adapters.MocksRecyclerViewAdapterNew;
import in.syvolix.app.adapters.RelatedSeriesRecycleAdapter;
import in.syvolix.app.models.RelatedSeries;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

import retrofit2.Call;
import retrofit2.Response;

public class MockIndividualSeriesActivityNew extends BaseLoggedInActivity implements MockTestSubmissionNew,SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private MocksRecyclerViewAdapterNew mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<MocksResponseVO.MockDetails> mocksToDisplay = new ArrayList<>();
    private ArrayList<RelatedSeries> relatedSeries = new ArrayList<>();
    String mocksSlug,payment_url,title_text,description_text;
    LinearLayout cardView;
    TextView card_title,card_price;
    Button hide_show;
    Button enroll_now;
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refresh = false;
    private RelatedSeriesRecycleAdapter adapter;
    private RecyclerView recyclerViewTwo;
    CardView related_section;
    /**
     * Replaced by the response's features when all three payment fields are present; the details
     * dialog reads it at click time.
     */
    ArrayList<String> features = new ArrayList<>();
    private View rootView;
    int price,mock_series_type;
    boolean show_payments_in_app,is_previous;
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_individual_series_new);
        Bundle b = getIntent().getExtras();
        mocksSlug = b.getString("mocksSlug");
        // May be overwritten later by the server's course_slug, which then flows to the
        // related-series adapter and the instruction screen.
        mCourseSlug = b.getString("courseSlug");
        // Read once here from the remote config's current values.
        show_payments_in_app = mFirebaseRemoteConfig.getBoolean("show_payments_in_app");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Card View Elements
        cardView = (LinearLayout)findViewById(R.id.card_view);
        // Stays hidden until a response arrives with the payment fields set and show_payment true.
        cardView.setVisibility(View.GONE);
        card_title = (TextView)findViewById(R.id.card_title);
        card_price = (TextView)findViewById(R.id.card_price);
        hide_show = (Button)findViewById(R.id.card_show_hide);
        // Adds underlining to the button text through its paint flags.
        hide_show.setPaintFlags(hide_show.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The dialog is built anew on each click from title_text and features as they are then;
        // before any response with payment fields the title is null and the feature list empty.
        hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                View dialogView = inflater.inflate(R.layout.pacakge_details, null);
                AlertDialog instDialog = new AlertDialog.Builder(view.getContext()).create();
                instDialog.setView(dialogView);
                ((TextView)dialogView.findViewById(R.id.title)).setText(title_text);
                LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
                RecyclerView recyclerView;
                recyclerView = (RecyclerView) dialogView.findViewById(R.id.my_recycler_view);
                recyclerView.setLayoutManager(layoutManager);
                FeatureRecycleAdapter featureRecycleAdapter = new FeatureRecycleAdapter(features);
                recyclerView.setAdapter(featureRecycleAdapter);
                Button proceed = (Button)dialogView.findViewById(R.id.proceed_button);
                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, PricingCartActivity.class);
                        // payment_url is read when proceed is clicked, so it carries the latest
                        // value from the server.
                        intent.putExtra("payment_url", payment_url);
                        context.startActivity(intent);
                    }
                });
                Button cancel = (Button)dialogView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instDialog.dismiss();
                    }
                });
                instDialog.show();

            }
        });

        enroll_now = (Button)findViewById(R.id.card_enroll);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        recyclerViewTwo = findViewById(R.id.my_recycler_releted);
        related_section = (CardView) findViewById(R.id.related_section);
        related_section.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // This manager replaces the one set just above; because it reports no scrolling in either
        // direction, the RecyclerView itself never scrolls.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // Guards both a missing bundle and a missing key before the list is used.
        ArrayList<MocksResponseVO.MockDetails> savedMocks = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList("mocksArray");
        if (savedMocks != null && !savedMocks.isEmpty()) {
            // Restores the list saved under "mocksArray". The price card and related section come
            // from the server again.
            mocksToDisplay = savedMocks;
            loadMocks(mocksToDisplay);
            // The request still goes out after a restore, and a successful response replaces the
            // restored rows as well.
            loadMocksFromServer(mocksSlug);
        } else {

            loadMocksFromServer(mocksSlug);
        }
    }

    private void loadMocks(ArrayList<MocksResponseVO.MockDetails> mockDetails) {
        setAdaptor(mockDetails);
    }


    /**
     * Every call builds a new adapter over the given list, so each load or refresh discards the
     * previous adapter.
     */
    private void setAdaptor(ArrayList<MocksResponseVO.MockDetails> mockDetails){
        mAdapter = new MocksRecyclerViewAdapterNew(mockDetails,this);
        mAdapter.setMockTestSubmission(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setmAdapterTwo(ArrayList<RelatedSeries> relatedSeries){
        // The adapter gets mCourseSlug as it is now; in a response with payment fields,
        // course_slug is assigned before this runs.
        adapter = new RelatedSeriesRecycleAdapter(relatedSeries, mCourseSlug);
        recyclerViewTwo.setAdapter(adapter);
    }

    private void setPriceCard(){
        card_title.setText(title_text);
        // For example, a price of 499 is shown as "Rs 499/- Incl GST".
        card_price.setText("Rs "+Integer.toString(price)+"/- Incl GST");

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // The listener is replaced on each call and reads payment_url when clicked, not when set.
        enroll_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(MockIndividualSeriesActivityNew.this, PricingCartActivity.class);
                intent.putExtra("payment_url", payment_url);
                startActivity(intent);
            }
        });

    }

    private void loadMocksFromServer(String mocksSlug) {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the papers");
        progressDialog.show();
        SyvolixService.getAPI().getMocks(mocksSlug).enqueue(new retrofit2.Callback<MocksResponseVO>() {
            @Override
            public void onResponse(Call<MocksResponseVO> call, Response<MocksResponseVO> response) {
                if(checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        MocksResponseVO mocksResponseVO = response.body();

                        // All three of payment_url, payment_description and payment_title must be
                        // non-null; otherwise the earlier payment values stay and the card keeps
                        // its current visibility.
                        if(mocksResponseVO.payment_url != null && mocksResponseVO.payment_description != null && mocksResponseVO.payment_title != null) {
                            payment_url = mocksResponseVO.payment_url;
                            mock_series_type = mocksResponseVO.mock_series_type;
                            is_previous = mocksResponseVO.is_previous;
                            description_text = (mocksResponseVO.payment_description);
                            title_text = mocksResponseVO.payment_title;
                            mCourseSlug = mocksResponseVO.course_slug;
                            price = mocksResponseVO.payment_amount;
                            features = mocksResponseVO.features;
                            // When show_payment is false the card is not hidden here; it keeps
                            // whatever visibility it had.
                            if (mocksResponseVO.show_payment) {
                                cardView.setVisibility(View.VISIBLE);
                                setPriceCard();
                            }
                        }
                        // Runs after the block above, so is_previous wins: a series with
                        // show_payment true and is_previous true ends with the card hidden.
                        if (mocksResponseVO.is_previous) cardView.setVisibility(View.GONE);
                        // The related section is shown only for a non-null, non-empty list; null
                        // and empty both hide it.
                        if(mocksResponseVO.related_mocks != null ){
                            if(mocksResponseVO.related_mocks.isEmpty()){
                                related_section.setVisibility(View.GONE);
                            }
                            else{
                                relatedSeries = mocksResponseVO.related_mocks;
                                setmAdapterTwo(relatedSeries);
                                related_section.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            related_section.setVisibility(View.GONE);
                        }
                        // By this point the price card and related section have already been
                        // applied, so a response without mocks still updates them before the
                        // toast.
                        if (mocksResponseVO.mocks != null) {
                            mocksToDisplay = mocksResponseVO.mocks;
                            setTitle(mocksResponseVO.title);
                            setAdaptor(mocksToDisplay);
                        } else {
                            Toast.makeText(MockIndividualSeriesActivityNew.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MockIndividualSeriesActivityNew.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Dismissed on every response, whether or not checkForUpgrades accepted it.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(Call<MocksResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // refresh is only set to true in onRefresh, so after the first pull every failure
                // shows the refresh bar.
                if (refresh) {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                } else {

                    nointernetBar();
                }

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (data != null) {
                String message = data.getStringExtra("MESSAGE");
                // Without a position extra the index is 0, so a returned score would land on the
                // first row.
                int position = data.getIntExtra("position", 0);
                Score score = data.getParcelableExtra("score");
                boolean startNextSectionAutomatically = data.getBooleanExtra("startNextSection", false);
                if (score != null) {
                    mocksToDisplay.get(position).score = score;
                    // The score is set on the element in mocksToDisplay, and then the same list is
                    // handed to the adapter again.
                    mAdapter.setItems(mocksToDisplay);
                }
            }
        }
    }

    @Override
    public void mockTestSubmission(MocksResponseVO.MockDetails mocksDetails,int position,boolean type) {
        // With type true the detailed popup is used when a payment_url was received, and the plain
        // one otherwise.
        if(type){
            if(payment_url !=null){
                showPremiumPopupUrl(payment_url,title_text,price,description_text);
            }
            else{
                showPremiumPopup();
            }


        }
        else{
            Intent intent = new Intent(this, MockInstructionActivity.class);
            intent.putExtra("mockdetails", mocksDetails);
            intent.putExtra("position", position);
            // Series slug, type and is_previous come from the latest response that had all the
            // payment fields; before one arrives, the type is 0 and is_previous false.
            intent.putExtra("mock_series_slug",mocksSlug);
            intent.putExtra("mock_series_type",mock_series_type);
            intent.putExtra("is_previous",is_previous);
            intent.putExtra("course_slug",mCourseSlug);
            startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a new ArrayList of the current rows under the key onCreate reads back.
        outState.putParcelableArrayList("mocksArray", new ArrayList<>(mocksToDisplay));
    }



    /**
     * Returns true for every item, so every menu selection counts as handled; only home finishes
     * the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once because the progress dialog shows the loading
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh = true;
        loadMocksFromServer(mocksSlug);
    }

    @Override
    public void closeAllProgressDialog() {
        // Only the most recently created dialog is reachable through the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles only li: an opening tag appends a bullet character and a closing tag appends a
     * newline, so "<li>A</li><li>B</li>" yields "•A", a line break, "•B" and a line break, while
     * other tags add nothing.
     */
    public class UlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            if (tag.equals("li") && opening ) {output.append("\u2022");}
            if (tag.equals("li") && !opening) output.append("\n");
        }
    }
}
