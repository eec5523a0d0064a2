/*
 * Lists a course's testimonials in a RecyclerView, using the course slug from the intent extras.
 * Each successful getTestimonials response replaces both the list and the adapter. The list is
 * saved in the instance state, and a non-empty saved list is shown again after recreation without
 * a new request. Swipe-to-refresh repeats the request. Every outcome of a request ends the refresh
 * spinner and dismisses the progress dialog, and each failure shows the same toast.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.TestimonialsAdapter;
import in.syvolix.app.models.Testimonial;
import in.syvolix.app.responses.TestimonialsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestimonialsActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView mRecyclerView;
    TestimonialsAdapter mAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    public String courseSlug;
    ProgressDialog progressDialog;
    /**
     * Set to true by onRefresh.
     */
    boolean refresh = false;
    ArrayList<Testimonial> testimonials = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler);

        Bundle bundle = getIntent().getExtras();
        courseSlug = bundle.getString("course_slug");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // After recreation a saved non-empty list is shown without a network call.
        if (savedInstanceState != null && !savedInstanceState.getParcelableArrayList("testimonials").isEmpty()) {
            testimonials = savedInstanceState.getParcelableArrayList("testimonials");
            mAdapter = new TestimonialsAdapter(testimonials);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            loadTestimonials();
        }

        // The refresh layout is looked up after the request has been queued. Retrofit delivers its
        // callbacks later on the main thread, so the field is set before the callback uses it.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Each call shows a new modal dialog and overwrites the field, so closeAllProgressDialog and
     * the callbacks dismiss the latest dialog.
     */
    public void loadTestimonials() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();

        SyvolixService.getAPI().getTestimonials(courseSlug).enqueue(new Callback<TestimonialsResponseVO>() {
            @Override
            public void onResponse(@NonNull Call<TestimonialsResponseVO> call, @NonNull Response<TestimonialsResponseVO> response) {
                // A response is used only if checkForUpgrades accepts it and both the body and its
                // list are non-null; each rejection shows the same toast.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TestimonialsResponseVO responseVO = response.body();
                        if (responseVO.testimonials != null) {
                            testimonials = responseVO.testimonials;
                            // A new adapter is built for each result instead of updating the old
                            // one, so a refresh fully replaces the list.
                            mAdapter = new TestimonialsAdapter(testimonials);
                            mRecyclerView.setAdapter(mAdapter);
                        } else
                            Toast.makeText(TestimonialsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(TestimonialsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(TestimonialsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                // Runs after every branch, so neither spinner stays on screen after an error
                // response.
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<TestimonialsResponseVO> call, @NonNull Throwable t) {

                Toast.makeText(TestimonialsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a copy in an ArrayList for onCreate to read back when the screen is recreated.
        outState.putParcelableArrayList("testimonials", new ArrayList<>(testimonials));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so each menu event counts as handled here.
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on by hand, and loadTestimonials also shows its loading dialog
        // during a refresh.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadTestimonials();
    }
}
