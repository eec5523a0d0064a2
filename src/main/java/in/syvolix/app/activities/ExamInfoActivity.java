/*
 * Lists exam information in four sections, MBA, SSC, banking and RRB, each with its own shimmer
 * placeholder and RecyclerView. onCreate binds the views and makes one request. On success the
 * placeholders are hidden and each list gets a new ExamInfoAdapter over its part of the response.
 * On any failure only a toast appears and the placeholders stay visible.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.ExamInfoAdapter;
import in.syvolix.app.responses.ExamsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamInfoActivity extends BaseLoggedInActivity {

    /**
     * Loading placeholders, one per section, shown until the exam data arrives.
     */
    ShimmerFrameLayout mba_shimmer;

    ShimmerFrameLayout ssc_shimmer;

    ShimmerFrameLayout rrb_shimmer;

    ShimmerFrameLayout banking_shimmer;

    RecyclerView mba_recycler_view;

    RecyclerView ssc_recycler_view;

    RecyclerView rrb_recycler_view;

    RecyclerView banking_recycler_view;

    ExamInfoAdapter mbaAdapter;

    ExamInfoAdapter sscAdapter;

    ExamInfoAdapter bankingAdapter;

    ExamInfoAdapter rrbAdapter;

    /**
     * Lists taken as they are from the response; each one is the data behind its section's
     * adapter.
     */
    ArrayList<ExamsResponseVO.ExamInfo> mba_exams;

    ArrayList<ExamsResponseVO.ExamInfo> ssc_exams;

    ArrayList<ExamsResponseVO.ExamInfo> banking_exams;

    ArrayList<ExamsResponseVO.ExamInfo> rrb_exams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_examinfo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mba_shimmer = findViewById(R.id.mba_shimmer);
        ssc_shimmer = findViewById(R.id.ssc_shimmer);
        rrb_shimmer = findViewById(R.id.rrb_shimmer);
        banking_shimmer = findViewById(R.id.banking_shimmer);

        mba_recycler_view = findViewById(R.id.mba_exams);
        ssc_recycler_view = findViewById(R.id.ssc_exams);
        rrb_recycler_view = findViewById(R.id.rrb_exams);
        banking_recycler_view = findViewById(R.id.banking_exams);

        loadExamInfos();
    }

    /**
     * The response is used only when checkForUpgrades accepts it and the body is non-null; either
     * failure stops before any view changes.
     */
    public void loadExamInfos()
    {
        SyvolixService.getAPI().getExams().enqueue(new Callback<ExamsResponseVO>() {
            @Override
            public void onResponse(Call<ExamsResponseVO> call, Response<ExamsResponseVO> response) {

                if (!checkForUpgrades(response.code(), response)) {
                    Toast.makeText(ExamInfoActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    return;
                }

                if (response.body() == null) {
                    Toast.makeText(ExamInfoActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    return;
                }

                ExamsResponseVO examsResponseVO = response.body();

                // All four shimmers are hidden together, because one response fills every section.
                mba_shimmer.setVisibility(View.GONE);
                ssc_shimmer.setVisibility(View.GONE);
                banking_shimmer.setVisibility(View.GONE);
                rrb_shimmer.setVisibility(View.GONE);

                mba_exams = examsResponseVO.mba_exams;
                ssc_exams = examsResponseVO.ssc_exams;
                banking_exams = examsResponseVO.banking_exams;
                rrb_exams = examsResponseVO.rrb_exams;

                mbaAdapter = new ExamInfoAdapter(mba_exams);
                mba_recycler_view.setAdapter(mbaAdapter);

                sscAdapter = new ExamInfoAdapter(ssc_exams);
                ssc_recycler_view.setAdapter(sscAdapter);

                bankingAdapter = new ExamInfoAdapter(banking_exams);
                banking_recycler_view.setAdapter(bankingAdapter);

                rrbAdapter = new ExamInfoAdapter(rrb_exams);
                rrb_recycler_view.setAdapter(rrbAdapter);
            }

            @Override
            public void onFailure(Call<ExamsResponseVO> call, Throwable t) {
                Toast.makeText(ExamInfoActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return (true);
    }

}
