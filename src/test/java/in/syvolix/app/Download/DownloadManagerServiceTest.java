/*
 * Drives DownloadManagerService through Robolectric against an in-process HTTP server that serves
 * random bytes, then inspects what the service leaves behind. Each test builds a start intent with
 * download, starts the service, polls with idleUntil until the Listener records an event, and then
 * checks the Realm row, the files under the temporary storage folder and the stored key and IV.
 * The slow route holds its response halfway until the release latch opens, which lets a cancel
 * arrive while a download is still running. Realm, the server and the folder are set up again for
 * every test.
 */
package in.syvolix.app.Download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import in.syvolix.app.Helper;
import in.syvolix.app.realmDb.dbModels.Video_save_db;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A concept's video saved as VideoConceptActivity asks for it: a fresh key and IV wrapped by KeystoreManager,
 * DownloadManagerService fetching from a local HTTP server, the file encrypted through AESencrp.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {

    /**
     * Static, so every Listener instance writes to the one list the test reads; copy-on-write lets
     * the test read it while the service records events.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    static class Listener implements OndownloadListener {
        public void OnComplete(int id) { events.add("complete " + id); }
        public void OnDestroyed(int id) { events.add("destroyed " + id); }
        public void OnFailure(int id) { events.add("failure " + id); }
    }

    /**
     * 300000 is a multiple of 16, which the stored-length check relies on.
     */
    private final byte[] video = new byte[300_000];
    private final byte[] thumb = new byte[2_000];
    /**
     * Opened once by tearDown or by the stop test; until then the slow route's handler waits.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private File storage;
    private Context context;

    @Before
    public void setUp() throws IOException {
        events.clear();
        // Fixed seeds give the same bytes on every run.
        new Random(5).nextBytes(video);
        new Random(6).nextBytes(thumb);
        context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // The test's own row queries run on the main thread, so UI-thread reads and writes are
        // allowed.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("downloads.realm")
                .allowWritesOnUiThread(true).allowQueriesOnUiThread(true).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Files.createTempDirectory("storage").toFile();
        // Port 0 takes a free port, read back in download.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb", ex -> send(ex, thumb, false));
        server.createContext("/video", ex -> send(ex, video, false));
        server.createContext("/slow", ex -> send(ex, video, true));
        // Length -1 sends the 404 with no body.
        server.createContext("/missing", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
    }

    @After
    public void tearDown() {
        // Frees a handler still held on the slow route before the server stops.
        release.countDown();
        server.stop(0);
    }

    /**
     * Writes and flushes the first half before any hold, so the client already has part of the
     * body; the declared length is the full size.
     */
    private void send(HttpExchange ex, byte[] body, boolean holdHalf) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, 0, body.length / 2);
            out.flush();
            if (holdHalf) {
                // Waits at most 10 s, so a latch that never opens cannot hang the server thread
                // for ever.
                try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
    }

    /**
     * Each call wraps a freshly generated key and IV under the two aliases, which the first test
     * later unwraps with KeystoreManager.
     */
    private Intent download(String path, int conceptId) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return new Intent(context, DownloadManagerService.class)
                .putExtra("url_image", base + "/thumb").putExtra("url_video", base + path)
                .putExtra("encrypt_key", Helper.getEncrypt(context, Helper.generateKey(), "SyvolixKey"))
                .putExtra("encrypt_iv", Helper.getEncrypt(context, Helper.generateKey(), "SyvolixIv"))
                .putExtra("file_title", "Concept " + conceptId).putExtra("concept_id", conceptId)
                .putExtra("Listener", new Listener()).putExtra("stop", false)
                .putExtra("storage_path", storage.getPath());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done, int tenthsOfSeconds) throws InterruptedException {
        // Runs tenthsOfSeconds × 10 rounds of about 10 ms each (100 gives roughly 10 s); it
        // returns quietly on timeout and leaves the failure to the asserts that follow.
        for (int i = 0; i < tenthsOfSeconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Video_save_db row(int conceptId) {
        return Realm.getDefaultInstance().where(Video_save_db.class).equalTo("concept_id", conceptId).findFirst();
    }

    private int savedFiles() {
        // list() gives null for a folder that was never made, which counts as 0.
        String[] v = new File(storage, "video").list(), t = new File(storage, "thumbsnail").list();
        return (v == null ? 0 : v.length) + (t == null ? 0 : t.length);
    }

    @Test
    public void savedVideoIsEncryptedAndDecryptsToTheServedBytes() throws Exception {
        Robolectric.buildService(DownloadManagerService.class, download("/video", 7)).create().startCommand(0, 1);
        idleUntil(() -> !events.isEmpty(), 100);
        assertEquals(List.of("complete 7"), events);

        Video_save_db saved = row(7);
        assertArrayEquals(thumb, Files.readAllBytes(new File(saved.getImagePath()).toPath()));
        byte[] stored = Files.readAllBytes(new File(saved.getVideoPath()).toPath());
        // PKCS5 padding adds a whole block to a multiple of 16: 300000 / 16 = 18750, then (18750 +
        // 1) × 16 = 300016.
        assertEquals((video.length / 16 + 1) * 16, stored.length);
        byte[] key = new KeystoreManager(context, "SyvolixKey").decryptBytes(saved.getEncryptKey());
        byte[] iv = new KeystoreManager(context, "SyvolixIv").decryptBytes(saved.getEncryptIv());
        // The row holds the wrapped key, not the raw one.
        assertFalse(java.util.Arrays.equals(key, saved.getEncryptKey()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(video, cipher.doFinal(stored));
    }

    @Test
    public void failedDownloadLeavesNoRowAndNoFiles() throws Exception {
        Robolectric.buildService(DownloadManagerService.class, download("/missing", 8)).create().startCommand(0, 1);
        idleUntil(() -> !events.isEmpty(), 100);
        assertEquals(List.of("failure 8"), events);
        assertNull(row(8));
        assertEquals(0, savedFiles());
    }

    @Test
    public void laterStartWithAnotherStoragePathSavesThere() throws Exception {
        ServiceController<DownloadManagerService> service =
                Robolectric.buildService(DownloadManagerService.class, download("/video", 10)).create().startCommand(0, 1);
        idleUntil(() -> !events.isEmpty(), 100);
        // an SD card put in while the service lives: the next start carries the card's folder
        File card = Files.createTempDirectory("card").toFile();
        // withIntent reuses the running service instance, so this is a second start (id 2)
        // carrying the card's path.
        service.withIntent(download("/video", 11).putExtra("storage_path", card.getPath())).startCommand(0, 2);
        idleUntil(() -> events.size() == 2, 100);
        assertEquals(List.of("complete 10", "complete 11"), events);
        assertEquals(new File(card, "video").getPath(), new File(row(11).getVideoPath()).getParent());
        assertEquals(new File(card, "thumbsnail").getPath(), new File(row(11).getImagePath()).getParent());
        assertTrue(new File(row(11).getVideoPath()).exists());
    }

    @Test
    public void stopRequestEndsTheMissionAndRemovesItsRowAndFiles() throws Exception {
        ServiceController<DownloadManagerService> service =
                Robolectric.buildService(DownloadManagerService.class, download("/slow", 9)).create().startCommand(0, 1);
        // Both files exist while the video is held halfway, and the row is already there with an
        // empty image path.
        idleUntil(() -> savedFiles() == 2, 100);
        assertEquals("", row(9).getImagePath());

        // the user cancels from the progress notification: its action opens NoticeCancelActivity, which asks the service
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        // Notification id 9 matches the concept id.
        assertEquals("Cancel download", shown.actions[0].title.toString());
        Intent cancel = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(NoticeCancelActivity.class, cancel).create();
        // The service intent that NoticeCancelActivity started is fed to the same service as its
        // next start.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertEquals(List.of("destroyed 9"), events);
        assertNull(row(9));
        // Lets the held response finish after the cancel, so the test checks that no complete or
        // failure arrives late.
        release.countDown();
        // A condition that is never true simply idles for about 0.3 s.
        idleUntil(() -> false, 3);
        assertEquals(List.of("destroyed 9"), events);
        assertEquals(0, savedFiles());
        assertTrue(Realm.getDefaultInstance().where(Video_save_db.class).findAll().isEmpty());
    }
}
