package com.dalvoto.honorstudy.huawei.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.hianalytics.android.v1.HiAnalytics;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout layout_qq;
	private RelativeLayout layout_share, layout_wechat, layout_sina, layout_website;
	private TextView label_appname, label_version, label_right, tv_bottom, tv_title_wechat, tv_wechat, tv_title_sina, tv_sina;
	private TextView tv_title_qq, tv_qq, tv_title_email, tv_email, tv_xieyi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getSysTheme(AboutActivity.this, getResources().getString(R.string.personal_center_about));
		setContentView(R.layout.activity_about);
		// init looks views up by id, so it must follow setContentView.
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume, so the version and agreement text are rebuilt each time the screen
		// returns.
		String versionName = StringUtils.getVersionNameForCode(this);
		label_version.setText(getResources().getString(R.string.version) + versionName);
		tv_xieyi.setText(ResUtil.getStringRES(this, R.string.final_xieyi));
        // A single SpannableString is shared by all three calls. Each call adds one span and sets
        // the text again, so the last setText carries all three spans.
        SpannableString span = new SpannableString(tv_xieyi.getText());
        // The agreement keyword opens Privacy_Web_Activity with title "huawei" when a connection
        // is available.
        setKeyWorkClickable(tv_xieyi, span, getResources().getString(R.string.agreement_key), 
        		new NoUnderLineClick(new NewMain.OnTextviewClickListener() {
					
					@Override
					public void setStyle(TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.main_bg));
						ds.setUnderlineText(false);
					}
					
					@Override
					public void clickTextView() {
		        	boolean network_task_status = NetworkHelper.verifyConnection(AboutActivity.this);
					if(network_task_status){
						Intent i = new Intent(AboutActivity.this,Privacy_Web_Activity.class);
						i.putExtra("title", "huawei");
						startActivity(i);
					}else{
						Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
					}
					}
				}));
        // The second keyword opens the same activity with title "muji".
        setKeyWorkClickable(tv_xieyi, span, getResources().getString(R.string.final_agreement), 
        		new NoUnderLineClick(new NewMain.OnTextviewClickListener() {
					
					@Override
					public void setStyle(TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.main_bg));
						ds.setUnderlineText(false);
					}
					
					@Override
					public void clickTextView() {
		        	boolean network_task_status = NetworkHelper.verifyConnection(AboutActivity.this);
					if(network_task_status){
						Intent i = new Intent(AboutActivity.this,Privacy_Web_Activity.class);
						i.putExtra("title", "muji");
						startActivity(i);
					}else{
						Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
					}
					}
				}));
        // The connector word gets a span whose click does nothing; it only recolors that word with
        // text_65 and removes its underline.
        setKeyWorkClickable(tv_xieyi, span, getResources().getString(R.string.and), 
        		new NoUnderLineClick(new NewMain.OnTextviewClickListener() {
					
					@Override
					public void setStyle(TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.text_65));
						ds.setUnderlineText(false);
					}
					
					@Override
					public void clickTextView() {
					}
				}));
	}
	
	/**
	 * Binds every view, fills in the fixed contact texts, then registers the row listeners, which
	 * need the fields bound first.
	 */
	private void init(){
		layout_qq = (RelativeLayout) findViewById(R.id.qq_layout);
		layout_website = (RelativeLayout) findViewById(R.id.website_layout);
		layout_share = (RelativeLayout) findViewById(R.id.share_layout);
		layout_wechat = (RelativeLayout) findViewById(R.id.wechat_layout);
		layout_sina = (RelativeLayout) findViewById(R.id.sina_layout);
		tv_title_wechat = (TextView) findViewById(R.id.tv_title_wechat);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_title_sina = (TextView) findViewById(R.id.tv_title_sina);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		label_appname = (TextView) findViewById(R.id.label_appname);
		label_version = (TextView) findViewById(R.id.label_version);
		label_right = (TextView) findViewById(R.id.label_right);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		tv_title_qq = (TextView) findViewById(R.id.tv_title_qq);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_title_email = (TextView) findViewById(R.id.tv_title_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		
		tv_title_qq.setText(ResUtil.getStringRES(this, R.string.feed_qq));
		tv_qq.setText("123456789");
		tv_email.setText("support@company.example");
		tv_title_wechat.setText("微信公众号");
		tv_wechat.setText(ResUtil.getStringRES(this, R.string.app_name));
		tv_title_sina.setText("新浪微博");
		tv_sina.setText("@" + ResUtil.getStringRES(this, R.string.app_name));
		label_right.setText(getResources().getString(R.string.banquan));
		tv_bottom.setText(getResources().getString(R.string.zhichi));
		setOnClickListener();
	} 
	
	private void setOnClickListener(){
		layout_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean network_task_status = NetworkHelper.verifyConnection(AboutActivity.this);
				if(network_task_status){
					String qqkey = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
					// The chat intent is sent only when the package is installed; otherwise a
					// toast is shown.
					boolean isQQInstalled = StringUtils.isPkgInstalled(AboutActivity.this, "com.tencent.mobileqq");
					if(isQQInstalled){
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(qqkey));
					startActivity(intent);		
					}else{
						Toast.makeText(AboutActivity.this, ResUtil.getStringRES(AboutActivity.this, R.string.qq_not_installed), Toast.LENGTH_LONG).show();
					}		
				}else{
					Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Shows the stored userId only when it is non-zero; after HW_Server's tag 0 resets it to
		// 0, nothing appears. Returning true consumes the long press.
		layout_qq.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				long userId = v.getContext().getSharedPreferences("userinfo", MODE_PRIVATE).getLong("userId", 0l);
				if(userId != 0l){
					Toast.makeText(AboutActivity.this, ""+userId, Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		// Whatever the row's name, this sends an ACTION_SENDTO mailto intent, which only email
		// apps handle.
		layout_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean network_task_status = NetworkHelper.verifyConnection(AboutActivity.this);
				if(network_task_status){
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:support@company.example"));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);		
				}else{
					Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean network_task_status = NetworkHelper.verifyConnection(AboutActivity.this);
				if(network_task_status){
				//华为分析引擎上报 --人的统计 --分享
				if(PreferencesDB.getInstance().getAgreeValue())HiAnalytics.onEvent(AboutActivity.this, "share_click", "{key:share_click}");	
				String content = getResources().getString(R.string.share_text) + "http://appstore.huawei.com/app/YOUR_APP_ID";
				Intent intent = new Intent();  
		        intent.setAction(Intent.ACTION_SEND);  
		        intent.putExtra(Intent.EXTRA_TEXT, content);  
		        intent.setType("text/plain");  
		        // createChooser shows the app picker every time instead of reusing a default share
		        // target.
		        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));  
				}else{
					Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout_wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other rows, this has no connectivity check. The intent carries only a
				// package and FLAG_ACTIVITY_NEW_TASK.
				boolean isWechatInstalled = StringUtils.isPkgInstalled(AboutActivity.this, "com.tencent.mm");
				if(isWechatInstalled){
					Intent msgIntent = new Intent();
					msgIntent.setPackage("com.tencent.mm");
					msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(msgIntent);	
				}else{
					Toast.makeText(AboutActivity.this, ResUtil.getStringRES(AboutActivity.this, R.string.wechat_not_installed), Toast.LENGTH_LONG).show();
				}	
			}
		});
		layout_sina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a fixed web profile link with ACTION_VIEW, without a connectivity check.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://weibo.com/u/1000000000");   
                intent.setData(content_url);  
                startActivity(intent);
			}
		});
	}
	/**
	 * Left empty; each row has its own listener set in setOnClickListener.
	 */
	@Override
	public void onClick(View view) {
	}
	
	
    /**
     * Forwards span clicks and drawing to the wrapped listener. super.updateDrawState applies the
     * default link color and underline first, so setStyle must run after it to override them.
     */
    private class NoUnderLineClick extends ClickableSpan{
    	private NewMain.OnTextviewClickListener mListener;	
    	public NoUnderLineClick(NewMain.OnTextviewClickListener mListener) {
			super();
			this.mListener = mListener;
		}
		@Override
		public void onClick(View widget) {
			mListener.clickTextView();
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			mListener.setStyle(ds);
		}
    }
    /**
     * Uses the last occurrence of keyWord. For example, in "Read A and B", "B" gives start 11 and
     * end 12. An empty keyword adds no span; a keyword that isn't in the text gives start -1, and
     * setSpan then throws.
     */
    private void setKeyWorkClickable(TextView tv, SpannableString span, String keyWord, ClickableSpan click){
    	int start = 0;
    	int end = 0;
    	if(!"".equals(keyWord)){
    		start = span.toString().lastIndexOf(keyWord);
    		end = start + keyWord.length();
    		setClickTextView(tv, span, start, end, click);
    	}		
    }
    /**
     * LinkMovementMethod is what routes taps to ClickableSpans. setMovementMethod makes a TextView
     * focusable and clickable, so the three resets must come after it.
     */
    private void setClickTextView(TextView tv, SpannableString span, int start, int end ,ClickableSpan click){
    	span.setSpan(click, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
    	tv.setText(span);
        tv.setMovementMethod(LinkMovementMethod.getInstance());  
        tv.setFocusable(false);  
        tv.setClickable(false);  
        tv.setLongClickable(false);
    }
	/**
	 * Only defers to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
