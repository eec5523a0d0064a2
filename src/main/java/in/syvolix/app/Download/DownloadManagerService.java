/*
 * Android service that receives download commands as start intents and passes them to one
 * DownloadManagerImpl kept across starts. A start whose STOP extra is true ends the mission with
 * the given id. Any other start reads the URLs, key, IV, title, id and optional storage path, then
 * starts a mission. The manager and notification manager persist in fields between starts. Clients
 * cannot bind, because onBind returns null.
 */
package in.syvolix.app.Download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

public class DownloadManagerService extends Service {

	private static final String TAG = DownloadManagerService.class
			.getSimpleName();
	NotificationManager notificationManager;
	private DownloadManager mManager;

	public static final String STOP = "stop";

	public static final String CONCEPT_ID = "concept_id";
	public static final String FILE_TITLE = "file_title";
	public static final String ENCRYPT_KEY = "encrypt_key";
	public static final String ENCRYPT_IV = "encrypt_iv";
	public static final String VIDEO_URL = "url_video";
	public static final String IMAGE_URL = "url_image";
	public static final String STORAGE_PATH = "storage_path";

	public static String STORE_IN_FOLDER = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/in.syvolix.app/files/video";
	public static String STORE_IN_IMAGE = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/in.syvolix.app/files/thumbsnail";


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		Log.d(TAG, "Starting");

		// Starts with no intent or no extras are ignored.
		if (intent != null && intent.getExtras() != null) {

			if (intent.getBooleanExtra(STOP, false)) {
				// The id defaults to 0 when the extra is absent.
				final int id = intent.getIntExtra(CONCEPT_ID, 0);

				// A stop that arrives before any download has created a manager does nothing.
				if (mManager != null) {
					Log.d(TAG, "Destroying mission" + id);
					mManager.endMisson(id);
				}

			} else {

				final String VideoUrl = intent.getStringExtra(VIDEO_URL);
				final String _thumbnair = intent.getStringExtra(IMAGE_URL);
				byte[] _EncryptKey = intent.getByteArrayExtra(ENCRYPT_KEY);
				byte[] _EncryptIv = intent.getByteArrayExtra(ENCRYPT_IV);
				final String subName = intent.getStringExtra(FILE_TITLE);
				final int id = intent.getIntExtra(CONCEPT_ID, 0);
				// The listener comes from the serializable "Listener" extra and may be null. A
				// missing listener is only logged and does not stop the download.
				OndownloadListener listener = (OndownloadListener) intent
						.getSerializableExtra("Listener");

				if (listener == null) {
					Log.w("Misson ", "Fail");
				} else {
					Log.w("Misson ", "Pass");
				}

				String _storePath = intent.getStringExtra(STORAGE_PATH);

				// These static paths change on every start that carries a storage path; the manager
				// below is built again when its video folder differs from them.
				if (_storePath != null) {
					// For example, a path of "/sdcard/x" gives "/sdcard/x/video" and
					// "/sdcard/x/thumbsnail".
					STORE_IN_FOLDER = _storePath + "/video";
					STORE_IN_IMAGE = _storePath + "/thumbsnail";
				}

				Log.w(TAG, "onStartCommand");

				// The notification manager is fetched on the first download start and reused
				// afterwards.
				if (notificationManager == null) {
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				}

				// The manager is built on the first start and again when the folders change, so the
				// listener of that start stays in use for later missions into the same folders.
				if (mManager == null || !STORE_IN_FOLDER.equals(mManager.getLocation())) {
					mManager = new DownloadManagerImpl(this, STORE_IN_FOLDER,
							STORE_IN_IMAGE, notificationManager, listener);
					Log.d(TAG, "mManager == null");
					Log.d(TAG, "video Download directory: " + STORE_IN_FOLDER);
					Log.d(TAG, "Image Download directory: " + STORE_IN_IMAGE);
				}

				mManager.startMission(VideoUrl, _thumbnair, id, subName,
						_EncryptKey, _EncryptIv);

			}
		}

		// If the system kills the service, it is not recreated unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
