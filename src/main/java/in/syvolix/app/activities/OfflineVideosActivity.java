/*
 * Lists the signed-in user's offline downloads for one course and lets each be played or deleted.
 * onCreate loads this user's Realm Video rows for the course into realmDownloads. Only if at least
 * one row exists does it query the download manager, whose callbacks refill downloadStatusList,
 * the same list the adapter renders. Every query is unfiltered, so the course only applies at bind
 * time. Deletes go to both the download manager and Realm and are followed by a requery. onStop
 * starts the notification service that onCreate stops.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.player.VdoInitParams;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.realmDb.dbModels.Video;
import in.syvolix.app.services.DownloadNotificationService;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the RalroNia downloads for the signed-in user and one course. Each download status is
 * matched to the Realm Video row that holds its title and expiry, and rows with no match are
 * collapsed out of the list. Download events are listened for only while the screen is started.
 */
public class OfflineVideosActivity extends BaseLoggedInActivity implements VdoDownloadManager.EventListener {

    /**
     * Null until maybeCreateManager first runs, which happens on the first query, delete-all or
     * onStart.
     */
    private volatile VdoDownloadManager vdoDownloadManager;
    private RecyclerView downloadsListView;
    private DownloadsAdapter downloadsAdapter;
    /**
     * Shared by reference with the adapter as its statusList, so query callbacks clear and refill
     * it in place and then notify the adapter.
     */
    private ArrayList<DownloadStatus> downloadStatusList;
    private TextView deleteAll, refreshList;
    /**
     * Rows for this user and course, copied into a plain list; containsVideo and getExpireDate
     * scan it by mediaId.
     */
    private ArrayList<Video> realmDownloads = new ArrayList<>();
    private String user_id,course_slug;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);


        // Keeps the download notification service stopped while this screen is created; onStop
        // starts it again.
        stopService(new Intent(OfflineVideosActivity.this,
                DownloadNotificationService.class));
        // The launching intent must carry extras with "course_slug"; getExtras() returns null on
        // an intent without extras, and this line would then throw.
        course_slug=getIntent().getExtras().getString("course_slug");
        // Taken from the session's "userid" entry; together with course_slug it scopes every Realm
        // query on this screen.
        user_id = (String) new SessionManager(getApplicationContext()).getUserDetails().get("userid");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        downloadsListView = (RecyclerView) findViewById(R.id.downloads_list);
        downloadStatusList = new ArrayList<>();
        downloadsAdapter = new DownloadsAdapter(downloadStatusList);
        downloadsListView.setAdapter(downloadsAdapter);
        // Runs after downloadsAdapter is assigned, because a non-empty Realm result leads to
        // getDownloads, whose callback notifies the adapter.
        getRealmDownloads();


        deleteAll = (TextView) findViewById(R.id.delete_all);
        // Only refreshDownloadsList enables it, once a query returns at least one status.
        // getDownloads never touches it, so after the first load it stays disabled until a
        // refresh, a change event or a completed download.
        deleteAll.setEnabled(false);
        refreshList = (TextView) findViewById(R.id.refresh_list);

        // The progress dialog is shown here and dismissed by refreshDownloadsList's query
        // callback; below API 21 the tap does nothing.
        refreshList.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(OfflineVideosActivity.this, R.style.TransparentProgressDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Refreshing ...");
                progressDialog.show();
                refreshDownloadsList();
            }


        });

        // Below API 21 the tap does nothing.
        deleteAll.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deleteAllDownloads();
            }

        });
    }

    /**
     * Runs the read inside a Realm transaction and copies the matching rows into realmDownloads.
     * The download query starts only when at least one row is found. With no rows, realmDownloads
     * keeps its earlier contents and downloadStatusList stays empty, so nothing is listed.
     */
    public void getRealmDownloads() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Video> myDownloads = realm
                        .where(Video.class)
                        .equalTo("user_id", user_id)
                        .equalTo("course_slug", course_slug)
                        .findAll();

                // Copies the live results into a plain list, so later Realm writes do not add or
                // drop entries in realmDownloads.
                ArrayList<Video> videos = new ArrayList<>(myDownloads);
                if (videos.size() > 0) {
                    realmDownloads.clear();
                    realmDownloads.addAll(videos);
                    getDownloads();
                }
                    }
        });
        // Closes the instance stored in the realm field once the copy is made.
        realm.close();
    }

    /**
     * Linear scan returning the first row whose mediaId equals the argument, or null. Rows that
     * RealmObject.isValid rejects, such as rows already deleted from Realm, are skipped, so a
     * deleted row stops matching even while it is still in realmDownloads.
     */
    public Video containsVideo(String mediaId) {
        for (int i = 0; i < realmDownloads.size(); i++) {
            Video newVideo = realmDownloads.get(i);
            if (RealmObject.isValid(newVideo) && newVideo.getMediaId().equals(mediaId)) {
                return newVideo;
            }
        }
        return null;

    }


    /**
     * Returns the expiry of the first row with this mediaId, or null when none matches.
     */
    public Date getExpireDate(String mediaId) {

        for (int i = 0; i < realmDownloads.size(); i++) {
            Video newVideo = realmDownloads.get(i);
            if (newVideo.getMediaId().equals(mediaId)) {
                return newVideo.getExpireDate();
            }
        }
        return null;

    }

    /**
     * Requeries every download the manager knows, since the Query has no filters set, and replaces
     * downloadStatusList. It then re-evaluates Delete all and dismisses the progress dialog if it
     * is showing. The refresh button, deletes and download events all call it.
     */
    private void refreshDownloadsList() {
        maybeCreateManager();
        VdoDownloadManager.Query query = new VdoDownloadManager.Query();
        vdoDownloadManager.query(query, new VdoDownloadManager.QueryResultListener() {
            @Override
            public void onQueryResult(List<DownloadStatus> dlStatusList) {
                downloadStatusList.clear();
                downloadStatusList.addAll(dlStatusList);
                updateDeleteAllButton();
                downloadsAdapter.notifyDataSetChanged();

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }


                if (dlStatusList.isEmpty()) {
                }
            }
        });
    }


    /**
     * Enabled whenever the last query returned any status, including statuses that the adapter
     * hides because no Video row matches.
     */
    private void updateDeleteAllButton() {
        deleteAll.setEnabled(!downloadStatusList.isEmpty());
    }

    /**
     * Removes the mediaIds in downloadStatusList that have a Video row for this course. It then deletes all of
     * this user's Video rows for this course.
     */
    private void deleteAllDownloads() {

        progressDialog = new ProgressDialog(OfflineVideosActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("deleting ...");
        progressDialog.show();



        // With an empty list nothing is removed, neither downloads nor Realm rows, and the dialog
        // closes at once.
        if (!downloadStatusList.isEmpty()) {

            maybeCreateManager();

            ArrayList<String> stringList = new ArrayList<>();
            for (DownloadStatus dlStatus : downloadStatusList) {
                if (containsVideo(dlStatus.mediaInfo.mediaId) != null) {
                    stringList.add(dlStatus.mediaInfo.mediaId);
                }
            }
            // Example: three statuses, two of which have Video rows, give an array of two
            // mediaIds; the third download is left in the manager.
            String[] mediaIds = stringList.toArray(new String[stringList.size()]);

            vdoDownloadManager.remove(mediaIds);


            // Deleting the rows makes them invalid, so containsVideo stops matching them and their
            // list entries collapse on the next bind.
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    RealmResults<Video> rows = realm.where(Video.class)
                            .equalTo("user_id", user_id)
                            .equalTo("course_slug", course_slug)
                            .findAll();
                    rows.deleteAllFromRealm();
                }
            });
            realm.close();

            // The requery is asynchronous, so the dialog is dismissed below before its results
            // arrive; the callback dismisses only a dialog that is still showing.
            refreshDownloadsList();
            downloadsAdapter.notifyDataSetChanged();
        }
        progressDialog.dismiss();

    }

    /**
     * First load after onCreate. It runs the same unfiltered query as refreshDownloadsList and
     * shows a toast when the manager reports no downloads at all. It does not touch Delete all or
     * the progress dialog.
     */
    private void getDownloads() {
        maybeCreateManager();
        VdoDownloadManager.Query query = new VdoDownloadManager.Query();
        vdoDownloadManager.query(query, new VdoDownloadManager.QueryResultListener() {
            @Override
            public void onQueryResult(List<DownloadStatus> dlStatusList) {
                downloadStatusList.clear();
                downloadStatusList.addAll(dlStatusList);
                downloadsAdapter.notifyDataSetChanged();
                if (dlStatusList.isEmpty()) {
                    Toast.makeText(OfflineVideosActivity.this, "No query results found", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("", dlStatusList.size() + " results found");
                    StringBuilder sb = new StringBuilder();
                    sb.append("query results:").append("\n");
                    for (DownloadStatus dlStatus : dlStatusList) {
                        sb.append(statusString(dlStatus)).append(" : ").append(dlStatus.mediaInfo.mediaId).append(", ").
                                append(dlStatus.mediaInfo.title).append("\n");
                    }
                }
            }
        });
    }

    /**
     * Builds the label used in the list and the dialog. The downloading case and case 4 append the
     * percent, e.g. "Downloading 42%". A failure appends dlStatus.reason, and any other code gives
     * "Not found".
     */
    private static String statusString(DownloadStatus dlStatus) {
        switch (dlStatus.status) {
            case DownloadStatus.STATUS_QUEUED:
                return "Queued";
            case DownloadStatus.STATUS_DOWNLOADING:
                return "Downloading " + dlStatus.downloadPercent + "%";
            case 4:
                return "Paused " + dlStatus.downloadPercent + "%";
            case DownloadStatus.STATUS_COMPLETED:
                return "Completed";
            case DownloadStatus.STATUS_FAILED:
                return "Error " + dlStatus.reason;
            default:
                return "Not found";
        }
    }

    /**
     * Fetches the manager lazily, the first time any path needs it.
     */
    private void maybeCreateManager() {
        if (vdoDownloadManager == null) {
            vdoDownloadManager = VdoDownloadManager.getInstance(OfflineVideosActivity.this);

        }
    }

    /**
     * Registers for download events while the screen is visible, only on API 21 and above; events
     * reach onChanged and onCompleted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            maybeCreateManager();
            vdoDownloadManager.addEventListener(this);
        }


    }


    /**
     * Starts DownloadNotificationService with this screen's course_slug as an extra.
     */
    private void startNotificationService(){
        startService(new Intent(OfflineVideosActivity.this, DownloadNotificationService.class)
                .putExtra("course_slug",course_slug));
    }
    /**
     * Unregisters so events no longer refresh a stopped screen, then starts the notification
     * service before the superclass stop.
     */
    @Override
    protected void onStop() {
        if (vdoDownloadManager != null) {
            vdoDownloadManager.removeEventListener(this);
        }
        if (vdoDownloadManager != null) {
            vdoDownloadManager.removeEventListener(this);
        }
        startNotificationService();
        super.onStop();
    }

    /**
     * Every change, such as a progress update, triggers a full requery rather than updating a
     * single row; it is skipped once the activity is finishing or destroyed.
     */
    @Override
    public void onChanged(String mediaId, DownloadStatus dlStatus) {
        if (!isFinishing() && !isDestroyed()) {
            refreshDownloadsList();
        }
    }

    /**
     * Stores the finished download's poster in Realm. When Helper.isDownloadInDb reports the
     * mediaId, this user's rows with that mediaId get the poster. Otherwise a new Video row is
     * created holding only mediaId, poster and user id. Either way the list is then requeried.
     */
    @Override
    public void onCompleted(String mediaId, DownloadStatus dlStatus) {
        if (!isFinishing() && !isDestroyed()) {
            if (Helper.isDownloadInDb(dlStatus.mediaInfo.mediaId)){
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<Video> myDownloads = realm
                                .where(Video.class)
                                .equalTo("user_id", user_id)
                                .equalTo("mediaId", dlStatus.mediaInfo.mediaId)
                                .findAll();
                        ArrayList<Video> videos = new ArrayList<>(myDownloads);
                        if (videos.size() > 0) {
                            for (int i = 0; i < videos.size(); i++) {
                                Video myVideo = videos.get(i);
                                myVideo.setMediaId(dlStatus.mediaInfo.mediaId);
                                myVideo.setPoster(dlStatus.poster);
                            }

                        }
                    }
                });
                realm.close();
            } else {
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    public void execute(Realm realm) {


                        HashMap<String, String> user =
                                new SessionManager(getApplicationContext()).getUserDetails();


                        Video video = realm.createObject(Video.class);

                        video.setMediaId(dlStatus.mediaInfo.mediaId);
                        video.setPoster(dlStatus.poster);
                        video.setUserId(user.get("userid"));
                    }
                });
                realm.close();
            }

            refreshDownloadsList();
        }
    }

    /**
     * Delete, failure and queue events are ignored; only change and completion events refresh the
     * list.
     */
    @Override
    public void onDeleted(String s) {

    }

    @Override
    public void onFailed(String s, DownloadStatus downloadStatus) {

    }

    @Override
    public void onQueued(String s, DownloadStatus downloadStatus) {

    }


    /**
     * Treats the toolbar Up arrow as Back; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Dismisses a showing progress dialog before the window goes away and unregisters from
     * download events.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (vdoDownloadManager != null) {
            vdoDownloadManager.removeEventListener(this);
        }
        super.onDestroy();
    }

    /**
     * Renders one row per DownloadStatus. Rows whose mediaId has no valid Video row are bound as
     * hidden, zero-size views, so getItemCount still counts them but they take no space.
     */
    private class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {
        private List<DownloadStatus> statusList;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout rootView;
            public TextView title, status;
            public ImageView poster;
            /**
             * Captured once from the inflated view, so that a recycled holder collapsed to 0x0 can
             * be restored when it later binds a matching status.
             */
            public ViewGroup.LayoutParams originalParams;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
                title = (TextView) itemView.findViewById(R.id.vdo_title);
                status = (TextView) itemView.findViewById(R.id.download_status);
                poster = (ImageView) itemView.findViewById(R.id.image);
                originalParams = itemView.getLayoutParams();
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION means the item was removed or the data changed before the next
                // layout, so the click is ignored.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                DownloadStatus dlStatus = statusList.get(pos);
                showItemSelectedDialog(dlStatus);
            }
        }

        public DownloadsAdapter(List<DownloadStatus> statusList) {
            this.statusList = statusList;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DownloadsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sample_list_item, parent, false);
            return new ViewHolder(itemView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from dataset at this position
            // - replace the contents of the view with that element
            DownloadStatus dlStatus = statusList.get(position);
            // Example: a COMPLETED status whose row is titled "Lesson 1" and expired yesterday
            // shows the title "Lesson 1" and the status "COMPLETED | Expired".
            Video video = containsVideo(dlStatus.mediaInfo.mediaId);
            if (video != null) {
                holder.itemView.setVisibility(View.VISIBLE);
                // Visibility and params are reset in both branches because holders are reused; a
                // holder that was collapsed for one status must be restored for the next.
                holder.itemView.setLayoutParams(holder.originalParams);
                if (dlStatus.poster != null) {
                    Glide.with(holder.poster.getContext())
                            .load(dlStatus.poster)
                            .placeholder(R.drawable.ytimg)
                            .into(holder.poster);
                } else {
                    Glide.with(holder.poster.getContext())
                            .load(R.drawable.ytimg)
                            .into(holder.poster);
                }


                holder.title.setText(video.getTitle());
                String status = statusString(dlStatus).toUpperCase();

                Date expDate = video.getExpireDate();
                // A past expiry only adds to the label; the row stays clickable, and the dialog
                // still offers PLAY.
                if (expDate != null && expDate.getTime() < System.currentTimeMillis()) {
                    status = status + " | Expired";
                }
                holder.status.setText(status);
            } else {
                // Hidden and given zero-size params so that the unmatched row takes no space in
                // the list.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                


            }


        }

        private void showToastAndLog(final String msg, final int length) {
            // Posted to the UI thread so the toast can be requested from any thread; the log line
            // runs on the caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, length).show();
                }
            });
            Log.i("TAG", msg);
        }

        /**
         * Only completed downloads play; anything else gets a toast. The player gets offline init
         * params for the mediaId along with course_slug.
         */
        private void startPlayback(DownloadStatus dlStatus) {
            int status = dlStatus.status;
            if (status != DownloadStatus.STATUS_COMPLETED) {
                showToastAndLog("Download not complete", Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(SyvolixApplication.getContext(), RalroNiaPlayerActivity.class);
            VdoInitParams vdoParams = VdoInitParams.createParamsForOffline(dlStatus.mediaInfo.mediaId);
            intent.putExtra("vdo_params", vdoParams);
            intent.putExtra("course_slug",course_slug);
            startActivity(intent);
        }

        private void showItemSelectedDialog(final DownloadStatus dlStatus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineVideosActivity.this, R.style.MyDialogTheme);
            // Prefers the Realm title and falls back to the manager's mediaInfo title when no
            // valid row matches.
            Video newVideo = containsVideo(dlStatus.mediaInfo.mediaId);
            String title = dlStatus.mediaInfo.title;
            if (newVideo != null)
                title = newVideo.getTitle();
            builder.setTitle(title)
                    .setMessage("Status: " + statusString(dlStatus).toUpperCase());

            if (dlStatus.status == DownloadStatus.STATUS_COMPLETED) {
                builder.setPositiveButton("PLAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayback(dlStatus);
                    }
                });
            } else {
                builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            }

            // Removes the download and only this user's Realm row for this course and mediaId,
            // then requeries. The manager field is already set here, because the list is filled
            // only by queries made after maybeCreateManager.
            builder.setNegativeButton("DELETE", (dialog, which) -> {
                vdoDownloadManager.remove(dlStatus.mediaInfo.mediaId);
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    public void execute(Realm realm) {
                        RealmResults<Video> rows = realm
                                .where(Video.class)
                                .equalTo("user_id", user_id)
                                .equalTo("course_slug", course_slug)
                                .equalTo("mediaId",dlStatus.mediaInfo.mediaId)
                                .findAll();
                        rows.deleteAllFromRealm();
                    }
                });
                realm.close();


                refreshDownloadsList();
                dialog.dismiss();
            });

            AlertDialog alert = builder.create();
            alert.show();
            // An AlertDialog's buttons exist only after show(), so the red colour is applied
            // afterwards; the null check covers a dialog without that button.
            Button btn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(Color.RED);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return statusList.size();
        }
    }
}
