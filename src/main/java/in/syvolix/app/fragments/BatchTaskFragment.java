/*
 * Extends CourseBaseFragment and calls checkForUpgrades, which this class does not declare.
 * newInstance stores the batch slug, course id and course slug as arguments and onCreate restores
 * them. onCreateView then sets up two vertical lists before loadTasks fetches the batch's tasks
 * asynchronously. The response fills both lists with BatchTaskAdapter and shows each section label
 * only when its list has entries. The views are fields because the callback writes to them after
 * onCreateView has returned.
 */
package in.syvolix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.BatchTaskAdapter;
import in.syvolix.app.responses.BatchTaskResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BatchActivity's "Tasks" tab: today's and the pending tasks of a batch, each of which opens its
 * playlist or is marked as done (makeitseen) through BatchTaskAdapter.
 */
public class BatchTaskFragment extends CourseBaseFragment {
    /**
     * Argument keys shared by newInstance and onCreate; renaming one side without the other loses
     * the value.
     */
    private static final String BATCH_SLUG = "batch_slug";
    private static final String COURSE_ID = "course_id";
    private static final String COURSE_SLUG = "course_slug";

    private String batch_slug;
    private int course_id;
    private String course_slug;
    /**
     * Kept as fields so the asynchronous callback can reach the views made in onCreateView.
     */
    private RecyclerView today_view, pending_view;
    private View today_label, pending_label;

    public BatchTaskFragment() {
        // Required empty public constructor
    }

    public static BatchTaskFragment newInstance(String batch_slug, int course_id, String course_slug) {
        BatchTaskFragment fragment = new BatchTaskFragment();
        Bundle args = new Bundle();
        args.putString(BATCH_SLUG, batch_slug);
        args.putInt(COURSE_ID, course_id);
        args.putString(COURSE_SLUG, course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            batch_slug = getArguments().getString(BATCH_SLUG);
            course_id = getArguments().getInt(COURSE_ID);
            course_slug = getArguments().getString(COURSE_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_batch_task, container, false);
        today_label = rootView.findViewById(R.id.today_label);
        pending_label = rootView.findViewById(R.id.pending_label);
        today_view = (RecyclerView) rootView.findViewById(R.id.today_tasks);
        pending_view = (RecyclerView) rootView.findViewById(R.id.pending_tasks);
        // Layout managers are set at once, before any adapter arrives, so both lists can lay out
        // while still empty.
        today_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        pending_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment made by BatchActivity before its batch is loaded has no slug and loads nothing.
        if (batch_slug != null)
            loadTasks();
        return rootView;
    }

    private void loadTasks() {
        SyvolixService.getAPI().getBatchTasks(batch_slug).enqueue(new Callback<BatchTaskResponseVO>() {
            @Override
            public void onResponse(Call<BatchTaskResponseVO> call, Response<BatchTaskResponseVO> response) {
                // A null activity means the fragment was detached before the answer came, so the
                // views and the adapters' context are not touched. A false checkForUpgrades also
                // ends here, without a toast.
                if (getActivity() == null || !checkForUpgrades(response.code(), response))
                    return;
                BatchTaskResponseVO tasks = response.body();
                if (tasks == null) {
                    // Retrofit gives a null body for an unsuccessful response, so such a response
                    // ends with the same toast as a failed call.
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                // The adapter's context is the BatchActivity, which shows the premium popup to a user
                // without access.
                today_view.setAdapter(new BatchTaskAdapter(tasks.today_tasks, course_id, course_slug, tasks.has_access, getActivity()));
                // Both adapters share course_id, course_slug and the response's has_access flag;
                // only the task list differs.
                pending_view.setAdapter(new BatchTaskAdapter(tasks.pending_tasks, course_id, course_slug, tasks.has_access, getActivity()));
                // Each label follows its list: null or empty hides it. For example, three tasks
                // today and none pending shows only the today label.
                today_label.setVisibility(tasks.today_tasks != null && !tasks.today_tasks.isEmpty() ? View.VISIBLE : View.GONE);
                pending_label.setVisibility(tasks.pending_tasks != null && !tasks.pending_tasks.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<BatchTaskResponseVO> call, Throwable t) {
                // No activity check here; the application context lets the toast show even after
                // the fragment is detached.
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        });
    }
}
