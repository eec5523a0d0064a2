// Stand-in for the video SDK (com.ralronia.aegis): keeps offline downloads and fetches each one's URL to a file (no DRM).
package com.ralronia.aegis.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads are kept in SharedPreferences (mediaId to a JSON entry) and their files in
 * files/aegis_offline. One download runs at a time; events reach the listeners on the main thread.
 */
public class VdoDownloadManager {

    public interface EventListener {
        void onQueued(String mediaId, DownloadStatus status);

        void onChanged(String mediaId, DownloadStatus status);

        void onCompleted(String mediaId, DownloadStatus status);

        void onFailed(String mediaId, DownloadStatus status);

        void onDeleted(String mediaId);
    }

    public interface QueryResultListener {
        void onQueryResult(List<DownloadStatus> statusList);
    }

    /** Matches every download. */
    public static class Query {
    }

    private static VdoDownloadManager instance;

    private final Context context;
    private final SharedPreferences store;
    private final File dir;
    private final Map<String, DownloadStatus> statuses = new LinkedHashMap<>();
    private final Map<String, String> urls = new LinkedHashMap<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();

    public static synchronized VdoDownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new VdoDownloadManager(app);
        }
        return instance;
    }

    private VdoDownloadManager(Context context) {
        this.context = context;
        store = context.getSharedPreferences("aegis_offline", Context.MODE_PRIVATE);
        dir = new File(context.getFilesDir(), "aegis_offline");
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                String mediaId = entry.getKey();
                urls.put(mediaId, json.getString("url"));
                statuses.put(mediaId, new DownloadStatus(new MediaInfo(mediaId, json.optString("title", null)),
                        json.getInt("status"), json.getInt("percent"), json.getInt("reason"),
                        json.optString("poster", null)));
            } catch (JSONException e) {
                store.edit().remove(entry.getKey()).apply();
            }
        }
        // a download the last process left unfinished starts again
        for (DownloadStatus status : new ArrayList<>(statuses.values())) {
            if (status.status == DownloadStatus.STATUS_QUEUED || status.status == DownloadStatus.STATUS_DOWNLOADING) {
                fetcher.execute(() -> fetch(status.mediaInfo.mediaId));
            }
        }
    }

    /** Queues the fetch of url as mediaId; an id that is already kept and has not failed is left as it is. */
    public void enqueue(String mediaId, String title, String url, String poster) {
        synchronized (this) {
            DownloadStatus old = statuses.get(mediaId);
            if (old != null && old.status != DownloadStatus.STATUS_FAILED) {
                return;
            }
            urls.put(mediaId, url);
            statuses.put(mediaId, new DownloadStatus(new MediaInfo(mediaId, title), DownloadStatus.STATUS_QUEUED, 0, 0, poster));
        }
        update(mediaId, DownloadStatus.STATUS_QUEUED, 0, 0);
        fetcher.execute(() -> fetch(mediaId));
    }

    public void query(Query query, QueryResultListener listener) {
        List<DownloadStatus> result;
        synchronized (this) {
            result = new ArrayList<>(statuses.values());
        }
        main.post(() -> listener.onQueryResult(result));
    }

    /** Forgets each download and deletes its file, stopping it if it is running. */
    public void remove(String... mediaIds) {
        for (String mediaId : mediaIds) {
            synchronized (this) {
                if (statuses.remove(mediaId) == null) {
                    continue;
                }
                urls.remove(mediaId);
                store.edit().remove(mediaId).apply();
                fileOf(mediaId).delete();
            }
            main.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onDeleted(mediaId);
                }
            });
        }
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** The downloaded file of a completed download, else null. */
    public synchronized File getLocalFile(String mediaId) {
        DownloadStatus status = statuses.get(mediaId);
        File file = fileOf(mediaId);
        return status != null && status.status == DownloadStatus.STATUS_COMPLETED && file.isFile() ? file : null;
    }

    private void fetch(String mediaId) {
        String url;
        synchronized (this) {
            url = urls.get(mediaId);
        }
        if (url == null) {
            return;
        }
        File part = new File(dir, fileOf(mediaId).getName() + ".part");
        int percent = 0;
        try {
            dir.mkdirs();
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    update(mediaId, DownloadStatus.STATUS_FAILED, 0, code);
                    return;
                }
            }
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int now = length > 0 ? (int) (done * 100 / length) : 0;
                    boolean kept = now != percent || done == n
                            ? update(mediaId, DownloadStatus.STATUS_DOWNLOADING, now, 0) : isKept(mediaId);
                    if (!kept) {
                        part.delete();
                        return; // removed meanwhile
                    }
                    percent = now;
                }
            }
            synchronized (this) {
                if (!statuses.containsKey(mediaId) || !part.renameTo(fileOf(mediaId))) {
                    part.delete();
                    return;
                }
            }
            update(mediaId, DownloadStatus.STATUS_COMPLETED, 100, 0);
        } catch (IOException e) {
            part.delete();
            update(mediaId, DownloadStatus.STATUS_FAILED, percent, -1);
        }
    }

    private synchronized boolean isKept(String mediaId) {
        return statuses.containsKey(mediaId);
    }

    /** Stores the new state of a kept download and tells the listeners; false if it is no longer kept. */
    private boolean update(String mediaId, int state, int percent, int reason) {
        DownloadStatus status;
        synchronized (this) {
            DownloadStatus old = statuses.get(mediaId);
            if (old == null) {
                return false;
            }
            status = new DownloadStatus(old.mediaInfo, state, percent, reason, old.poster);
            statuses.put(mediaId, status);
            try {
                JSONObject json = new JSONObject().put("url", urls.get(mediaId)).put("title", old.mediaInfo.title)
                        .put("poster", old.poster).put("status", state).put("percent", percent).put("reason", reason);
                store.edit().putString(mediaId, json.toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> {
            for (EventListener listener : listeners) {
                if (state == DownloadStatus.STATUS_QUEUED) {
                    listener.onQueued(mediaId, status);
                } else if (state == DownloadStatus.STATUS_COMPLETED) {
                    listener.onCompleted(mediaId, status);
                } else if (state == DownloadStatus.STATUS_FAILED) {
                    listener.onFailed(mediaId, status);
                } else {
                    listener.onChanged(mediaId, status);
                }
            }
        });
        return true;
    }

    /** The file name is the mediaId's bytes in hex, so any id makes a plain name. */
    private File fileOf(String mediaId) {
        StringBuilder name = new StringBuilder();
        for (byte b : mediaId.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }
}
