/*
 * Base activity that shows one question group in a ViewPager with a page indicator. Subclasses can
 * swap the layout through getLayoutResourceId and react to paging by overriding the empty
 * OnPageChangeListener methods. onCreate reads courseSlug, qg_id and title from the extras, then
 * calls loadQuestions. loadQuestions either restores the questions and can_ask_doubts from saved
 * state or fetches the group by qg_id. Both paths call setupViewPager to build a fresh adapter,
 * then give it the questions, doubt permission, course slug and title. onSaveInstanceState stores
 * the same two values, so recreation reuses them without a request.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.QuestionGroupAdapter;
import in.syvolix.app.models.Question;
import in.syvolix.app.responses.QuestionGrpResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* Base Class to load the question group from server and load it inside
* the view pager of the inherited class
* */
public class QuestionGroupActivity extends BaseLoggedInActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected QuestionGroupAdapter mQuestionsPagerAdapter;
    protected int qg_id;
    boolean can_ask_doubts;
    ProgressDialog progressDialog;
    protected String course_slug;
    protected ArrayList<Question> questions = new ArrayList<>();
    protected boolean isInternet=true;
    private PageIndicatorView progressIndicator;
    protected String title;
    private static final String TAG = "QUESTIONGROUPACTIVITY";
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Any replacement layout still needs the toolbar, indicator, container and content_container
     * ids, because onCreate looks each of them up and uses them.
     */
    protected int getLayoutResourceId(){ return R.layout.activity_question_group;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        Bundle args = getIntent().getExtras();

        // Stored in the inherited mCourseSlug, which is what gets passed to the adapter.
        mCourseSlug = args.getString("courseSlug");
        qg_id = args.getInt("qg_id");
        title = args.getString("title");
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.content_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressIndicator = (PageIndicatorView) findViewById(R.id.indicator);
        // The indicator stays hidden until setupViewPager has a pager with an adapter to bind it
        // to.
        progressIndicator.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.container);
        // Keeps up to four pages on each side of the current one alive, so nearby questions are
        // not rebuilt when swiped back.
        mViewPager.setOffscreenPageLimit(4);

        // Built here but shown only on the network path, so closeAllProgressDialog always has a
        // dialog to check.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        loadQuestions(savedInstanceState);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

/*
* Function load the questions from server of the given qg_id
*/
    protected void loadQuestions(Bundle savedInstanceState) {
        // On recreation with saved questions, the list and doubt permission are restored from the
        // saved bundle, and no request is made.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("questionsArray") != null
                && !savedInstanceState.getParcelableArrayList("questionsArray").isEmpty()) {
            questions = savedInstanceState.getParcelableArrayList("questionsArray");
            // setupViewPager must come first because it creates the adapter the following calls
            // use.
            setupViewPager();
            mQuestionsPagerAdapter.addQuestions(questions);
            // Defaults to false when the key is missing.
            can_ask_doubts = savedInstanceState.getBoolean("can_ask_doubts");
            mQuestionsPagerAdapter.setCan_ask_doubts(can_ask_doubts);
            mQuestionsPagerAdapter.setCourseSlug(mCourseSlug);
            mQuestionsPagerAdapter.setTitle(title);
        } else {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading the Questions ...");
            progressDialog.show();

            Call<QuestionGrpResponseVO> responseVOCall = SyvolixService.getAPI().getquesgrp(qg_id);
            responseVOCall.enqueue(new Callback<QuestionGrpResponseVO>() {
                @Override
                public void onResponse(Call<QuestionGrpResponseVO> call, Response<QuestionGrpResponseVO> response) {
                    // When the upgrade check rejects the response, nothing is shown; the dismiss
                    // below still closes the dialog.
                    if (checkForUpgrades(response.code(), response)) {
                        if(response.body()!=null){
                            progressDialog.dismiss();
                            QuestionGrpResponseVO qgResponse = response.body();
                            // A null or empty list shows a toast and leaves the pager without an
                            // adapter and the indicator hidden.
                            if(qgResponse.questions!=null && !qgResponse.questions.isEmpty()) {
                                questions = qgResponse.questions;
                                can_ask_doubts = qgResponse.can_ask_doubts;
                                Log.d(TAG,""+questions.size());
                                setupViewPager();
                                mQuestionsPagerAdapter.addQuestions(questions);
                                mQuestionsPagerAdapter.setCan_ask_doubts(can_ask_doubts);
                                mQuestionsPagerAdapter.setCourseSlug(mCourseSlug);
                                mQuestionsPagerAdapter.setTitle(title);
                            }else{
                                Toast.makeText(QuestionGroupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(QuestionGroupActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs on every response path, including rejected ones; dismissing an
                    // already-dismissed dialog does nothing.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<QuestionGrpResponseVO> call, Throwable t) {
                    progressDialog.dismiss();
                    // The dialog is closed and the base class's no-internet notice is shown;
                    // nothing retries the load on its own.
                    nointernetBar();
                }
            });
        }
    }

    // Function to setup the view Pager with question group adapter
    protected void setupViewPager() {
        // Each call builds a fresh adapter, so pages from an earlier load are discarded.
        mQuestionsPagerAdapter = new QuestionGroupAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mQuestionsPagerAdapter);
        // Bound after setAdapter so the indicator can read the page count from the pager.
        progressIndicator.setViewPager(mViewPager);
        progressIndicator.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is saved too, but loadQuestions treats an empty saved list as no saved
        // state and fetches again.
        outState.putParcelableArrayList("questionsArray", questions);
        outState.putBoolean("can_ask_doubts", can_ask_doubts);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item, not only Up.
        return true;
    }

    @Override
    public void closeAllProgressDialog(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
