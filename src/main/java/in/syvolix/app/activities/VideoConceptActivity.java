/*
 * Shows one video concept: it loads the concept over Retrofit, fills in the thumbnail, the HTML
 * description, the bookmark toggle and the test or score button, and manages an offline copy of
 * the video. The download state lives in the static download_status field: 0 means not stored, 1
 * means downloading and 2 means stored. chkDownloadStatus derives it from the Realm record, the
 * ManageDownload dialogs change it, and the static listener changes it when DownloadManagerService
 * calls back. The play button streams or checks the local file depending on that state. A
 * remote-config flag, cached in SharedPreferences, decides whether the download controls appear at
 * all.
 */
package in.syvolix.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Download.DownloadManagerService;
import in.syvolix.app.Download.KeystoreManagerException;
import in.syvolix.app.Download.OndownloadListener;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.helpers.WebviewHelper;
import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Score;
import in.syvolix.app.realmDb.dbModels.Video_save_db;
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.responses.ConceptResponseVO;
import in.syvolix.app.responses.ToggleBookmarkResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.Realm;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoConceptActivity extends BaseLoggedInActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate. The keystore wrapping and the toasts inside callbacks use
     * it.
     */
    Context context;
    /**
     * Raw key and IV bytes. They are generated fresh inside the download confirmation handler and
     * are never written to an extra themselves.
     */
    byte[] key;
    byte[] iv ;
    byte[] encryptKey;
    byte[] encryptIv;
    /**
     * Wrapped key and IV bytes read back from the Realm record by chkDownloadStatus, alongside the
     * stored file paths.
     */
    byte[] import_encrkey;
    byte[] import_encriv;
    String alias_key="SyvolixKey";
    String alias_iv="SyvolixIv";
    /**
     * Created once in the constructor and handed to DownloadManagerService as an intent extra. It
     * is also called directly when a stored file turns out to be missing.
     */
    private OndownloadListener ondownloadListener;

    /**
     * Static so the static listener class can compare callback ids against it. It holds the id
     * from the most recent onCreate.
     */
    private static int mConceptId;
    private Concept concept;

    WebView description;
    ImageView image;
    ImageButton playButton;

    LinearLayout bookmark_layout;
    TextView bookmark_text;
    ImageView bookmark_image;

    String imagePath,videoPath,videoTitle;
    String import_imagepath,import_videopath;
    private ProgressDialog progressDialog;

    /**
     * Default of 1 means the download controls are shown. It serves both as the remote-config
     * default and as the SharedPreferences fallback.
     */
    private static final Long DOWNLOAD_OR_NOT= 1L;
    static final String REMOTE_KEY = "download_or_not";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    SharedPreferences mSharedPreferences;
    Long flag = DOWNLOAD_OR_NOT;

    public static final String VIDEO_CONCEPT_HTML_TEMPLATE = "file:///android_asset/html/video_concept.html";
    public static String STORE_IN_FOLDER     = Environment.getExternalStorageDirectory() + "/Android/data/in.syvolix.app/video";
    public static String STORE_IN_IMAGE     = Environment.getExternalStorageDirectory() + "/Android/data/in.syvolix.app/thumbsnail";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Requested together under request code 1 when either permission is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static so the static listener can update the views. onCreate reassigns these to the newly
     * inflated views each time.
     */
    static ImageButton downloadButton;
    static RelativeLayout downloadBar;
    /**
     * 0 means no record, 1 means a record with an empty image path (in progress), 2 means a record
     * with an image path (stored).
     */
    static int download_status;
    Realm realm;
    String sdcard;
    File[] files;


    protected Score mScore;

    /**
     * Each activity instance builds its own listener object, but the listener reaches only static
     * state, so all instances share what it changes.
     */
    public VideoConceptActivity(){
        ondownloadListener=new OnDownloadListenerImpl();
    }

    /**
     * Being a static nested class, it cannot touch instance fields. That is why the views, the id
     * and the status it updates are all static.
     */
    private static class OnDownloadListenerImpl implements OndownloadListener {

        /**
         * Ignores callbacks for other concepts. For example, a completion for id 12 while concept
         * 15 is open changes nothing. For a match it marks the video stored and hides the bar.
         */
        @Override
        public void OnComplete(int Id) {
            if (Id == mConceptId) {
                Log.w("Video concept:","Oncomplete");
                download_status=2;
                downloadBar.setVisibility(View.GONE);
            }
        }

        /**
         * Resets to state 0 so the next tap on the download button offers a fresh download, and
         * restores the static download icon in place of the animation.
         */
        @Override
        public void OnFailure(int Id) {
            Log.w("Video concept:","OnFailure");
            if (Id == mConceptId) {
                download_status=0;
                downloadButton.setBackgroundResource(0);
                downloadButton.setImageResource(R.drawable.downloadpik);
                downloadBar.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Same reset as OnFailure, applied when the service reports that the download was torn
         * down.
         */
        @Override
        public void OnDestroyed(int Id) {
            Log.w("Video concept:","OnDestroyed");
            if (Id == mConceptId) {
                download_status=0;
                downloadButton.setBackgroundResource(0);
                downloadButton.setImageResource(R.drawable.downloadpik);
                downloadBar.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * The order matters here. The remote-config fetch starts before the flag is read, the download
     * views are found before chkDownloadStatus changes them, and loadConcept runs last, after
     * every view it fills has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_concept);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        fetch(mSharedPreferences);
        // The fetch is asynchronous and its listeners write the preference later. This launch
        // therefore sees the value stored by an earlier fetch, or 1 on first run.
        flag=mSharedPreferences.getLong(REMOTE_KEY,DOWNLOAD_OR_NOT);

        context=this;
        Intent myIntent = getIntent(); // gets the previously created intent
        Bundle extras = myIntent.getExtras();
        // getInt returns 0 when the extra is absent, so a missing id requests concept 0.
        mConceptId = extras.getInt("concept_id");
        // getExternalFilesDirs exists only from API 19. On older devices sdcard stays null and
        // downloads use the primary storage path.
        if (Build.VERSION.SDK_INT > 18) {
           sdcard=getFiles();
        }

        String pageTitle = extras.getString("concept_title");
        mCourseSlug = extras.getString("courseSlug");
        setTitle(pageTitle);
        downloadBar = (RelativeLayout) findViewById(R.id.download_bar);
        downloadButton = (ImageButton) findViewById(R.id.download);
        downloadBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT >= 18){
            Helper.RootUtil.isDeviceRooted();
        }
        downloadBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        // flag is a Long, so comparing it with the int literal unboxes it to a numeric comparison
        // rather than a reference comparison.
        if (flag == 1) {
            downloadBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        // This must run after downloadBar and downloadButton are assigned, because it sets their
        // images and visibility.
        chkDownloadStatus(mConceptId);

        description = (WebView) findViewById(R.id.video_desc);
        image =  findViewById(R.id.image);
        playButton = findViewById(R.id.play);

        bookmark_text =  findViewById(R.id.bookmark_text);
        bookmark_image =  findViewById(R.id.bookmark_image);

        bookmark_layout = (LinearLayout) findViewById(R.id.bookmark_layout);

        // The bookmark is toggled optimistically. The UI flips at once, the request goes out, and
        // the flip is undone if the server does not confirm.
        bookmark_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling the layout until a callback arrives stops a second tap from sending
                // another toggle while the first is pending.
                bookmark_layout.setEnabled(false);
                bookmark_layout.setClickable(false);

                // Before the concept has loaded, nothing flips locally, but the toggle request is
                // still sent.
                if(concept != null) {
                    concept.is_bookmarked = !concept.is_bookmarked;
                    setBookmarkButton();
                }

                SyvolixService.getAPI().bookMark(new ToggleBookmarkRequestVO(0,mConceptId,"VID",mCourseSlug)).enqueue(new Callback<ToggleBookmarkResponseVO>() {
                    @Override
                    public void onResponse(Call<ToggleBookmarkResponseVO> call, Response<ToggleBookmarkResponseVO> response) {
                        // Undoes the optimistic flip. For example, false becomes true on tap, an
                        // HTTP 500 arrives, and it goes back to false. A successful response keeps
                        // the new value.
                        if (!response.isSuccessful() && concept != null) {
                            concept.is_bookmarked = !concept.is_bookmarked;
                            setBookmarkButton();
                        }
                        bookmark_layout.setEnabled(true);
                        bookmark_layout.setClickable(true);
                    }

                    @Override
                    public void onFailure(Call<ToggleBookmarkResponseVO> call, Throwable t) {
                        // A network failure always reverts, because the server never saw the
                        // change.
                        if (concept != null) {
                            concept.is_bookmarked = !concept.is_bookmarked;
                            setBookmarkButton();
                        }
                        bookmark_layout.setEnabled(true);
                        bookmark_layout.setClickable(true);
                    }
                });
            }
        });


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Download button","Clicked");
                // The current download_status is read only when the network response arrives, not
                // at click time.
                ManageDownload();
            }
        });

        loadConcept();

        Button testBtn = (Button) findViewById(R.id.test_btn);
        testBtn.setOnClickListener(this);
    }

    /**
     * A null concept is drawn as not bookmarked. When the application context is null, the views
     * are left untouched.
     */
    protected void setBookmarkButton() {

        if (SyvolixApplication.getContext() == null) return;

        if (concept == null || !concept.is_bookmarked) {
            bookmark_layout.setBackgroundColor(Color.parseColor("#d7dadc"));
            bookmark_image.setImageResource(R.drawable.bookmark_black);
            bookmark_text.setTextColor(getResources().getColorStateList(R.color.black));
        } else {
            bookmark_layout.setBackgroundColor(getResources().getColor(R.color.bookmarkYellow));
            bookmark_image.setImageResource(R.drawable.bookmark_white);
            bookmark_text.setTextColor(getResources().getColorStateList(R.color.white));
        }
    }

    /**
     * Shows a blocking progress dialog, fetches the concept for the current course and id, and
     * fills the screen on success. Every shown path of both callbacks dismisses the dialog.
     */
    private void loadConcept() {
        progressDialog = new ProgressDialog(VideoConceptActivity.this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the Concept ...");
        progressDialog.show();

        SyvolixService.getAPI().getConcept(mCourseSlug, mConceptId).enqueue(new Callback<ConceptResponseVO>() {
            @Override
            public void onResponse(Call<ConceptResponseVO> call, Response<ConceptResponseVO> response) {
                // checkForUpgrades comes from the base class. Only when it returns true is the
                // body examined. The dismiss after this block runs either way.
                if (VideoConceptActivity.this.checkForUpgrades(response.code(), response)) {
                    if (response.body() == null) {
                        Toast.makeText(VideoConceptActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else {
                        ConceptResponseVO responseVO = response.body();
                        if (responseVO.concept == null) {
                            Toast.makeText(VideoConceptActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        } else {
                            concept = responseVO.concept;
                            setBookmarkButton();
                            setScore(concept.score);

                            // A local thumbnail is used only if the Realm record had an image
                            // path, that file exists and the status is 2. Otherwise the remote
                            // thumbnail_url is loaded with Glide, and if it is null the image is
                            // left blank.
                            if (import_imagepath != null) {
                                File imgFile = new File(import_imagepath);
                                if (imgFile.exists() && download_status == 2) {

                                    Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                    Log.w("Image from local", import_imagepath);
                                    image.setImageBitmap(imgBitmap);

                                } else if (concept != null && concept.thumbnail_url != null) {
                                    Glide
                                            .with(getApplicationContext())
                                            .load(concept.thumbnail_url)
                                            .into(image);
                                }
                            } else if (concept != null && concept.thumbnail_url != null) {
                                Glide
                                        .with(getApplicationContext())
                                        .load(concept.thumbnail_url)
                                        .into(image);
                            }

                            // The description HTML is built from the concept text and loaded with
                            // a base URL, so relative references inside it resolve against that
                            // address.
                            String htmlText = WebviewHelper.videoDescriptor(concept.concept);

                            description.loadDataWithBaseURL("https://learnsite.example", htmlText, "text/html", "UTF-8", "");
                            Log.w("video is ", concept.video_url + "  " + (concept.video_url != null ? Uri.parse(concept.video_url).toString() : null));

                            // The listener is attached only after a successful load, so taps on
                            // play before then do nothing.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   Helper.deleteOld();

                                    // The status is re-read from Realm on every tap, because the
                                    // service may have finished, or the record may have been
                                    // removed, since the screen opened.
                                    chkDownloadStatus(mConceptId);
                                    // Not yet stored locally, so stream instead. The ralronia
                                    // code takes priority over the YouTube code. If neither is
                                    // present, the tap does nothing.
                                    if (download_status == 1 || download_status == 0) {
                                        if (concept.ralronia_code != null) {
                                            Intent i = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class)
                                                    .putExtra("video_code", concept.ralronia_code)
                                                    .putExtra("course_slug", mCourseSlug)
                                                    .putExtra("video_title", concept.title);

                                            startActivity(i);
                                        } else if (concept.youtube_code != null) {
                                            Intent youtubeIntent = new Intent(SyvolixApplication.getContext(), YoutubeVideoActivity.class);
                                            youtubeIntent.putExtra("video_id", concept.youtube_code);
                                            startActivity(youtubeIntent);
                                        }
                                    } else if(download_status == 2){

                                        Log.w("Video playing frm Local", import_videopath);
                                        File dele = new File(import_videopath);
                                        if (!dele.exists()) {
                                            // Calling the listener directly resets the status to 0
                                            // and restores the download icon, just as a
                                            // service-reported failure would.
                                            ondownloadListener.OnFailure(mConceptId);
                                            Log.w("Helper:", "delete all");
                                            Toast.makeText(context, "Video not found,Please download the video again.", Toast.LENGTH_LONG).show();

                                            // A short-lived Realm instance is opened for the
                                            // delete and closed right after the transaction.
                                            realm = Realm.getDefaultInstance();
                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {

                                                    Video_save_db results = realm.where(Video_save_db.class)
                                                            .equalTo("concept_id", mConceptId).findFirst();

                                                    if (results != null) {
                                                        results.deleteFromRealm();
                                                    }
                                                }
                                            });
                                            realm.close();
                                            // The thumbnail path comes from the same record, so it
                                            // is deleted too. Otherwise loadConcept would no
                                            // longer show it anyway, since the status is now 0.
                                            File imageFile = new File(import_imagepath);
                                            if(imageFile.exists()) {
                                                imageFile.delete();
                                            }
                                        }
                                    }
                                }
                            });

                            progressDialog.dismiss();
                        }
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ConceptResponseVO> call, Throwable t) {
                // No concept arrived, so the dialog is closed and the base class's no-internet bar
                // is shown.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /**
     * Also used after a test returns. A null score keeps the button in its take-the-test role and
     * leaves the score text as it was.
     */
    protected void setScore(Score score) {
        this.mScore = score;

        Button testButton = (Button) findViewById(R.id.test_btn);
        testButton.setOnClickListener(this);

        if(mScore != null) {
            testButton.setText(getResources().getString(R.string.viewSol));

            TextView scoreTxt = (TextView) findViewById(R.id.score);
            // The score is shown as Double.toString gives it, for example 7.5 becomes "7.5" and 8
            // becomes "8.0".
            scoreTxt.setText(Double.toString(score.score));
        }
    }

    /**
     * Handles the test button. With no score it opens the test window for result code 997, which
     * onActivityResult handles. With a score it opens the solutions for that score id.
     */
    @Override
    public void onClick(View view) {

        if(mScore == null) {

            Intent intent = new Intent(this, ConceptTestWindowActivity.class);
            intent.putExtra("conceptId", mConceptId);
            intent.putExtra("courseSlug", mCourseSlug);
            startActivityForResult(intent, 997);

        } else {

            Intent intent = new Intent(this, ScoreSolutionsActivity.class);
            intent.putExtra("course_slug", mCourseSlug);
            intent.putExtra("source", "playlist");
            intent.putExtra("scoreId", mScore.id);
            intent.putExtra("is_topic", 1);
            startActivity(intent);
        }
    }

    /**
     * Consumes every menu item by returning true. Only the home arrow has an effect, which is
     * closing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * After a test window returns data under code 997, the score it carries updates the button and
     * the score text, then the solutions screen opens straight away for that score.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 997) {
            if (data != null) {
                Score score = data.getParcelableExtra("score");
                setScore(score);

                Intent i = new Intent(getApplicationContext(), ScoreSolutionsActivity.class);
                i.putExtra("scoreId", score.id);
                i.putExtra("source", "playlist");
                i.putExtra("course_slug", mCourseSlug);
                i.putExtra("is_topic", 1);
                startActivity(i);
            }
        }
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it starts the system
     * request and returns false, so the first download tap only asks, and the user must tap again
     * after granting.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE
            );}return false;}


    /**
     * Picks the first app-specific external directory whose path contains one of the card
     * spellings. For example, "/storage/sdcard1/Android/data/..." matches "card" and is returned.
     * It returns null when no directory matches or all entries are null.
     */
    public String getFiles() {
        files=getExternalFilesDirs(null);
        Log.w("no of storage", "" + files.length);

        for (File singleFile : files) {
            if (singleFile != null) {
                String fileInfo = singleFile.getAbsolutePath();
                if(fileInfo.contains("Card")||fileInfo.contains("card")||fileInfo.contains("sdcard")||fileInfo.contains("SdCard")||fileInfo.contains("SDCARD"))
                    return fileInfo;
            }
        }
        getExternalFilesDir(null);
        return null;
    }

    /**
     * The parameter shadows the static id but carries the same value at both call sites. The
     * record's paths and wrapped key material are copied into fields that the play handler and
     * loadConcept read.
     */
    public void chkDownloadStatus(final int mConceptId) {

        final Boolean in_Db = Helper.isVideoInDb(mConceptId);
        // Helper.isVideoInDb decides whether a record exists. Only then is the record opened and
        // its paths read.
        if (in_Db == true) {

            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Video_save_db results = realm.where(Video_save_db.class).equalTo("concept_id", mConceptId).findFirst();
                    if (results != null) {
                        import_videopath = results.getVideoPath();
                        import_imagepath = results.getImagePath();
                        import_encrkey = results.getEncryptKey();
                        import_encriv = results.getEncryptIv();
                    }
                }
            });
            realm.close();
            // The record's image path signals progress. An empty path such as "" gives state 1
            // with the spinning animation, while a path such as "/x/thumb.jpg" gives state 2 and
            // hides the bar.
            if (import_imagepath.equals("")) {

                download_status = 1;
                downloadButton.setImageResource(0);
                downloadButton.setBackgroundResource(R.drawable.down_ani);
                AnimationDrawable downloadAnimation = (AnimationDrawable) downloadButton.getBackground();
                downloadAnimation.start();
                Log.w("image path", import_imagepath);
            } else {

                download_status = 2;
                downloadBar.setVisibility(View.GONE);

            }
        } else {
            // No record, so the static download icon replaces any animation background.
            download_status = 0;
            downloadButton.setBackgroundResource(0);
            downloadButton.setImageResource(R.drawable.downloadpik);

        }
    }
    /**
     * Fetches the downloadable form of the concept, then acts on the current status: state 0
     * offers a download, state 1 offers to stop it, and state 2 just hides the bar.
     */
    public void ManageDownload() {

        Log.w("In ManageDownload", "yes");
        SyvolixService.getAPI().downloadConcept(mConceptId).enqueue(new Callback<ConceptResponseVO>() {
            @Override
            public void onResponse(Call<ConceptResponseVO> call, Response<ConceptResponseVO> response) {

                if(checkForUpgrades(response.code(), response)) {
                    // An empty body or a missing concept ends the handler silently, and the button
                    // state stays as it was.
                    if (response.body() == null) return;

                    final ConceptResponseVO reps = response.body();
                    if (reps.concept == null) return;

                    final Concept c = reps.concept;

                    switch (download_status) {
                        case 0: {
                            if(verifyStoragePermissions(VideoConceptActivity.this)){
                            // All three of download_url, title and thumbnail_url are needed. If
                            // any one is null, the tap does nothing.
                            if (c.download_url == null || c.title == null || c.thumbnail_url == null) {}
                            else{
                                videoTitle = c.title;
                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoConceptActivity.this, R.style.MyDialogTheme);
                                builder.setTitle("Download Confirm");
                                builder.setMessage("Are you want to download the video?");
                                builder.setIcon(R.drawable.roundlogo);
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The status changes to 1 before the service starts, so a
                                        // tap during the download takes the stop branch.
                                        download_status = 1;
                                        downloadButton.setImageResource(0);
                                        downloadButton.setBackgroundResource(R.drawable.down_ani);

                                        AnimationDrawable downloadAnimation = (AnimationDrawable) downloadButton.getBackground();
                                        downloadAnimation.start();

                                        // A fresh key and IV are made per download. Only their
                                        // keystore-wrapped forms (aliases SyvolixKey and SyvolixIv)
                                        // are put into the service intent. The database later
                                        // supplies those same wrapped bytes back through
                                        // chkDownloadStatus.
                                        try {
                                            key=Helper.generateKey();
                                            iv=Helper.generateKey();
                                            Log.w("Key is",key.toString());
                                            Log.w("iv is",iv.toString());
                                        } catch (NoSuchAlgorithmException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // The wrapped values are the ones sent to the service
                                            // and later stored in Realm. If wrapping throws, the
                                            // exception is only logged and the intent is still
                                            // sent.
                                            encryptKey=Helper.getEncrypt(context,key,alias_key);
                                            encryptIv=Helper.getEncrypt(context,iv,alias_iv);
                                        } catch (KeystoreManagerException e) {
                                            e.printStackTrace();
                                        }

                                        Log.w("In download  press","Yes");
                                        Intent intent = new Intent(VideoConceptActivity.this, DownloadManagerService.class);
                                        intent.putExtra("url_image", c.thumbnail_url);
                                        intent.putExtra("url_video", c.download_url);
                                        intent.putExtra("encrypt_key",encryptKey);
                                        intent.putExtra("encrypt_iv",encryptIv);
                                        intent.putExtra("file_title", videoTitle);
                                        intent.putExtra("concept_id", c.id);
                                        intent.putExtra("Listener", ondownloadListener);
                                        intent.putExtra("stop", false);
                                        // Files go to the card directory found by getFiles when
                                        // there is one, otherwise to the app's files directory
                                        // under primary external storage.
                                        if(sdcard!=null)
                                            intent.putExtra("storage_path",sdcard);
                                        else
                                            intent.putExtra("storage_path", Environment.getExternalStorageDirectory() + "/Android/data/in.syvolix.app/files");

                                        startService(intent);
                                    }
                                });
                                builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                            }
                            break;
                        }
                        // Stopping sends the same service a stop extra with the concept id. The UI
                        // resets to state 0 right away, without waiting for the service to
                        // confirm.
                        case 1: {

                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoConceptActivity.this, R.style.MyDialogTheme);
                            builder.setTitle("Stop Download");
                            builder.setMessage("Are you want to stop the download?");
                            builder.setIcon(R.drawable.roundlogo);
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(VideoConceptActivity.this, DownloadManagerService.class);
                                    intent.putExtra("stop", true);
                                    intent.putExtra("concept_id", c.id);
                                    startService(intent);

                                    Toast.makeText(VideoConceptActivity.this, "Download stop", Toast.LENGTH_LONG).show();
                                    download_status = 0;
                                    downloadButton.setBackgroundResource(0);
                                    downloadButton.setImageResource(R.drawable.downloadpik);
                                }
                            });
                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();

                            break;
                        }
                        // A stored video needs no action beyond hiding the bar.
                        case 2: {

                            downloadBar.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ConceptResponseVO> call, Throwable t) {
                nointernetBar();
            }
        });
    }

    /**
     * Sets up remote config in developer mode, with key download_or_not defaulting to 1, before
     * fetching. The defaults apply whenever no fetched value has been activated.
     */
    public void fetch(SharedPreferences mSharedPreferences){

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        Map<String, Object> defConfigMap = new HashMap();
        defConfigMap.put(REMOTE_KEY,DOWNLOAD_OR_NOT);

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(defConfigMap);

        fetchConfig(mSharedPreferences);
    }

    /**
     * Since fetch always turns developer mode on, the check below sets the cache expiry to 0 and
     * every call asks the server anew. The 300 seconds would apply only with developer mode off.
     */
    public void fetchConfig(final SharedPreferences mSharedPreferences) {

        long cacheExpiration = 300; // seconds; no caching in developer mode
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Fetched values must be activated before getLong sees them. The value is
                        // then copied to SharedPreferences for the next onCreate to read.
                        mFirebaseRemoteConfig.activateFetched();
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putLong(REMOTE_KEY, mFirebaseRemoteConfig.getLong(REMOTE_KEY));
                        editor.commit();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // On failure, the last activated value, or the default of 1, is still
                        // written, so the preference always ends up holding a value.
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putLong(REMOTE_KEY, mFirebaseRemoteConfig.getLong(REMOTE_KEY));
                        editor.commit();
                    }
                });

    }
    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless before loadConcept
     * runs or after the dialog has closed.
     */
    @Override
    public void closeAllProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Always answers true to the base class's query.
     */
    @Override
    public boolean closeOnPremiumClosed() {
        return true;
    }
}
