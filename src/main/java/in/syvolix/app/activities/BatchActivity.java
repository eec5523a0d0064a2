/*
 * Fetches one course's batch from the server and turns it into a row of tabs. onCreate picks the
 * course slug and calls loadBatch, which shows a progress dialog and enqueues the request. On
 * success, the callback copies the payment, task, playlist and flag fields into instance fields
 * and builds the per-tab fragments. It then calls setupViewPager, which asks getTabs for an
 * ordered title-to-fragment map and binds it to the pager and tab strip. getTabs, setPriceCard and
 * showPremiumPopUp all read those shared fields, so their results depend on whether the response
 * has arrived yet.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.FeatureRecycleAdapter;
import in.syvolix.app.fragments.BatchFeedFragment;
import in.syvolix.app.fragments.BatchScheduleFragment;
import in.syvolix.app.fragments.BatchTaskFragment;
import in.syvolix.app.fragments.DailyTestsFragment;
import in.syvolix.app.fragments.MockSeriesFragment;
import in.syvolix.app.fragments.MocksFragmentNew;
import in.syvolix.app.fragments.OmetPracticeFragment;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.responses.BatchesResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tabs come from getTabs, and the pager is built only from the network callback, not from
 * onCreate.
 */
public class BatchActivity extends TabbedActivity {
    private boolean has_access;
    /**
     * Payment fields stay unset until a successful response fills them; payment_description starts
     * as a single space rather than null.
     */
    private String course_slug, exam_slug, payment_title, payment_description = " ", payment_url;
    private String mock_series_slug, mock_slug;
    private boolean practice_tests, sectional_tests, previous_tests;
    private boolean show_omet_dts;
    private boolean show_date;
    private ProgressDialog progressDialog;
    private int payment_amount;
    /**
     * These fragments are placeholders until loadBatch replaces them with instances built from the
     * response.
     */
    private BatchTaskFragment taskFragment = new BatchTaskFragment();
    private OmetPracticeFragment ometPracticeFragment = new OmetPracticeFragment();
    private MockIndividualSeriesActivityNew mockActivity = new MockIndividualSeriesActivityNew();
    /**
     * Replaced only when the response grants access, and getTabs shows it only under that same
     * flag.
     */
    private BatchFeedFragment feedFragment = new BatchFeedFragment();
    private BatchScheduleFragment scheduleFragment = new BatchScheduleFragment();

    protected Spinner spinner;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_dailytest_solution;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase is initialized before the base class onCreate runs.
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getString with a default covers a missing or null extra, but not a missing bundle, so
        // the null check below gives "cat" in that case too.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            course_slug = bundle.getString("course_slug", "cat");
        }
        if(course_slug == null)
            course_slug = "cat";

        spinner = (Spinner) findViewById(R.id.spinner);
        // The spinner from the shared layout plays no part in this screen, so it is hidden.
        spinner.setVisibility(View.GONE);

        loadBatch();
    }


    /**
     * These start empty and are replaced by the response's lists, not merged into them.
     */
    private ArrayList<PlayListElement> today_tasks = new ArrayList<>();
    private ArrayList<PlayListElement> pending_tasks = new ArrayList<>();
    private ArrayList<BatchesResponseVO.Playlists> playlists = new ArrayList<>();
    private ArrayList<String> features = new ArrayList<>();

    protected void loadBatch() {
        // Shown before the request is sent; both callbacks dismiss it, so it cannot stay on screen
        // after a reply or failure.
        progressDialog = new ProgressDialog(BatchActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading batch ...");
        progressDialog.show();

        SyvolixService.getAPI().getbatch(course_slug).enqueue(new Callback<BatchesResponseVO>() {
            @Override
            public void onResponse(Call<BatchesResponseVO> call, Response<BatchesResponseVO> response) {
                int responseCode = response.code();

                // When the upgrade check returns false, neither the data nor the error toast is
                // handled here, but the dialog is still dismissed below.
                if(checkForUpgrades(responseCode, response)){
                    if(response.body()!=null){

                        BatchesResponseVO batchResponse = response.body();

                        payment_description = batchResponse.payment_description;
                        payment_title = batchResponse.payment_title;
                        payment_amount = batchResponse.payment_amount;
                        payment_url = batchResponse.payment_url;


                        today_tasks = batchResponse.today_tasks;
                        pending_tasks = batchResponse.pending_tasks;
                        playlists = batchResponse.playlists;
                        features = batchResponse.features;
                        has_access = batchResponse.has_access;
                        show_date = batchResponse.show_date;

                        // The task fragment is rebuilt with the batch's identifiers from the
                        // response.
                        taskFragment = BatchTaskFragment.newInstance(batchResponse.batch_slug, batchResponse.course_id, batchResponse.course_slug);

                        exam_slug = batchResponse.exam_slug;
                        mock_series_slug = batchResponse.mock_series_slug;
                        practice_tests = batchResponse.practice_tests;
                        sectional_tests = batchResponse.sectional_tests;
                        previous_tests = batchResponse.previous_tests;
                        show_omet_dts = batchResponse.show_omet_dts;

                        ometPracticeFragment = OmetPracticeFragment.newInstance(exam_slug);

                        // The schedule tab gets the playlists plus the access and date flags, so
                        // it can decide for itself what to show or lock.
                        scheduleFragment = BatchScheduleFragment.newInstance(playlists, batchResponse.course_id, batchResponse.has_access, batchResponse.show_date, course_slug, batchResponse.download_id, batchResponse.download_url, batchResponse.download_title);

                        if (has_access) {
                            feedFragment = BatchFeedFragment.newInstance(batchResponse.batch_slug);
                        }


                        // Must run after all fields above are set, because getTabs reads them to
                        // decide which tabs exist.
                        setupViewPager();

                    }else{
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // Dismissed on every response, including an empty body or a failed upgrade check.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BatchesResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected boolean delayViewPager() {
        // Returning true matches the flow here, where setupViewPager is called from the network
        // callback.
        return true;
    }

    @Override
    protected void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.container);
        // A new adapter is filled on each call, so tabs always reflect the current field values.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // LinkedHashMap iteration keeps insertion order, so tabs appear in the order getTabs added
        // them.
        for (Iterator<Map.Entry<String, Fragment>> entries = getTabs().entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<String, Fragment> entry = entries.next();
            String title = entry.getKey();
            Fragment fragment = entry.getValue();
            mAdapter.addFrag(fragment, title);
        }


        viewPager.setAdapter(mAdapter);
        // Restores the last selected position without animation; current_tab is kept up to date by
        // the listener below.
        viewPager.setCurrentItem(current_tab, false);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                current_tab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setScrollable(isScrollable());
    }
    /**
     * Switches the tab strip between scrollable and fixed mode; it returns false whatever the
     * argument is.
     */
    protected boolean isScrollable(Boolean aBoolean){

        if(aBoolean){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else{
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        return false;
    }

    @Override
    public void closeAllProgressDialog() {
        // Guarded so it is harmless before loadBatch has run or after the dialog is already gone.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    @Override
    protected LinkedHashMap getTabs(){
        LinkedHashMap tabMap = new LinkedHashMap();


        tabMap.put("Schedule", scheduleFragment);
        tabMap.put("Tasks", taskFragment);

        if(mock_series_slug !=null && !mock_series_slug.isEmpty()) {
            // Mocks depends only on a non-empty series slug, independent of the exam prefix.
            tabMap.put("Mocks", MocksFragmentNew.newInstance(mock_series_slug, course_slug));
        }

        if(exam_slug!=null && !exam_slug.startsWith("cat") && sectional_tests){
            // The series slug is derived from the exam slug, e.g. "bank-po" becomes
            // "bank-po-sectionals", and the second argument is always the literal "cat".
            tabMap.put("Sectionals", MockSeriesFragment.newInstance(exam_slug + "-sectionals", "cat"));
        }

        if(exam_slug!=null && !exam_slug.startsWith("cat") && previous_tests){
            tabMap.put("Previous Papers", MocksFragmentNew.newInstance(exam_slug + "-previous-papers", course_slug));
        }

        if(exam_slug!=null && !exam_slug.startsWith("cat") && show_omet_dts) {
            tabMap.put("OMET Daily Targets", DailyTestsFragment.newInstance("omets-daily-target", "railways"));
        }

        if(exam_slug!=null && !exam_slug.startsWith("cat") && practice_tests){
            tabMap.put("Practice", ometPracticeFragment);
        }

        if(has_access){
            tabMap.put("Batch Feed", feedFragment);
        }

        return tabMap;
    }




    /**
     * Fills a price card from the payment fields, so values are blank or zero until the batch has
     * loaded. The amount is formatted as, for example, 4999 becoming "Rs 4999/- Incl GST".
     */
    public void setPriceCard(TextView title, TextView amount, TextView description, Button proceed_button, Button details_button) {

        title.setText(payment_title);
        amount.setText("Rs " + Integer.toString(payment_amount) + "/- Incl GST");


        details_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inflated with no parent, because the AlertDialog supplies the container through
                // setView.
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.pacakge_details, null);
                AlertDialog instDialog = new AlertDialog.Builder(view.getContext()).create();
                instDialog.setView(dialogView);

                ((TextView) dialogView.findViewById(R.id.title)).setText(payment_title);


                RecyclerView my_recycler_view;
                RecyclerView.Adapter adapter;
                RecyclerView.LayoutManager layoutManager;


                // Feature list shown inside the package details dialog
                layoutManager = new LinearLayoutManager(view.getContext());
                my_recycler_view = (RecyclerView) dialogView.findViewById(R.id.my_recycler_view);
                my_recycler_view.setLayoutManager(layoutManager);
                // Reads the features field when the button is clicked, so it shows the list from
                // the latest response.
                adapter = new FeatureRecycleAdapter(features);
                my_recycler_view.setAdapter(adapter);


                Button proceed_button = (Button) dialogView.findViewById(R.id.proceed_button);
                proceed_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context1 = view.getContext();
                        // Carries the payment URL to the cart screen, which receives it as the
                        // "payment_url" extra.
                        Intent intent = new Intent(context1, PricingCartActivity.class);
                        intent.putExtra("payment_url", payment_url);
                        context1.startActivity(intent);
                    }
                });


                Button cancel_button = (Button) dialogView.findViewById(R.id.cancel);
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the details dialog; the price card stays as it was.
                        instDialog.dismiss();
                    }
                });


                instDialog.show();
            }
        });

        proceed_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is built with the application context but started from this activity.
                Intent intent = new Intent(BatchActivity.this.getApplicationContext(), PricingCartActivity.class);
                intent.putExtra("payment_url", payment_url);
                BatchActivity.this.startActivity(intent);
            }
        });

    }


    /**
     * Turns list items into bullet lines for Html parsing. For example, two items A and B become
     * "•A\n•B\n"; tags other than li are ignored.
     */
    public class UlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("li") && opening) {
                output.append("\u2022");
            }
            if (tag.equals("li") && !opening) {
                output.append("\n");
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; every item is reported as handled, since true is
        // returned for all ids.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    public void showPremiumPopUp() {
        // With a payment URL, the popup shows this batch's price details; otherwise it falls back
        // to the generic premium popup.
        if(payment_url!=null) {
            showPremiumPopupUrl(payment_url, payment_title, payment_amount, payment_description);
        }else{
            showPremiumPopup();
        }
    }
}
