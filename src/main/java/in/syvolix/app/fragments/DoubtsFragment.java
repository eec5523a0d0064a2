/*
 * Shows a paged list of doubts for a course and doubt type, loading one page at a time from the
 * server behind a progress dialog, with pull-to-refresh. onCreateView wires the prev and next
 * buttons, which move start_number by one and call getDoubts. The response sets the page data, the
 * button bar through setBtn and a fresh adapter through setAdapter. start_number is the page being
 * requested and shown_number the page last confirmed by the server; every callback copies
 * shown_number back into start_number, so a failed load leaves the view on the page already shown.
 */
package in.syvolix.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.adapters.DoubtsRecyclerViewAdapter;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.responses.DoubtsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoubtsFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView doubtsView;
    private static final String COURSE_SLUG = "course_slug";
    private static final String DOUBT_TYPE = "doubt_type";
    /**
     * These fields belong to each DoubtsFragment. newInstance sets them, and onCreate restores
     * course_slug and doubt_type from the arguments.
     */
    private String course_slug;
    private String doubt_type;
    private int start_number;
    /**
     * Last page number confirmed by a response; starts at 1.
     */
    private int shown_number = 1;
    ArrayList<Doubt> doubts = new ArrayList<>();
    Button page_no;
    LinearLayout btnLayout;
    RelativeLayout prev, next;
    /**
     * Both come from each response: setBtn uses total_pages, and the adapter receives
     * doubts_per_page.
     */
    int total_pages, doubts_per_page;
    DoubtsRecyclerViewAdapter doubtsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refresh = false;
    TextView message;
    NestedScrollView scroll_view;
    public String doubtsHtml = "";

    private View rootView;
    /**
     * Each load creates a new dialog, which either callback dismisses.
     */
    ProgressDialog progressDialog;

    public DoubtsFragment() {
        // Required empty public constructor
    }

    /**
     * start_number is stored on the instance but is reset to 1 in onCreateView, so the value passed
     * here is overwritten once the view is created.
     */
    public static DoubtsFragment newInstance(String course_slug, String doubt_type, int start_number) {
        DoubtsFragment fragment = new DoubtsFragment();
        Bundle args = new Bundle();
        args.putString(DOUBT_TYPE, doubt_type);
        args.putString(COURSE_SLUG, course_slug);
        fragment.setArguments(args);
        fragment.course_slug = course_slug;
        fragment.doubt_type = doubt_type;
        fragment.start_number = start_number;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument values restore course_slug and doubt_type.
            course_slug = getArguments().getString(COURSE_SLUG);
            doubt_type = getArguments().getString(DOUBT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_doubts, container, false);
        message = (TextView) rootView.findViewById(R.id.message);
        message.setVisibility(View.GONE);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        this.swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        scroll_view = (NestedScrollView) rootView.findViewById(R.id.content_container_scroll);
        doubtsView = (RecyclerView) rootView.findViewById(R.id.doubts);
        btnLayout = rootView.findViewById(R.id.liner);
        next = rootView.findViewById(R.id.next);
        prev = rootView.findViewById(R.id.prev);
        page_no = rootView.findViewById(R.id.page_no);
        btnLayout.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        // Each new view starts on page 1 whatever start_number held before.
        start_number = 1;
        shown_number = 1;
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is checked here; setBtn shows next only while the page is below
                // total_pages.
                start_number = start_number + 1;
                getDoubts();
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the lowest, so prev does nothing there.
                if (start_number != 1) {
                    start_number = start_number - 1;
                    getDoubts();
                }
            }
        });
        getDoubts();

        return rootView;
    }

    public void getDoubts(){
        // Needs an attached activity; the dialog covers the screen until a callback dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading doubts...");
        progressDialog.show();
        // The request carries the page to load, and the start_number in the reply replaces it if
        // the two differ.
        SyvolixService.getAPI().getUserDoubts(course_slug, doubt_type, start_number).enqueue(new Callback<DoubtsResponseVO>() {
            @Override
            public void onResponse(final Call<DoubtsResponseVO> call, final Response<DoubtsResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {
                    if(response.body() != null) {
                        DoubtsResponseVO responseVO = response.body();
                        doubts = responseVO.doubts;
                        total_pages = responseVO.total_pages;
                        start_number = responseVO.start_number;
                        shown_number = start_number;
                        doubts_per_page = responseVO.doubts_per_page;
                        setBtn(start_number);
                        setAdapter(doubts);
                        // The empty message appears only for an empty first page and is hidden
                        // otherwise.
                        if(start_number == 1 && doubts.size() == 0){
                            message.setVisibility(View.VISIBLE);
                        } else {
                            message.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                // Runs after every response, so a rejected or empty-bodied reply rolls
                // start_number back to the last shown page. For example, on page 2 next asks for
                // 3, and a rejected reply returns start_number to 2.
                start_number = shown_number;
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(final Call<DoubtsResponseVO> call, final Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                // The same rollback as in onResponse for a failed call.
                start_number = shown_number;
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        });
    }

    private void setAdapter(ArrayList<Doubt> doubts) {
        // Each page gets a new adapter, built with the page number and page size as well as the
        // doubts.
        doubtsAdapter = new DoubtsRecyclerViewAdapter(doubts, SyvolixApplication.getContext(), start_number, doubts_per_page);
        doubtsView.setAdapter(doubtsAdapter);
        // fling(0) stops any scroll in progress before the smooth scroll back to the top, so each
        // new page opens at its start.
        scroll_view.fling(0);
        scroll_view.smoothScrollTo(0, 0);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Reloads the page held in start_number.
        refresh = true;
        getDoubts();
    }

    public void setBtn(int start_number) {
        // Zero or one page hides the whole bar. Otherwise the label reads "page n/total", prev
        // shows only past page 1, and next only before the last page. For example, a total of 3 on
        // page 3 shows "page 3/3" with prev but no next.
        if (total_pages == 1 || total_pages == 0) {
            btnLayout.setVisibility(View.GONE);
        } else {
            if (start_number > 1) {
                btnLayout.setVisibility(View.VISIBLE);
                page_no.setText("page " + start_number + "/" + total_pages);
                prev.setVisibility(View.VISIBLE);
                if (start_number < total_pages)
                    next.setVisibility(View.VISIBLE);
                else
                    next.setVisibility(View.GONE);
            } else {
                btnLayout.setVisibility(View.VISIBLE);
                page_no.setText("page " + start_number + "/" + total_pages);
                prev.setVisibility(View.GONE);
                if (start_number < total_pages)
                    next.setVisibility(View.VISIBLE);
            }
        }
    }
}
