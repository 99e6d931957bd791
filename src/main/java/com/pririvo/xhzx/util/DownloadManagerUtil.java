/*
 * Queues a file download with the system DownloadManager, which runs it outside the app and shows
 * its own notification.
 */
package com.pririvo.xhzx.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadManagerUtil {
    private final Context context;

    public DownloadManagerUtil(Context context) {
        this.context = context;
    }

    /** Hands the download to the system DownloadManager, into Downloads; returns its id. */
    public long download(String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(title)
                .setDescription(description)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
