/*
 * Starts a file download through the system DownloadManager and reacts when it completes.
 * startDownload builds the destination as directory/base.extension from the URL and deletes any
 * old file there. It records that path in the database when saveRecord is set, and in preferences
 * for pdf, docx and png, then keeps the id that enqueue returns. downloadReceiver is exposed for
 * the caller to register; it matches that id, checks the status, marks the record downloaded,
 * shows a toast and sends a local broadcast typed by the file's extension. Only the latest id is
 * kept, so an earlier download through the same instance is ignored when it completes.
 */
package com.talvabex.helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.config.PrefKeys;
import com.talvabex.database.CallingDetailsDatabase;
import com.talvabex.util.AppPreferences;

import java.io.File;

public class DownloadHelper {

    /**
     * Set by each startDownload and read later by the receiver, so the last call's value applies.
     */
    private Boolean saveRecord = false;
    CallingDetailsDatabase store;
    DownloadManager  downloadManager;
    private long downloadId;

    public DownloadHelper(Context context){
        store = new CallingDetailsDatabase(context);

    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra yields -1.
            long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == completedDownloadId) {
                DownloadManager.Query reqQuery = new DownloadManager.Query();
                reqQuery.setFilterById(completedDownloadId);
                // downloadManager is assigned only in startDownload, so the receiver relies on a
                // download having been started by this instance.
                Cursor cursor = downloadManager.query(reqQuery);
                if(cursor.getCount()!=0) {
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // COLUMN_URI holds the requested URL, the same string startDownload
                            // passed to updateFileLocalPath.
                            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

                            if (saveRecord) {

                                store.updateFileDownloadStatus(fileUri, 1);
                            }
                            Toast.makeText(context, "File successfully downloaded ", Toast.LENGTH_SHORT).show();
                            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // The extension comes from the local file name: ".../cv.pdf" gives
                            // name "cv.pdf" and extension "pdf". A name without a dot gives "",
                            // which falls through to the generic broadcast. The checks use
                            // contains, so any extension containing "pdf" counts as pdf.
                            String localName = localUri.substring(localUri.lastIndexOf('/') + 1);
                            String localExt = localName.contains(".") ? localName.substring(localName.lastIndexOf('.') + 1) : "";
                            if (localExt.contains("pdf")) {
                                sendTypedDownloadBroadcast(context, "pdf");
                            } else if (localExt.contains("docx")) {
                                sendTypedDownloadBroadcast(context, "docx");
                            } else if (localExt.contains("png")) {
                                sendTypedDownloadBroadcast(context, "png");
                            } else {
                                sendDownloadBroadcast(context);

                            }

                        }
                    }
                }
                // Closed whatever the row count or status.
                cursor.close();
            }
        }
    };

    private void sendDownloadBroadcast(Context context) {
        if (context != null) {
            Intent intent = new Intent("intent_download_broadcast");
            intent.putExtra("intent_successfully_download_broadcast", AppUtils.valueYes);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Any type other than pdf or png maps to the docx extra; the receiver only passes pdf, docx or
     * png.
     */
    private void sendTypedDownloadBroadcast(Context context, String fileType) {
        if (context != null) {
            Intent intent = new Intent("intent_download_broadcast");
            String extra;
            if (fileType.equalsIgnoreCase("pdf")) {
                extra = "intent_pdf_successfully_download_broadcast";
            } else if (fileType.equalsIgnoreCase("png")) {
                extra = "intent_png_successfully_download_broadcast";
            } else {
                extra = "intent_docx_successfully_download_broadcast";
            }
            intent.putExtra(extra, AppUtils.valueYes);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    private void deleteExistingFile(String destinationFile) {
        File file = new File(destinationFile);
        if (file.exists()) {
            file.delete();
        }
    }

    public void startDownload(Context context,String url, String localDownloadDirectory, int notificationVisibility, Boolean saveRecord){
        // Double quotes are stripped before the URL is parsed and before it is used as the
        // database key.
        url = url.replace("\"", "");
        this.saveRecord = saveRecord;
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new
                DownloadManager.Request(Download_Uri);
        request.setNotificationVisibility(notificationVisibility);
        String extension;
        String baseName = CommonUtils.getBaseName(url);
        extension = CommonUtils.getExtension(url);
        File directory = new File(localDownloadDirectory);
        // The result of mkdirs is ignored; an existing directory is fine.
        directory.mkdirs();

        // For example, base "cv" and extension "pdf" give <directory>/cv.pdf, the path that is
        // stored and used as the destination.
        String destinationFileName = baseName+"." + extension;
        String destinationFile = directory.getAbsolutePath()+"/"+destinationFileName;
        // Clears the destination so the earlier file's content is not left at the path being
        // recorded.
        deleteExistingFile(destinationFile);
        if(saveRecord) {
            store.updateFileLocalPath(url, directory.getAbsolutePath()+"/"+destinationFileName);
        }
        if(extension.contains("pdf")){
            AppPreferences.saveString(context, PrefKeys.resumeLocalPathPdf, destinationFile);
        }else if(extension.contains("docx")){
            AppPreferences.saveString(context, PrefKeys.resumeLocalPathDocx, destinationFile);
        }else if(extension.contains("png")){
            AppPreferences.saveString(context, PrefKeys.resumeLocalPathPng, destinationFile);
        }


        request.setDestinationUri(Uri.fromFile(new File(directory.getAbsolutePath()+"/"+ destinationFileName)));
        // Overwrites the previous id; the receiver only reacts to this one.
        downloadId = downloadManager.enqueue(request);
    }

}
