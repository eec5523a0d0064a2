/*
 * Lists the videos saved on the device, read from Realm rows ordered by entry_date descending and
 * shown through VideoSaveRecycleViewAdapter, with a placeholder when there are none. On recreation
 * the list comes from saved state instead of the database. Deleting an item removes it from the
 * adapter, deletes the matching Realm row by concept_id and deletes its video and image files. The
 * Realm instance is opened lazily by whichever path needs it first and closed in onDestroy.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.Download.OndeleteListener;
import in.syvolix.app.Helper;
import in.syvolix.app.OnListEmptyListener;
import in.syvolix.app.R;
import in.syvolix.app.adapters.VideoSaveRecycleViewAdapter;
import in.syvolix.app.models.Video_save_model;
import in.syvolix.app.realmDb.dbModels.Video_save_db;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

public class Video_save_activity extends AppCompatActivity implements OnListEmptyListener,OndeleteListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Video_save_model> videos = new ArrayList<Video_save_model>();
    private VideoSaveRecycleViewAdapter mAdapter;
    private View rootView;
    private View content_container, no_notice_container;
    /**
     * Stays null when the list is restored from saved state, until a deletion needs it.
     */
    Realm realm;
    /**
     * Holds the adapter index of the item most recently deleted.
     */
    private int position;
    boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_recyle);

        Helper.deleteOld();

        rootView = findViewById(R.id.coordinate);
        content_container = findViewById(R.id.content_container);
        no_notice_container = findViewById(R.id.no_notice_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new VideoSaveRecycleViewAdapter(this, new ArrayList<Video_save_model>());
        mAdapter.setOnListEmptyListener(this);
        mAdapter.setOndeleteListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Restoring from the bundle skips the database query entirely.
        if (savedInstanceState != null) {
            videos = savedInstanceState.getParcelableArrayList("videoArray");
            loadVideos(videos);
        } else {
            loadVideosFromDb();
        }
    }

    private void loadVideos(ArrayList<Video_save_model> items) {
        // With zero items only the placeholder is visible; otherwise only the list is.
        if (items.size() == 0) {
            no_notice_container.setVisibility(View.VISIBLE);
            content_container.setVisibility(View.GONE);
        } else {
            no_notice_container.setVisibility(View.GONE);
            content_container.setVisibility(View.VISIBLE);
        }
        mAdapter.setItems(items);
    }

    private void loadVideosFromDb() {
        realm = Realm.getDefaultInstance();
        // Rows with the largest entry_date come first.
        RealmResults<Video_save_db> rows = realm.where(Video_save_db.class).findAll().sort("entry_date", Sort.DESCENDING);
        for (Video_save_db row : rows) {
            Video_save_model video = new Video_save_model(row.getName_of_video(),
                    row.getEntry_date(), row.getEncryptKey(), row.getEncryptIv(), row.getVideoPath(), row.getImagePath(), row.getConcept_id());
            videos.add(video);
        }
        loadVideos(videos);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves a copy of the list under "videoArray", the key onCreate restores from.
        savedInstanceState.putParcelableArrayList("videoArray", new ArrayList<>(videos));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the toolbar home button closes the screen, yet every item is reported as
            // handled.
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Closed only if loadVideosFromDb or deleteItem opened it.
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public void OnListEmpty() {
        no_notice_container.setVisibility(View.VISIBLE);
        content_container.setVisibility(View.GONE);
    }


    @Override
    public void deleteItem(int position) {

        final VideoSaveRecycleViewAdapter adapter = (VideoSaveRecycleViewAdapter) mRecyclerView.getAdapter();
        // The given position is translated by the adapter into its own index before use.
        this.position = adapter.getPosition(position);
        // The item is read before removal, since afterwards that index points at a different
        // entry.
        final Video_save_model video = adapter.getItem(this.position);
        adapter.deleteItem(this.position);
        Log.e("position :", "" + this.position);

        // Opened here when the list came from saved state and no instance exists yet.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the first row with the same concept_id is removed; if none matches, nothing
                // is deleted.
                Video_save_db video_save_db = realm.where(Video_save_db.class).equalTo("concept_id", video.concept_id).findFirst();

                Log.w("delete", "Yes");
                if (video_save_db != null) {
                    video_save_db.deleteFromRealm();
                }

            }
        });

        // File.delete returns false if a file is missing or cannot be removed; the results are
        // only logged.
        boolean deletedVideo = new File(video.videoPath).delete();
        boolean deletedImage = new File(video.imagePath).delete();
        Log.w("Video delete=", "" + deletedVideo);
        Log.w("Image delete=", "" + deletedImage);

    }
}
