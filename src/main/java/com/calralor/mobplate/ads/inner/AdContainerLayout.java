/*
 * A relative layout that only carries the owning activity and a click listener in public fields
 * for other code to read; it adds no children or behaviour of its own.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 广告容器布局
 */
public final class AdContainerLayout extends RelativeLayout {

	/** activity */
	public Activity activity = null;

	/** 用户响应事件 */
	public View.OnClickListener clickListener = null;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param clickListener 用户响应事件
	 */
	public AdContainerLayout(Activity context, View.OnClickListener clickListener) {
		super(context);
		this.activity = context;
		this.clickListener = clickListener;
	}

}
