/*
 * Shows the answers to one question, chosen by the questionNumber extra, in a vertical
 * RecyclerView. onCreate attaches an empty adapter and a swipe-refresh layout, then calls
 * loadAddaAnswers once. That method shows a progress dialog, fetches the answers and appends them
 * to the adapter. The dialog is kept in a field so closeAllProgressDialog can dismiss it outside
 * the callbacks.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.AddaAnswersRecyclerViewAdapter;
import in.syvolix.app.responses.AddaAnswerResponseVO;
import in.syvolix.app.responses.AddaHomeResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddaPostActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    private AddaAnswersRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View rootView;
    ProgressDialog progressDialog ;
    int questionNumber;

    protected int getSelection() {
        return 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        Bundle extras = getIntent().getExtras();
        questionNumber = extras.getInt("questionNumber");
        rootView = findViewById(R.id.swipe_refresh_layout);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // This tells RecyclerView that changes to the items do not change its own size, which lets
        // it skip some layout passes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The list starts with no answers and a blank question, so it is attached before any data
        // arrives; fetched answers are appended later through addItems.
        mAdapter = new AddaAnswersRecyclerViewAdapter(new ArrayList<>(), new AddaHomeResponseVO.AddaQuestion());
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadAddaAnswers(questionNumber);

    }


    private void loadAddaAnswers(int questionNumber) {
        // Each load creates a new dialog and stores it in the field that closeAllProgressDialog
        // checks.
        progressDialog = new ProgressDialog(AddaPostActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Answers...");
        progressDialog.show();
        Call<AddaAnswerResponseVO> call = SyvolixService.getAPI().getAddaAnswers(questionNumber);
        call.enqueue(new Callback<AddaAnswerResponseVO>() {

            @Override
            public void onResponse(Call<AddaAnswerResponseVO> call, Response<AddaAnswerResponseVO> response) {
                Log.d("MainActivity","Status Code = " + response.code());
                if(checkForUpgrades(response.code(),response)){
                    if(response.body() != null) {
                        AddaAnswerResponseVO addaAnswerResponseVO = response.body();
                        // There are three outcomes here. A non-empty list is copied into a new
                        // ArrayList, appended, and the refresh spinner is stopped. An empty list
                        // changes nothing. A null list, like a null body, shows the generic error
                        // toast.
                        if(addaAnswerResponseVO.addaAnswers != null){
                            if(!addaAnswerResponseVO.addaAnswers.isEmpty()) {
                                mAdapter.addItems(
                                        new ArrayList<>(addaAnswerResponseVO.addaAnswers));
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }else{
                            Toast.makeText(AddaPostActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(AddaPostActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                // The dialog is dismissed on every onResponse path, including when
                // checkForUpgrades returns false.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<AddaAnswerResponseVO> call, Throwable t) {
                // On failure the dialog is closed first, then the inherited no-internet bar is
                // shown.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow acts, by finishing. Every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }
    @Override
    public void onRefresh() {
        // This only stops the spinner. loadAddaAnswers is not called, so pulling down does not
        // reload the list.
        swipeRefreshLayout.setRefreshing( false );
    }

    @Override
    public void closeAllProgressDialog() {
        // The null check covers a call made before loadAddaAnswers has created a dialog, and
        // isShowing skips a dialog that is already gone.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
