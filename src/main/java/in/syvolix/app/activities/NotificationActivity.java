/*
 * Reads every stored notification from Realm, copies each row into a plain Notification model and
 * hands the list to the adapter. It toggles between the list and an empty-state view. The activity
 * also listens for the adapter's empty signal, so the empty view appears both when the list starts
 * empty and when it empties later.
 */
package in.syvolix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.OnListEmptyListener;
import in.syvolix.app.R;
import in.syvolix.app.adapters.NotificationRecycleViewAdapter;
import in.syvolix.app.models.Notification;
import in.syvolix.app.realmDb.dbModels.NotificationDb;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

/**
 * Lists the notifications stored in Realm, newest first. A tap opens the notification's link
 * through RoutingActivity, which marks it read; the adapter reports the read status.
 */
public class NotificationActivity extends BaseLoggedInActivity implements OnListEmptyListener {
    private View content_container, no_notice_container;
    private NotificationRecycleViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        content_container = findViewById(R.id.content_container);
        no_notice_container = findViewById(R.id.no_notice_container);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NotificationRecycleViewAdapter(new ArrayList<Notification>());
        mAdapter.setOnListEmptyListener(this);
        mRecyclerView.setAdapter(mAdapter);
        loadNotificationsFromDb();
    }

    private void loadNotificationsFromDb() {
        // realm is the instance BaseLoggedInActivity opened, and closes in onDestroy.
        RealmResults<NotificationDb> notices = realm.where(NotificationDb.class).findAll().sort("push_date", Sort.DESCENDING);
        ArrayList<Notification> notifications = new ArrayList<>();
        for (NotificationDb notice : notices) {
            // Copies each Realm object into a Notification, so the adapter holds plain models
            // rather than Realm rows.
            notifications.add(new Notification(notice.getId(), notice.getTitle(), notice.getImageURL(), notice.getDetails(),
                    notice.isReadStatus(), notice.getPub_date(), notice.getNoti_url(),
                    toInt(notice.getMain_id()), toInt(notice.getindividual_notification_id())));
        }
        // The two containers are always set opposite each other, so exactly one of them is
        // visible.
        no_notice_container.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        content_container.setVisibility(notifications.isEmpty() ? View.GONE : View.VISIBLE);
        mAdapter.setItems(notifications);
    }

    /**
     * The ids are stored as strings (FCMIntentService writes String.valueOf of an int); rows made
     * before the migration that added them hold none.
     */
    private static int toInt(String id) {
        // "42" gives 42, while null or "" throws NumberFormatException and gives 0, so old rows
        // show id 0 instead of failing.
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void OnListEmpty() {
        no_notice_container.setVisibility(View.VISIBLE);
        content_container.setVisibility(View.GONE);
    }
}
