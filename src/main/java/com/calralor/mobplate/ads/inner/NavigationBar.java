/*
 * Horizontal toolbar of four equal-width buttons, back, forward, refresh and close, each passing
 * its click to a listener built on this bar, which holds the BrowserControls and the back and
 * forward buttons.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * 应用内浏览器的工具条: 后退, 前进, 刷新/停止, 关闭
 */
final class NavigationBar extends LinearLayout {

	/** 工具条的操作 */
	BrowserControls	listener;

	ImageButton		backButton;

	ImageButton		forwardButton;

	/**
	 * 构造函数
	 * @param activity activity
	 * @param listener 工具条的操作
	 */
	NavigationBar(Activity activity, BrowserControls listener) {
		super(activity);
		this.listener = listener;
		setOrientation(HORIZONTAL);
		backButton = addButton(activity, android.R.drawable.ic_media_previous, new BackClickListener(this));
		forwardButton = addButton(activity, android.R.drawable.ic_media_next, new ForwardClickListener(this));
		addButton(activity, android.R.drawable.ic_menu_rotate, new RefreshClickListener(this));
		addButton(activity, android.R.drawable.ic_menu_close_clear_cancel, new AdCloseClickListener(this));
		// Back and forward start disabled, before any page history exists.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
	}

	private ImageButton addButton(Activity activity, int icon, View.OnClickListener clickListener) {
		ImageButton button = new ImageButton(activity);
		button.setImageResource(icon);
		button.setOnClickListener(clickListener);
		// Width 0 with weight 1 splits the bar's width evenly among the buttons.
		addView(button, new LayoutParams(0, BrowserLayout.getToolbarHeight(), 1));
		return button;
	}
}
