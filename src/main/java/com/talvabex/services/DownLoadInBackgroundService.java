/*
 * Downloads a GIF whose URL arrives in the start intent into a fixed external-storage folder,
 * handing the work to DownloadHelper with the download manager's notification hidden. The helper's
 * download-complete receiver is registered in onCreate and unregistered in onDestroy under the
 * same null check, so the two stay paired.
 */
package com.talvabex.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.talvabex.helpers.DownloadHelper;

import java.io.File;

public class DownLoadInBackgroundService extends Service {

    private DownloadHelper gifDownloader;
    /**
     * Resolved when the service is constructed: external storage root, then SkillMap/Camera/Gif.
     */
    private String gifDirectory = Environment.getExternalStorageDirectory()
            + File.separator
            + "SkillMap"
            + File.separator
            + "Camera"
            + File.separator
            + "Gif";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gifDownloader = new DownloadHelper(this);
        registerCompletionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration check; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (gifDownloader != null && gifDownloader.downloadReceiver != null) unregisterReceiver(gifDownloader.downloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without the URL extra starts nothing.
        if (intent != null){
            if (intent.hasExtra("intent_gif_url")) {
                String url = intent.getStringExtra("intent_gif_url");
                // VISIBILITY_HIDDEN keeps the system download manager from showing a notification
                // for this download.
                gifDownloader.startDownload(this, url, gifDirectory, DownloadManager.Request.VISIBILITY_HIDDEN, true);
            }
        }
        return START_NOT_STICKY;
    }

    private void registerCompletionReceiver() {
        // Listens for the download manager's completion broadcast, and only when the helper
        // supplies a receiver.
        if (gifDownloader != null && gifDownloader.downloadReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The download manager is another app: from Android 13 its broadcast needs an exported receiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(gifDownloader.downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(gifDownloader.downloadReceiver, intentFilter);
            }
        }
    }
}
