/*
 * Displays one blog post. The post id, title, link, date, image and an optional slug arrive as
 * intent extras; a non-blank slug is fetched with a slug query, otherwise the post is fetched by
 * id, both through Volley against SyvolixService.getBlogApiUrl(). The JSON reply fills the header
 * title, publish date and featured image, and its rendered HTML is wrapped by WebviewHelper and
 * loaded into a WebView. Links tapped in that WebView are routed by Helper.loadfromRest to another
 * app, to in-place loading or to another slug fetch, and post_link tracks the current page for the
 * share and open-in-browser menu items. When fully collapsed, the app bar swaps the header views
 * for a toolbar title.
 */
package in.syvolix.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.SingletonVolley;
import in.syvolix.app.helpers.WebviewHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogPostActivity extends BaseLoggedInActivity implements View.OnClickListener {
    /**
     * Request code passed with the storage permission prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    WebView postView;
    TextView date_publish;
    TextView author_name;
    TextView header_title;
    ImageView feature_imge;
    private ProgressBar progressBar;
    private String post_title = "";
    /**
     * Link used by share and open in browser; it starts from the post_url extra and is replaced
     * when a slug or a tapped link is loaded.
     */
    private String post_link;
    private int post_id;
    private String post_date;
    private String post_image;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Base used to build post_link from a slug and passed to Helper.loadfromRest to classify
     * tapped links.
     */
    private String BLOGDOMAIN = "https://app-host.example/blog";
    /**
     * A new dialog is created for every load, so closeAllProgressDialog only reaches the latest
     * one.
     */
    private ProgressDialog progressDialog;
    protected View scoreHolder;
    private String link_slug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_post);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        header_title = (TextView)findViewById(R.id.header);
        date_publish = (TextView)findViewById(R.id.date);
        author_name = (TextView)findViewById(R.id.author);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        feature_imge = (ImageView)findViewById(R.id.backdrop);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            post_id = bundle.getInt("post_id",0);
            post_title = bundle.getString("post_title","");
            post_link = bundle.getString("post_url","");
            post_date = bundle.getString("post_date","");
            post_image = bundle.getString("post_image","");
            link_slug = bundle.getString("link_slug","");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT >= 24){
            setTitle("");
        }else{
            setTitle("");
        }
        initWebview();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The total scroll range is cached on the first callback; -1 marks it as not yet read.
            int scrollRange = -1;

            // True while the collapsed layout is shown, so the expanded layout is restored once on
            // leaving it rather than on every offset change.
            boolean isShow = false;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the range, so a sum of 0
                // means fully collapsed; with a range of 300, an offset of -300 collapses and -299
                // does not.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(post_title);
                    header_title.setVisibility(View.GONE);
                    date_publish.setVisibility(View.GONE);
                    author_name.setVisibility(View.GONE);
                    isShow = true;
                } else if(isShow) {
                    // Blank toolbar title while the header title, date and author views are
                    // visible again.
                    collapsingToolbar.setTitle(" ");
                    header_title.setVisibility(View.VISIBLE);
                    date_publish.setVisibility(View.VISIBLE);
                    author_name.setVisibility(View.VISIBLE);
                    isShow = false;
                }
            }
        });
        // A non-blank slug takes precedence over post_id, and post_link is then rebuilt from
        // BLOGDOMAIN so sharing uses the slug URL.
        if(link_slug==null || link_slug.trim().equals("")) {
            loadpost(post_id);
        }else{
            post_link = BLOGDOMAIN+"/"+link_slug;
            loadpostFromslug(link_slug);
        }
        // The image from the extras is shown at once; setHeaderImg later loads the fetched
        // featured image into the same view.
        if(post_image!="" && isValidContextForGlide(getApplicationContext())){
            Glide.with(getApplicationContext()).load(post_image).into(feature_imge);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Fetches one post by numeric id. The placeholder is replaced inside the path literal before
     * it is appended to the API base, so id 42 gives base + "posts/42?_embed". On a parse error
     * the stack trace is printed and nothing is shown. The dialog is dismissed in finally either
     * way, and a network error shows the offline bar.
     */
    private void loadpost(int post) {
        progressDialog = new ProgressDialog(BlogPostActivity.this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Post ...");
        progressDialog.show();
        String url = in.syvolix.app.services.SyvolixService.getBlogApiUrl() + "posts/POST_ID?_embed".replace("POST_ID",String.valueOf(post));
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String post_content = json.getJSONObject("content").getString("rendered");
                            String header_title = json.getJSONObject("title").getString("rendered");
                            // Keeps the first ten characters, the date part of a timestamp shaped
                            // like YYYY-MM-DDThh:mm:ss, which setDate then splits.
                            String date = json.getString("date").substring(0, 10);
                            String image_link = "";
                            // The featured image is optional: when the object or its source_url is
                            // null, an empty link is passed on.
                            if (!json.isNull("better_featured_image") && !json.getJSONObject("better_featured_image").isNull("source_url")) {
                                image_link = json.getJSONObject("better_featured_image").getString("source_url");
                            }
                            setDate(date);
                            setheader(header_title);
                            setHeaderImg(image_link);
                            render(post_content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(req, true);
    }

    /**
     * Turns the rendered title's HTML entities and tags into plain text. It uses the mode-taking
     * overload on API 24 and later, where the one-argument form is deprecated. The result is
     * stored in post_title, which the collapsed toolbar and share also read, and is shown in the
     * header view.
     */
    private void setheader(String header_title) {
        if (Build.VERSION.SDK_INT >= 24) {
            post_title = Html.fromHtml(header_title,Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            post_title = Html.fromHtml(header_title).toString();
        }
        this.header_title.setText(post_title);
    }

    /**
     * Loads the URL into the backdrop image through Glide, only when isValidContextForGlide allows
     * it.
     */
    private void setHeaderImg(String url){
        if(isValidContextForGlide(getApplicationContext())){
            Glide.with(getApplicationContext()).load(url).into(feature_imge);
        }
    }

    /**
     * Same flow as loadpost, but it queries by slug, so slug "abc" gives base +
     * "posts?slug=abc&_embed", and a parse failure also shows an error toast. PostViewClient calls
     * it as well when a tapped link resolves to a slug.
     */
    private void loadpostFromslug(String link_slug) {
        progressDialog = new ProgressDialog(BlogPostActivity.this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Post ...");
        progressDialog.show();
        String url = in.syvolix.app.services.SyvolixService.getBlogApiUrl() + "posts?slug=SLUG&_embed".replace("SLUG",link_slug);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String post_content = "";
                            String header_title = "";
                            String image_link = "";
                            String date = "";
                            // The slug query returns an array, and only the first post is used. An
                            // empty array or a missing field throws JSONException, which is
                            // logged and reported to the user, and nothing is rendered.
                            JSONArray json = new JSONArray(response);
                            post_content = json.getJSONObject(0).getJSONObject("content").getString("rendered");
                            header_title = json.getJSONObject(0).getJSONObject("title").getString("rendered");
                            date = json.getJSONObject(0).getString("date").substring(0, 10);
                            if (!json.getJSONObject(0).isNull("better_featured_image") && !json.getJSONObject(0).getJSONObject("better_featured_image").isNull("source_url")) {
                                image_link = json.getJSONObject(0).getJSONObject("better_featured_image").getString("source_url");
                            }
                            setDate(date);
                            setHeaderImg(image_link);
                            setDate(date);
                            setheader(header_title);
                            render(post_content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BlogPostActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(req, true);
    }


    /**
     * Prefixes "By " to the author and writes it to the author view.
     */
    protected void setAuthorName(String author){
        String author_name_by = "By "+author;
        this.author_name.setText(author_name_by);
    }
    /**
     * Builds "On <day> <month> <year>" from the parts Helper extracts from the date string and
     * writes it to the date view.
     */
    protected void setDate(String date){
        String month = Helper.getMonth(date);
        String day = Helper.getDate(date);
        String year = Helper.getYear(date);
        String date_publish = day + " " +month+" " + year;
        String published_date = "On "+date_publish;
        date_publish = published_date;
        this.date_publish.setText(date_publish);
    }

    /**
     * Sets up the WebView once: JavaScript, consumed long presses, progress reporting and
     * downloads.
     */
    protected void initWebview() {
        postView = (WebView) findViewById(R.id.video);
        // Needed for script calls into the page such as renderMathjax.
        postView.getSettings().setJavaScriptEnabled(true);
        postView.setWebViewClient(new PostViewClient());
        // Returning true consumes the long press, so no selection or context action starts.
        postView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        postView.setLongClickable(false);
        postView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // PostViewClient shows the bar when a link loads, and it is hidden again here at
                // full progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        postView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // Without both storage permissions the prompt is raised and this download is
                // dropped; the user has to start it again after granting.
                if(verifyStoragePermissions(BlogPostActivity.this)) {
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    // The file name is guessed from the URL, Content-Disposition and MIME type;
                    // the file is saved in the public Downloads folder, and the system
                    // notification stays after completion.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading " + fileName, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks WebviewHelper for a script string that calls renderMathjax and loads it into the
     * current page.
     */
    protected void renderMathjax(){
        String[] functionParts = {"renderMathjax"};
        postView.loadUrl(WebviewHelper.javascriptFunctionString(functionParts));
    }

    /**
     * Wraps the post body into a full page with WebviewHelper.getBlogtml and loads it with the
     * given base URL, so relative links and resources in the body resolve against that host.
     */
    protected void render(String body) {
        String q_content = WebviewHelper.getBlogtml(body);
        postView.loadDataWithBaseURL("https://app-host.example", q_content, "text/html", "utf-8", "");
     }


    /**
     * Handles every navigation the page starts instead of letting the WebView follow it, and hides
     * the WebView while a page loads.
     */
    protected class PostViewClient extends WebViewClient {

        /**
         * Helper.loadfromRest classifies the URL against BLOGDOMAIN. An empty result opens it in
         * another app, "open_here" loads it in this WebView, and any other value is used as a slug
         * for loadpostFromslug. Returning true in all three cases means the WebView never
         * navigates on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlnewString) {
            String p_type = Helper.loadfromRest(urlnewString, BLOGDOMAIN);
            if (p_type.equals("")) {
                Uri uri = Uri.parse(urlnewString);
                Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(BlogPostActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
            } else if (p_type.equals("open_here")) {
                // post_link follows the tapped URL so share and open in browser point at what is
                // now displayed.
                post_link = urlnewString;
                BlogPostActivity.this.progressBar.setVisibility(View.VISIBLE);
                BlogPostActivity.this.postView.loadUrl(urlnewString);
            }else {
                post_link = urlnewString;
                BlogPostActivity.this.progressBar.setVisibility(View.VISIBLE);
                loadpostFromslug(p_type);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden until onPageFinished shows it again, so a half-loaded page is not displayed.
            view.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            // Hook that runs after each finished page; it is empty here.
            onHtmlLoaded();
        }
    }
    /**
     * Glide refuses to start a load for a destroyed activity, so a destroyed or finishing Activity
     * returns false. A null context also returns false, and any other Context returns true.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    protected void onHtmlLoaded() {
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, then leaves the activity.
        if (postView.canGoBack()) {
            postView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise the request
     * dialog is shown and false is returned at once, since the user's answer arrives
     * asynchronously.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option_blog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items not matched below.
        switch (item.getItemId()) {
            case R.id.open_browser:
                try {
                    // Tries the Chrome URL scheme first. When no app handles it,
                    // ActivityNotFoundException falls back to InHouseBrowser with the same link,
                    // and any other exception shows a toast.
                    String url = "googlechrome://navigate?url="+post_link;
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent = new Intent(this, InHouseBrowser.class);
                        intent.putExtra("url_link", post_link);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.share:
                // Shares the current post_link and the decoded post_title.
                Helper.shareBlog(post_link,post_title,this);
                break;


            case android.R.id.home:
                // Up behaves like back: WebView history first, then finish.
                if (postView.canGoBack()) {
                    postView.goBack();
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
