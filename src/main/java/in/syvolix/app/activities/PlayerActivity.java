/*
 * Looks up the download row by the concept_id extra, using 0 when the extra is absent. It copies
 * out the file path and the unwrapped key and IV, then closes Realm before any playback starts.
 * Those three values feed a ProgressiveMediaSource whose factory builds a DecryptingDataSource for
 * each load, so ExoPlayer reads the plain stream through AES-CBC. A failure while reading the row
 * or the keys ends the activity with a toast before any player exists; a playback error also
 * finishes it.
 */
package in.syvolix.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import in.syvolix.app.Download.KeystoreManager;
import in.syvolix.app.R;
import in.syvolix.app.realmDb.dbModels.Video_save_db;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays a video saved by DownloadRunnable ("concept_id"), decrypting it as it is read with the key and IV that
 * its Video_save_db row holds wrapped by KeystoreManager; the file never holds plain bytes. Closes at the end.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it before releasing.
     */
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // decrypted video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Realm realm = Realm.getDefaultInstance();
        Video_save_db saved = realm.where(Video_save_db.class).equalTo("concept_id", getIntent().getIntExtra("concept_id", 0)).findFirst();
        final byte[] key, iv;
        final File file;
        // Everything needed from the Realm row is read inside this block, because the finally
        // closes the Realm instance and a managed object can't be used after that.
        try {
            if (saved == null || saved.getImagePath().equals("")) throw new IOException("not downloaded");
            ((TextView) findViewById(R.id.video_title)).setText(saved.getName_of_video());
            file = new File(saved.getVideoPath());
            // Key and IV are stored wrapped under two separate keystore aliases and are unwrapped
            // here into raw bytes.
            key = new KeystoreManager(this, "SyvolixKey").decryptBytes(saved.getEncryptKey());
            iv = new KeystoreManager(this, "SyvolixIv").decryptBytes(saved.getEncryptIv());
        } catch (Exception e) {
            Toast.makeText(this, "Video not found,Please download the video again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        } finally {
            realm.close();
        }

        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.player_surface));
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) finish();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(PlayerActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        // The factory lambda returns a new DecryptingDataSource each time ExoPlayer asks, so each
        // open gets its own stream and cipher.
        player.setMediaSource(new ProgressiveMediaSource.Factory(() -> new DecryptingDataSource(file, key, iv))
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(file))));
        player.prepare();
        player.play();
    }

    /** Reads the saved file through the cipher from its start, skipping to the position asked for. */
    private static class DecryptingDataSource extends BaseDataSource {
        private final File file;
        private final byte[] key, iv;
        private InputStream in;
        private Uri uri;

        DecryptingDataSource(File file, byte[] key, byte[] iv) {
            // false marks the source as not network-backed for transfer listeners.
            super(false);
            this.file = file;
            this.key = key;
            this.iv = iv;
        }

        /**
         * CBC decrypts only forward from the IV, so each open builds a fresh cipher over the file
         * from byte 0 and then discards plain bytes up to dataSpec.position; a seek to byte
         * 1,000,000 first decrypts and drops a million bytes.
         */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                in = new CipherInputStream(new FileInputStream(file), cipher);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            long skipped = 0;
            while (skipped < dataSpec.position) {
                long n = in.skip(dataSpec.position - skipped);
                // CipherInputStream may skip fewer bytes than asked, even 0; a one-byte read then
                // forces progress, and end of stream at that point means the position lies beyond
                // the plain data.
                if (n <= 0) {
                    if (in.read() < 0) throw new IOException("past the end");
                    n = 1;
                }
                skipped += n;
            }
            transferStarted(dataSpec);
            // The plain length can't be known without decrypting to the end, because padding
            // strips between 1 and 16 bytes there; so no length is reported and reads run until
            // end of input.
            return C.LENGTH_UNSET;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = in.read(buffer, offset, length);
            // End of the decrypted stream maps to ExoPlayer's end-of-input signal, and only real
            // byte counts are reported to listeners.
            if (n < 0) return C.RESULT_END_OF_INPUT;
            bytesTransferred(n);
            return n;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            // The null check makes a second close do nothing, and transferEnded fires only for a
            // source that was opened.
            if (in != null) {
                in.close();
                in = null;
                transferEnded();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }
}
