/*
 * Lists the classrooms for one course slug, loaded from the server into a RecyclerView with
 * pull-to-refresh. The last loaded list is kept in classesToDispaly and saved across recreation,
 * so a restored fragment can show it without a new request. Tapping a classroom opens a join
 * dialog when it can be accessed, or an enrol dialog that leads to pricing when it cannot. Network
 * failures switch to a no-internet view unless content is already showing.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.ClassRoomActivity;
import in.syvolix.app.activities.PricingActivity;
import in.syvolix.app.adapters.ClassRoomsRecycleViewAdaptor;
import in.syvolix.app.models.ClassRoom;
import in.syvolix.app.responses.ClassRoomsResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.ClassClickListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassRoomsFragment extends CourseBaseFragment implements ClassClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ClassRoomFragment";
    private ClassRoomsRecycleViewAdaptor mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private OnFragmentInteractionListener mListener;
    private View rootView;
    private static final String ARG_SLUG = "slug";
    private String slug;
    boolean refresh = false;
    /**
     * Holds the last successful server list; saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private ArrayList<ClassRoom> classesToDispaly = new ArrayList<>();
    /**
     * Set on each failure: true when content was already on screen, so the existing list is kept
     * rather than replaced.
     */
    private Boolean isinternet = false;

    public ClassRoomsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ClassRoomFragment.
     */
    public static ClassRoomsFragment newInstance(String slug) {
        // The slug is stored in arguments, so onCreate can read it again after the fragment is
        // recreated.
        ClassRoomsFragment fragment = new ClassRoomsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ClassRoomsRecycleViewAdaptor(new ArrayList<ClassRoom>());
        mAdapter.setClassListner(this);
        mRecyclerView.setAdapter(mAdapter);

        // A restored, non-empty list is shown at once. The server is queried only when there is no
        // saved state or the saved list is empty.
        if(savedInstanceState!=null){
            this.classesToDispaly = savedInstanceState.getParcelableArrayList("classArray");
            loadClasses(classesToDispaly);
        }
        if(savedInstanceState==null || classesToDispaly.isEmpty()){
            loadClassesFromServer(slug);
        }
        return rootView;
    }

    private void loadClasses(ArrayList<ClassRoom> classes) {
        // The adapter gets its own copy, so it never shares a list instance with classesToDispaly.
        mAdapter.setItems(new ArrayList<ClassRoom>(classes));
    }

    private void loadClassesFromServer(String slug) {
        // Asynchronous; both callbacks run later, possibly after the view has gone, which is why
        // the container changes check getView() first.
        SyvolixService.getAPI().getClassrooms(slug).enqueue(new Callback<ClassRoomsResponseVO>() {
            @Override
            public void onResponse(Call<ClassRoomsResponseVO> call, Response<ClassRoomsResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // The list, error toasts and the refresh spinner are handled only when
                // checkForUpgrades accepts the response code.
                if(checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        ClassRoomsResponseVO resp = response.body();
                        if (resp.datalist != null) {
                            // Copied into the saved field as well as the adapter, so a later
                            // rotation restores exactly this list.
                            classesToDispaly  = new ArrayList<ClassRoom>(resp.datalist);
                            mAdapter.setItems(new ArrayList<ClassRoom>(resp.datalist));
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Content is shown once the response has been handled, whether the list was filled
                // or a toast was raised.
                if (getView() != null) {
                    setContentContainer();
                }
            }

            @Override
            public void onFailure(Call<ClassRoomsResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // If content is already on screen the old list stays; on first load the
                    // no-internet container replaces the progress view.
                    if(currentContainer==contentContainer){
                        isinternet=true;
                    }
                    else{
                        isinternet=false;
                    }
                    Log.w("in failure", "got");
                    if(isinternet) {
                        setContentContainer();
                    }
                    else {
                        setNoInternetContainer();
                    }
                    // refresh is set only by onRefresh, so the red snackbar appears only once the
                    // user has pulled to refresh, not on the first silent load.
                    if(refresh) {
                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                        // Changing background color
                        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                        snackbar.show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored state with classes goes straight to content; otherwise the progress view shows
        // until the request answers.
        if (savedInstanceState != null && !classesToDispaly.isEmpty()) {
            setContentContainer();
        } else {
            setProgressContainer();
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only when a listener has been set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the current list under the key onCreateView reads back.
        outState.putParcelableArrayList("classArray",new ArrayList<ClassRoom>(classesToDispaly));
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        refresh=true;
        loadClassesFromServer(slug);
    }

    @Override
    public void onClickListner(ClassRoom classroom, int position, Context context) {
        if(classroom.can_access) {
            join(classroom, position, context);
        }else {
            showClassRoomPremium(classroom ,position, context);
        }
    }
    /**
     * Shows the classroom title, course slug and formatted start time. Join opens
     * ClassRoomActivity with the id, the same start text and the firebase key. With no start_time,
     * the time shown and sent is empty.
     */
    protected void join(final ClassRoom classRoom, int position, final Context context) {
        String startTime = "";
        final LayoutInflater factory = LayoutInflater.from(context);
        final View instDialogView = factory.inflate(R.layout.classroom_instruction, null);
        if (classRoom.start_time != null) {
            startTime = Helper.classRoomHelper(classRoom.start_time);
        }
        final String startAt = startTime;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog instDialog = builder.create();
        instDialog.setView(instDialogView);
        ((TextView)instDialogView.findViewById(R.id.class_title)).setText(classRoom.title);
        ((TextView)instDialogView.findViewById(R.id.course)).setText(classRoom.course_slug);
        ((TextView)instDialogView.findViewById(R.id.start_time)).setText(startTime);
        instDialogView.findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassRoomActivity.class);
                intent.putExtra("classroom_id", classRoom.id);
                intent.putExtra("startat", startAt);
                intent.putExtra("firebase_key", classRoom.firebase_key);
                startActivity(intent);
                instDialog.dismiss();
            }
        });
        // A transparent background lets the inflated layout set the dialog's visible shape.
        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        instDialog.show();
    }

    /**
     * For classrooms without access, Enroll opens PricingActivity for the classroom's course slug
     * and closes the dialog.
     */
    protected void showClassRoomPremium(final ClassRoom classRoom, int position, Context context) {
        final LayoutInflater factory = LayoutInflater.from(context);
        final View dialog = factory.inflate(R.layout.classroom_premium, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog instDialog = builder.create();
        instDialog.setView(dialog);
        dialog.findViewById(R.id.enroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PricingActivity.class);
                intent.putExtra("course_slug", classRoom.course_slug);
                startActivity(intent);
                instDialog.dismiss();
            }
        });
        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        instDialog.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
