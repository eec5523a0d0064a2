/*
 * Preloads the start of a DASH stream into an on-disk cache as background work. doWork reads the
 * manifest URL from input data, loads and parses the manifest, and picks one video and one audio
 * stream key. It then opens the cache and starts the download on a detached coroutine. The cache,
 * its data-source factory, the chosen keys and the preload settings live in the companion object,
 * so all worker instances in the process share them. openCache must run before preloadVideo, or
 * the download coroutine finds no factory and exits.
 */
package com.ralronia.aegis.player.internal.cache

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.StreamKey
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.offline.DashDownloader
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ralronia.aegis.core.preload.PreloadConfig
import com.ralronia.aegis.core.tracks.TrackParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File

class VideoPreloadWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    private var preloadJob: Job? = null

    override fun doWork(): Result {
        return try {
            val url = inputData.getString("manifest_url")
            var video: StreamKey? = null
            val dashManifest = url?.let { loadManifest(it) }

            val manifest = TrackParser().parseTracks(dashManifest)
            var audio: StreamKey? = null
            // Starting at 1000 means a video track is taken only when its distance from 1000 kbps
            // is strictly below 1000, i.e. 1 to 1999 kbps; e.g. bitrate 1228800 gives 1200 kbps,
            // distance 200, and on a tie the earlier track stays.
            var bitRate = 1000

            var trackIndex = 0
            while (trackIndex < manifest.tracks.size) {
                if (manifest.tracks[trackIndex].type == C.TRACK_TYPE_VIDEO) {
                    val kbps: Int = manifest.tracks[trackIndex].bitrate / 1024
                    val finalKbps = Math.abs(kbps - 1000)
                    // keep the video track whose bitrate is closest to 1000 kbps
                    if (finalKbps < bitRate) {
                        video = StreamKey(
                            0,
                            manifest.tracks[trackIndex].groupIndex,
                            manifest.tracks[trackIndex].streamIndex
                        )
                        bitRate = finalKbps
                    }
                } else if (manifest.tracks[trackIndex].type == C.TRACK_TYPE_AUDIO) {
                    // Each audio track overwrites the previous one, so the last audio track listed
                    // is used.
                    audio = StreamKey(
                        0,
                        manifest.tracks[trackIndex].groupIndex,
                        manifest.tracks[trackIndex].streamIndex
                    )
                }
                trackIndex++
            }
            // Both keys are required; if either kind is missing, the shared list becomes empty.
            streamKeys = if (video != null && audio != null) {
                arrayListOf(audio, video)
            } else ArrayList()

            openCache(applicationContext)
            preloadVideo(url)

            // Success is reported once the download is launched, not when it finishes; download
            // errors are only logged.
            Result.success()
        } catch (e: Exception) {
            // Any exception from loading, parsing or opening the cache marks the work as failed.
            Result.failure()
        }
    }

    private fun loadManifest(dashManifestUrl: String): DashManifest {
        val dataSourceFactory: DataSource.Factory = DefaultHttpDataSource
            .Factory()
            .setUserAgent("OpF")
        return DashUtil.loadManifest(
            dataSourceFactory.createDataSource(), Uri.parse(dashManifestUrl)
        )
    }

    private fun preloadVideo(videoUrl: String?) {
        try {
            // The check is keyed by the manifest URL string and covers bytes 0 up to the
            // configured preload length.
            val isVideoCached: Boolean = if (cache != null) {
                cache!!.isCached(
                    videoUrl.toString(), 0, preloadConfig.preloadLength()
                )
            } else {
                false
            }
            if (!isVideoCached) {
                // Copies the shared list so that a later worker reassigning it leaves this
                // download's keys unchanged.
                val keys = ArrayList(streamKeys)
                preloadJob = GlobalScope.launch(context = Dispatchers.IO) {
                    val factory = cacheFactory ?: return@launch
                    try {
                        val mediaItem = MediaItem.Builder()
                            .setUri(videoUrl)
                            .setStreamKeys(keys)
                            .build()
                        DashDownloader(mediaItem, factory).download(null)
                    } catch (e: Exception) {
                        Log.d("Crash", e.toString())
                    }
                }
            }

        }
        catch (e: Exception)
        {
            Log.d("Crash",e.toString())
        }
    }

    companion object {
        private var cache: SimpleCache? = null
        private var cacheFactory: CacheDataSource.Factory? = null
        private var streamKeys: ArrayList<StreamKey> = ArrayList()
        private var preloadConfig = PreloadConfig()

        /**
         * Synchronized so that concurrent workers create only one SimpleCache and factory; later
         * calls reuse them.
         */
        @Synchronized
        private fun openCache(context: Context) {
            if (cache == null) {
                // LRU eviction caps the directory at 100 × 1024 × 1024 = 104857600 bytes.
                cache = SimpleCache(File(context.cacheDir, "video_preload"), LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), StandaloneDatabaseProvider(context))
                cacheFactory = CacheDataSource.Factory().setCache(cache!!).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory().setUserAgent("OpF"))
            }
        }
    }
}
