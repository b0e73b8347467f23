/*
 * Starts APK downloads and tracks them in static registries shared by the whole process: a file id
 * taken from the URL, files already on disk, active tasks and notification ids. startDownload
 * decides between reporting an earlier download, reporting one in progress, refusing past the cap,
 * or building a task with a progress notification and starting an ApkDownloadThread. That thread's
 * callback later calls startDownloadThread, which starts the DownloadThread that writes the file
 * and registers the task as active; cancel undoes that registration. showFailure and cancel need
 * the notification fields that only startDownload sets.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.calralor.mobplate.ads.DownloadManageActivity;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public final class DownloadTask {
    /**
     * Set on every startDownload call; getDownloadDir and the notification code read it, so it
     * must be set before they run.
     */
    public static Context appContext = null;
    /**
     * Only grows, so each new file id gets the next integer as its notification id.
     */
    private static int idCounter = 0;
    /**
     * Keyed by file id; an entry means the write thread has started, and startDownload then
     * reports the download as in progress.
     */
    public static Hashtable activeDownloads = new Hashtable();
    /**
     * Holds names from the download directory as "/" plus the name without its extension, the same
     * shape as the ids from getFileNameFromUrl.
     */
    private static Vector downloadedFiles = new Vector();
    /**
     * The directory is scanned only on the first startDownload in the process; files written later
     * reach downloadedFiles only if added elsewhere.
     */
    private static boolean scanned = false;
    /**
     * Nothing in this class removes from it, so its size counts every distinct file id started so
     * far, which startDownload caps at 999.
     */
    private static Hashtable downloadIds = new Hashtable();
    private static Hashtable apkIds = new Hashtable();
    /**
     * Keeps insertion order so the oldest APK name can be evicted from apkIds once more than 30
     * are held.
     */
    private static Vector recentApkNames = new Vector();
    Notification notification = null;
    NotificationManager notificationManager = null;
    /**
     * Used both as the notification id and as the PendingIntent request code, so each file id gets
     * its own notification and intent.
     */
    int notificationId = 0;
    int progress = 0;
    PendingIntent pendingIntent;
    DownloadThread downloadThread;
    public ActionUrlHandler statusListener = null;

    String filePath = "";
    String url = "";
    String appName = "";
    String fileName = "";
    private Handler handler;

    private DownloadTask(String url, String name, String fileNames, String apkName) {
        this.handler = new DownloadHandler(this);
        this.url = url;
        this.appName = name;
        this.fileName = fileNames;
        AdLog.logDebug("[Download] Start downloading. [appName] " + name + " [apkName] " + apkName + " [fileName] " + fileNames);
        // A file id seen before reuses its old id, so a repeated download replaces its earlier
        // notification instead of adding one.
        if (!downloadIds.containsKey(fileNames)) {
            idCounter++;
            downloadIds.put(fileNames, idCounter);
            notificationId = idCounter;
        } else {
            AdLog.logDebug("[Download] ID for " + fileNames + "already exists");
            notificationId = (Integer) downloadIds.get(fileNames);
        }
        AdLog.logDebug("[Download] " + notificationId + " -> " + name);
        if (apkName != null) {
            apkIds.put(apkName, notificationId);
            recentApkNames.add(apkName);
            // On the 31st name, the oldest name and its apkIds entry are removed, bringing the
            // list back to 30.
            if (recentApkNames.size() > 30) {
                apkIds.remove(recentApkNames.get(0));
                recentApkNames.remove(0);
            }
        }

    }

    public static Handler getHandler(DownloadTask task) {
        return task.handler;
    }

    public static DownloadTask startDownload(String url, String name, String apkName, Context context, ActionUrlHandler listener) {
        DownloadTask downloadTask = null;
        appContext = context.getApplicationContext();
        // The scan runs before the file id is looked up, so files already on disk count on the
        // first call.
        if (!scanned) {
            String downloadDir = getDownloadDir();
            File file = new File(downloadDir);
            if (file.exists()) {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    String sub = "/" + files[i];
                    sub = sub.substring(0, sub.lastIndexOf("."));
                    downloadedFiles.add(sub);
                }
            }
            scanned = true;
        }
        // Built with a leading slash, for example "/game" from a path ending in "/game.apk"; a
        // malformed URL gives an empty string.
        final String id = getFileNameFromUrl(url);
        if (downloadedFiles.contains(id)) {
            // The id's leading slash is dropped because the directory already ends with one,
            // giving the directory plus "game.apk" for the example id.
            listener.launchSafeIntent(511, getDownloadDir() + id.substring(1) + ".apk");
            AdLog.logDebug("[Download] Already downloaded : " + name);
        } else if (activeDownloads.containsKey(id)) {
            listener.launchSafeIntent(512, getDownloadDir() + id.substring(1) + ".apk");
            AdLog.logDebug("[Download] Downloading :" + name);
        } else {
            // No task is created in this branch or the two above, so the method returns null for
            // them.
            if (downloadIds.size() == 999) {
                listener.launchSafeIntent(513, null);
                AdLog.logDebug("[Download] Exceeded the max task count.");
            } else {
                downloadTask = new DownloadTask(url, name, id, apkName);
                downloadTask.statusListener = listener;
                downloadTask.notification = new Notification();
                downloadTask.notification.icon = android.R.drawable.stat_sys_download;
                downloadTask.notification.tickerText = downloadTask.appName + "\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u5019...";
                // The intent opens DownloadManageActivity with the app name, file id, a cancel
                // action type and type 2, and FLAG_UPDATE_CURRENT replaces the extras of any
                // earlier intent with the same request code.
                downloadTask.pendingIntent = PendingIntent.getActivity(appContext, downloadTask.notificationId, new Intent().setClass(appContext, DownloadManageActivity.class).putExtra("appName", downloadTask.appName).putExtra("appId", downloadTask.fileName).putExtra("actType", "typeCancel").putExtra("type", 2), PendingIntent.FLAG_UPDATE_CURRENT);
                downloadTask.notification.setLatestEventInfo(appContext, downloadTask.appName + "\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u5019...", "", downloadTask.pendingIntent);
                downloadTask.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                downloadTask.notificationManager.notify(downloadTask.notificationId, downloadTask.notification);
                // The task is not yet in activeDownloads here; it is added only when the callback
                // reaches startDownloadThread.
                ApkDownloadThread downloadThread = new ApkDownloadThread(appContext, downloadTask.fileName, downloadTask.url, new DownloadCallback(downloadTask));
                downloadThread.start();
            }
        }
        return downloadTask;
    }

    public static void showFailure(DownloadTask task, String message) {
        // An empty Intent is used, so tapping the failure notification launches nothing, and
        // FLAG_AUTO_CANCEL removes it on tap.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, task.notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        task.notification.icon = android.R.drawable.stat_notify_error;
        task.notification.tickerText = task.appName + "\u4e0b\u8f7d\u5931\u8d25";
        task.notification.setLatestEventInfo(appContext, task.appName + "\u4e0b\u8f7d\u5931\u8d25", "", contentIntent);
        task.notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Same notification id as the progress notification, so the failure entry replaces it.
        task.notificationManager.notify(task.notificationId, task.notification);
    }

    /**
     * Starts the thread that writes the download to the given path and registers the task as active.
     */
    static void startDownloadThread(DownloadTask task, String path, long length) {
        AdLog.logDebug("[Download] beginning in " + path);
        task.filePath = path;
        task.downloadThread = new DownloadThread(task.url, path, length, new DownloadThreadListener(task), appContext);
        task.downloadThread.start();
        // Registered after the thread starts, keyed by the same file id startDownload checks.
        activeDownloads.put(task.fileName, task);
    }

    private static String getDownloadDir() {
        String downloadDir = "";
        // The directory string always ends in a slash, so callers append a file name directly;
        // when external storage is not mounted the app's private files directory is used.
        if (ApkDownloadThread.isExternalStorageMounted()) {
            downloadDir = Environment.getExternalStorageDirectory() + "/Calralor/Download/";
        } else {
            downloadDir = appContext.getFilesDir().getAbsolutePath() + "/Calralor/Download/";
        }
        return downloadDir;
    }

    private static String getFileNameFromUrl(String filePath) {
        String fileName = "";
        try {
            URL url = new URL(filePath);
            String urlPath = url.getPath();
            int slash = urlPath.lastIndexOf("/");
            int dot = urlPath.lastIndexOf(".");
            // The substring starts at the last slash and stops at the last dot only if that dot
            // comes after it. For example, path "/apps/game.apk" gives slash 5 and dot 10, so
            // "/game"; path "/v1.2/game" has its dot at 3, before the slash at 5, so the whole
            // tail "/game" is kept.
            fileName = urlPath.substring(slash, dot > slash ? dot : urlPath.length());
        } catch (Exception e) {
        }


        return fileName;
    }

    public final void cancel() {
        AdLog.logDebug("[Download] Download was stoped ." + notificationId);
        // The write thread exists only after startDownloadThread, so a task cancelled earlier has
        // none to stop.
        if(downloadThread != null){
            downloadThread.cancel();
        }
        // Removing the notification and the activeDownloads entry lets a later startDownload for
        // the same URL begin again.
        notificationManager.cancel(notificationId);
        activeDownloads.remove(fileName);
    }

    public static Intent buildInstallIntent(String fileName) {
        Intent startIntent = new Intent(Intent.ACTION_VIEW);
        // The name is turned into a file URI with the Android package MIME type, so it needs to be
        // an absolute path.
        startIntent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
        return startIntent;
    }
}
