/*
 * Hosts a web game page in a WebView and links it to native video playback, progress upload and
 * sharing. onCreate sets up the WebView and exposes two JavaScript objects to the page, "myjs" and
 * "copyjs". onResume loads the game URL once, or closes the activity if the saved user id has
 * changed since creation. When the page selects a dialog, the dialog id and stage index are
 * stored, the player starts, and local progress is read into the three progress strings. Uploads
 * run on a thread pool and report back through the handler, which records per stage index whether
 * the post succeeded.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galteren.android.core.access.EcProgressAccess;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ShareUtils;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.Activity_Share;
import com.dalvoto.honorstudy.huawei.bean.Event_Share_Tag;
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.WebViewEx;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class Activity_Activity extends BaseActivity {
	/**
	 * Created in onCreate; onDestroy still checks for null before destroying it.
	 */
	private WebViewEx contentWebView = null;
	String tag = "webView";
	
	/**
	 * Message codes the upload callbacks send to the handler.
	 */
	private static final int POSTLEARNRECORDTOSERVER_SUCCESS = 1;
	private static final int POSTLEARNRECORDTOSERVER_FAIL = 2;
	/**
	 * Read from the "userinfo" preferences in onCreate, defaulting to 0 when absent; onResume
	 * compares against this value.
	 */
	long userId;
	Game game;

	/**
	 * Set by the page through runOnAndroidJavaScript; Long.valueOf on it throws if it is null or
	 * not numeric.
	 */
	String currDialogId;
	int currStageIndex;
	
	
	/**
	 * Current progress as two-decimal strings from getLearnData; the exact string "1.00" in the
	 * speak value is treated as completed.
	 */
	String strProgressWatch = "";
	String strProgressLearn = "";
	String strProgressSpeak = "";
	
	
	/**
	 * Snapshot of the progress strings that isDataChange compares against.
	 */
	String lastProgressWatch = "";
	String lastProgressLearn = "";
	String lastProgressSpeak = "";
	
	/**
	 * Numeric grade from speak progress; it is only sent while speak progress reads "1.00",
	 * otherwise 0 is sent.
	 */
	double letterGrade;

	/**
	 * Reset to false on each dialog selection and set by the page through isClosedWindow.
	 */
	boolean result = false;
	
	/**
	 * Stage index mapped to whether the last upload handled for it succeeded.
	 */
	HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	/**
	 * Filled by copyText and read later by the share dialog's click listeners.
	 */
	private Activity_Share share_bean = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		userId = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0L);
		setContentView(R.layout.activity_activity);
		
		
		// Registration lets EventBus deliver Event_Share_Tag to onEventMainThread until onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		// The Game passed by the launching intent; onResume and the upload code dereference it.
		game = (Game) getIntent().getSerializableExtra("gameObject");
		contentWebView = (WebViewEx) findViewById(R.id.webview);
		WebSettings webSettings = contentWebView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);

		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);

		// The page reaches these objects as window.myjs and window.copyjs.
		contentWebView.addJavascriptInterface(new RunJavaScript(), "myjs");
		contentWebView.addJavascriptInterface(new Share_Activity(), "copyjs");
		
		webSettings.getTextSize();
		// Fixes text size at NORMAL, then re-applies the resulting zoom value.
		webSettings.setTextSize(TextSize.NORMAL);
		webSettings.setTextZoom(webSettings.getTextZoom());
		

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentWebView != null) {
			contentWebView.destroy();
		}
		
		// Without unregistering, EventBus would keep delivering events to this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	//点击分享按钮回传给服务器
	public void onEventMainThread(Event_Share_Tag call_url){
		
        // The callback URL comes from the event; the request is enqueued asynchronously, so no
        // network work runs on the main thread.
        Request request = new Request.Builder().url(call_url.getCall_url()).build();
		
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response arg0) throws IOException {
				// The outcome is only logged; neither branch retries.
				Log.i("TAG", "回传活动回调到服务器成功");
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.i("TAG", "回传活动回调到服务器失败");
			}
			
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			contentWebView.copyBackForwardList();
			// Back walks the page's own history first; only when there is none does the default
			// handling run.
			if (contentWebView.canGoBack()) {
				contentWebView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Makes onResume load the page only on the first resume, so returning from the player does not
	 * reload it.
	 */
	boolean isfirstOpen = true;
	/**
	 * A stage that is absent from the map counts as not posted, as does one whose last upload
	 * failed. Example: with map {2=true}, index 2 gives true and index 3 gives false.
	 */
	private boolean currStageIndexIsPostToServer(int currStageIndex){
		
		boolean result = false;
		
		for(Map.Entry<Integer, Boolean> entry : map.entrySet())
		{
			if(entry.getKey().intValue() == currStageIndex){
				result = entry.getValue().booleanValue();
				break;
			}
		}
		
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The app's version code goes to the page as dataVersion.
		final int dataVersion = Util.getVersionCode(this);
		
		// 用户切换后关闭页面，否则只在首次打开时加载网页
		long userIdChange = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0L);
		// Example: userId was 42 at creation and the preference now reads 0 after logout, so the
		// activity finishes instead of showing the old user's page.
		if(userIdChange!=userId){
			finish();
		} else if (isfirstOpen) {
			isfirstOpen = false;

			if (contentWebView != null) {

				// Example: a link URL of "…/game" becomes "…/game?userId=42&dataVersion=7".
				contentWebView.loadUrl(game.getLinkUrl() + "?userId=" + userId +"&dataVersion="+dataVersion);
			}
		}
	}

	/**
	 * 拿到返回数据，判断是否网络异常。
	 */
	
	private void postLearnRecordToServerAndLoaderUrl() {

		if (contentWebView != null) {

			// Without a connection the user sees a toast and the activity closes, with no upload
			// attempted.
			if (!NetworkHelper.verifyConnection(Activity_Activity.this)) {
				Toast.makeText(Activity_Activity.this, ResUtil.getStringRES(this, R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
				Activity_Activity.this.finish();
			} else {
					String strNew = "";
					

					
					// 每次加载网页前需要该网页最新数据上传服务器。（上传数据）
					if(strProgressSpeak.equals("1.00"))//completed
					{
						// Reloads the page with the current progress in the query; the grade is
						// included only when speak progress is complete.
						strNew = game.getLinkUrl() + "?userId=" + userId + "&currDialogId=" + currDialogId + "&strProgressWatch=" + strProgressWatch + "&strProgressLearn=" + strProgressLearn + "&currStageIndex=" + currStageIndex + "&letterGrade=" + letterGrade;
						
					}
					else{
						strNew = game.getLinkUrl() + "?userId=" + userId + "&currDialogId=" + currDialogId + "&strProgressWatch=" + strProgressWatch + "&strProgressLearn=" + strProgressLearn + "&currStageIndex=" + currStageIndex + "&letterGrade=" + 0;
						
					}
					
					// 刷新网页数据
					contentWebView.loadUrl(strNew);

					
					if(strProgressSpeak.equals("1.00"))//completed
					{
						// The argument order maps to the post's parameters as dialog id to
						// videoId, grade to speak, watch to read and learn to write.
						postLearnRecordToServer_Thread(userId,
								Long.valueOf(currDialogId),
								game.getId(),
								currStageIndex,
								"" + letterGrade,
								strProgressWatch,
								strProgressLearn);
					}
					else{
						postLearnRecordToServer_Thread(userId,
								Long.valueOf(currDialogId),
								game.getId(),
								currStageIndex,
								"" + 0,
								strProgressWatch,
								strProgressLearn);
					}
					

					
					// Copying the snapshot makes isDataChange report false until progress is read
					// again.
					lastProgressWatch = strProgressWatch;
					lastProgressLearn = strProgressLearn;
					lastProgressSpeak = strProgressSpeak;
					if(strProgressSpeak.equals("1.00"))//completed
					{
						postLearnRecordToServer_Thread(userId,
								Long.valueOf(currDialogId),
								game.getId(),
								currStageIndex,
								"" + letterGrade,
								strProgressWatch,
								strProgressLearn);
					}
					else{
						postLearnRecordToServer_Thread(userId,
								Long.valueOf(currDialogId),
								game.getId(),
								currStageIndex,
								"" + 0,
								strProgressWatch,
								strProgressLearn);
					}
					
					
					// Cleared after the uploads, so another upload needs a new dialog selection
					// from the page first.
					currDialogId = null;
				

				
					lastProgressWatch = strProgressWatch;
					lastProgressLearn = strProgressLearn;
					lastProgressSpeak = strProgressSpeak;
				
				
			}

		}
		
	}
	
	/**
	 * True when any one of the three progress strings differs from its snapshot.
	 */
	private boolean isDataChange(){
		boolean result = false;
		
		if(lastProgressWatch.equals(strProgressWatch) && lastProgressLearn.equals(strProgressLearn) && lastProgressSpeak.equals(strProgressSpeak)){
			//no
		}else{
			result = true;
		}
		
		return result;
	}
	
	private void getLearnData(Context mParentContext , long dialogId) {
		try {
			// The dialog is taken from the content cache; its progress record may be null if
			// nothing has been done yet.
			EcDialog ecDialog = EcContentManager.getInstance().loadDialogFromCache(mParentContext  ,dialogId);
			EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(mParentContext , ecDialog);

			if (ecDialogProgress == null) {
				strProgressWatch = "0.00";
				strProgressLearn = "0.00";
				strProgressSpeak = "0.00";
				
			} else {
				// Example: progress 0.5 formats to "0.50" and 1 formats to "1.00", which is the
				// completion value tested elsewhere.
				DecimalFormat df = new DecimalFormat("0.00");
				
				
				if(ecDialogProgress.getWatchActivityProgress()!=null){
					strProgressWatch = df.format(ecDialogProgress.getWatchActivityProgress().getProgress()).toString();
				}else{
					strProgressWatch = "0.00";
				}
				
				if(ecDialogProgress.getLearnActivityProgress()!=null){
					strProgressLearn = df.format(ecDialogProgress.getLearnActivityProgress().getProgress()).toString();
				}else{
					strProgressLearn = "0.00";
				}
				
				if(ecDialogProgress.getSpeakActivityProgress()!=null){
					strProgressSpeak = df.format(ecDialogProgress.getSpeakActivityProgress().getProgress()).toString();
				}else{
					strProgressSpeak = "0.00";
				}
				
				
				
				if(ecDialogProgress.getSpeakActivityProgress()!=null){
					// The grade is derived only from speak progress; with no speak record it is 0.
					letterGrade = EcProgressAccess.getNumericGrade(ecDialogProgress.getSpeakActivityProgress());
				}else{
					letterGrade = 0.00;
				}
			}
			
		} catch (Exception e) {
			// Any failure resets the strings to "0.00" but leaves letterGrade at its previous
			// value.
			strProgressWatch = "0.00";
			strProgressLearn = "0.00";
			strProgressSpeak = "0.00";
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动线程向服务器发送数据
	 */
	private void postLearnRecordToServer_Thread(final long userid , final long videoId , final long gameId , final int stageIndex , final String speak , final String read , final String write){
		
		// Moves the upload off the calling thread onto the shared pool.
		Runnable r = new Runnable() {
		
			@Override
			public void run() {
				postLearnRecordToServer(userid, videoId, gameId,stageIndex, speak, read, write);
			}
		};
		
		ThreadPoolManager.getInstance().addTask(r);
	}
	
	/**
	 * 向服务器发送数据
	 */
	private void postLearnRecordToServer(final long userid , final long videoId , final long gameId , final int stageIndex , final String speak , final String read , final String write) {
		
		String url = "http://learning-api.example:9080/rongyao/rest/game/gameInfo";
		// Form fields are sent as strings; the speak field carries the grade string and read and
		// write carry watch and learn progress.
		RequestBody formBody = new FormEncodingBuilder()
				.add("userId", ""+userid)
				.add("videoId", ""+videoId)
				.add("gameId", ""+ gameId)
				.add("stageIndex", ""+stageIndex)
				.add("speak", speak)
				.add("read", read)
				.add("write", write)
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.build();
		
		// Callbacks run off the main thread, so results go to the handler as messages rather than
		// touching the map here.
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response arg0) throws IOException {
				// Only HTTP 200 counts as success; any other code sends no message, so the map
				// keeps its previous value for the stage.
				if (arg0.code() == 200) {
					
					Message msg = handler.obtainMessage();
					msg.what = POSTLEARNRECORDTOSERVER_SUCCESS;
					handler.sendMessage(msg);
					
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Message msg = handler.obtainMessage();
				msg.what = POSTLEARNRECORDTOSERVER_FAIL;
				handler.sendMessage(msg);
			}
		});
	}
	
	private WeakRefHandler handler = new WeakRefHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Both cases key the map by the field currStageIndex as it stands when the message is
			// handled.
			switch (msg.what) {
			
			case POSTLEARNRECORDTOSERVER_SUCCESS:
				map.put(currStageIndex, true);
				break;
			case POSTLEARNRECORDTOSERVER_FAIL:
				map.put(currStageIndex, false);
				break;
			
			default:
				break;
			}
		}

	};

	class RunJavaScript {

		@JavascriptInterface
		public void runOnAndroidJavaScript(final String dialogId , final String imagePath , String index) {
			// The bridge method runs on the WebView's JavaScript thread; only the two fields are
			// set here and the rest is posted to the handler. parseInt throws if index is not
			// numeric.
			currDialogId = dialogId;
			currStageIndex = Integer.parseInt(index);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Starts the player for the selected dialog, passing -1 as the second id and
					// the page's image path.
					Play_SDK.startPlayerFromSelection(Long.valueOf(dialogId), -1L, Activity_Activity.this, imagePath);
					
					// Reads progress as it stands when the dialog is opened.
					getLearnData(Activity_Activity.this,Long.valueOf(currDialogId));
					
					// The snapshot equals the values just read, so isDataChange stays false until
					// progress is read again.
					lastProgressWatch = strProgressWatch;
					lastProgressLearn = strProgressLearn;
					lastProgressSpeak = strProgressSpeak;
					
				}
			});
			
			
			// 返回值置为未关闭。
			result = false;
		}
		
		@JavascriptInterface
		public void isClosedWindow(boolean jsResult){
			result = jsResult;
		}
	}
	
	class Share_Activity {
		
		/**
		 * js注入接口
		 */ 
		@JavascriptInterface
		public void copyText(final String json){
			// The page calls this on the WebView's bridge thread, so the dialog is built on the main
			// thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {

					// Empty JSON is ignored and no dialog is shown.
					if (!Utils.isEmpty(json)) {
				
						Gson g = new Gson();
						// Stored in the field so the click listeners below read the parsed share
						// data.
						share_bean = g.fromJson(json, Activity_Share.class);
				
						LayoutInflater inflater = LayoutInflater.from(Activity_Activity.this);
						final View longinDialogView = inflater.inflate(R.layout.share, null);
						AlertDialog.Builder agreementDialog = new AlertDialog.Builder(Activity_Activity.this);
						agreementDialog.setTitle(getResources().getString(R.string.share_action));
						agreementDialog.setView(longinDialogView);
						agreementDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
						agreementDialog.create();
						final AlertDialog dialog2 = agreementDialog.show();
						//点击分享
						final LinearLayout ll_scenesession = (LinearLayout)longinDialogView.findViewById(R.id.ll_scenesession);
						final LinearLayout ll_scenetimeline = (LinearLayout)longinDialogView.findViewById(R.id.ll_scenetimeline);
				
						ll_scenesession.setOnClickListener(new View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								// The two layouts pass share type 1 and 2; both save the share
								// flag and callback before closing the dialog.
								ShareUtils.share(1, share_bean.getLink_url(), share_bean.getTitle(), share_bean.getDescription(), share_bean.getPic_url());
								PreferencesDB.getInstance().setShareActivityTag(true);
								PreferencesDB.getInstance().setShareActivityCallBack(share_bean.getCallback());
								dialog2.dismiss();
							}
						});
				
						ll_scenetimeline.setOnClickListener(new View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								ShareUtils.share(2, share_bean.getLink_url(), share_bean.getTitle(), share_bean.getDescription(), share_bean.getPic_url());
								PreferencesDB.getInstance().setShareActivityTag(true);
								PreferencesDB.getInstance().setShareActivityCallBack(share_bean.getCallback());
								dialog2.dismiss();
							}
						});
		
					}
				}
			});
		}
			
	}

}
