/*
 * Shows an agreement or privacy page in a web view, with a progress bar while it loads and a
 * footer whose OK button closes the screen. onCreate reads the title and url extras and applies a
 * theme for two known title values. For those same two titles it builds the address itself instead
 * of using the url extra, and any other title loads the extra as given. The nested chrome client
 * drives the progress bar and the footer.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.view.WebViewEx;

public class Privacy_Web_Activity extends BaseActivity{

	public static final String HUAWEI_PRIVACY_URL_PRE="https://a.vmall.com/policy/privacy/";
	
	private WebViewEx webview;
	private View mFooter;
	private ProgressBar mProgressBar;

	private String title="";
	private String url="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_web);
		title=this.getIntent().getStringExtra("title");
		url=this.getIntent().getStringExtra("url");
		
		if(title.equals("huawei")){
			Util.getSysTheme(this, ResUtil.getStringRES(this, R.string.agreement_key));
		}else if(title.equals("muji")){
			Util.getSysTheme(this, ResUtil.getStringRES(this, R.string.muji_agreement_key));
		}
		mProgressBar = (ProgressBar)findViewById(R.id.web_progress);
		mFooter = findViewById(R.id.footer);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webview= (WebViewEx)findViewById(R.id.web_content);
		webview.setWebChromeClient(new WebChromeClient());
		if(title.equals("huawei")){
			// The area string resource is appended to the prefix constant. The second title
			// formats the device country code into a fixed terms address.
			url=HUAWEI_PRIVACY_URL_PRE + this.getString(R.string.area);
		}else if(title.equals("muji")){
			url=String.format("http://terms-host.example/terms/%s/index.html",Util.getCountryCode());
		}
		webview.loadUrl(url);
	}
	
	// 重写 WebChromeClient 的 onProgressChanged 方法
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the load is treated as finished: the bar is hidden and the footer with the OK
			// button is shown. Any lower value shows the bar again and sets its progress.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
				mFooter.setVisibility(View.VISIBLE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE
						|| mProgressBar.getVisibility() ==  View.INVISIBLE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the web view's resources once the activity goes away.
		if(webview != null){
			webview.destroy();
		}
	}
}
