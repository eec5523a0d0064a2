/*
 * Downloads one mission's thumbnail image and video to local storage, keeping the video encrypted
 * on disk. run() picks random file names and builds the notification, then starts the inner
 * AsyncTask. Before any network work the task stores a database row for the mission. It then
 * copies the image as plain bytes, streams the video through the AESencrp cipher stream and
 * reports byte counts that update the notification. When it finishes, it either records the image
 * path and posts a notification that opens the player, or deletes the row and both files.
 * destroy() cancels the task from outside and does the same cleanup, and the mission's concept id
 * serves as notification id, PendingIntent request code and database key.
 */
package in.syvolix.app.Download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import in.syvolix.app.AESencrp;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.activities.PlayerActivity;
import in.syvolix.app.realmDb.dbModels.Video_save_db;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.UUID;

import javax.crypto.CipherOutputStream;

/**
 * The inner SaveVideo task and destroy read videopath, imagepath, builder and notificationManager,
 * which are only assigned in run, so run must come first.
 */
public class DownloadRunnable implements Runnable
{

    private DownloadMission mMission;
    private Context mcontext;
    URL vid_path;
    URLConnection connection;
    private static final String TAG = "DownloadRunnable";
    private SaveVideo downloadTask;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    File folderName, imgFolder;
    /**
     * Server-reported size of the video, or -1 when unknown or larger than Integer.MAX_VALUE, as
     * URLConnection.getContentLength defines it; progress is only published and a percentage only
     * computed when this is positive.
     */
    long connection_length;
    /**
     * Both aliases are passed to AESencrp together with the mission's key and IV.
     */
    String alias_key = "SyvolixKey";
    String alias_iv = "SyvolixIv";
    private OndownloadListener ondownloadListener;
    /**
     * Counts only video bytes read from the network; image bytes are not included, and it is reset
     * to 0 before the video loop.
     */
    long progress = 0;
    String videopath = "";
    String imagepath = "";
    Realm realm;
    Bitmap larIcon;

    /**
     * Time in milliseconds of the last notification update, -1 until the first progress callback;
     * used with tillNow to measure speed between updates.
     */
    public long lastTimeStamp=-1;

    /**
     * Byte count at the last notification update, paired with lastTimeStamp.
     */
    public long tillNow=-1;

    public DownloadRunnable(DownloadMission mMission, Context mcontext)
    {
        this.mMission = mMission;
        this.mcontext = mcontext;
        // The listener reference is copied once here, so a listener assigned to the mission later
        // is not seen.
        ondownloadListener=mMission.ondownloadListener;
    }

    @Override
    public void run()
    {
        // Decoded once and reused as the large icon of every notification this mission posts.
        larIcon= BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.ic_launcher);
        notificationManager = mMission.noticeManager;
        // Names have no extension and are fresh on each run, so a rerun never writes into an
        // earlier run's files.
        imagepath = mMission.ilocation + "/" + UUID.randomUUID().toString();
        videopath = mMission.vlocation + "/" + UUID.randomUUID().toString();
        builder = new NotificationCompat.Builder(mcontext);
        builder.setContentTitle("Download in queue").setSmallIcon(android.R.drawable.stat_sys_download).setLargeIcon(larIcon)
                .setOngoing(true);
        downloadTask = new SaveVideo();
        // AsyncTask.execute runs onPreExecute on the calling thread at once and, with the default
        // serial executor, background work of several missions runs one after another.
        downloadTask.execute();
    }

    /**
     * Cancelling means onPostExecute will not run, so this method does the failure-branch cleanup
     * itself: listener callback, task cancel with thread interrupt, notification removal, row
     * deletion and file deletion.
     */
    public void destroy()
    {
        Log.w("In runnable des", "Yes" + mMission.mConceptId);
        if(ondownloadListener!=null) {
            ondownloadListener.OnDestroyed(mMission.mConceptId);
        }else
        {
            Log.w("ondownloadListener","Is Null");
        }
        if (downloadTask != null)
        {
            Log.w("Task cancel", "Yes");
            downloadTask.cancel(true);
        }
        if (notificationManager != null && mMission != null)
        {
            Log.w("Notice cancel", "Yes");
            notificationManager.cancel(mMission.mConceptId);
        }
        // Opened and closed within this call because a Realm instance may only be used on the
        // thread that opened it.
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                // Every row with this concept id is removed, including any left by earlier runs.
                RealmResults<Video_save_db> del = realm.where(Video_save_db.class).equalTo("concept_id", mMission.mConceptId).findAll();

                Log.w("delete", "Yes");
                if (!del.isEmpty())
                    del.deleteAllFromRealm();

            }
        });

        // delete returns false when a file was never created, for example if destroy runs before
        // the image loop starts; the result is only logged.
        Log.w("Video delete=", "" + new File(videopath).delete());
        Log.w("Image delete=", "" + new File(imagepath).delete());
        realm.close();
    }


    /**
     * Its result is "success", the exception's text on failure, or null when cancelled.
     */
    public class SaveVideo extends AsyncTask<String, Long, String>
    {

        private PowerManager.WakeLock mWakeLock;
        /**
         * Last percentage shown; the notification is updated only when the percentage rises above
         * it, so at most 100 progress updates are posted.
         */
        int comp = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Intent resultIntent = new Intent(mcontext, NoticeCancelActivity.class);
            resultIntent.putExtra("NOTIFICATION_ID", mMission.mConceptId);
            // Using the concept id as request code keeps each mission's PendingIntent separate,
            // and FLAG_CANCEL_CURRENT replaces any earlier one for the same id.
            PendingIntent intent = PendingIntent.getActivity(mcontext, mMission.mConceptId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setProgress(0, 0, false).addAction(R.drawable.ic_close_notif, "Cancel download", intent)
                    .setContentTitle(mMission.name);
            //Build and show notification
            notificationManager.notify(mMission.mConceptId, builder.build());
            PowerManager pm = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // Keeps the CPU running while the screen is off. It is released in onPostExecute, on
            // both the failure and the success path, or in onCancelled.
            mWakeLock.acquire();

            // The row exists from the start with an empty image path; the success branch fills in
            // the path and the failure branch or destroy deletes the row.
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {

                    Video_save_db temp = realm.createObject(Video_save_db.class);
                    temp.setName_of_video(mMission.name);
                    temp.setEntry_date(new Date());
                    temp.setEncryptKey(mMission.ekey);
                    temp.setEncryptIv(mMission.eiv);
                    temp.setVideoPath(videopath);
                    temp.setImagePath("");
                    temp.setConcept_id(mMission.mConceptId);

                }
            });
            realm.close();
        }

        @Override
        protected String doInBackground(String... aurl)
        {
            InputStream i_in = null, v_in = null;
            OutputStream im_out = null;
            CipherOutputStream v_out = null;
            try
            {
                // The image connection is opened first, but the image is copied completely before
                // any video bytes are read.
                URLConnection connection_u1 = new URL(mMission.iurl).openConnection();
                connection_u1.connect();
                vid_path = new URL(mMission.vurl);
                connection = vid_path.openConnection();
                connection_length = connection.getContentLength();
                connection.connect();
                v_in = connection.getInputStream();
                i_in = connection_u1.getInputStream();

                //Generate the file for download
                Log.w("path", mMission.vlocation);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    folderName = new File(mMission.vlocation);
                    Log.w("can write", "yes");
                }
                // mkdirs also creates missing parents; its result is only logged, and a folder
                // that could not be created surfaces as an exception when the file stream opens.
                if (!folderName.exists())
                {
                    Log.e("Folder created", "" + folderName.mkdirs());

                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    imgFolder = new File(mMission.ilocation);
                }
                if (!imgFolder.exists())
                {
                    Log.e("Folder created", "" + imgFolder.mkdirs());

                }

                //Downloading image from online
                im_out = new FileOutputStream(imagepath);
                final byte data[] = new byte[1024];
                int imageBytesRead;
                while ((imageBytesRead = i_in.read(data)) != -1)
                {
                    // Returning here still runs the finally block; because the task is cancelled,
                    // onCancelled runs instead of onPostExecute.
                    if (isCancelled())
                    {
                        i_in.close();
                        return null;
                    }
                    im_out.write(data, 0, imageBytesRead);
                }
                File vidFile = new File(videopath);
                AESencrp encryptedMovie = new AESencrp(mcontext, mMission.ekey, mMission.eiv, alias_key, alias_iv);
                // Bytes written to this stream are encrypted before they reach vidFile, so the
                // plain video is never stored.
                v_out = encryptedMovie.encrypt(vidFile);
                long fileLength = connection_length;
                progress = 0;
                final byte vdata[] = new byte[1024];
                int bytesRead;
                while ((bytesRead = v_in.read(vdata)) != -1)
                {
                    if (isCancelled())
                    {
                        v_in.close();
                        Log.w("iscancelled", "called");

                        return null;
                    }
                    // Percentage example: 5,242,880 bytes read of 10,485,760 gives (5,242,880 ×
                    // 100) / 10,485,760 = 50.
                    progress += bytesRead;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(progress);
                    v_out.write(vdata, 0, bytesRead);
                }
                // Closing a CipherOutputStream writes the cipher's final block; setting it to null
                // keeps the finally block from closing it again.
                v_out.close();
                v_out = null;
                return "success";

            } catch (Exception e)
            {
                Log.e("Network", "Failed to read all data!");
                e.printStackTrace();
                // onPostExecute matches substrings of this text to choose the user message.
                return e.toString();
            } finally
            {
                try
                {
                    // v_out is still set only after a failure or cancellation; the partial file it
                    // leaves is deleted by the failure branch or by destroy.
                    if (v_out != null)
                    {
                        try
                        {
                            v_out.flush();
                            v_out.close();
                        } catch (IOException ignored)
                        {
                        }
                    }
                    if (v_in != null)
                    {
                        v_in.close();
                    }
                    if (i_in != null)
                    {
                        i_in.close();
                    }
                    if (im_out != null)
                    {
                        im_out.flush();
                        im_out.close();
                    }
                } catch (IOException ignored)
                {
                }

            }
        }

        @Override
        protected void onProgressUpdate(Long... progressf)
        {
            super.onProgressUpdate(progressf);
            if (!isCancelled())
            {
                long fileLength = connection_length;
                long t = progressf[0];
                int percentage = 0;
                if (fileLength > 0)
                    percentage = (int) ((t * 100) / fileLength);

                long currentTimeStamp=System.currentTimeMillis();

                // The first callback seeds both baselines with the current values, so the first
                // shown speed is 0 because no time has passed.
                if(lastTimeStamp==-1)
                {
                    lastTimeStamp=currentTimeStamp;
                }
                if(tillNow==-1)
                {
                    tillNow=t;
                }

                if (percentage > comp)
                {
                    float sped;
                    // Guards against division by zero when two updates land in the same
                    // millisecond.
                    if((currentTimeStamp-lastTimeStamp)==0)
                    {
                      sped=0;
                    }else
                    {
                        // Bytes per millisecond since the last update; example: (1,500,000 −
                        // 1,000,000) / 250 ms = 2,000 bytes/ms, which the ×1000 below turns into
                        // 2,000,000 bytes per second.
                        sped = (float) (t - tillNow) / (currentTimeStamp-lastTimeStamp);
                    }
                    String speed =Helper.formatSpeed((sped*1000));
                    String total = Helper.formatBytes(t);
                    String totall = Helper.formatBytes(fileLength);

                    String message = total + "/" + totall + " (" + percentage + "%) (" + speed + ")";
                    builder.setContentText(message).setProgress(100, percentage, false);
                    notificationManager.notify(mMission.mConceptId, builder.build());
                    comp = percentage;

                    // Baselines move only when the notification changes, so speed is averaged over
                    // the whole interval between updates.
                    lastTimeStamp=currentTimeStamp;
                    tillNow=t;
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if (mWakeLock != null && mWakeLock.isHeld())
            {
                mWakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (!result.equals("success"))
            {
                //Toast downloadFail
                if(ondownloadListener!=null) {
                    ondownloadListener.OnFailure(mMission.mConceptId);
                }
                // ENOSPC appears in the exception text when the device runs out of space, and
                // EAI_NODATA or the hostname message when DNS lookup fails.
                if(result.contains("ENOSPC"))
                {
                    Toast.makeText(mcontext, "Download failed due to insufficient space.Free some space and try again. ", Toast.LENGTH_LONG).show();
                }else
                if(result.contains("EAI_NODATA")||result.contains("No address associated with hostname"))
                {
                    Toast.makeText(mcontext, "No Internet connection.Try again.", Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(mcontext, "Download Fail", Toast.LENGTH_LONG).show();
                }
                Log.w("Download fail:", result);
                //Notification Download fail
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mcontext);
                builder.setContentText("Download fail").setProgress(0, 0, false).setSmallIcon(android.R.drawable.ic_dialog_alert)
                        .setOngoing(false).setContentTitle(mMission.name).setLargeIcon(larIcon);
                //Build and show notification
                notificationManager.notify(mMission.mConceptId, builder.build());
                mWakeLock.release();
                // Same cleanup as destroy: every row for the concept id and both files are
                // removed.
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm realm)
                    {

                        RealmResults<Video_save_db> del = realm.where(Video_save_db.class).equalTo("concept_id", mMission.mConceptId).findAll();

                        Log.w("delete", "Yes");
                        if (!del.isEmpty())
                            Log.w("Delete from db:", "" + del.deleteAllFromRealm());
                    }
                });
                Log.w("Video delete=", "" + new File(videopath).delete());
                Log.w("Image delete=", "" + new File(imagepath).delete());
            } else if (result.equals("success"))
            {
                if(ondownloadListener!=null) {
                    ondownloadListener.OnComplete(mMission.mConceptId);
                }

                Intent resultIntent = new Intent(mcontext, PlayerActivity.class).putExtra("concept_id", mMission.mConceptId);

                // FLAG_UPDATE_CURRENT keeps the PendingIntent for this request code but refreshes
                // its concept_id extra; setAutoCancel removes the notification when tapped.
                PendingIntent intent = PendingIntent.getActivity(mcontext, mMission.mConceptId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mcontext);
                builder.setContentText("Download complete").setProgress(0, 0, false).setSmallIcon(R.drawable.finish).setOngoing(false)
                        .setContentTitle(mMission.name).setLargeIcon(larIcon).setContentIntent(intent).setAutoCancel(true);
                notificationManager.notify(mMission.mConceptId, builder.build());
                mWakeLock.release();
                Toast.makeText(mcontext, "File downloaded", Toast.LENGTH_SHORT).show();

                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm realm)
                    {

                        // Only the first matching row gets the image path; if the row is gone, for
                        // example deleted by destroy, the downloaded files are deleted instead.
                        Video_save_db savedVideo = realm.where(Video_save_db.class).equalTo("concept_id", mMission.mConceptId).findFirst();

                        if (savedVideo != null)
                        {
                            savedVideo.setImagePath(imagepath);

                            Log.w("Insert Image", "Yes");
                        } else
                        {
                            Log.w("Delete", "Ok");
                            Log.w("Video delete=", "" + new File(videopath).delete());
                            Log.w("Image delete=", "" + new File(imagepath).delete());
                        }
                    }
                });
            }
            // Both branches assign realm before this point, so this closes the instance that
            // branch opened.
            realm.close();
        }

    }

}
