/*
 * getLayout builds a centred column whose status text is the only view updated later. In download
 * mode a worker thread copies the stream from BitmapDownloader into the file, posting each status
 * change and the hand-over through a main-looper Handler. Errors from BitmapDownloader and from
 * the copy both end in onError, which shows the code in the status text, and the context must be
 * the AdActivity for the hand-over cast to work.
 */
package com.dorlavo.momark.view.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavo.momark.activity.AdActivity;
import com.dorlavo.momark.ad.AdListener;
import com.dorlavo.momark.ad.error.AdError;
import com.dorlavo.momark.util.BitmapDownloader;
import com.dorlavo.momark.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The download screen. With isDowFile "true" it downloads urlDown into the momark folder on the SD
 * card, showing how much has come, and when done puts the finished screen in its place
 * (AdActivity.startDownActivity(context, false, urlDown)). With "false" it is that finished screen:
 * the file's name and, with isBack, a button that closes it.
 */
public class DownloadLayout implements AdListener {
    private Context context;
    private String isDowFile;
    private boolean isBack;
    private String urlDown;
    private String fileName;
    private TextView status;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadLayout(Context context, String isDowFile, boolean isBack, String urlDown) {
        this.context = context;
        this.isDowFile = isDowFile;
        this.isBack = isBack;
        this.urlDown = urlDown;
        // The URL's last path segment, so one ending in /files/app.apk names the file app.apk.
        fileName = Uri.parse(urlDown).getLastPathSegment();
    }

    public View getLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        status = new TextView(context);
        status.setGravity(Gravity.CENTER);
        layout.addView(status);
        // Only the exact string "true" starts a download; any other value, null included, shows
        // the finished screen.
        if ("true".equals(isDowFile)) {
            status.setText("Downloading " + fileName);
            // An indeterminate spinner; progress shows as the byte count in the status text.
            layout.addView(new ProgressBar(context));
            new Thread() {
                public void run() {
                    // Network and file work stay off the UI thread.
                    download(new File(Environment.getExternalStorageDirectory(), "momark/" + fileName));
                }
            }.start();
        } else {
            status.setText(fileName + " downloaded");
            if (isBack) {
                Button back = new Button(context);
                back.setText("Back");
                back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((Activity) context).finish();
                    }
                });
                layout.addView(back);
            }
        }
        return layout;
    }

    /**
     * Copies the download into the file, showing the bytes come so far; when done hands over to the
     * finished screen.
     */
    private void download(File file) {
        InputStream input = BitmapDownloader.getInstance().openInputStream(urlDown, this);
        // A null stream ends the download here with no file written and no hand-over.
        if (input == null) {
            return;
        }
        // Creates the momark folder if it is missing.
        file.getParentFile().mkdirs();
        // Both streams close on leaving the block, on success or failure.
        try (InputStream in = input; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int length;
            while ((length = in.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                done += length;
                // Integer KB: 5000 bytes read so far show as 4 KB, with one post per read of up to
                // 8192 bytes.
                showStatus("Downloading " + fileName + ": " + done / 1024 + " KB");
            }
        } catch (IOException e) {
            LogUtil.logException(" DownloadLayout 40004: download of " + urlDown + " failed.", e);
            onError(new AdError(40004));
            // A failed copy stays on the error status and never hands over; the partial file is
            // left in place.
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                ((AdActivity) context).startDownActivity(context, false, urlDown);
            }
        });
    }

    private void showStatus(final String text) {
        // The status is a view, so changes go through the main-looper handler, which lets the
        // worker thread call this.
        handler.post(new Runnable() {
            public void run() {
                status.setText(text);
            }
        });
    }

    public void onError(AdError error) {
        showStatus("Download of " + fileName + " failed: " + error.getCode());
    }
}
