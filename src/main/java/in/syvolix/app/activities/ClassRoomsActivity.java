/*
 * Shows the classroom list for the fixed slug "cat" in a swipe-to-refresh RecyclerView. The
 * adapter starts empty and is filled through setItems, either from the list saved in the instance
 * state or from a server response. classesToDispaly mirrors what is shown so that
 * onSaveInstanceState can store it. A swipe sets the refresh flag, which changes how a later
 * network failure is reported.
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
import in.syvolix.app.adapters.ClassRoomsRecycleViewAdaptor;
import in.syvolix.app.models.ClassRoom;
import in.syvolix.app.responses.ClassRoomsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the refresh listener, so a swipe gesture calls onRefresh.
 */
public class ClassRoomsActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<ClassRoom> classesToDispaly = new ArrayList<>();
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_recycle);
        rootView = findViewById(R.id.swipe_refresh_layout);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that its size does not depend on adapter contents, so item
        // changes do not trigger a resize of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // Starts with an empty list; loadClasses or a server response replaces the items later.
        mAdapter = new ClassRoomsRecycleViewAdaptor(new ArrayList<ClassRoom>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                }
        );

        setTitle("ClassRooms");
        // After recreation a saved non-empty list is shown without a network call; otherwise the
        // server is queried.
        ArrayList<ClassRoom> savedClasses = savedInstanceState != null
                ? savedInstanceState.<ClassRoom>getParcelableArrayList("classArray") : null;
        if (savedClasses != null && !savedClasses.isEmpty()) {
            classesToDispaly = savedClasses;
            loadClasses(classesToDispaly);
        } else
            loadClassesFromServer(slug);
    }

    /**
     * Passes a copy, so the adapter does not share a list object with the classesToDispaly field.
     */
    private void loadClasses(ArrayList<ClassRoom> classesToDispaly) {
        ((ClassRoomsRecycleViewAdaptor) mAdapter).setItems(new ArrayList<>(classesToDispaly));
    }

    /**
     * Once a swipe sets this to true it is never reset, so every later failure shows the refresh
     * bar instead of the no-internet bar.
     */
    boolean refresh = false;
    /**
     * Declared below onCreate but initialised before any method runs, so onCreate already sees
     * "cat".
     */
    String slug= "cat";

    private void loadClassesFromServer(String slug) {
        // A new dialog is created on each load; closeAllProgressDialog can only dismiss the most
        // recent one.
        progressDialog = new ProgressDialog(ClassRoomsActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Classes");
        progressDialog.show();
        Call<ClassRoomsResponseVO> classRoomsResponseCall = SyvolixService.getAPI().getClassrooms(slug);
        classRoomsResponseCall.enqueue(new Callback<ClassRoomsResponseVO>() {
            @Override
            public void onResponse(Call<ClassRoomsResponseVO> call, Response<ClassRoomsResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // If checkForUpgrades returns false, the list and the refresh indicator are left
                // alone, but the dialog is still dismissed below.
                if (checkForUpgrades(response.code(),response)) {
                    if (response.body() != null) {
                        ClassRoomsResponseVO classRoomsResponseVO = response.body();
                        if (classRoomsResponseVO.datalist != null) {
                            // The field and the adapter each get their own copy of datalist, and a
                            // null datalist leaves both unchanged.
                            classesToDispaly = new ArrayList<ClassRoom>(classRoomsResponseVO.datalist);
                            ((ClassRoomsRecycleViewAdaptor) mAdapter).setItems(new ArrayList<>(classRoomsResponseVO.datalist));
                        } else {
                            Toast.makeText(ClassRoomsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(ClassRoomsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ClassRoomsResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                // Tells a swipe-triggered load apart from the initial one, so a failure shows the
                // matching message.
                if(refresh)
                {
                    refreshsBar();
                    swipeRefreshLayout.setRefreshing(false);
                }
                else
                    nointernetBar();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same "classArray" key that onCreate reads, so recreation can skip the
        // fetch when the list is non-empty.
        savedInstanceState.putParcelableArrayList("classArray", new ArrayList<>(classesToDispaly));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so this screen consumes every menu selection, not just
        // home.
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the progress dialog shown by
        // loadClassesFromServer indicates loading instead.
        swipeRefreshLayout.setRefreshing(false);
        refresh=true;
        loadClassesFromServer(slug);
    }

    @Override
    public void closeAllProgressDialog() {
        // The null check covers restored instances, where onCreate shows the saved list and never
        // creates a dialog.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
}
