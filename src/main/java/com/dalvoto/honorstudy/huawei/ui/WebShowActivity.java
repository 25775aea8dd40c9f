/*
 * Activity that shows a single web page in a WebView, taking its title and URL from the intent
 * extras "title" and "url".
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.util.Util;

public class WebShowActivity extends BaseActivity {
	private WebView videoWv;
	private String title = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is read before setContentView and passed to Util.getSysTheme.
		title = getIntent().getStringExtra("title");
		Util.getSysTheme(this,title);
		setContentView(R.layout.activity_webshow);
		// 隐藏软键盘，弹出时调整页面大小
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
	}

	private void init() {
		videoWv = (WebView) findViewById(R.id.webview_show);
		setWebViewSetting();
		String video_url = getIntent().getStringExtra("url");
		videoWv.loadUrl(video_url);
	}

	private void setWebViewSetting() {
		// Skips the scrollbar setup when the layout has no webview_show view.
		if (videoWv == null) {
		} else {
			videoWv.setHorizontalScrollBarEnabled(false);
			videoWv.setVerticalScrollBarEnabled(false);
			// 让窗体取消Scrollbar存在的空间，将scrollbar看作为overlay
			videoWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown.
		if (videoWv != null)
			videoWv.destroy();
	}
}
