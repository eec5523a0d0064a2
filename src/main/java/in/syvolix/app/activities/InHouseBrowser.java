/*
 * Shows a web page inside the app: onCreate reads the start URL from the url_link extra, shows it
 * as the title and passes it to initWebview, which sets up the WebView and loads the URL through
 * render. Links tapped in the page stay in this WebView because PostViewClient loads them itself,
 * and it updates link and the title as it does so. As a result, link holds the start URL and then
 * each URL taken through PostViewClient, and the Share menu item shares that value. A chrome
 * client drives the progress bar. A download listener hands files to the system DownloadManager,
 * but only once both storage permissions are held. Subclasses can hook onHtmlLoaded, which runs
 * after each finished page, and call renderMathjax to run a page script.
 */
package in.syvolix.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.helpers.WebviewHelper;

public class InHouseBrowser extends BaseLoggedInActivity {
    /**
     * Protected so subclasses can use it through render and renderMathjax; it stays null until
     * initWebview runs.
     */
    protected WebView browser;
    private ProgressBar progressBar;
    protected String link;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Bundle arguments = getIntent().getExtras();
        // getExtras returns null when no extras were sent, so callers must include url_link.
        link = arguments.getString("url_link");

        progressBar = findViewById(R.id.progressBar);
        // A maximum of 100 matches the 0 to 100 range that WebChromeClient reports in
        // onProgressChanged.
        progressBar.setMax(100);
        progressBar.setProgress(0);


        setTitle(link);
        initWebview(link);
    }

    /**
     * Must run after setContentView because it looks up the WebView. It ends by loading the link
     * through render, so a subclass that overrides render also changes the first load.
     */
    protected void initWebview(String link) {
        browser = (WebView) findViewById(R.id.browser);

        browser.getSettings().setJavaScriptEnabled(true);

        browser.setWebViewClient(new PostViewClient());

        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // For example, a progress of 40 sets the bar to 40 and leaves it shown. A progress
                // of 100 hides it, and only a later link tap in shouldOverrideUrlLoading shows it
                // again.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // When a permission is missing, this prompts the user and returns false. This
                // download is then not enqueued and has to be started again after the user grants
                // access.
                if(verifyStoragePermissions(InHouseBrowser.this)) {

                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    // The name comes from the Content-Disposition header when one is present,
                    // otherwise from the URL and MIME type. It is used both as the file name in
                    // the public Downloads folder and in the toast.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading " + fileName,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        render(link);
    }

    protected void render(String link) {
        browser.loadUrl(link);
    }

    protected void renderMathjax() {
        // Loads a javascript URL that WebviewHelper builds from the function name renderMathjax,
        // so the loaded page itself must define that function.
        String[] functionParams = {"renderMathjax"};
        String javascript = WebviewHelper.javascriptFunctionString(functionParams);
        browser.loadUrl(javascript);
    }

    protected class PostViewClient extends WebViewClient {
        PostViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Calls the subclass hook after every finished page, including pages reached through
            // tapped links.
            onHtmlLoaded();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView, and it
            // lets the progress bar, link and title follow the new page.
            progressBar.setVisibility(View.VISIBLE);
            link = url;
            setTitle(link);
            browser.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    /**
     * Empty here; subclasses override it to act on each loaded page.
     */
    protected void onHtmlLoaded() {
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when both read and write external storage are granted. Otherwise it starts
     * the system prompt and returns false at once, without waiting for the user's answer.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_read = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission == PackageManager.PERMISSION_GRANTED && permission_read == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // We don't have permission so prompt the user
        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
				REQUEST_EXTERNAL_STORAGE
        );
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so unknown items are consumed as well; Share sends whatever
        // link currently holds.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.share:
                Helper.shareLink(link, this);
                return true;
        }
        return true;
    }
}
