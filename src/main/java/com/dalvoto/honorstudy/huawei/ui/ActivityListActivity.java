/*
 * Shows a list of games fetched from a server and decides, per tap, whether to open an item's
 * detail screen or start an account login first. onCreate hands setup to onSuccess, which shows a
 * loading dialog, reads the stored server user id, wires the views, starts the list fetch on a
 * pool thread and builds the login callback. The list fetch and the login upload run on pool
 * threads and report back only through message codes sent to a WeakRefHandler, which fills
 * handler_list, refreshes the adapter and dismisses pd or pd_info on the main thread. A tap on an
 * active item with no mapped id starts a login; the callback persists the account, uploads the id,
 * and opens the remembered item if a tap is pending.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.newdesign.activity.BaseActivity;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.ActivityListAdapter;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView.OnPullListener;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ActivityListActivity extends BaseActivity implements OnItemClickListener {
	private HWAccountHandler hwAccountHandler;
	/**
	 * Shared by the adapter, the message handler and the click code; it is replaced only in
	 * handler case 1, on the main thread.
	 */
	private ArrayList<Game> handler_list = new ArrayList<Game>();//主数据
	private ActivityListAdapter cover_flow_adapter;//主listview适配器
	private Context mContext;
	private PullScrollView mPullToRefreshView;
	private ProgressDialog pd;
	private ProgressDialog pd_info;
	/**
	 * A value of 0 means no server id is known yet; set from preferences at startup and from
	 * upLoading on a worker thread.
	 */
	private long userId;//华为ID映射到服务器的ID

	//----刷新加载更多---
	private LinearLayout view_Subject;
	private MyListView recommendedListView;

	//网络链接异常部分
	private RelativeLayout error_network;
	private Button btn_try_network;

	//华为登录
	private IHwIDCallBack mHwIDCallback = null;
	private Bundle mBundle = null;

	/**
	 * Pending-tap state: set when an item is tapped, and read by updateInfo so that an item tapped
	 * before a login opens once the login succeeds.
	 */
	private boolean listItemClickListener = false;
	private int currPosition;



	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getSysTheme(ActivityListActivity.this, "活动列表");
		setContentView(R.layout.other_fragment_bookshelf);
		// Must follow setContentView, because onSuccess calls findViewById, which looks up views
		// in that layout.
		onSuccess();
	}

	/**
	 * 获取登录的用户信息
	 */
	private void getUserInfo(){
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		// The 0 default keeps the "not mapped" meaning when upLoading has never stored an id.
		userId = sharedPreferences.getLong("userId", 0l);
	}

	private void findViewById() {
		// Inflated without a parent and then handed to PullScrollView as its body, so the list
		// lives inside the pull view.
		view_Subject = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_pullscrollview_recommend, null);
		recommendedListView = (MyListView) view_Subject.findViewById(R.id.mujiListview);

		mPullToRefreshView = (PullScrollView) findViewById(R.id.history_pull_refresh_view);
		mPullToRefreshView.addBodyView(view_Subject);
		mPullToRefreshView.setfooterViewGone();

		//网络异常部分
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);

		//主ListView适配器
		cover_flow_adapter=new ActivityListAdapter(this, handler_list);
		recommendedListView.setAdapter(cover_flow_adapter);

		//----------判断是否有网络-------------
		boolean network_status=NetworkHelper.verifyConnection(this);
		// The network is checked only here and in the error view's click handler; the list fetch
		// in onSuccess still starts even when this check fails.
		if(!network_status){
			error_network.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		}

		recommendedListView.setOnItemClickListener(this); //listView点击事件

		//点击按钮打开系统设置
		btn_try_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent("android.settings.SETTINGS");
				startActivity(i);
			}
		});

		//点击网络异常区域重新检测网络
		error_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mContext is set in onSuccess before findViewById runs, so it is never null when
				// this click fires.
				boolean network_status=NetworkHelper.verifyConnection(mContext);
				if(network_status){
					error_network.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					// Refetches only when nothing was loaded, so a list that is already shown is
					// not loaded a second time.
					if (handler_list.size()==0) {
						getGame();
					}
				}else{
					Toast.makeText(ActivityListActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				}

			}
		});


		//主刷新和加载更多
		mPullToRefreshView.setOnPullListener(new OnPullListener() {
			@Override
			public void refresh() {
				// Pull-to-refresh does not reload data; it only resets the header after one
				// second.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setheaderViewReset();
					}
				}, 1000);
			}
			@Override
			public void loadMore() {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setfooterViewGone();
						// Message 3 only shows the "no more data" toast; no further pages are
						// requested.
						handler.sendEmptyMessage(3);
					}
				}, 1000);

			}
		});

	}

	/**
	 * 跳转界面
	 */
	private void startActivity(int position){
		//得到当前位置的Game
		final Game game = handler_list.get(position % handler_list.size());

		//跳转界面
		Intent intentGame = new Intent(mContext, Activity_Activity.class);
		// putExtra with a custom type compiles only if Game is Serializable or Parcelable.
		intentGame.putExtra("gameObject", game);
		startActivity(intentGame);
		// Restores the item listener that onItemClick removed, so the list accepts taps again on
		// return.
		recommendedListView.setOnItemClickListener(this);
	}
	
	@SuppressLint("InflateParams")
	private void huaweiLogin() {
		//获取华为账号回调
		mHwIDCallback = new IHwIDCallBack() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onUserInfo(HashMap arg0) {
				// Every account callback goes through updateInfo, which handles both logout and
				// login.
				ActivityListActivity.this.updateInfo(arg0);

			}
		};
		//登录时需要的参数
		mBundle = new Bundle();
		mBundle.putString("gameSubAcctBtn", "0");
		mBundle.putBoolean("useSMSLogin", false);
		mBundle.putInt("getNickName", 0);
	}


	/**
	 * 更新玩家信息
	 * 
	 * @param info
	 */
	@SuppressWarnings("rawtypes")
	private void updateInfo(HashMap info) {
		if (info == null) {
		} else {
			// String.valueOf turns a missing key into the text "null", so a map without "type"
			// takes the login branch.
			if ("logout".equals(String.valueOf(info.get("type")))) {
				// 账号退出，重启应用
				EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
			} else {
				String userName = String.valueOf(info.get("userName"));
				String userID = String.valueOf(info.get("userID"));

				// The "null" test catches a missing userName, because String.valueOf(null) yields
				// "null" and not an empty string.
				if(Utils.isEmpty(userName)||Utils.isEmpty(userID)||"null".equals(userName)){
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
				}else{
					// The old values are read before persistAccountInfos overwrites them, so the
					// later comparisons can detect a changed picture, user or token.
					AccountInfo old = HwAccountManager.getIntance().getCurrentAccountInfo();
					String oldUserID = old.getUserID();
					String oldAccessToken = old.getAccessToken();
					String oldPicUrl = old.getHeadPictureURL();
					String newAccessToken = String.valueOf(info.get("accesstoken"));
					String newPicUrl = String.valueOf(info.get("headPictureURL"));


					HashMap<String, String> accountInfo = new HashMap<String, String>();
					accountInfo.put("access_token",newAccessToken);
					accountInfo.put("nick_name", userName);
					accountInfo.put("hwid_account", userName);
					accountInfo.put("pic_url", newPicUrl);
					accountInfo.put("userID", userID);
					HwAccountManager.persistAccountInfos(accountInfo);

					AccountInfo account = HwAccountManager.getIntance().getCurrentAccountInfo();

					account.parseAccountInfo(info);

					StringBuffer userInfo = new StringBuffer();
					userInfo.append("userName:").append(userName).append(" userID:").append(userID);

					// The cached head picture is deleted only when the picture URL changed.
					if(!newPicUrl.equals(oldPicUrl)){
						//删除老头像
						HwAccountManager.deleteLocalHeadPic(this);
					}

					// Later steps run only when the user or token differs from the saved ones; if
					// a login returns the same values, no upload happens and a pending tap is not
					// opened.
					if(!userID.equals(oldUserID)||!newAccessToken.equals(oldAccessToken)){
						EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_WALLET));
						// Unboxes an Integer from the map; only the value 1 counts as a valid
						// account.
						int userValidStatus = (Integer) info.get("userValidStatus");
						if(userValidStatus==1){//账号有效
							Editor editor_userinfo = getSharedPreferences("userinfo", MODE_PRIVATE).edit();

							//存储华为ID uid 用户图片
							editor_userinfo.putString("headPictureURL",newPicUrl.trim().replace(" ", ""));
							editor_userinfo.putString("userName", userName);
							editor_userinfo.putString("userID", userID);
							editor_userinfo.commit();
							//2：上传个人信息
							if(pd_info==null){
								pd_info = new SafeProgressDialog(this);
								pd_info.setMessage(getResources().getString(R.string.account_info));
								pd_info.setCancelable(false);
								pd_info.show();
							}

							// The upload finishes later on a pool thread and its result arrives as
							// message 10.
							upLoadingId_Thread(userID);
							//-----------3：华为登录如果用户点击了活动就直接跳转界面
							if(listItemClickListener){
								// The pending item opens right away, without waiting for the
								// upload to return a server id.
								startActivity(currPosition);
								listItemClickListener = false;
							}
						}else{//无效
							Toast.makeText(ActivityListActivity.this,getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	private void upLoadingId_Thread(final String userid) {
		Runnable mRunnable=new Runnable() {
			@Override
			public void run() {
				// Network I/O runs here on a pool thread, keeping it off the main thread.
				upLoading(userid);
			}
		};
		ThreadPoolManager.getInstance().addTask(mRunnable);
	}
	@SuppressLint("CommitPrefEdits")
	private void upLoading(String userid){
		//网络请求数据
		String url="http://api.example:9080/rongyao/rest/login";
		RequestBody formBody = new FormEncodingBuilder().
				add("huaweiId",userid).build();
		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.build();
		String result = "";
		// Outcome code: 1 for HTTP 200, 2 for any other status, 3 for an exception; only 1 is
		// handled differently below.
		int show_contral = 1;
		try {
			Response response = OkHttpUtil.execute(request);
			if(response.code()==200){
				result = response.body().string();
				show_contral = 1;
			}else{
				// Closes the unread body on non-200 replies so the connection is released.
				response.body().close();
				show_contral = 2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			show_contral = 3;
		}

		if(show_contral==1){
			try {
				JSONObject array = new JSONObject(result);
				// The reply must be a JSON object whose "userId" value parses as a long; otherwise
				// Long.valueOf throws and the catch below still sends message 10.
				String userId_sf = array.getString("userId");

				Editor editor_userinfo = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
				editor_userinfo.putLong("userId", Long.valueOf(userId_sf));
				editor_userinfo.commit();

				// The field is written from the worker thread; onItemClick reads it on the main
				// thread.
				userId = Long.valueOf(userId_sf);
				EventBus.getDefault().post(new Buy_Item(3000L));
				EventBus.getDefault().post(new Login_Bus(1, Long.parseLong(userId_sf)));

				Message mMessage = handler.obtainMessage();
				mMessage.what = 10;
				// Every path through this method ends by sending message 10, so pd_info is always
				// dismissed.
				handler.sendMessage(mMessage);
				PreferencesDB.getInstance().setLogin(false);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			}
		}else{
			Message mMessage = handler.obtainMessage();
			mMessage.what = 10;
			handler.sendMessage(mMessage);
		}
	}

	/*******************************************************************************************/
	/**
	 * 获取首页数据
	 */
	public void getGame(){
		Runnable run=new Runnable() {
			@Override
			public void run() {
				int type_code = 0;//默认分类
				int pageSize = 10;
				int pageNum = 1;
				// Page settings for the first page of the default category, passed on to
				// show_Data.
				show_Data(type_code,pageSize,pageNum);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Builds a plain GET for the list. A 200 reply posts message 1 with the body text; a 204, any
	 * other status, a body read failure or an exception each post message 2.
	 */
	private void show_Data(int typecode,int pageSize,int pageNum) {
		String url = "http://api.example:9080/rongyao/rest/game/gamelist";
		Request request = new Request.Builder()
		.url(url)
		.build();

		try {
			Response response = OkHttpUtil.execute(request);
			if(response.code()==200){
				//正常
				String result = "";
				try {
					result = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
					return;
				}
				Message mMessage = handler.obtainMessage();
				mMessage.what=1;
				mMessage.obj = result;
				handler.sendMessage(mMessage);
			}else if(response.code()==204){
				Message mMessage = handler.obtainMessage();
				mMessage.what=2;
				handler.sendMessage(mMessage);
			}else{
				response.body().close();
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message mMessage = handler.obtainMessage();
			mMessage.what=2;
			handler.sendMessage(mMessage);
		}

	}

	/**
	 * Main-thread dispatcher for worker results: 1 replaces the list, 2 keeps it, 3 shows the
	 * end-of-data toast, 10 closes the info dialog.
	 */
	private WeakRefHandler handler=new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(pd!=null){
					pd.dismiss();
					pd = null;
				}
				String result = (String) msg.obj;
				Gson g = new Gson();
				// The old items are cleared before the new ones are added, so a successful reply
				// fully replaces the list instead of appending to it.
				handler_list.clear();
				ArrayList<Game> curList =  g.fromJson(result, new TypeToken<List<Game>>(){}.getType());
				handler_list.addAll(curList);
				cover_flow_adapter.notifyData(handler_list);
				break;
			case 2:
				if(pd!=null){
					pd.dismiss();
					pd = null;
				}
				// On failure or no content, the adapter is refreshed with whatever list it already
				// had, which is empty on first load.
				cover_flow_adapter.notifyData(handler_list);
				break;
			case 3:
				Toast.makeText(ActivityListActivity.this, getResources().getString(R.string.finish_no_data), Toast.LENGTH_SHORT).show();
				break;

			case 10:
				if(pd_info!=null){
					pd_info.dismiss();
					pd_info = null;
				}
				break;

			default:
				break;
			}
		};
	};



	//listView点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes the listener to block repeat taps while this tap is handled; every branch below
		// either restores it or reaches startActivity, which restores it.
		recommendedListView.setOnItemClickListener(null);
		currPosition = position;
		// The flag stays true only on the login branches, so the login callback can open
		// currPosition afterwards.
		listItemClickListener = true;
		//判断有网还是无网，无网不允许点击
		boolean b = NetworkHelper.verifyConnection(ActivityListActivity.this);
		if(!b){
			Toast.makeText(ActivityListActivity.this, getResources()
					.getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
			recommendedListView.setOnItemClickListener(ActivityListActivity.this);
			listItemClickListener=false;
		}else{
			//得到当前位置的Game
			Game game = handler_list.get(position % handler_list.size());
			//判断活动是否进行中
			String status = game.getStatus();

			// Only status "1" continues; any other status shows the activity_end toast.
			if(status.equals("1")){
				//判断是否有华为账号，如果没有华为账号就申请华为账号登录，有就直接跳转界面
				long user_uid = userId;
				if(user_uid==0){
					HwAccountManager.loginHwAccount(ActivityListActivity.this, mHwIDCallback, false);
					recommendedListView.setOnItemClickListener(ActivityListActivity.this);
				}else{
					AccountInfo mAccountInfo = HwAccountManager.getIntance().getCurrentAccountInfo();
					String userID = mAccountInfo.getUserID();
					if(Utils.isEmpty(userID)){
						HwAccountManager.loginHwAccount(ActivityListActivity.this, mHwIDCallback, false);
						recommendedListView.setOnItemClickListener(ActivityListActivity.this);
					}else{
						//判断id是否存放在服务器
						SharedPreferences mPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
						// This local shadows the field and rereads preferences, so it sees an id
						// committed by upLoading.
						Long userId = mPreferences.getLong("userId", 0L);
						//更新用户id
						if(userId==0){
							// The account is known but the server id is not stored yet, so the
							// info message is shown and the tap is dropped.
							Toast.makeText(ActivityListActivity.this,getResources().getString(R.string.account_info),Toast.LENGTH_SHORT).show();//提示信息
							recommendedListView.setOnItemClickListener(ActivityListActivity.this);
							listItemClickListener=false;	
						}else{
							//跳转界面
							startActivity(currPosition);
							listItemClickListener = false;
						}
					}
				}
			}else{
				Toast.makeText(ActivityListActivity.this, getResources().getString(R.string.activity_end), Toast.LENGTH_SHORT).show();
				recommendedListView.setOnItemClickListener(ActivityListActivity.this);
				listItemClickListener=false;
			}
		}

	}



	@Override
	public void onSuccess() {
		//网络请求时的等待到页面
		pd = new SafeProgressDialog(this);
		pd.setMessage(ResUtil.getStringRES(this,R.string.my_loading));
		// Cancelable, so the user can close it before the list arrives; handler cases 1 and 2 also
		// dismiss it.
		pd.setCancelable(true);
		pd.show();
		getUserInfo();
		// Must be set before findViewById, whose click handlers use mContext.
		mContext=this;
		hwAccountHandler= new HWAccountHandler(this);
		findViewById();
		getGame();//加载活动数据
		// Runs during onCreate, so mHwIDCallback exists before any tap can pass it to
		// loginHwAccount.
		huaweiLogin();//华为登录

	}


}
