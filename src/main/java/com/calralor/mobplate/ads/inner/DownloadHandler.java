/*
 * Turns download progress messages into status-bar notification updates for a DownloadTask,
 * reading and writing that task's fields directly. msg.what carries the percentage. When 100
 * arrives, the handler removes a .temp suffix by renaming the file and switches the notification
 * to a finished state that opens the installer. It then starts the install activity at once.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 下载进度通知处理Handler
 */
final class DownloadHandler extends Handler {
    private final DownloadTask service;

    DownloadHandler(DownloadTask service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 进度每增加5%刷新一次,或者完成刷进度
        if ((msg.what - service.progress) >= 5 || msg.what == 100) {
            // Updates are throttled: a message is shown only if it is at least 5 points above the
            // last shown value or equals 100; with 10 shown, 14 is skipped and 15 is shown.
            service.progress = msg.what;
            // 将下载任务添加到通知栏中
            service.notification.setLatestEventInfo(DownloadTask.appContext,
                    service.appName + "正在下载", "已下载" + msg.what + "%", service.pendingIntent);
            service.notificationManager.notify(service.notificationId, service.notification);
            if (service.progress == 100) {
                AdLog.logDebug("[Download] Download was successed! " + service.url);
                File downloadFile = new File(service.filePath);
                if (service.filePath.endsWith(".temp")) {
                    // rename.
                    service.filePath = service.filePath.substring(0, service.filePath.length()
                            - ".temp".length());
                    File actualFile = new File(service.filePath);
                    AdLog.logDebug("[Download] Changing filename to " + actualFile);
                    downloadFile.renameTo(actualFile);
                }
                // Progress goes back to 0 so that a later download on the same task starts
                // counting from zero.
                service.progress = 0;// 清空进度值
                // 通知 下载完成
                service.notification.icon = android.R.drawable.stat_sys_download_done;
                service.notification.tickerText = service.appName + "下载完毕";
                service.notification.flags = Notification.FLAG_AUTO_CANCEL;
                // 设置安装目的
                Intent installIntent = DownloadTask.buildInstallIntent(service.filePath);
                service.pendingIntent = PendingIntent.getActivity(DownloadTask.appContext,
                        service.notificationId, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                service.notification.setLatestEventInfo(DownloadTask.appContext, service.appName
                        + "下载完毕", "", service.pendingIntent);
                service.notificationManager.notify(service.notificationId, service.notification);
                // 开始安装
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent is started from the application context rather than an activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is added just before.
                DownloadTask.appContext.startActivity(installIntent);
            }
        }
    }
}
