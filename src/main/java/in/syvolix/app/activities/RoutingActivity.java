/*
 * Turns an incoming link, taken from a notification's extras or from the intent's data URI, into a
 * launch of the matching in-app screen, and then closes itself. onCreate reads the extras and
 * marks a stored notification as read when needed. It then cuts off query or fragment parts before
 * calling Navigator, and handleIntent does the same cutting for a deep-link URI. Navigator tests
 * the URL against an ordered chain of substring and regex checks: it starts the target activity
 * directly for fixed routes and calls loadRouting for routes that need a server lookup.
 * loadRouting shows a progress dialog, posts the URL and a type to the routing API, and opens the
 * screen the response names. Unmatched URLs, and lookups that fail or return a non-200 code, go to
 * invalidUrl, which opens the link in an external browser or in the in-app browser.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.requests.RoutingRequestVO;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.responses.RoutingResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * session, realm and checkForUpgrades are not declared here, so they come from
 * BaseLoggedInActivity. closeAllProgressDialog overrides a hook from that base class.
 */
public class RoutingActivity extends BaseLoggedInActivity {
    public String course;
    /**
     * Set from the routing response in loadRouting. Its value, not the type that was requested,
     * picks the screen to open.
     */
    public String link_type;
    /**
     * Holds the response id after unboxing. For DailyTest it is passed on as "testId".
     */
    public int id;
    /**
     * Comes from the "not_url" extra. onCreate may overwrite it with only the part before "?" or
     * "#" before routing.
     */
    private String notification_url;
    /**
     * From the "from_note" extra. When true, Navigator sends an "Open" tracking event and most
     * targets receive the notification id as the "_id" extra.
     */
    private boolean from_notification;
    /**
     * From the "read_status" extra, default false. A false value makes onCreate mark the stored
     * notification as read, but only on the path where from_notification is false.
     */
    private boolean read_status;
    /**
     * Defaults to "" when extras exist but lack "not_id", and stays null when there are no extras.
     * It is passed through to the target screens as the "_id" value.
     */
    private String notification_id;
    /**
     * Created in loadRouting on each lookup. It is dismissed before the next screen starts, on the
     * non-200 and failure paths, and by closeAllProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * From the "super_id" extra, with -1 when the extra is absent or there are no extras. It is
     * sent with the tracking event when a notification is opened.
     */
    private int content_id=-1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are null for a plain deep link. In that case every field keeps its default,
        // notification_url stays null, and routing goes through handleIntent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notification_url = extras.getString("not_url");
            from_notification = extras.getBoolean("from_note", false);
            read_status = extras.getBoolean("read_status", false);
            notification_id = extras.getString("not_id", "");
            content_id=extras.getInt("super_id",-1);
        }
        if (!session.isUserLoggedIn()) ;

        // The loading layout stays on screen while Navigator decides where to go, or while a
        // server lookup is running.
        setContentView(R.layout.loading_view);


        // A user who is not logged in only sees a toast, and no route is taken.
        if (session.isUserLoggedIn()) {

            // Links opened from a notification go to Navigator unchanged, so their query string
            // and fragment are kept, unlike the branch below.
            if (notification_url != null && from_notification) {
                Navigator(notification_url,from_notification,notification_id);
            }
            else if (notification_url != null) {
                // read notification
                if (!read_status) {
                    // Stored in the inherited realm field. executeTransaction runs the block
                    // synchronously and commits it, so the instance can be closed right after.
                    realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Looks up the row whose "id" equals notification_id. If no row
                            // matches, nothing changes.
                            NotificationDb notificationDb = realm.where(NotificationDb.class).equalTo("id", notification_id).findFirst();
                            if (notificationDb != null)
                                notificationDb.setReadStatus(true);
                        }
                    });
                    realm.close();
                }

       /* reading url to navigate*/
                if (!notification_url.contains("?") && !notification_url.contains("#")) {
                    // A URL with neither "?" nor "#" needs no trimming.
                    Navigator(notification_url,from_notification,notification_id);
                } else if(notification_url.contains("?") && !notification_url.endsWith("tab=practice")){
                    // A query string is dropped unless the URL ends with "tab=practice". For
                    // example, ".../post?ref=a" becomes ".../post". The split uses "\\?" because
                    // split takes a regex and "?" is a metacharacter there. If the URL also has a
                    // "#" after the "?", parts[0] drops that fragment too.
                    String[] parts = notification_url.split("\\?");
                    notification_url = parts[0];
                    Navigator(notification_url,from_notification,notification_id);
                }
                else if(notification_url.contains("#")){
                    // This branch is reached when the URL has no "?" or ends with "tab=practice",
                    // and it has a "#". For example, ".../post#top" becomes ".../post".
                    String[] parts = notification_url.split("#");
                    notification_url = parts[0];
                    Navigator(notification_url,from_notification,notification_id);
                }
                else{
                    // Only a URL with "?" that ends in "tab=practice" and has no "#" gets here. It
                    // is kept whole so the practice suffix reaches Navigator.
                    Navigator(notification_url,from_notification,notification_id);
                }
            } else {
                // With no notification URL, the link must come from the intent's data URI.
                handleIntent(getIntent());
            }
        } else {
            Toast.makeText(this, "Please log in", Toast.LENGTH_SHORT).show();

        }


        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

    }

    /**
     * Routes a deep link given as the intent's data URI, with the same "?" and "#" trimming as
     * onCreate. from_notification is always false here, so no tracking event is sent and targets
     * get no "_id" extra, although notification_id is still passed along.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();

        /* reading url to navigate*/
            String url = data.toString();
            Log.v("hi", "Received link " + url);

            if (!url.contains("?") && !url.contains("#")) {
                Navigator(url, false,notification_id);
            } else if(url.contains("?") && !url.endsWith("tab=practice")){
                // The query is cut unless the URL ends in "tab=practice". For example,
                // ".../x-mock-tests/?src=a" becomes ".../x-mock-tests/".
                String[] parts = url.split("\\?");
                url = parts[0];
                Navigator(url, false,notification_id);
            }
            else if(url.contains("#")){
                // Reached when the URL has a "#" and either has no "?" or has one but ends with
                // "tab=practice". The fragment is dropped.
                String[] parts = url.split("#");
                url = parts[0];
                Navigator(url, false,notification_id);
            }
            else {
                // Only a "?" URL ending in "tab=practice" with no "#" reaches this point, and it
                // is kept whole.
                Navigator(url, false,notification_id);
            }
        } else {
            Log.w("hello", "No url was passed. How did that happen?");
            // Without data there is nothing to route, so the activity closes instead of leaving
            // the loading screen up.
            finish();
        }

    }

    /**
     * The first branch that matches wins, so the order matters. Many checks are loose substring
     * tests; for example, a blog URL that also contains "offers" takes the blog branch. Most fixed
     * routes start their screen and finish at once. Routes whose target depends on server data go
     * through loadRouting, and unmatched URLs go to invalidUrl.
     */
    private void Navigator(String url, boolean from_notification,String id) {
        // Tracking only happens for notification opens. It uses type 1 and content_id, which is -1
        // when the "super_id" extra was missing.
        if(from_notification)
        Helper.startTracking(1,content_id,"Open");
        String package_name;

        Intent intent;
        if (url.contains("https://learnsite.example/blog/")) {

            // Removes the site prefix. For example, ".../blog/my-post/" leaves "blog/my-post/",
            // and split then drops the trailing empty part to give ["blog", "my-post"].
            String link = url.replaceAll("https://learnsite.example/", "");
            // AMP variants are mapped onto the same post by deleting "/amp" from the path.
            if(link.contains("/amp")){
                link=link.replace("/amp","");
            }
            String[] parts = link.split("/");
            Log.e("Route",link);
            boolean error = false;
            // Download, author and category pages under the blog have no native screen, so any
            // such segment sends the URL to invalidUrl.
            for (String part : parts) {
                if (part.equals("download")) {
                    error = true;
                    break;
                } else if (part.equals("author")) {
                    error = true;
                    break;
                } else if (part.equals("category")) {
                    error = true;
                    break;
                }
            }
            if (error) {
                invalidUrl(url, from_notification,id);
            } else {
                // One part is the blog index ("blog/" gives ["blog"]). Two parts are the index
                // plus a post slug. Deeper paths such as "blog/a/b" (three parts) are sent to
                // invalidUrl.
                if (parts.length == 2 || parts.length == 1) {
                    link = parts[parts.length - 1];
                    // Drops any "#" left in the slug, so it can be used as a lookup key.
                    link=link.replace("#","");
                    Log.e("Route",link);
                    // Only the bare "blog" segment opens the list. Any other last segment is
                    // treated as a post slug.
                    if (link.equals("blog")){
                        intent = new Intent(RoutingActivity.this, BlogActivity.class);
                        if (from_notification)
                            intent.putExtra("_id", id);
                        startActivity(intent);
                        finish();
                    }else
                    {

                        intent = new Intent(RoutingActivity.this, BlogPostActivity.class);
                        intent.putExtra("link_slug", link);
                        if (from_notification)
                            intent.putExtra("_id", id);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    invalidUrl(url, from_notification,id);
                    return;
                }
            }
        } else if (url.matches("https://learnsite.example/update/.*") || url.matches("https://learnsite.example/rate") || url.matches("https://learnsite.example/rate/")) {
            // Update and rate links open the store details page for this app's own package through
            // the market: scheme. matches() must cover the whole URL, so "rate" must be the full
            // path, with an optional trailing slash.
            package_name = getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
            finish();

        } else if (url.endsWith("/free-gk-tests") || url.endsWith("/free-gk-tests/")) {
            // The banking course screen is opened on tab 7 for the free GK tests route.
            intent = new Intent(this, BankingCourseActivity.class);
            intent.putExtra("slug", "banking");
            intent.putExtra("current_tab", 7);
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();


        } else if (url.matches("(https|http)://learnsite.example/.*(-study-material)/?")) {

            // The checks are plain substring tests in this order: "cat", then "banking", then
            // anything else goes to the SSC course. So any study-material URL containing the
            // letters "cat" opens the CAT practice series.
            if (url.contains("cat")) {
                intent = new Intent(getApplicationContext(), CATMockSeriesActivity.class);
                intent.putExtra("series_slug", "cat");
                intent.putExtra("type", "PRACTICE");
                intent.putExtra("title", "Practice");
                intent.putExtra("course_slug", "cat");
            } else if (url.contains("banking")) {
                intent = new Intent(this, BankingCourseActivity.class);
                intent.putExtra("current_tab", 4);
                intent.putExtra("slug", "banking");
            } else {
                intent = new Intent(RoutingActivity.this, SSCCourseActivity.class);
                intent.putExtra("current_tab", 3);
                intent.putExtra("slug", "ssc");
            }

            // The notification id is added after the branch, since all three targets take it the
            // same way.
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("https://learnsite.example/banking-online-test/?")) {

            // "/?" in these regexes makes the trailing slash optional, and matches() still
            // requires the whole URL to fit.
            intent = new Intent(this, BankingCourseActivity.class);
            intent.putExtra("current_tab", 0);
            intent.putExtra("slug", "banking");
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("https://learnsite.example/ssc-practice-set/?")) {

            intent = new Intent(RoutingActivity.this, SSCCourseActivity.class);
            intent.putExtra("current_tab", 0);
            intent.putExtra("slug", "ssc");
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("https://learnsite.example/rrb-online-test/?")) {

            intent = new Intent(RoutingActivity.this, RailwaysCourseActivity.class);
            intent.putExtra("current_tab", 0);
            intent.putExtra("slug", "railways");
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("https://learnsite.example/rrb-online-test/?")) {

            intent = new Intent(this, RailwaysCourseActivity.class);
            intent.putExtra("current_tab", 0);
            intent.putExtra("slug", "railways");
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("https://learnsite.example/cat-daily-target/?")) {

            // The daily-target page opens the CAT series screen in DAILYTEST mode, with no server
            // lookup.
            intent = new Intent(getApplicationContext(), CATMockSeriesActivity.class);
            intent.putExtra("series_slug", "cat");
            intent.putExtra("type", "DAILYTEST");
            intent.putExtra("title", "Daily Target");
            intent.putExtra("course_slug", "cat");
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();

        } else if (url.contains("video-series") || url.contains("video-series/")) {
            // Only the series root opens a screen. split drops trailing empty strings, so
            // ".../cat/video-series/" still ends in "video-series". Deeper paths, or courses other
            // than cat and banking, just finish without launching anything.
            String[] parts = url.split("/");
            if (parts[parts.length - 1].trim().equals("video-series") || parts[parts.length - 1].trim().equals("")) {
                // Go for video page.
                // Check course.
                if (url.contains("cat")) {
                    intent = new Intent(getApplicationContext(), CATMockSeriesActivity.class);
                    intent.putExtra("series_slug", "cat");
                    intent.putExtra("type", "VIDEO");
                    intent.putExtra("title", "Videos");
                    intent.putExtra("course_slug", "cat");
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } else if (url.contains("banking")) {
                    // go to banking page.
                    intent = new Intent(this, BankingCourseActivity.class);
                    intent.putExtra("current_tab", 6);
                    intent.putExtra("slug", "banking");
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);

                }
            }
            // The finish runs whether or not a screen was started, so unmatched video URLs close
            // silently instead of going to the browser.
            finish();
        } else if (url.contains("quotient") || url.contains("quotient/")) {
            String[] parts = url.split("/");
            Log.w("last ", parts[parts.length - 1]);
            // As with video-series, only the quotient root is routed, by the course named in the
            // URL. Otherwise the activity just finishes.
            if (parts[parts.length - 1].trim().equals("quotient") || parts[parts.length - 1].trim().equals("")) {
                // Go for daily target page.
                String course = "";

                // Check course.
                if (url.contains("cat")) {
                    intent = new Intent(getApplicationContext(), CATMockSeriesActivity.class);
                    intent.putExtra("series_slug", "cat");
                    intent.putExtra("type", "DAILYTEST");
                    intent.putExtra("title", "Daily Target");
                    intent.putExtra("course_slug", "cat");
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } else if (url.contains("banking")) {
                    // go to banking page.
                    intent = new Intent(this, BankingCourseActivity.class);
                    intent.putExtra("current_tab", 0);
                    intent.putExtra("slug", "banking");
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                }

                else if (url.contains("railways")) {
                intent = new Intent(this, RailwaysCourseActivity.class);
                intent.putExtra("current_tab", 0);
                intent.putExtra("slug", "railways");
                if (from_notification)
                    intent.putExtra("_id", id);
                startActivity(intent);

            }
                else if (url.contains("ssc")) {
                    intent = new Intent(this, SSCCourseActivity.class);
                    intent.putExtra("current_tab", 0);
                    intent.putExtra("slug", "ssc");
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);

                }
                }
            finish();
        } else if (url.contains("/adda")) {
            // Course and adda roots, with or without a trailing slash, open the adda list.
            // Anything else is read as a numeric post id taken from the last segment.
            if (url.endsWith("cat/") || url.endsWith("cat") || url.endsWith("banking/") || url.endsWith("banking") || url.endsWith("ssc/") || url.endsWith("ssc") || url.endsWith("railways/") || url.endsWith("railways") || url.endsWith("adda") || url.endsWith("adda/")) {
                intent = new Intent(this, AddaActivity.class);
                if (from_notification)
                    intent.putExtra("_id", id);
                startActivity(intent);
            } else {
                String[] parts = url.split("/");
                String post_id = parts[parts.length - 1];
                intent = new Intent(this, AddaPostActivity.class);
                try {
                    // For example, ".../adda/1234" gives 1234 and opens AddaPostActivity. A
                    // non-numeric segment throws NumberFormatException, which sends the URL to
                    // invalidUrl.
                    int questionNumber = Integer.parseInt(post_id);
                    intent.putExtra("questionNumber", questionNumber);
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } catch (Exception e) {
                    invalidUrl(url, from_notification,id);
                }
            }
            finish();
        } else if (url.contains("offers/") || url.contains("offers") || url.endsWith("offers/")) {
            // Any URL that contains "offers" and was not caught by an earlier branch opens the
            // offers screen.
            intent = new Intent(this, OffersActivity.class);
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.contains("cat-percentile-required-for-iim-calls")) {
            // The percentile-predictor article is opened as the native predictor screen.
            intent = new Intent(this, PercentilePredictorActivity.class);
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.endsWith("/pricing/") || url.endsWith("/pricing")) {
            // course stays "" when the URL names no known course, and PricingActivity receives
            // that empty slug. The banking check also accepts bank exam names such as "ibps-po" or
            // "sbi-po".
            String course = new String();
            if (url.contains("cat")) {
                course = "cat";
            } else if (url.contains("banking") || url.contains("ibps-po") || url.contains("ibps-clerk") || url.contains("ibps-rrb") || url.contains("sbi-po") || url.contains("rbi") || url.contains("sbi-clerk")) {
                course = "banking";
            } else if (url.contains("railways")) {
                course = "railways";
            } else if (url.contains("ssc")) {
                course = "ssc";
            }
            intent = new Intent(this, PricingActivity.class);
            intent.putExtra("course_slug", course);
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.matches("(https|http)://learnsite.example/gk-.+")) {
            // One trailing slash is removed so the server gets a single form. For example,
            // ".../gk-today/" is looked up as ".../gk-today" with type "DailyTest".
            if (url.endsWith("/")) {
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "DailyTest");
            } else {
                loadRouting(url, from_notification, id, "DailyTest");
            }
        } else if (url.contains("cq-") || url.contains("bq-") || url.contains("sq-") || url.contains("rq-") || url.contains("dt-")) {

            // URLs carrying any of these prefixes are also resolved by the server as daily tests.
            if (url.endsWith("/")) {
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "DailyTest");
            } else {
                loadRouting(url, from_notification, id, "DailyTest");
            }
        } else if (url.contains("pay/") || url.contains("/pay/")) {
            // The last segment becomes the payment id. For example, ".../pay/abc" gives "abc", and
            // ".../pay/abc/" gives "abc" too, because split drops the trailing empty part.
            String[] parts = url.split("/");
            String payURL = parts[parts.length - 1];
            intent = new Intent(this, PricingCartActivity.class);
            intent.putExtra("payment_url", payURL);
            if (from_notification)
                intent.putExtra("_id", id);
            startActivity(intent);
            finish();
        } else if (url.contains("/tab/")) {
            // The last two path segments are the course slug and the tab index.
            String[] parts = url.trim().split("/");
            // For example, ".../tab/ssc/2" gives tab "2" and course_id "ssc", which opens the SSC
            // course on tab 2.
            String tab = parts[parts.length - 1];
            String course_id = parts[parts.length - 2];
            try {
                // A non-numeric tab throws and is swallowed, and an unknown course starts nothing.
                // In both cases the activity just finishes below.
                int tab_id = Integer.parseInt(tab);
                if (course_id.equals("cat")) {
                    intent = new Intent(this, CATCourseActivity.class);
                    intent.putExtra("current_tab", tab_id);
                    intent.putExtra("slug", course_id);
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } else if (course_id.equals("banking")) {
                    intent = new Intent(this, BankingCourseActivity.class);
                    intent.putExtra("current_tab", tab_id);
                    intent.putExtra("slug", course_id);
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } else if (course_id.equals("railways")) {
                    intent = new Intent(this, RailwaysCourseActivity.class);
                    intent.putExtra("current_tab", tab_id);
                    intent.putExtra("slug", course_id);
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                } else if (course_id.equals("ssc")) {
                    intent = new Intent(this, SSCCourseActivity.class);
                    intent.putExtra("current_tab", tab_id);
                    intent.putExtra("slug", course_id);
                    if (from_notification)
                        intent.putExtra("_id", id);
                    startActivity(intent);
                }
            } catch (Exception e) {

            }

            finish();

        } else if (url.matches("(https|http)://learnsite.example/.*(-mock-tests|-sectional-tests|-previous-papers|-question-papers|-mock-test)/?")) {
            //Mocks Series Activity.
            String url_2 = url.replaceAll("https://learnsite.example/", "");
            // Both scheme prefixes are removed. For example, "ssc-mock-tests/" splits to
            // ["ssc-mock-tests"], so only a single-segment series slug opens the series screen.
            // Because ".*" in the regex can contain slashes, a nested path gives more than one
            // part and goes to invalidUrl.
            url_2 = url_2.replaceAll("http://learnsite.example/", "");
            String parts[] = url_2.split("/");
            if (parts.length == 1) {
                String mocks_slug = parts[0];
                // These two listing slugs have no native series screen, so they go to the browser.
                if (mocks_slug.equals("free-mock-tests") || mocks_slug.equals("mba-mock-tests")) {
                    invalidUrl(url, from_notification,id);
                } else {
                    intent = new Intent(this, MockIndividualSeriesActivityNew.class);
                    intent.putExtra("mocksSlug", mocks_slug);
                    // This launch and the CAT series launch below pass no "_id" extra, even for
                    // notification opens.
                    startActivity(intent);
                    finish();
                }
            } else {
                invalidUrl(url, from_notification,id);
            }
        } else if (url.matches("(https|http)://learnsite.example/.*(-mock-tests|-sectional-tests|-previous-papers|-question-papers|-mock-test)/.+")) {
            // A URL with something after the series slug, such as ".../ssc-mock-tests/test-1",
            // names a single mock. The server resolves it as type "Mock". The "/?" branch above is
            // checked first, so bare series URLs never reach this branch.
            loadRouting(url, from_notification, id, "Mock");
        } else if (url.matches("(https|http)://learnsite.example/cat/(mockcat|previous-papers|quant-sectional-tests|verbal-sectional-tests|lrdi-sectional-tests|previous-xat-papers|previous-iift-papers)/?")) {
            String url_2 = url.replaceAll("https://learnsite.example/", "");
            url_2 = url_2.replaceAll("http://learnsite.example/", "");
            String parts[] = url_2.split("/");
            // For example, "cat/mockcat/" splits to ["cat", "mockcat"], so "mockcat" becomes the
            // series slug under the cat course.
            if (parts.length == 2) {
                String mocks_slug = parts[1];
                intent = new Intent(this, MockIndividualSeriesActivityNew.class);
                intent.putExtra("mocksSlug", mocks_slug);
                intent.putExtra("courseSlug", "cat");
                startActivity(intent);
                finish();
            } else {
                invalidUrl(url, from_notification,id);
            }
        } else if (url.matches("(https|http)://learnsite.example/cat/(mockcat|previous-papers|quant-sectional-tests|verbal-sectional-tests|lrdi-sectional-tests|previous-xat-papers|previous-iift-papers)/.+")) {
            // A single CAT mock inside one of these series also needs the server lookup.
            loadRouting(url, from_notification, id, "Mock");
        } else if (url.matches("(https|http)://learnsite.example/(cat-2020|cat-2021)-.+/.+/.+")) {

            if (url.endsWith("/")) {
                // Course-year lesson paths with at least three segments after the host are looked
                // up as playlists, with the trailing slash removed.
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "Playlist");
            } else {
                loadRouting(url, from_notification, id, "Playlist");
            }
        } else if (url.matches("(https|http)://learnsite.example/(mah-cet/lesson/).+/.+")) {
            // MAH-CET lesson paths are also resolved as playlists.
            if (url.endsWith("/")) {
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "Playlist");
            } else {
                loadRouting(url, from_notification, id, "Playlist");
            }

        } else if (url.matches("(https|http)://learnsite.example/(2020|2021)-.+/.+")) {

            if (url.endsWith("/")) {
                // Year-prefixed paths with two or more segments are looked up as batch feed posts.
                // They are tested after the "cat-2020"/"cat-2021" playlist branch, so those keep
                // the playlist route.
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "BatchFeed");
            } else {
                loadRouting(url, from_notification, id, "BatchFeed");
            }

        } else if (url.matches("(https|http)://learnsite.example/(cat|banking)/.+/.+") && url.contains("practice")) {
            // The "practice" text can sit anywhere in the URL, including a kept "tab=practice"
            // query, but the path must be cat or banking followed by at least two more segments.
            if (url.endsWith("/")) {
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "Practice");
            } else {
                loadRouting(url, from_notification, id, "Practice");
            }
        } else if (url.contains("/question/view/")) {
            if (url.endsWith("/")) {
                // Single question views are resolved by the server, which returns the question
                // object itself.
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "QuestionView");
            } else {
                loadRouting(url, from_notification, id, "QuestionView");
            }
        } else if (url.contains("/cat/doubt/")) {
            if (url.endsWith("/")) {
                // CAT doubt threads are resolved by the server into a doubt id and its owning
                // object.
                loadRouting(url.substring(0, url.length() - 1), from_notification, id, "Doubt");
            } else {
                loadRouting(url, from_notification, id, "Doubt");
            }
        } else if (url.matches("(https|http)://learnsite.example/pass/?")) {
            // The pass page opens directly and gets no "_id" extra.
            startActivity(new Intent(this,PassActivity.class));
            finish();
        }else {
            // Anything no branch recognised is handed to the browser fallback.
            invalidUrl(url, from_notification,id);
        }


    }

    /**
     * Shows a blocking progress dialog, then sends the URL and the requested type to the routing
     * endpoint with Retrofit's asynchronous enqueue. On Android, Retrofit delivers the callback on
     * the main thread, so it can start activities and show toasts directly. The type in the
     * response, not the one requested, chooses the screen.
     */
    private void loadRouting(String url, boolean from_notification, String notice_id, String type) {
        progressDialog = new ProgressDialog(RoutingActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        // The message depends on the type. QuestionView, Doubt, DailyTest and Mock all fall
        // through to the generic test message.
        if (type == "BatchFeed")
            progressDialog.setMessage("Loading post ...");
        else if (type == "Playlist")
            progressDialog.setMessage("Loading the playlist ...");
        else if (type == "Practice")
            progressDialog.setMessage("Loading Practice Questions ...");
        else
            progressDialog.setMessage("Loading the test ...");
        progressDialog.show();

        RoutingRequestVO routingRequestVO = new RoutingRequestVO(url, type);
        Call<RoutingResponseVO> call = SyvolixService.getAPI().getRouting(routingRequestVO);

        call.enqueue(new Callback<RoutingResponseVO>() {
            @Override
            public void onResponse(Call<RoutingResponseVO> call, Response<RoutingResponseVO> response) {

                // The inherited checkForUpgrades decides whether routing may go on. When it
                // returns false the activity closes without handling the response further.
                if (!checkForUpgrades(response.code(), response)) {
                    finish();
                    return;
                }

                // A screen only opens for a 200 response with a body, success set, and both type
                // and id present. Other outcomes show a toast or go to the browser fallback.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        RoutingResponseVO side = response.body();
                        if (side.success) {
                            // side.id is an object type here. It is null-checked before being
                            // unboxed into the int field id.
                            if (side.type != null && side.id != null) {
                                link_type = side.type;
                                id = side.id;
                                if (link_type.equals("DailyTest")) {
                                    Intent daily_test = new Intent(getApplicationContext(), DailyTestWindowActivity.class);
                                    Log.w("the id is=", "" + id);
                                    daily_test.putExtra("testId", id);
                                    daily_test.putExtra("course_slug", side.course_slug);
                                    if (from_notification) {
                                        daily_test.putExtra("_id", notice_id);
                                    }
                                    progressDialog.dismiss();
                                    startActivity(daily_test);

                                    finish();

                                } else if (link_type.equals("Mock")) {
                                    // The mock details object is passed whole as an extra and
                                    // shown from position 0. The series slug, series type,
                                    // is_previous and course slug come from the response.
                                    MocksResponseVO.MockDetails mock_details = side.mock_details;
                                    Intent intent = new Intent(getApplicationContext(), MockInstructionActivity.class);
                                    intent.putExtra("mockdetails", mock_details);
                                    intent.putExtra("position", 0);
                                    intent.putExtra("mock_series_slug", side.mock_series_slug);
                                    intent.putExtra("mock_series_type", side.mock_series_type);
                                    intent.putExtra("is_previous", side.is_previous);
                                    intent.putExtra("course_slug", side.course_slug);
                                    if (from_notification) {
                                        intent.putExtra("_id", notice_id);
                                    }
                                    progressDialog.dismiss();
                                    startActivity(intent);

                                    Log.d("Route", "Successfull");
                                    finish();
                                } else if (link_type.equals("Practice")) {
                                    if (side.id != null) {
                                        // The response reuses its course and mock_series_slug
                                        // fields to carry the topic graph and the topic title.
                                        Intent practice = new Intent(getApplicationContext(), TopicPracticeActivity.class);
                                        practice.putExtra("topic_id", side.id);
                                        practice.putExtra("topic_graph", side.course);
                                        practice.putExtra("course_slug", side.course_slug);
                                        practice.putExtra("topic_title", side.mock_series_slug);
                                        progressDialog.dismiss();
                                        startActivity(practice);
                                        Log.d("Route", "Successfull");
                                        finish();
                                    } else {
                                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                        finish();
                                    }

                                } else if (link_type.equals("Playlist")) {
                                    // A playlist also needs a start position. Without one the user
                                    // gets a toast and the activity closes.
                                    if (side.position != null) {

                                        Intent playlist = new Intent(getApplicationContext(), PlayListActivity.class);
                                        playlist.putExtra("playlist_id", side.id);
                                        playlist.putExtra("position", side.position);
                                        playlist.putExtra("c_id", side.course_id);
                                        playlist.putExtra("course_slug", side.course_slug);
                                        progressDialog.dismiss();
                                        startActivity(playlist);
                                        Log.d("Route", "Successfull");
                                        finish();
                                    } else {
                                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else if (link_type.equals("BatchFeed")) {
                                    if (side.id != null) {
                                        // A batch feed post needs only its activity id.
                                        Intent feed = new Intent(getApplicationContext(), BatchFeedActivity.class);
                                        feed.putExtra("activity_id", side.id);
                                        progressDialog.dismiss();
                                        startActivity(feed);
                                        Log.d("Route", "Successfull");
                                        finish();
                                    } else {
                                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else if (link_type.equals("Doubt")) {
                                    if (side.id != null) {
                                        // For doubts, course_id and course_slug carry the
                                        // object_pk and content_type that the doubt screen
                                        // expects.
                                        Intent doubt = new Intent(getApplicationContext(), DoubtViewActivity.class);
                                        doubt.putExtra("doubt_id", side.id);
                                        doubt.putExtra("object_pk", side.course_id);
                                        doubt.putExtra("content_type", side.course_slug);
                                        progressDialog.dismiss();
                                        startActivity(doubt);
                                        Log.d("Route", "Successfull");
                                        RoutingActivity.this.finish();
                                    } else {
                                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else if (link_type.equals("QuestionView")) {
                                    // QuestionView depends on the question object rather than the
                                    // id, but the check above still requires a non-null id.
                                    if (side.question != null) {
                                        Intent questionView = new Intent(getApplicationContext(), QuestionViewActivity.class);
                                        questionView.putExtra("question", side.question);
                                        questionView.putExtra("has_useranswer", false);
                                        progressDialog.dismiss();
                                        startActivity(questionView);
                                        Log.d("Route", "Successfull");
                                        finish();
                                    } else {
                                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else {
                                    // A type the app does not know ends with a toast and a close,
                                    // with no browser fallback.
                                    Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            } else {
                                // A success response without type or id shows a toast and then
                                // tries the browser with the original URL.
                                Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                                invalidUrl(url, from_notification,notice_id);
                                finish();
                            }
                        } else {
                            Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                            invalidUrl(url, from_notification,notice_id);
                            finish();
                        }
                    } else {
                        Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        invalidUrl(url, from_notification,notice_id);
                        finish();
                    }
                } else {
                    // A non-200 reply that checkForUpgrades let through goes to the browser.
                    // invalidUrl finishes the activity itself.
                    progressDialog.dismiss();
                    invalidUrl(url, from_notification,notice_id);
                }
            }

            @Override
            public void onFailure(Call<RoutingResponseVO> call, Throwable t) {
                // Network or parsing failures take the same browser fallback as a non-200
                // response.
                progressDialog.dismiss();
                invalidUrl(url, from_notification,notice_id);
            }
        });
    }

    /**
     * Opens a URL the app cannot show natively. It first tries an external browser through a
     * browser URI scheme with the URL appended. If no app handles that scheme, startActivity
     * throws ActivityNotFoundException and the in-app browser opens with "url_link" and, for
     * notifications, "_id". Any other exception only shows a toast. The final finish runs on all
     * paths, so this activity always closes.
     */
    private void invalidUrl(String url, boolean from_notification, String id) {
        try {
            try {
                Uri webpage = Uri.parse("googlechrome://navigate?url=" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // NEW_TASK starts the external browser in its own task, separate from this app's
                // back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException exception) {
                Intent i = new Intent(RoutingActivity.this, InHouseBrowser.class);
                i.putExtra("url_link", url);
                if (from_notification)
                    i.putExtra("_id", id);
                startActivity(i);
                finish();


            }
        } catch (Exception e) {
            Toast.makeText(RoutingActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
        }
        // This close also covers the outer catch, where no browser could be started.
        finish();
    }

    @Override
    public void closeAllProgressDialog() {
        // The dialog is null until loadRouting runs, so both checks are needed before dismissing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
