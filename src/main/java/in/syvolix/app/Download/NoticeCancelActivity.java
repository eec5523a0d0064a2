package in.syvolix.app.Download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the "Cancel download" action of a download's notification: asks DownloadManagerService
 * to stop the mission of that concept id (the notification id) and closes at once.
 */
public class NoticeCancelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("NOTIFICATION_ID", 0);
        Intent intent = new Intent(this, DownloadManagerService.class);
        intent.putExtra(DownloadManagerService.STOP, true);
        intent.putExtra(DownloadManagerService.CONCEPT_ID, id);
        startService(intent);
        finish();
    }
}
