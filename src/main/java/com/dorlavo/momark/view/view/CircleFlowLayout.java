/*
 * getLayout builds a ViewFlipper above a centred row of circles, one ImageView and one circle per
 * URL, then starts the fetch thread. The flipper and circle row are fields shared by the fetch
 * thread, the touch handler and markCircle, so getLayout must run before any of them. The fetch
 * thread puts each picture into the flipper child at the same index through a main-looper Handler,
 * and picture errors from BitmapDownloader come back through onError, which only logs the code.
 */
package com.dorlavo.momark.view.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dorlavo.momark.ad.AdListener;
import com.dorlavo.momark.ad.error.AdError;
import com.dorlavo.momark.util.BitmapDownloader;
import com.dorlavo.momark.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * The picture carousel: the pictures of a list of URLs one at a time, under them a row of circles
 * marking which is shown; a swipe moves to the next or the previous one. The pictures are fetched
 * one after the other with BitmapDownloader off the UI thread.
 */
public class CircleFlowLayout implements AdListener, View.OnTouchListener {
    private Context context;
    private List picList;
    private ViewFlipper flipper;
    private LinearLayout circles;
    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP to tell a swipe.
     */
    private float downX;

    public CircleFlowLayout(Context context, List picList) {
        this.context = context;
        this.picList = picList;
    }

    public View getLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        flipper = new ViewFlipper(context);
        flipper.setOnTouchListener(this);
        // Height 0 with weight 1 lets the flipper take all the height the circle row leaves.
        layout.addView(flipper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        circles = new LinearLayout(context);
        circles.setGravity(Gravity.CENTER);
        layout.addView(circles, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10 dip in pixels: on a density-2 screen, 20 px circles with 10 px side margins and 20 px
        // above and below.
        int size = (int) (10 * context.getResources().getDisplayMetrics().density);
        // Selected circles are black; the empty state set matches everything else, giving gray.
        ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
                new int[] { Color.BLACK, Color.GRAY });
        for (int i = 0; i < picList.size(); i++) {
            ImageView picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            flipper.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors);
            View circleView = new View(context);
            circleView.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            circles.addView(circleView, params);
        }
        // Marks the first picture's circle, since the flipper starts on child 0.
        markCircle();
        fetchPictures(new Handler(Looper.getMainLooper()));
        return layout;
    }

    /**
     * Fetches the pictures in list order and hands each to its place on the UI thread.
     */
    private void fetchPictures(final Handler handler) {
        new Thread() {
            public void run() {
                // One picture at a time, so a slow download delays all later ones.
                for (int i = 0; i < picList.size(); i++) {
                    final ImageView picture = (ImageView) flipper.getChildAt(i);
                    try {
                        final Bitmap bitmap = BitmapDownloader.getInstance().getBitmap((String) picList.get(i), 6,
                                CircleFlowLayout.this);
                        // Views are touched only on the UI thread, so the bitmap is posted there.
                        handler.post(new Runnable() {
                            public void run() {
                                picture.setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException e) {
                        LogUtil.logException(" CircleFlowLayout: can not get picture " + picList.get(i), e);
                    }
                }
            }
        }.start();
    }

    /**
     * Marks the circle of the picture shown.
     */
    private void markCircle() {
        for (int i = 0; i < circles.getChildCount(); i++) {
            // Only the circle at the flipper's displayed index is selected.
            circles.getChildAt(i).setSelected(i == flipper.getDisplayedChild());
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float distance = event.getX() - downX;
            int slop = ViewConfiguration.get(context).getScaledTouchSlop();
            // A left swipe goes forward, a right one back, and moves within the touch slop do
            // nothing. With a 16 px slop, going from x 300 to 200 gives -100 and shows the next
            // picture; ViewFlipper wraps at either end.
            if (distance < -slop) {
                flipper.showNext();
            } else if (distance > slop) {
                flipper.showPrevious();
            }
            // Run on every lift, even without a move, so the circles follow the flipper.
            markCircle();
        }
        // Consuming every event keeps ACTION_UP coming to this listener after ACTION_DOWN.
        return true;
    }

    public void onError(AdError error) {
        LogUtil.logMessage(" CircleFlowLayout: picture error " + error.getCode());
    }
}
