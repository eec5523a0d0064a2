/*
 * Shows a paged list of blog posts for one category, fetched as JSON with Volley and parsed with
 * org.json and Gson. loadTestsFromServer builds the page URL. Its response listener appends the
 * parsed posts to the shared posts list that the adapter displays, or replaces that list on a
 * refresh. Scrolling to the end triggers onLoadMore, which adds a null placeholder row and asks
 * for the next page; the next response removes that placeholder before appending. posts and
 * page_no are saved on recreation and restored in onCreateView, and onRefresh restarts at page 1.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.OnLoadMoreListener;
import in.syvolix.app.R;
import in.syvolix.app.SingletonVolley;
import in.syvolix.app.adapters.CategoryRecyclerViewAdapter;
import in.syvolix.app.models.CategoryPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends CourseBaseFragment implements SwipeRefreshLayout.OnRefreshListener{


    private static final String ARG_SLUG = "slug";

    /**
     * Category id, read from the arguments as an int under the key "slug".
     */
    private int catogory_id;

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CategoryRecyclerViewAdapter mAdapter;
    /**
     * Shared with the adapter; it may end with a null entry while the next page is loading.
     */
    private ArrayList<CategoryPost> posts = new ArrayList<>();
    private Boolean isinternet = false;
    private View rootView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by onRefresh, but the request listeners read the refresh parameter of
     * loadTestsFromServer, not this field.
     */
    boolean refresh = false;

    /**
     * page_no is the last page requested; with per_page 10, page 3 covers posts 21 to 30.
     */
    int page_no = 1;
    int per_page = 10;


    public static BlogFragment newInstance(int slug) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            catogory_id = getArguments().getInt(ARG_SLUG);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class supplies the root view, which must contain my_recycler_view and
        // swipe_refresh_layout.
        rootView = super.onCreateView(inflater,container,savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built on the initial list; a restored list replaces both the field and
        // the adapter's items through loadTests.
        mAdapter = new CategoryRecyclerViewAdapter(posts, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        } );

        // A restored instance reuses its saved posts and page number; otherwise a request is made
        // only when the list is empty, so a view rebuilt for an instance that already holds posts
        // shows them without reloading.
        if (savedInstanceState != null) {
            ArrayList<CategoryPost> savedPosts = savedInstanceState.getParcelableArrayList("postsArray");
            page_no = savedInstanceState.getInt("page_no", page_no);
            posts = savedPosts;
            loadTests(savedPosts);
        }else if(posts.isEmpty()) {
            loadTestsFromServer(catogory_id, page_no, false);
        }


        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                posts.add(null);
                mAdapter.notifyItemInserted(posts.size() - 1);
                // page_no is advanced before the request and is not rolled back if the request
                // fails.
                page_no = page_no+1;

                loadTestsFromServer(catogory_id,page_no,false);
            }
        });

        return rootView;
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress view stays until the first response; a non-empty list, such as one restored
        // from saved state, is shown at once.
        if (posts.isEmpty()) {
            setProgressContainer();
        } else {
            setContentContainer();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null && getView()!=null) {
            setContentContainer();
        }

    }

    private void loadTests(ArrayList<CategoryPost> posts) {
        mAdapter.setItems(posts);
    }

    private void loadTestsFromServer(int catogory_id, int page_no, boolean refresh){

        // Example: category 5 and page 2 give
        // "posts?categories=5&fields=id,date,link,title,better_featured_image&per_page=10&page=2"
        // after the base URL.
        String url = in.syvolix.app.services.SyvolixService.getBlogApiUrl() + "posts?categories=CATEGORY_ID&fields=id,date,link,title,better_featured_image&per_page=PER_PAGE&page=PAGE_NO";


        url= url.replace("CATEGORY_ID",String.valueOf(catogory_id))
                .replace("PER_PAGE",String.valueOf(per_page))
                .replace("PAGE_NO",String.valueOf(page_no));


        // Volley delivers both listeners on the main thread, so they may update the adapter and
        // views directly.
        StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        try{

                            // When not refreshing, the last entry is taken to be the null
                            // placeholder from onLoadMore and removed; the notify index is the
                            // size after removal, which is the placeholder's old position.
                            if(posts.size()>0 && !refresh) {
                                posts.remove(posts.size() - 1);
                                mAdapter.notifyItemRemoved(posts.size());
                            }

                            // A refresh discards all loaded posts before page 1 is added back.
                            if(refresh)
                                posts.clear();

                            Gson gson = new Gson();
                            JSONArray jsonArray = new JSONArray(response.toString());

                            for(int i = 0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Gson fills the fields it can map, then the lines below overwrite
                                // title, date, id, image URL and link from the raw JSON.
                                CategoryPost post = gson.fromJson(jsonObject.toString(), CategoryPost.class);
                                String title = jsonObject.getJSONObject("title").getString("rendered");

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    post.title_rendered = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString();
                                }

                                else
                                    post.title_rendered = Html.fromHtml(title).toString();

                                post.title_rendered = Html.fromHtml(title).toString();
                                // Keeps the first ten characters of the date string, the
                                // year-month-day part of an ISO-8601 timestamp.
                                post.date = jsonObject.getString("date").substring(0, 10);
                                post.id = jsonObject.getInt("id");


                                // The image URL falls back to an empty string when either
                                // better_featured_image or its source_url is null.
                                if (!jsonObject.isNull("better_featured_image")){
                                    if (!jsonObject.getJSONObject("better_featured_image").isNull("source_url")){
                                        post.featured_media_url = jsonObject.getJSONObject("better_featured_image").getString("source_url");
                                    }
                                    else post.featured_media_url = "";
                                }
                                else post.featured_media_url = "";


                                post.link = jsonObject.getString("link");


                                posts.add(post);
                            }

                            // If parsing throws, posts keeps the items added before the failure,
                            // but setItems is skipped.
                            mAdapter.setItems(posts);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        finally {

                            // Runs even after a parse error: an empty list gets a toast, setLoaded
                            // is always called on the adapter, the spinner stops and the content
                            // view is shown.
                            if(posts.isEmpty()) {
                                Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            }
                            mAdapter.setLoaded();
                            swipeRefreshLayout.setRefreshing(false);
                            if (getView() != null){
                                setContentContainer();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getView()!=null) {

                            // A failure while content is already shown keeps it and calls
                            // setStop_progress(true) on the adapter; otherwise the no-internet
                            // view replaces the progress view.
                            if(currentContainer == contentContainer){
                                mAdapter.setStop_progress(true);
                                isinternet = true;
                            }
                            else{
                                isinternet = false;
                            }

                            Log.w("in failure", "got");
                            if (isinternet) {
                                setContentContainer();
                            } else {
                                setNoInternetContainer();
                            }

                            // Here refresh is the method parameter, so the snackbar and stopping
                            // the spinner apply only to requests started by onRefresh.
                            if (refresh){

                                Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                                snackbar.show();

                                swipeRefreshLayout.setRefreshing(false);

                            }
                        }
                    }
                }

        );

        // The second argument is the inverse of refresh, so it is true for the first page load and
        // for load-more requests.
        SingletonVolley.getInstance(getContext()).addToRequestQueue(getRequest,!refresh);

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of posts, including a trailing null placeholder if a page is loading,
        // together with page_no, for restoration in onCreateView.
        outState.putParcelableArrayList("postsArray", new ArrayList<>(posts));
        outState.putInt("page_no", page_no);
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        // Resets paging and the adapter's stop-progress flag, then reloads page 1 with refresh
        // true, which makes the response clear the list.
        page_no = 1;
        mAdapter.setStop_progress(false);
        loadTestsFromServer(catogory_id,page_no,refresh);
    }
}
