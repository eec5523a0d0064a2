/*
 * Shows the formulas of one topic as swipeable pages. onCreate reads the course slug, topic id and
 * title from the launching intent, sets up the toolbar and the pager with its page indicator
 * hidden, then calls loadFormulas. loadFormulas fetches the topic's formulas asynchronously while
 * a progress dialog is shown. Only a non-empty result builds the pager adapter through
 * setupViewPager and hands it the list; an empty, null or rejected response leaves the pager
 * without an adapter.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.FormulasPagerAdapter;
import in.syvolix.app.responses.FormulasResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormulasActivity extends BaseLoggedInActivity implements
        ViewPager.OnPageChangeListener {

    protected String topicTitle;
    protected int topicId;
    /**
     * Starts empty and is replaced by the server's list only once a response with at least one
     * formula arrives.
     */
    protected ArrayList<FormulasResponseVO.Formula> formulas = new ArrayList<>();
    ProgressDialog progressDialog;

    protected FormulasPagerAdapter mFormulasAdapter;
    protected ViewPager mViewPager;
    private PageIndicatorView progressIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // The launching intent must carry extras, because the bundle is dereferenced here without
        // a null check.
        Bundle extras = getIntent().getExtras();
        mCourseSlug = extras.getString("courseSlug");
        topicId = extras.getInt("topic_id");
        topicTitle = extras.getString("topic_title");

        setTitle(topicTitle);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressIndicator = (PageIndicatorView) findViewById(R.id.indicator);
        // The indicator stays hidden until setupViewPager binds it to a pager that has pages.
        progressIndicator.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.container);

        // Keeps up to four pages on each side of the current one alive, so nearby formula pages
        // are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(4);

        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);

        loadFormulas();

    }

    protected void loadFormulas() {

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();

        SyvolixService.getAPI().getFromulas(topicId).enqueue(new Callback<FormulasResponseVO>() {
            @Override
            public void onResponse(Call<FormulasResponseVO> call, Response<FormulasResponseVO> response) {
                // checkForUpgrades decides whether this response is handled at all; when it
                // returns false nothing happens beyond closing the dialog below.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        progressDialog.dismiss();
                        FormulasResponseVO result = response.body();
                        if (result.formulas != null && !result.formulas.isEmpty()) {
                            formulas = result.formulas;
                            // setupViewPager must run before addFormulas, because it is what
                            // creates mFormulasAdapter, which is null until then.
                            setupViewPager();
                            mFormulasAdapter.addFormulas(formulas);
                        } else {
                            Toast.makeText(FormulasActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FormulasActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // Reached on every response path, so the dialog closes even when checkForUpgrades
                // rejects the response or the body is empty.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<FormulasResponseVO> call, Throwable t) {
                // A network failure only closes the dialog; no message is shown and the pager
                // stays without pages.
                progressDialog.dismiss();
            }
        });


    }

    protected void setupViewPager(){
        // Each call creates a fresh adapter and registers the activity as a page change listener
        // again.
        mFormulasAdapter = new FormulasPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFormulasAdapter);
        progressIndicator.setViewPager(mViewPager);
        progressIndicator.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, not just home, so no selection is passed on to the
        // superclass.
        return true;
    }


    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Subclasses can override this to inflate another layout; onCreate needs the toolbar,
     * indicator and container views to be present in it.
     */
    protected int getLayoutResourceId() {
        return R.layout.activity_question_group;
    }
}
