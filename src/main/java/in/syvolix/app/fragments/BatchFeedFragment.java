/*
 * Shows one page of a batch's feed, identified by the slug passed to newInstance, and lets the
 * user post a question with an optional picked image. onCreateView wires the views and loads the
 * first page; loadBatchFeed fetches page_number, takes the page number and page total from the
 * reply, updates the pager through setBtn and replaces the list through setAdapter. The next and
 * prev buttons and swipe-to-refresh change or reuse page_number before calling loadBatchFeed, and
 * shown_page keeps the last page actually shown so that a failed load can restore it. askDoubt
 * sends the input text with encodedImage, which onActivityResult fills from a picked image.
 */
package in.syvolix.app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.adapters.BatchFeedAdapter;
import in.syvolix.app.models.BatchFeed;
import in.syvolix.app.requests.BatchFeedRequestVO;
import in.syvolix.app.responses.AddaUpVoteResponseVO;
import in.syvolix.app.responses.BatchFeedResponseVO;
import in.syvolix.app.responses.BatchPostResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatchFeedFragment extends CourseBaseFragment implements  SwipeRefreshLayout.OnRefreshListener {

    private static final String BATCH_SLUG = "batch_slug";

    private String batchSlug;
    private ArrayList<BatchFeed> batchFeed;
    CardView doubt_card;
    EditText doubtInput;
    Button submitDoubt;
    ImageButton upload_image;
    RequestBody requestFile;
    RecyclerView m_recycler_view;
    BatchFeedAdapter feedAdapter;
    ImageView imageView;
    /**
     * Base64 JPEG of the picked image for the next post; null before any pick, and set to an empty
     * string when the preview is closed or a post succeeds.
     */
    String encodedImage;
    ImageView clsoe_image;
    FrameLayout preview_layout;
    LinearLayout pageLayout;
    RelativeLayout next,prev;
    /**
     * Page requested by the next loadBatchFeed. next and prev change it before the response
     * arrives, and the server's page number replaces it on success.
     */
    private int page_number = 1;
    /**
     * Last page loaded successfully; loadBatchFeed copies it back into page_number when a load
     * fails. Example: tapping next on page 2 sets page_number to 3, and a failed request returns
     * it to 2.
     */
    private int shown_page = 1;
    Button page_no;
    /**
     * Page count from the last successful load; a value of 0 or 1 makes setBtn hide the pager.
     */
    private int total_pages;
    NestedScrollView scroll_view;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean refresh = false;

    public BatchFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the slug in the arguments bundle, which onCreate reads back into batchSlug.
     */
    public static BatchFeedFragment newInstance(String slug) {
        BatchFeedFragment fragment = new BatchFeedFragment();
        Bundle args = new Bundle();
        args.putString(BATCH_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            batchSlug = getArguments().getString(BATCH_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_batchfeed, container, false);

        m_recycler_view = v.findViewById(R.id.batch_feed);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        m_recycler_view.setLayoutManager(layoutManager);

        doubt_card = (CardView) v.findViewById(R.id.doubt_card);
        doubtInput = (EditText) v.findViewById(R.id.input_doubt);
        doubtInput.setHint("Post A Question/Comment");
        submitDoubt = (Button) v.findViewById(R.id.submit_doubt);
        imageView = (ImageView) v.findViewById(R.id.image_view);
        preview_layout = (FrameLayout) v.findViewById(R.id.preview);
        preview_layout.setVisibility(View.GONE);

         pageLayout = (LinearLayout)v.findViewById(R.id.liner);
        next = (RelativeLayout)v.findViewById(R.id.next);
        prev = (RelativeLayout)v.findViewById(R.id.prev);
         page_no = (Button)v.findViewById(R.id.page_no);
         scroll_view = (NestedScrollView)v.findViewById(R.id.scroll_view);

        // The pager starts hidden; setBtn shows it only after a load reports at least two pages.
        pageLayout.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);
        next.setVisibility(View.GONE);

        clsoe_image = (ImageView) v.findViewById(R.id.close_image);
        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                encodedImage = "";
            }
        });

        // Increments without checking total_pages; setBtn hides this button on the last page.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_number = page_number+1;
                loadBatchFeed();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the lower bound, so prev there sends no request.
                if(page_number==1){
                    return;
                }
                page_number = page_number-1;
                loadBatchFeed();
            }
        });

        submitDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so repeated taps cannot post twice; askDoubt turns it
                // back on in each outcome.
                submitDoubt.setEnabled(false);
                askDoubt();
            }
        });


        upload_image = (ImageButton) v.findViewById(R.id.upload_image);
        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // The first load requests page_number 1.
        loadBatchFeed();
        return v;
    }

    public void askDoubt() {
        String doubt = doubtInput.getText().toString();
        // Whitespace-only input such as "  " counts as empty, so nothing is sent.
        if (doubt == null || doubt.equals("") || doubt.trim().length() == 0) {
            Toast.makeText(getContext(), "Doubt should not be empty", Toast.LENGTH_LONG).show();
            submitDoubt.setEnabled(true);
        } else {
            BatchFeedRequestVO batchFeedRequestVO = new BatchFeedRequestVO(doubt,batchSlug,encodedImage);

            Call<BatchPostResponseVO> call = SyvolixService.getAPI().postFeed(batchFeedRequestVO);
            call.enqueue(new Callback<BatchPostResponseVO>() {
                @Override
                public void onResponse(Call<BatchPostResponseVO> call, Response<BatchPostResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());
                    // The response is handled only when checkForUpgrades returns true; otherwise
                    // the button is just re-enabled.
                    if (checkForUpgrades(response.code(), response)) {
                        if (response.isSuccessful()) {
                            BatchPostResponseVO batchPostResponseVO = response.body();
                            // The adapter exists only after a load has succeeded, so a post made
                            // before then is sent but not added to the list.
                            if (feedAdapter != null) {
                                feedAdapter.addItem(batchPostResponseVO.post);
                            }
                            Toast.makeText(getContext(), "Your doubt submitted", Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                            doubtInput.getText().clear();
                            preview_layout.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            imageView.setImageBitmap(null);
                            encodedImage = "";
                        } else {
                            Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                            submitDoubt.setEnabled(true);
                        }
                    } else {
                        submitDoubt.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<BatchPostResponseVO> call, Throwable t) {
                    Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    submitDoubt.setEnabled(true);
                }
            });

        }
    }

    /**
     * Builds a new adapter for each loaded page, replacing the previous page's items, and scrolls
     * the scroll view back to the top so the page starts at its first item.
     */
    private void setAdapter(ArrayList<BatchFeed> batchFeed) {
        feedAdapter = new BatchFeedAdapter(batchFeed,getContext());
        m_recycler_view.setAdapter(feedAdapter);
        scroll_view.fling(0);
        scroll_view.smoothScrollTo(0,0);
    }
    /**
     * Shows the pager with a "page N/M" label when there are at least two pages. The page_no
     * parameter shadows the button field, so the label uses this.page_no while the next check uses
     * the parameter, which loadBatchFeed passes as page_number. Example: page 1 of 3 hides prev
     * and shows next; page 3 of 3 shows prev and hides next.
     */
    public void setBtn(int page_no){

        if(total_pages ==1 || total_pages == 0) {
            pageLayout.setVisibility(View.GONE);
            return;
        }
        if(page_number>1){
            pageLayout.setVisibility(View.VISIBLE);
            this.page_no.setText("page "+page_number+"/"+total_pages);
            prev.setVisibility(View.VISIBLE);
            if(page_no<total_pages) {
                next.setVisibility(View.VISIBLE);
            }
            else
            {
                next.setVisibility(View.GONE);
            }

        }
        else{
            pageLayout.setVisibility(View.VISIBLE);
            this.page_no.setText("page "+page_number+"/"+total_pages);
            prev.setVisibility(View.GONE);
            if(page_no<total_pages) {
                next.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches page_number for this batch. On success the server's page number becomes both
     * page_number and shown_page, so the pager shows the page that was returned rather than the
     * one requested. A null body, a false checkForUpgrades or a network failure restores
     * page_number from shown_page.
     */
    private void loadBatchFeed(){
        Call<BatchFeedResponseVO> call = SyvolixService.getAPI().getBatchFeed(batchSlug, page_number);
        call.enqueue(new Callback<BatchFeedResponseVO>() {
            @Override
            public void onResponse(Call<BatchFeedResponseVO> call, Response<BatchFeedResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {

                    if(response.body()!=null) {
                        BatchFeedResponseVO batchFeedResponseVO = response.body();
                        batchFeed = batchFeedResponseVO.batch_feed;
                        page_number = batchFeedResponseVO.page_number;
                        shown_page = page_number;
                        total_pages = batchFeedResponseVO.total_pages;
                        setBtn(page_number);
                        setAdapter(batchFeed);
                    }
                    else{
                        page_number = shown_page;
                        Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    page_number = shown_page;
                    Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                // Stopped here and in onFailure, so the refresh spinner clears whatever the
                // response was.
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onFailure(Call<BatchFeedResponseVO> call, Throwable t) {
                page_number = shown_page;
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }


    /**
     * Sends the upvote asynchronously and returns true at once, before any response arrives, so
     * the return value does not tell whether the upvote succeeded; the response body is read but
     * not used.
     */
    public static Boolean upvoteActivity(int activity_id){

        Call<AddaUpVoteResponseVO> call = SyvolixService.getAPI().upvoteactivity(activity_id);
        call.enqueue(new Callback<AddaUpVoteResponseVO>() {
            @Override
            public void onResponse(Call<AddaUpVoteResponseVO> call, Response<AddaUpVoteResponseVO> response) {
                AddaUpVoteResponseVO addaUpVoteResponseVO = response.body();
            }
            @Override
            public void onFailure(Call<AddaUpVoteResponseVO> call, Throwable t) {

            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the pick started with request code 100; a null data intent is skipped and
        // resultCode is not checked.
        if (requestCode == 100 && data != null) {
            Bitmap bmp = null;
            Uri imageUri = data.getData();
            InputStream inputStream = null;
            // Helper.sampleToScreen fills these options from the URI; inJustDecodeBounds is then
            // set to false so the decode below yields pixels, not only dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Helper.sampleToScreen(getContext(), imageUri, options);
            options.inJustDecodeBounds = false;
            try {
                inputStream = getContext().getContentResolver().openInputStream(
                        imageUri);
                bmp = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The picked file could not be opened or decoded
            if (bmp == null) {
                return;
            }
            preview_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bmp);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is shown as a preview, then re-encoded as JPEG at quality 100 and as
            // Base64 with Base64.DEFAULT, which wraps lines, for askDoubt to send.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            this.encodedImage = encodedImage;

        }
    }

    /**
     * Reloads the current page_number rather than going back to page 1; loadBatchFeed's callbacks
     * clear the spinner.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refresh=true;
        loadBatchFeed();
    }

    /**
     * Queries the "_data" column for the given content URI. loadInBackground runs the query on the
     * calling thread, and the method returns the first row's value. getColumnIndexOrThrow throws
     * IllegalArgumentException when the result has no such column.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] projection = {"_data"};
        Cursor cursor = new CursorLoader(getContext(), contentUri, projection, null, null, null).loadInBackground();
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }
}
