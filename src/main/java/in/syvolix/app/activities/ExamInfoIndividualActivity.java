/*
 * The activity takes the exam slug and a possibly HTML title from the intent and shows the title
 * as plain text. It fetches the exam's info through SyvolixService while an indeterminate progress
 * dialog is up. If checkForUpgrades passes the response, the sections go into an
 * ExamSectionsAdapter on the pager, and the page indicator is bound and revealed. A network
 * failure shows the no-internet bar instead. The dialog is dismissed on both paths.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.ExamSectionsAdapter;
import in.syvolix.app.responses.ExamInfoResponseVo;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One exam of ExamInfoActivity, loaded by its slug: its info sections as swipeable pages.
 */
public class ExamInfoIndividualActivity extends BaseLoggedInActivity {

    private String slug;
    private ViewPager mViewPager;
    private PageIndicatorView progressIndicator;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the question-group layout, which provides the toolbar, indicator and pager looked
        // up below.
        setContentView(R.layout.activity_question_group);

        Bundle extras = getIntent().getExtras();
        slug = extras.getString("slug");
        String title = extras.getString("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null)
            setTitle(Html.fromHtml(title).toString());

        progressIndicator = (PageIndicatorView) findViewById(R.id.indicator);
        // Hidden until sections arrive, so an exam that fails to load shows no page dots.
        progressIndicator.setVisibility(View.GONE);
        mViewPager = (ViewPager) findViewById(R.id.container);

        // Created once here; loadExam configures and shows it.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        loadExam();
    }

    private void loadExam() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();

        SyvolixService.getAPI().getExamInfo(slug).enqueue(new Callback<ExamInfoResponseVo>() {
            @Override
            public void onResponse(Call<ExamInfoResponseVo> call, Response<ExamInfoResponseVo> response) {
                // Dismissed first on every response, before the upgrade check or the toast can
                // run.
                progressDialog.dismiss();
                // checkForUpgrades is inherited, and the body is read only when it returns true.
                if (checkForUpgrades(response.code(), response)) {
                    ExamInfoResponseVo result = response.body();
                    // The pages are the exam's sections; an exam without any shows only the toast.
                    if (result != null && result.exam != null && result.exam.sections != null && !result.exam.sections.isEmpty()) {
                        ExamSectionsAdapter adapter = new ExamSectionsAdapter(getSupportFragmentManager());
                        // The adapter is attached and filled before the indicator is bound, so the
                        // indicator sees the pages already added.
                        mViewPager.setAdapter(adapter);
                        adapter.addSections(result.exam, result.exam.sections);
                        progressIndicator.setViewPager(mViewPager);
                        progressIndicator.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ExamInfoIndividualActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ExamInfoResponseVo> call, Throwable t) {
                progressDialog.dismiss();
                // nointernetBar is inherited; the request is not retried here.
                nointernetBar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
