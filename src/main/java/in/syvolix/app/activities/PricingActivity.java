/*
 * Shows pricing packages as tabs, one per course returned by the pricing endpoint, with the
 * selected course's header image in the collapsing toolbar. onCreate reads an optional course_slug
 * extra and calls loadPricing. Only when a response with a course list arrives does the activity
 * fill mCourses, build the tabs from it, select the tab matching the slug and load that tab's
 * image. After that, each tab selection both moves the pager and swaps the backdrop image.
 * mCourses is null until that response, so getTabs, getIndex and setBackgroundImage all depend on
 * this order.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.R;
import in.syvolix.app.fragments.PricingFragment;
import in.syvolix.app.responses.PricingResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PricingActivity extends TabbedActivity {
    /**
     * The empty string means no course was asked for, and getIndex then picks the first tab.
     */
    private String course = "";
    private ProgressDialog progressDialog;
    /**
     * Null until a successful response; every tab index is a position in this list.
     */
    private List<PricingResponseVO.Pricing> mCourses;
    private ImageView courseImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        courseImg = (ImageView) findViewById((R.id.backdrop));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = bundle.getString("course_slug", "");
        }
        loadPricing();
    }

    /**
     * Linear search for the course whose slug equals course: with courses a, b, c and course "c"
     * it returns 2, and an unknown slug falls back to 0.
     */
    protected int getIndex(){
        if (course.equals(""))
            return 0;
        for(int i=0; i<mCourses.size(); i++) {
            if (mCourses.get(i).course.equals(course))
                return i;
        }
        return 0;
    }
    protected void loadPricing() {
        progressDialog = new ProgressDialog(PricingActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the packages ...");
        progressDialog.show();
        SyvolixService.getAPI().pricing().enqueue(new Callback<PricingResponseVO>() {
            @Override
            public void onResponse(Call<PricingResponseVO> call, Response<PricingResponseVO> response) {
                // The body is handled only when checkForUpgrades returns true; in every case the
                // dialog is dismissed at the end.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PricingResponseVO body = response.body();
                        if (body.courses != null) {
                            mCourses = body.courses;
                        } else {
                            Toast.makeText(PricingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            // Dismissed here because the return skips the dismiss at the end of
                            // onResponse.
                            progressDialog.dismiss();
                            return;
                        }
                        // Runs only after mCourses is set, since getTabs iterates it.
                        setupViewPager();
                        int index = getIndex();
                        viewPager.setCurrentItem(index);
                        // An empty course list still builds the pager but skips the image, because
                        // get(0) on an empty list would throw.
                        if (!mCourses.isEmpty())
                            setBackgroundImage(index);
                    } else {
                        Toast.makeText(PricingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }

                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<PricingResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_pricing;
    }

    protected int getSelection() {
        return 7;
    }

    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        // Each tab change moves the pager to the same position and loads that course's header
        // image.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setBackgroundImage(tab.getPosition());
            }
        });
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // LinkedHashMap keeps the tabs in the server's order; two courses with the same title
        // collapse into one entry that keeps the first position and the later fragment.
        LinkedHashMap<String, Fragment> map = new LinkedHashMap<>();
        for(int i=0; i<mCourses.size(); i++) {
            PricingResponseVO.Pricing pricing=mCourses.get(i);
            map.put(pricing.title, PricingFragment.newInstance(pricing.course));
        }
        return map;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home finishes the activity and then still falls through to the superclass handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setBackgroundImage(int tabIndex) {
        final PricingResponseVO.Pricing pricing = mCourses.get(tabIndex);

        // While the activity is finishing, any request on the backdrop is cleared instead of a new
        // load being started.
        if(isFinishing()) {
            Glide.clear(courseImg);
        } else {
            Glide.with(PricingActivity.this).load(pricing.header_image).into(courseImg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any image load still aimed at the backdrop view.
        Glide.clear(courseImg);
    }

    @Override
    public void closeAllProgressDialog() {
        // Dismisses only a dialog that is still showing; the field is null before the first load.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected boolean delayViewPager() {
        // Returns true; the tabs come from mCourses, which exists only after the pricing response.
        return true;
    }
}
