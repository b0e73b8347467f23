package com.calralor.mobplate.ads.inner;

import android.view.View;

/**
 * 广告工具条刷新事件监听器
 */
final class RefreshClickListener implements View.OnClickListener {
	
	/** 广告工具条引用 */
	private NavigationBar	host = null;

	/**
	 * 构造函数
	 * @param host 广告工具条引用
	 */
	RefreshClickListener(NavigationBar host) {
		this.host = host;
	}

    /**
     * 处理刷新事件
     * @param v 点击刷新按钮View
     */
	@Override
	public final void onClick(View v) {		
        // Reads the toolbar's listener at click time; refresh stops a load in progress instead of
        // reloading.
        if (host.listener != null) {
        	host.listener.refresh();
        }		
	}

}
