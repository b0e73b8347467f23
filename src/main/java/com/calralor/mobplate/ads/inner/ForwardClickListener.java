package com.calralor.mobplate.ads.inner;

import android.view.View;

/**
 * 广告工具条前进事件监听器
 */
final class ForwardClickListener implements View.OnClickListener {
	
	/** 广告工具条引用 */
	private NavigationBar host = null;

	/**
	 * 构造函数
	 * @param host 广告工具条引用
	 */
	ForwardClickListener(NavigationBar host) {
		this.host = host;
	}
	
    /**
     * 处理前进事件
     * @param v 点击前进按钮View
     */
	@Override
	public final void onClick(View v) {
        // Reads the toolbar's listener at click time; a null listener makes the click a no-op.
        if (host.listener != null) {
        	host.listener.forward();
        }
	}

}
