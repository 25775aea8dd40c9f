/*
 * Shows the personal-centre page: the account name, avatar, wallet coin and balance, and rows for
 * login, study records, purchases, update check, feedback, about and favourites. Lifecycle
 * callbacks, EventBus events and background tasks do not touch views directly; they post codes to
 * the one handler, whose switch updates the views on its thread. Account state is shared in two
 * places: HwAccountManager's current AccountInfo and the "userinfo" SharedPreferences file. A
 * login result goes from mHwIDCallback into updateInfo, which persists it and posts
 * MSG_ACCOUNT_LOGAN. That message repaints, queries the wallet and, when the uid or token changed,
 * saves the profile and uploads the id, whose reply posts message 1. onCreate must build
 * mHwIDCallback and onCreateView must bind the views before the refresh in onActivityCreated runs.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.account.WalletInfo;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.bean.AccountInfoChange;
import com.dalvoto.honorstudy.huawei.bean.Bus_Update;
import com.dalvoto.honorstudy.huawei.bean.Bus_Wallet;
import com.dalvoto.honorstudy.huawei.bean.EventAccout;
import com.dalvoto.honorstudy.huawei.bean.Event_Account;
import com.dalvoto.honorstudy.huawei.bean.Event_Auto_Login;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_Updata_Red;
import com.dalvoto.honorstudy.huawei.bean.HW_Change;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.UpData_UserInfo_Item;
import com.dalvoto.honorstudy.huawei.ui.AboutActivity;
import com.dalvoto.honorstudy.huawei.ui.Activity_FeedBack;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.MyCollect_Activity;
import com.dalvoto.honorstudy.huawei.ui.NewMain;
import com.dalvoto.honorstudy.huawei.ui.OfflineActivity;
import com.dalvoto.honorstudy.huawei.ui.PurchaseRecordActivity;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.update.BaseUpdateCallback;
import com.dalvoto.honorstudy.huawei.update.CheckNewWhenClick;
import com.dalvoto.honorstudy.huawei.update.CheckNewWhenStartup;
import com.dalvoto.honorstudy.huawei.update.UpdateManager;
import com.dalvoto.honorstudy.huawei.util.CircleTransform;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.Huawei_Account;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.huawei.walletapi.logic.IQueryCallback;
import com.huawei.walletapi.logic.QueryParams;
import com.huawei.walletapi.logic.ResponseResult;
import com.huawei.walletapi.logic.WalletManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fragment“我”
 */
public class UserCenter_Fragment extends BaseFragment {
	private ImageView img_face;         // 头像
    private TextView tv_wallet_money;// 人民币
    private TextView tv_wallet_spend;// 花币
	private TextView textview_username;// 用户名按钮
	private TextView textview_adv;// 推广
	private ImageView iv_next_userinfo;
	private LinearLayout layout_login;// 登录
    private LinearLayout ll_wallet;// 钱包布局(隐藏显示)
    private LinearLayout ll_wallet_banlance, ll_wallet_hcoin;// 余额、花币
	private RelativeLayout layout_share;// 分享布局
	private RelativeLayout layout_record;// 学习记录
	private RelativeLayout layout_purchaserecord;// 购买记录布局
	private RelativeLayout rl_updata;// 更新布局
	private ImageView iv_updata;// 红点
	private RelativeLayout layout_feedback;// 意见反馈
	private RelativeLayout layout_about;// 关于布局
	private RelativeLayout collect_layout;// 我的收藏
	/**
	 * Host activity cast to NewMain in onCreate and again in onActivityCreated; used for
	 * login/logout calls and for addAsyncTask in invalidateAccountInfo.
	 */
	private NewMain mactivity;
	private String userName = "";// 用户名称
	/**
	 * Server-side user id as last read by getUserId(); zero means none has been stored in the
	 * "userinfo" preferences under key "userId".
	 */
	private long userId;// 用户id
	private String account_info = "";
	/**
	 * Text shown in place of the account name when AccountInfo has no name; loaded from
	 * R.string.click_login in onCreate.
	 */
	private String null_tip = "";
	/**
	 * Remembers which row started a login, MYCOLLECT or MYBUY; message 1 opens that screen once
	 * the server id arrives and resets it to 0, and the login row also resets it to 0.
	 */
	private int login_huawei_Tag = 0;
	/**
	 * True from onActivityCreated until the first onResume finishes, so that first resume skips
	 * the delayed refresh that onActivityCreated has just done itself.
	 */
	private boolean mIsActivityCreated = true;
	private static final int MYCOLLECT = 1;// 我的收藏
	private static final int MYBUY = 2;// 我的购买
	/**
	 * Set to wall-clock milliseconds at the start and end of onCreateView.
	 */
	private long start, end;
	/**
	 * Inflated on the first onCreateView only and returned again on later calls.
	 */
	private View rootView;
	/**
	 * Set when a nickname arrives through EventAccout before any server user id is stored; message
	 * 1 then shows userName and clears it.
	 */
	private boolean mbGetNick;// 是否获得昵称
    /** 华为登录回传的参数 */
    private IHwIDCallBack mHwIDCallback;

	/**
	 * Value of the "accountinfo_changed" bundle entry, not a message code; Bundle.getInt gives 0
	 * for a missing key, which means unchanged. The MSG_ constants below run from 0x67 to 0x71,
	 * that is 103 to 113, so they stay apart from the literal codes 1 to 15 used in the handler
	 * switch.
	 */
	public final static int ACCOUNTINFO_CHANGED = 1;
	// 刷新账号信息并查询钱包
	public final static int MSG_ACCOUNTINFO_INVALIDATE = 0x69;
	// 绑定头像
	public final static int MSG_BIND_HEADPIC = 0x6a;
	// 绑定花币和零钱
	public final static int MSG_BIND_COIN = 0x6b;
	// 账号信息更新
	public final static int MSG_ACCOUNT_UPDATA = 0x6c;
	public final static int MSG_ACCOUNT_LOGAN_OTHER_USERINFO = 0x6d;
	// 注销华为账号，界面（本地，界面）信息清空相关处理
	public final static int MSG_ACCOUNT_LOGOUT = 0x67;
	// 处理由华为登录返回的信息，根据返回的值进行相应的处理
	public final static int MSG_ACCOUNT_LOGAN = 0x68;
	// 延迟登录华为账号
	public final static int MSG_ACCOUNT_LOGAN_DELAYED = 0x6E;
	// 自动登录
    public final static int MSG_ACCOUNT_AUTO_LOGIN = 0x6F;
    // Toast
    public final static int MSG_TOAST = 0x70;
    // 刷新账号信息并联网获取钱包信息
    public final static int MSG_ACCOUNT_WALLET = 0x71;

    // 头像尺寸
    private int mHeadPicSize;

    // 启动时检查更新的回调
	CheckNewWhenStartup updateStart;

	private ProgressDialog pd;

	/**
	 * Single dispatcher for all view updates; senders on pool threads, wallet callbacks and
	 * EventBus post here so every view change runs on the handler's thread.
	 */
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Posted by upLoading after the server returned a user id; upLoading has already
				// run Long.valueOf on this same string before posting, so parseLong here gets a
				// numeric value.
				String strUserId = (String) msg.obj;
				EventBus.getDefault().post(new Login_Bus(1, Long.parseLong(strUserId)));
				// When ECApplication.isIs_hw() is false the arrow beside the name is hidden once
				// logged in; when true the branch is empty and the arrow keeps its state.
				if (ECApplication.isIs_hw()) {
				} else {
					iv_next_userinfo.setVisibility(View.GONE);
				}
				// Finishes the navigation that a favourites or purchase-record click deferred
				// until login completed.
				if (login_huawei_Tag == MYCOLLECT) {// 点击我的收藏
					login_huawei_Tag = 0;
					Intent intent = new Intent(getActivity(), MyCollect_Activity.class);
					startActivity(intent);
				} else if (login_huawei_Tag == MYBUY) {// 点击购买记录页面
					login_huawei_Tag = 0;
					Intent intent = new Intent(getActivity(), PurchaseRecordActivity.class);
					startActivity(intent);
				}
				// Shows a nickname that arrived through EventAccout while no server id was stored
				// yet.
				if (mbGetNick) {
					textview_adv.setVisibility(View.GONE);
					textview_username.setText("" + userName);
					mbGetNick = false;
				}
				break;
			case 2:// 更新个人信息
				// Posted from onEventMainThread(UpData_UserInfo_Item) for id 3; reloads both name
				// and avatar from the saved profile.
				SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
				userName = sf.getString("userName", "");
				textview_username.setText("" + userName);
				textview_adv.setVisibility(View.GONE);
				if (ECApplication.isIs_hw()) {
				} else {
					iv_next_userinfo.setVisibility(View.GONE);
				}
				sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
				// Trims the ends and strips inner spaces so a URL saved with stray blanks still
				// loads; an empty result falls back to the default face.
				String headPictureUrl = sf.getString("headPictureURL", "").trim().replace(" ", "");
				if (!"".equals(headPictureUrl)) {
					// Picasso loads asynchronously, shows user_null while loading and on error,
					// and crops the image round through CircleTransform.
					Picasso.with(getActivity()).load(headPictureUrl).placeholder(R.drawable.user_null).error(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
				} else {
					img_face.setImageResource(R.drawable.user_null);
				}
				break;
			case 3:// 清除个人信息
				// Posted from onEvent(Login_Bus) for tag 2; restores the logged-out prompt texts
				// and default face.
				textview_username.setText(getActivity().getResources().getString(R.string.click_login));
                textview_adv.setText(getActivity().getResources().getString(
                        R.string.experience_more));
				img_face.setImageResource(R.drawable.user_null);
				break;
			case 4:// 更新头像
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String headPictureURL = String.valueOf(map.get("headPictureURL")).trim().replace(" ", "");
				if (!"".equals(headPictureURL)) {
					Picasso.with(getActivity()).load(headPictureURL).placeholder(R.drawable.user_null).error(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
				} else {
					img_face.setImageResource(R.drawable.user_null);
				}
				break;
			case 5:// 更新个人信息
				// Refreshes only the name from preferences; the avatar is left as it is.
				sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
				userName = sf.getString("userName", "");
				textview_adv.setVisibility(View.GONE);
				textview_username.setText("" + userName);
				if (ECApplication.isIs_hw()) {
				} else {
					iv_next_userinfo.setVisibility(View.GONE);
				}
				break;
			case 11:// 头像自更新
				// URL comes from an HW_Change event via onEventMainThread(HW_Change); same
				// clean-up and fallback as message 2.
				String img = ((String) msg.obj).trim().replace(" ", "");
				if (!"".equals(img)) {
					Picasso.with(getActivity()).load(img).placeholder(R.drawable.user_null).error(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
				} else {
					img_face.setImageResource(R.drawable.user_null);
				}
				break;
			case 12:// 更新昵称
				// userName has already been set by onEventMainThread(EventAccout) before this
				// message is posted.
				textview_adv.setVisibility(View.GONE);
				textview_username.setText("" + userName);
				break;
			case 14:// 显示花币零钱
				// Posted by the two-argument queryWalletInfo on success. Values are formatted to
				// two decimals, with ¥ before the balance: "12.5" becomes "12.50" and "¥12.50".
				// Float.valueOf throws on a non-numeric string.
				ResponseResult walletResult = (ResponseResult) msg.obj;
				ll_wallet.setVisibility(View.VISIBLE);
				tv_wallet_spend.setText(String.format("%.2f", Float.valueOf(walletResult.gethCoin())));
				tv_wallet_money.setText(String.format("¥%.2f", Float.valueOf(walletResult.getBalance())));
				break;
			case 13:// 显示升级红点
				// Posted by select_red_updata or a Bus_Update with id 10. Eventbus_Updata_Red is
				// sent at most once per fragment instance, because mIsShow stays true afterwards,
				// and only when the host is a NewMain.
				iv_updata.setVisibility(View.VISIBLE);
				Activity activity = getActivity();
				if (activity instanceof NewMain) {
					if (!mIsShow) {
						mIsShow = true;
						EventBus.getDefault().post(new Eventbus_Updata_Red());
					}
				}
				break;
			case 6:
				// Posted by upLoading when the request failed or returned a status other than 200.
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				break;
            case MSG_BIND_HEADPIC:
                // Sent from the avatar task in invalidateAccountInfo; obj is null when reading,
                // downloading or cropping failed, which falls back to the default face.
                if (msg.obj instanceof Bitmap) {
                    // 绑定头像的逻辑
                    Bitmap b = (Bitmap) msg.obj;
                    img_face.setImageBitmap(b);
                } else {
                    img_face.setImageResource(R.drawable.user_null);
                }
				break;
            case MSG_BIND_COIN:
				// Shows the WalletInfo that queryWalletInfo put on the current AccountInfo; its
				// strings are already formatted, so they are set as they stand.
				if ( HwAccountManager.hasHwAccountLogan(mactivity) ) {
					// 绑定花币的逻辑
					AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
					WalletInfo wallet = info.getWalletInfo();
					if ( wallet != null ) {
					    ll_wallet.setVisibility(View.VISIBLE);
						tv_wallet_spend.setText(wallet.getCoin());
						tv_wallet_money.setText(wallet.getBalance());
					}
				}
				break;
			case MSG_ACCOUNT_LOGAN_DELAYED :
				// Scheduled one second after start by onActivityCreated when the device has an
				// HwID account.
				HwAccountManager.loginHwAccount(mactivity, mHwIDCallback, true);
				break;
			case MSG_ACCOUNT_AUTO_LOGIN :
				// Same sequence as onActivityCreated, except that the login runs at once instead
				// of one second later.
				HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfoFromLocal();
				AccountInfo accountinfo = HwAccountManager.getIntance().getCurrentAccountInfo();
				//更新个人中心信息
				invalidateAccountInfo(true);		
				//更新帐户余额信息
				queryWalletInfo();
				//用于手机中有MuJi华为账号, 但并没登录的场景
				if (HwAccountManager.hasHwID(getActivity())) {
					HwAccountManager.loginHwAccount(mactivity, mHwIDCallback, true);
				} else if ( Utils.isEmpty(accountinfo.getUserID()) ) {
				    //没有华为账号，且 AccountInfo 没有 userId , 则清除缓存
					HwAccountManager.logoutHwAccount(mactivity, mHwIDCallback);
				}
				break;
            case MSG_ACCOUNT_WALLET :
                //更新个人中心信息
                invalidateAccountInfo(true);
                //更新帐户余额信息
                queryWalletInfo();
                break;
			case MSG_TOAST :
				// Third argument is passed as the toast duration.
				Toast.makeText(getActivity(), "华为返回登录数据了", 300).show();
				break;
			case MSG_ACCOUNT_LOGOUT:
				// Guard because this message can still be queued when the fragment has no
				// activity.
				if ( getActivity() != null ) {
					// 清掉购买状态
					UserInfoMgr.getInstance().clearBookStatus();
					invalidateAccountInfo(true);
					ll_wallet.setVisibility(View.GONE);
					SharedPreferences sf_out = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
					// Each key is committed separately. "userId" holds the server id written by
					// upLoading, and "userID" holds the account id written by getMUJIAccountInfo.
					sf_out.edit().putLong("userId", 0).commit();
					sf_out.edit().putString("userID", "").commit();
					sf_out.edit().putString("headPictureURL", "").commit();
					sf_out.edit().putString("userName", "").commit();
					sf_out.edit().putString("nick", "").commit();
					// 通知账号变化
					EventBus.getDefault().post(new Event_Account());
				}
				break;
			case MSG_ACCOUNT_LOGAN:
				//更新个人中心信息
				invalidateAccountInfo(true);
				//更新帐户余额信息
				queryWalletInfo();
				// When this message comes from onEventMainThread(Account) it carries no data;
				// getData then returns an empty Bundle, getInt gives 0 and only the refresh above
				// runs.
				Bundle bundle = msg.getData();
				int accountInfoChanged = bundle.getInt("accountinfo_changed"); // 0代表无更新，1代表更新
				int msgstatus = bundle.getInt("status");
				String msguserName = bundle.getString("userName");
				String msguserID = bundle.getString("userID");
				String msgpicUrl = bundle.getString("picUrl");
				// Only updateInfo fills the bundle, and only when the uid or the access token
				// changed; then the profile is saved and the id uploaded.
				if ( accountInfoChanged == ACCOUNTINFO_CHANGED) {
					getMUJIAccountInfo(msgstatus, msguserName, msguserID, msgpicUrl);
				}
				break;
			case MSG_ACCOUNTINFO_INVALIDATE : 
				// Sent one second after each later onResume and by Account events; it re-queries
				// the wallet but does not repaint the name.
				if ( HwAccountManager.hasHwAccountLogan(mactivity) ) {
				    // 没有华为ID, 则隐藏向右箭头
					if (!HwAccountManager.hasHwID(getActivity())) {
						iv_next_userinfo.setVisibility(View.GONE);
					}
					queryWalletInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A pending refresh is removed before a new one is queued, so quick repeated resumes
		// produce one refresh.
		if ( !mIsActivityCreated ) {
			handler.removeMessages(MSG_ACCOUNTINFO_INVALIDATE);
			handler.sendEmptyMessageDelayed(MSG_ACCOUNTINFO_INVALIDATE, 1000);
		}
        mIsActivityCreated = false;
		boolean network_status = NetworkHelper.verifyConnection(getActivity());
		// The update check runs once per fragment instance, and only while the app-is-home flag is
		// still false; setting the flag stops other instances from repeating it.
		if (isfirstOpen && !PreferencesDB.getInstance().getAppIsHome()) {
			PreferencesDB.getInstance().setAppIsHome(true);//设置APP是否出于前台的标志符（true为是，false为不是）
			isfirstOpen = false;
			select_red_updata();
			if ( network_status ) {
				UpdateManager updateManager = UpdateManager.getInstance(getActivity());
				// Clears earlier callbacks so only the startup callback receives this check's
				// result.
				updateManager.cleanCallbacks();  // 清理回调
				updateManager.registerCallback(updateStart); // 注册回调
				// A check starts when either the update interval or the notify interval says one
				// is due; otherwise nothing is requested.
				if ( updateManager.checkUpdateTime() ) {
					updateManager.startCheckNewVersion();
				} else if ( updateManager.checkNotifyTime() ) {
					updateManager.startCheckNewVersion();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mIsActivityCreated = true;
		mactivity = (NewMain) getActivity();
		//用户自动登录
		HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfoFromLocal();
		AccountInfo accountinfo = HwAccountManager.getIntance().getCurrentAccountInfo();
		//更新个人中心信息
		invalidateAccountInfo(true);
		//更新帐户余额信息
		queryWalletInfo();
		//用于手机中有MuJi华为账号, 但并没登录的场景
		if (HwAccountManager.hasHwID(getActivity())) {
			handler.sendEmptyMessageDelayed(MSG_ACCOUNT_LOGAN_DELAYED, 1000);
		} else if ( Utils.isEmpty(accountinfo.getUserID()) ) {
		    //没有华为账号，且 AccountInfo 没有 userId , 则清除缓存
			HwAccountManager.logoutHwAccount(mactivity, mHwIDCallback);
		}
	}
	
	public void onEventMainThread(Event_Auto_Login event) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account_info = getActivity().getResources().getString(R.string.account_info);
		null_tip = getActivity().getResources().getString(R.string.click_login);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		mactivity = (NewMain) getActivity();
		mbGetNick = false;
		updateStart = new CheckNewWhenStartup(getActivity());

        hwAccountHandler = new HWAccountHandler(getActivity());
        // Every HwID login or logout result reaches updateInfo through this callback;
        // handleAccountInfoChange rebuilds it if it is null.
        mHwIDCallback = new IHwIDCallBack() {
            @Override
            public void onUserInfo(HashMap map) {
                updateInfo(map);
            }

        };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		start = System.currentTimeMillis();
		// The view is inflated once; findViewById and setOnClickListener still run on each call
		// and bind the fields and listeners again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.usercenter_activity, null);
		}
		findViewById();
		setOnClickListener();
		end = System.currentTimeMillis();
		return rootView;
	}


	/**
	 * 控件注册
	 *
	 */
	private void findViewById() {
		img_face = (ImageView) rootView.findViewById(R.id.img_face);
		layout_login = (LinearLayout) rootView.findViewById(R.id.login_layout);
		layout_record = (RelativeLayout) rootView.findViewById(R.id.record_layout);
		layout_purchaserecord = (RelativeLayout) rootView.findViewById(R.id.purchaserecord_layout);
		layout_feedback = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
		layout_about = (RelativeLayout) rootView.findViewById(R.id.about_layout);
		textview_username = (TextView) rootView.findViewById(R.id.textview_username);
		textview_adv = (TextView) rootView.findViewById(R.id.tv_adv);
		iv_next_userinfo = (ImageView) rootView.findViewById(R.id.iv_next_userinfo);
		iv_updata = (ImageView) rootView.findViewById(R.id.iv_updata);
		rl_updata = (RelativeLayout) rootView.findViewById(R.id.rl_updata);
		ll_wallet = (LinearLayout) rootView.findViewById(R.id.ll_wallet);
        tv_wallet_money = (TextView) rootView.findViewById(R.id.tv_wallet_money);
        tv_wallet_spend = (TextView) rootView.findViewById(R.id.tv_wallet_spend);
        ll_wallet_banlance = (LinearLayout) rootView.findViewById(R.id.ll_wallet_banlance);
        ll_wallet_hcoin = (LinearLayout) rootView.findViewById(R.id.ll_wallet_hcoin);
		// On builds where isIs_hw() is false the arrow shows only while no server user id is
		// known.
		if (ECApplication.isIs_hw()) {
		} else {
			if (userId == 0) {
				iv_next_userinfo.setVisibility(View.VISIBLE);
			} else {
				iv_next_userinfo.setVisibility(View.GONE);
			}
		}
		collect_layout = (RelativeLayout) rootView.findViewById(R.id.collect_layout); 
		// The balance and coin rows open the wallet SDK's own screens.
		ll_wallet_banlance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WalletManager.getInstance().startBalanceActivity(getActivity());
            }
        });
		ll_wallet_hcoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WalletManager.getInstance().startHcoinActivity(getActivity());
            }
        });
		// Pixel size of the avatar; invalidateAccountInfo crops with half of it as the radius.
		mHeadPicSize = getResources().getDimensionPixelSize(R.dimen.head_pic_size);
	}

    private HWAccountHandler hwAccountHandler;

    /**
	 * 更新账号信息
	 *
	 */
	private void invalidateAccountInfo(boolean invalidateHeadPic) {
		// Three cases for the account name: missing or empty shows the logged-out state; the
		// literal text "null" posts a logout; anything else is shown, with the avatar loaded when
		// asked.
		AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
		
		if ((info.getAccountName() == null) || "".equals(info.getAccountName())) {
			textview_username.setText(null_tip);
			textview_adv.setText(getActivity().getResources().getString(R.string.experience_more));
			textview_adv.setVisibility(View.VISIBLE);
			img_face.setImageResource(R.drawable.user_null);
			
		} else if ("null".equals(info.getAccountName())) {
			handler.sendEmptyMessage(MSG_ACCOUNT_LOGOUT);
		} else {
			textview_username.setText(info.getAccountName());
            textview_adv.setVisibility(View.GONE);
			// 判断是否有华为ID , 没有华为ID, 则隐藏向右箭头
			if (!HwAccountManager.hasHwID(getActivity())) {
				iv_next_userinfo.setVisibility(View.GONE);
			}
			
			// Captured as final so the background task reads the URL as it was when the refresh
			// started.
			final String url = info.getHeadPictureURL();
			if ( invalidateHeadPic ) {
				// Runs on NewMain's async executor; the bitmap is handed back through
				// MSG_BIND_HEADPIC so the view is only touched by the handler.
				mactivity.addAsyncTask(new Runnable() {
					@Override
					public void run() {
						// Locking on the handler makes avatar loads run one at a time, so two
						// refreshes do not download and write the cache file together.
						synchronized ( handler ) {
							Bitmap roundBitmap = null;
							try {
								// 优先读取缓存的头像，没有则下载并缓存
								String cachePath = getActivity().getCacheDir().getAbsolutePath();
								// A single cache file named "pic" in the app cache directory. When
								// it decodes, no network is used; otherwise the picture is
								// downloaded, decoded and saved there. updateInfo calls
								// deleteLocalHeadPic when the picture URL changes.
								String path = cachePath + "/" + "pic";
								Bitmap b = BitmapFactory.decodeFile(path);
								if ( b == null ) {
									InputStream is = Utils.getImageStream(url);
									b = BitmapFactory.decodeStream(is);
									if ( is != null ) {
										is.close();
									}
									if ( b != null ) {
										Utils.saveFile(b, path);
									}
								}
								// Radius is half of mHeadPicSize: a 96 px size gives a radius of
								// 48.
								roundBitmap = Utils.getCroppedRoundBitmap(b, mHeadPicSize/2);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// In finally, so a message is posted even after an exception, with
								// a null bitmap that selects the default face.
								Message m = Message.obtain( handler );
								m.what = MSG_BIND_HEADPIC;
								m.obj  = roundBitmap;
								handler.sendMessage(m);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 查询账户钱包信息
	 *
	 */
	private void queryWalletInfo() {
		// With no access token it does nothing. A name equal to the text "null" posts a logout.
		// Otherwise the cached wallet is shown at once and then refreshed from the wallet service.
		final AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
		String accessToken = info.getAccessToken();

		// This local value is the wallet app identifier for QueryParams and is separate from the
		// userId field.
		String userId = "YOUR_WALLET_USER_ID";
		String accountId = info.getUserID();
		if ( accessToken == null || "".equals(accessToken) ) {
			return;
		} else if ("null".equals(info.getAccountName())) {
			handler.sendEmptyMessage(MSG_ACCOUNT_LOGOUT);
		} else {
			QueryParams params = new QueryParams(userId, accessToken, accountId, mactivity);
            // 读取本地钱包信息
			final WalletInfo walletLocal = new WalletInfo();
			// Reads the last wallet values saved under "h_coins" and "balance"; an empty value
			// leaves that WalletInfo field unset.
			String coin = HwAccountManager.getLocalAccountInfo("h_coins");
			String balance = HwAccountManager.getLocalAccountInfo("balance");
			if ( coin != null && !"".equals(coin)) {
				walletLocal.setCoin(coin);
			}
			if ( balance != null && !"".equals(balance)) {
				walletLocal.setBalance(balance);
			}
			// Stored before posting so MSG_BIND_COIN shows the cached values while the query runs.
			info.setWalletInfo(walletLocal);
			handler.sendEmptyMessage(MSG_BIND_COIN);

			IQueryCallback callback = new IQueryCallback() {

				@Override
				public void onQueryResult(final ResponseResult response) {
					// The callback may run off the handler's thread, so its UI work goes through
					// handler messages or handler.post.
					final String returnCd = response.getReturnCode();
					if ("0".equals(returnCd)) {
						// Formatted exactly as in handler case 14, so the persisted strings match
						// what is displayed.
						String coin = String.format("%.2f", Float.valueOf(response.gethCoin()));

                        String balance = String.format("¥%.2f", Float.valueOf(response.getBalance()));
						if (!Utils.isEmpty(coin) || !Utils.isEmpty(balance)) {
							HashMap<String, String> maps = new HashMap<String, String>();
							maps.put("h_coins", coin);
							maps.put("balance", balance);
							HwAccountManager.persistAccountInfos(maps);
							WalletInfo wallet = new WalletInfo(coin, balance);
							// Saved values are always written; the repaint is skipped when
							// WalletInfo.equals finds the new values equal to the cached ones.
							if ( !wallet.equals(walletLocal) ) {
								info.setWalletInfo(wallet);
								handler.sendEmptyMessage(MSG_BIND_COIN);
							}
						}
					} else {
					    handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Return code "-6" shows a login-again toast and logs the account
                                // out; other non-zero codes are ignored.
                                if ("-6".equals(returnCd)) {
                                    Toast.makeText(
                                            getActivity(),
                                            getActivity().getResources().getString(
                                                    R.string.account_invalid_again_login), Toast.LENGTH_LONG)
                                            .show();
                                    HwAccountManager.logoutHwAccount(mactivity, mHwIDCallback);
                                }                                
                            }
					    });
					}
				}
			};
			WalletManager.getInstance().queryWalletInfo(params, callback);
		}
	}

	private void loginHuawei() {
		try {
			// Passes false where the automatic login paths pass true; an exception from the login
			// call is only logged.
			HwAccountManager.loginHwAccount(mactivity, mHwIDCallback, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventMainThread(EventAccout nick) {
		// The nickname is stored first; if a server id is already saved it is shown now through
		// message 12, otherwise message 1 shows it later.
		userName = nick.getNick();
		if (getUserId() != 0) {
			// 更新个人信息
			Message msg = handler.obtainMessage();
			msg.what = 12;// 更新个人信息
			msg.obj = nick.getNick();
			handler.sendMessage(msg);
		} else {
			mbGetNick = true;
		}
	}
	/**
	 * Cleared by the first onResume that runs the update check, so the check happens once per
	 * fragment instance.
	 */
	boolean isfirstOpen = true;
	/**
	 * Keeps case 13 from posting Eventbus_Updata_Red more than once.
	 */
	boolean mIsShow = false;
	/**
	 * 查询是否有新版本，显示红点
	 *
	 */
	private void select_red_updata() {
		// Runs on the pool thread and posts message 13 when the stored new version code is higher
		// than the installed one, for example 120 against 118.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				//获取新版本号
				int new_versionCode = PreferencesDB.getInstance().getNewVersionCode();
				//获取当前版本号
				int old_versionCode = StringUtils.getVersionName(getActivity());
				if (new_versionCode > old_versionCode) {
					handler.sendEmptyMessage(13);
				}
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}
	/**
	 * 监听事件
	 *
	 */
	private void setOnClickListener() {
		layout_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Clears any pending navigation so a plain login does not open favourites or
			    // purchases afterwards.
			    login_huawei_Tag = 0;
			    boolean network_status = NetworkHelper.verifyConnection(getActivity());
			    if ( !network_status ) {
			        Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
			    } else {
			        String at = OpenHwID.getAccessToken(getActivity(),"YOUR_HWID_APP_ID", null, null);
			        if(at!=null && at.equals("")){};
			        AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
			        String userID = info.getUserID();
			        // 已登录则打开华为帐号设置页面
			        if (!Utils.isEmpty(userID)) {
			            if (ECApplication.isIs_hw()) {
			                Intent intent = new Intent();
			                intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
			                intent.setPackage("com.huawei.hwid");
			                intent.putExtra("showLogout", true);
			                startActivityForResult(intent, 200);
			            }
			        } else {
			            loginHuawei();
			        }
			    }
			}
		});
		layout_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Analytics events are sent only after the user has agreed, according to
				// PreferencesDB.getAgreeValue().
				if ( PreferencesDB.getInstance().getAgreeValue() ) {
					HiAnalytics.onEvent(getActivity(), "studyrecord_click", "{key:studyrecord_click}");
				}
				Intent intent = new Intent(getActivity(), OfflineActivity.class);
				startActivity(intent);
			}
		});
		layout_purchaserecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( PreferencesDB.getInstance().getAgreeValue() ) {
					HiAnalytics.onEvent(getActivity(), "buyrecord_click", "{key:buyrecord_click}");
				}
                boolean network_status = NetworkHelper.verifyConnection(getActivity());
                if (!network_status) {
                    Toast.makeText(getActivity(), getResources().getString(
                            R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
                } else {
                    String at = OpenHwID.getAccessToken(getActivity(),"YOUR_HWID_APP_ID", null, null);
                    if(at!=null && at.equals("")){};
                    AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
                    String userID = info.getUserID();
				    // 已登录则跳转到购买记录，否则先登录
                    if (!Utils.isEmpty(userID)) {
                        Intent intent = new Intent(getActivity(), PurchaseRecordActivity.class);
                        startActivity(intent);
                    } else {
                        // Message 1 opens purchase records after the login and the id upload
                        // succeed.
                        login_huawei_Tag = MYBUY;
                        loginHuawei();
                    }
                }
			}
		});
		// One click callback per setOnClickListener run, reused by every click on the update row.
		final CheckNewWhenClick updateCall = new CheckNewWhenClick(getActivity());
		rl_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status = NetworkHelper.verifyConnection(getActivity());
				if ( !network_status ) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				} else {
					// Swaps the startup callback for the click callback so this check's result
					// goes to the click-driven UI.
					UpdateManager.getInstance(getActivity()).unRegisterCallback(updateStart);
					UpdateManager.getInstance(getActivity()).registerCallback(updateCall); // 注册回调
					if ( BaseUpdateCallback.isDownLoading ) {
						Toast.makeText(getActivity(), getResources().getString(R.string.downloading_now), Toast.LENGTH_SHORT).show();
					} else if ( BaseUpdateCallback.isChinking ) {
						BaseUpdateCallback.isChinking = false;
					} else {
                        updateCall.createDialog();
						UpdateManager.getInstance(getActivity()).startCheckNewVersion();
					}
				}
			}
		});
		layout_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( PreferencesDB.getInstance().getAgreeValue() ) {
					HiAnalytics.onEvent(getActivity(), "feedback_click", "{key:feedback_click}");
				}
				try {
					// Tries the system feedback screen first; if starting it throws, for example
					// ActivityNotFoundException, the app's own feedback screen opens instead.
					if (ECApplication.isIs_hw_feed()) {
						Intent intent = new Intent("com.huawei.phoneservice.FEEDBACK");
						intent.putExtra("appId", 21); // 必填字段. 在帮助与服务申请的appId
						intent.putExtra("questionType", "com.dalvoto.honorstudy.huawei"); // 必填字段. 一般情况下是app包名
						startActivity(intent);
					} else {
						statrActivity_FeedBack();
					}
				} catch (Exception e) {
					statrActivity_FeedBack();
				}
			}
		});
		layout_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		collect_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network_status = NetworkHelper.verifyConnection(getActivity());
				if (!network_status) {
					Toast.makeText(getActivity(), getResources().getString(
							R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				} else {
					String at = OpenHwID.getAccessToken(getActivity(),"YOUR_HWID_APP_ID", null, null);
					if(at!=null && at.equals("")){};
					AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
					String userID = info.getUserID();
					// 已登录则跳转到自己的收藏列表，否则先登录
					if (!Utils.isEmpty(userID)) {
						Intent intent = new Intent(getActivity(), MyCollect_Activity.class);
						startActivity(intent);
					} else {
						// Message 1 opens favourites after the login and the id upload succeed.
						login_huawei_Tag = MYCOLLECT;
						loginHuawei();
					}
				}
			}
		});
	}

    private void statrActivity_FeedBack() {
        // In-app feedback screen, used when the system feedback screen is off or cannot be
        // started.
        Intent intent = new Intent(getActivity(), Activity_FeedBack.class);
        startActivity(intent);
    }

    /**
	 * 处理华为账号回调。
	 * <p>
	 * 注销时清除账号信息；登录时保存账号信息并刷新界面
	 */
    void updateInfo(HashMap<String, Object> map) {
        // 重置登录中标志
        HwAccountManager.setIsLoging(false);
        // A null map, as passed from onEvent(Login_Bus), does nothing beyond clearing the
        // logging-in flag.
        if (map != null) {
            // 退出处理逻辑
            if ("logout".equals(String.valueOf(map.get("type")))) {
                handler.sendEmptyMessage(MSG_ACCOUNT_LOGOUT);
            } else {
                String nickName = String.valueOf(map.get("userName"));
                String uid = String.valueOf(map.get("userID"));
                // String.valueOf turns a missing entry into the text "null"; a nickname of "null",
                // or an empty name or uid, leads to a logout.
                if (!Utils.isEmpty(nickName) && !Utils.isEmpty(uid) && !"null".equals(nickName)) {
                    // 存储账号信息
                    AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
                    // Old values are read before parseAccountInfo overwrites them, so the change
                    // checks below compare against the previous login.
                    String oldUID = info.getUserID();
                    String oldAT = info.getAccessToken();
                    String oldPicUrl = info.getHeadPictureURL();
                    
                    String at = String.valueOf(map.get("accesstoken"));
                    String picUrl = String.valueOf(map.get("headPictureURL"));

                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("access_token", at);
                    maps.put("nick_name", nickName);
                    maps.put("hwid_account", nickName);
                    maps.put("pic_url", picUrl);
                    maps.put("userID", uid);
                    // Writes the login to persistent storage and then updates the in-memory
                    // AccountInfo from the same map.
                    HwAccountManager.persistAccountInfos(maps);

                    HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfo(map);

                    StringBuffer sb = new StringBuffer();
                    sb.append("userName:").append(nickName)
                        .append(" userID:").append(uid);
                    Object validStatus = map.get("userValidStatus");

                    // 更新本地缓存的头像图片
                    if ( !picUrl.equals(oldPicUrl) ) {
                        HwAccountManager.deleteLocalHeadPic(mactivity);
                    }
                    
                    Message m = new Message();
                    m.what = MSG_ACCOUNT_LOGAN;
                    //个人中心关注华为返回结果
                    mactivity.setIs_loing_finish(true);
                    // 更新显示界面
                    Bundle b = new Bundle();
                    // Same uid and token leave the bundle empty, so MSG_ACCOUNT_LOGAN only
                    // repaints and re-queries the wallet.
                    if ( !uid.equals(oldUID) || !at.equals(oldAT) ) {
                        // accessToken 或 userID 有更新
                        b.putInt("accountinfo_changed", ACCOUNTINFO_CHANGED);
                        // "userValidStatus" is cast to Integer; getMUJIAccountInfo treats 1 as a
                        // valid account.
                        b.putInt("status", (Integer) validStatus);
                        b.putString("userName", nickName);
                        b.putString("picUrl", picUrl);
                        b.putString("userID", uid);
                    }
                    m.setData(b);
                    handler.sendMessage(m);
                } else {
                    handler.sendEmptyMessage(MSG_ACCOUNT_LOGOUT);
                }
            }
        }
    }

	/**
	 * 保存用户信息并上传用户Id
	 *
	 */
	private void getMUJIAccountInfo(int status, String userName, String userID, String picUrl) {
		// Status 1 saves the profile to "userinfo" and starts the id upload; any other status
		// shows the nostatususer toast.
		if (status == 1) {

			SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("headPictureURL", picUrl.trim().replace(" ", ""));
			editor.putString("userName", userName);
			editor.putString("userID", userID);
			editor.commit();
			upLoadingId_Thread(userID);
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 起线程上传用户Id
	 *
	 */
	private void upLoadingId_Thread(final String userid) {
		// Runs the upload on the shared pool so the network request stays off the handler's
		// thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				upLoading(userid);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * 上传用户id
	 *
	 */
	private void upLoading(String userid) {
		// Posts the account id as a form field and encodes the outcome as 1 for status 200, 2 for
		// another status and 3 for an exception. Only 1 parses the JSON, stores "userId" as a long
		// and posts message 1; 2 and 3 post message 6.
		String url = "http://api.example:9080/rest/login";
		RequestBody formBody = new FormEncodingBuilder().add("huaweiId", userid).build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
		String json = "";
		int code;
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				json = response.body().string();
				code = 1;
			} else {
				// The body is closed on a status other than 200 because it is never read.
				response.body().close();
				code = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 3;
		}
		if (code == 1) {
			try {
				JSONObject jObject = new JSONObject(json);
				String userId = jObject.getString("userId");
				SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong("userId", Long.valueOf(userId));
				editor.commit();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = userId;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Message msg = handler.obtainMessage();
			msg.what = 6;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Releases the HwID SDK's resources, drops queued messages so none run after destroy, and
		// stops event delivery.
		OpenHwID.releaseResouce();
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 得到用户Id
	 *
	 */
	private long getUserId() {
		// Also stores the value in the userId field; returns 0 when none is saved.
		SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
		userId = sf.getLong("userId", 0);
		return userId;
	}

	/**
	 * 清除用户Id
	 *
	 */
	private void clearUserId() {
		// Resets only the stored server id; the other profile keys are left alone.
		SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("userId", 0);
		editor.commit();
	}

	/**
	 * 更新个人信息
	 *
	 */
	public void onEventMainThread(UpData_UserInfo_Item item) {
		// Only id 3 triggers the reload in message 2; other ids are ignored.
		if (item.getId() == 3) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	public void onEventMainThread(Bus_Update item) {
		// Only id 10 shows the update red dot.
		if (item.getId() == 10) {
			Message msg = handler.obtainMessage();
			msg.what = 13;
			handler.sendMessage(msg);
		}
	}

	public void onEventMainThread(HW_Change hw_Change) {
		// Forwards the new avatar URL to message 11.
		String img = hw_Change.getImg();
		Message msg = handler.obtainMessage();
		msg.what = 11;
		msg.obj = img;
		handler.sendMessage(msg);
	}

	/**
	 * 注销登录
	 *
	 */
	public void onEvent(Login_Bus login_bus) {
		// Tag 2 is a logout: the view is cleared, the profile keys are wiped and Event_Account is
		// broadcast. Other tags are ignored.
		if (login_bus.getTag() == 2) {
			clearUserId();
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
			userName = "";
			SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
			sf.edit().putLong("userId", 0).commit();
			sf.edit().putString("userID", "").commit();
			sf.edit().putString("headPictureURL", "").commit();
			sf.edit().putString("userName", "").commit();
			sf.edit().putString("nick", "").commit();
			// With a null map updateInfo only clears the logging-in flag.
			updateInfo(null);
			// 通知账号变化
			EventBus.getDefault().post(new Event_Account());
		} else {
			int tag = login_bus.getTag();
		}
	}

	/**
	 * 判断华为帐号与本地保存的帐号是否相同
	 *
	 */
	private void select_hw_acccount() {
		// On the pool thread, when the HwID package is installed, compares its account name with
		// the saved "userName". If they differ, the name and nick are cleared and Login_Bus tag 2
		// is posted, which this fragment's onEvent handles as a logout.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				boolean isExistHwID = StringUtils.isPkgInstalled(getActivity(), "com.huawei.hwid");
				if (isExistHwID) {
					String hwAccountName = Huawei_Account.getHuaweiName(getActivity());
					SharedPreferences sf = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
					String hwstudyAccountName = sf.getString("userName", "");
					boolean is_equels_hw = StringUtils.compareAccountName(hwAccountName, hwstudyAccountName);
					if (!is_equels_hw) {
						// This writes to a separate preferences file named "userName", not to
						// "userinfo".
						SharedPreferences sp = getActivity().getSharedPreferences("userName", getActivity().MODE_PRIVATE);
						sp.edit().putString("userName", "").commit();
						sf.edit().putString("nick", "").commit();
						EventBus.getDefault().post(new Login_Bus(2,0));
						EventBus.getDefault().post(new Event_Account());
					}
				}
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * 查询花币零钱
	 *
	 */
	public void onEventMainThread(Bus_Wallet event) {
		String accountId = event.getAccountId();
		// The token is fetched from the HwID SDK at the time of the event, not taken from
		// AccountInfo.
		String AccessToken = OpenHwID.getAccessToken(getActivity(),"YOUR_HWID_APP_ID", null, null);
		queryWalletInfo(accountId, AccessToken);
	}

	/**
	 * 查询花币零钱
	 *
	 */
	private void queryWalletInfo(String accountId, String accessToken) {
		// Success posts message 14 with the raw result for the handler to format; any other code
		// posts 15 and logs a warning.
		QueryParams queryParams = new QueryParams();
		queryParams.setUserId("YOUR_WALLET_USER_ID");
		queryParams.setAccountId(accountId);
		queryParams.setAccessToken(accessToken);
		queryParams.setContext(getActivity());
		WalletManager.getInstance().queryWalletInfo(queryParams, new IQueryCallback() {

			@Override
			public void onQueryResult(ResponseResult result) {
				String returnCode = result.getReturnCode();
				if ("0".equals(returnCode)) {
					Message msg = handler.obtainMessage();
					msg.what = 14;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 15;
					handler.sendMessage(msg);
					Log.w("HiStudy", "查询花币零钱失败");
				}
			}

		});

	}

	public void onEventMainThread(Account event) {
		// Maps the event's index onto the handler code of the same value; MSG_ACCOUNT_UPDATA
		// repaints directly without a handler message, and unmatched indices are ignored.
		if (event.getMsg_index() == MSG_ACCOUNT_UPDATA) {
			//更新个人中心信息
			invalidateAccountInfo(true);
		} else if (event.getMsg_index() == MSG_ACCOUNT_LOGAN) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACCOUNT_LOGAN;
			handler.sendMessage(msg);
		} else if (event.getMsg_index() == MSG_ACCOUNT_LOGOUT) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACCOUNT_LOGOUT;
			handler.sendMessage(msg);
		} else if (event.getMsg_index() == MSG_ACCOUNT_AUTO_LOGIN) {
		    Message msg = handler.obtainMessage();
		    msg.what = MSG_ACCOUNT_AUTO_LOGIN;
		    handler.sendMessage(msg);
		} else if (event.getMsg_index() == MSG_ACCOUNTINFO_INVALIDATE) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACCOUNTINFO_INVALIDATE;
			handler.sendMessage(msg);
        } else if (event.getMsg_index() == MSG_ACCOUNT_WALLET) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_ACCOUNT_WALLET;
            handler.sendMessage(msg);
        }
	}

	public void onEventMainThread(AccountInfoChange action) {
		// Passes the action string on to handleAccountInfoChange.
		handleAccountInfoChange(action.getAction());
	}

    public void handleAccountInfoChange(String action) {
        // Fills in mactivity and mHwIDCallback if they are still null, since the Runnables below
        // use both.
        if ( mactivity == null ) {
            mactivity = (NewMain)getActivity();
        }
        if (mHwIDCallback == null) {
            mHwIDCallback = new IHwIDCallBack() {
                @Override
                public void onUserInfo(HashMap map) {
                    updateInfo(map);
                }
            };     
        }
        Runnable r = null;
    	// Removing the HwID account logs out through the application context; a changed head
    	// picture runs a silent re-login so the callback receives the new picture URL.
    	if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
    	    // 华为帐号被移除后注销
    	    r = new Runnable() {
                @Override
                public void run() {
                    HwAccountManager.logoutHwAccount(ECApplication.getmContext(), mHwIDCallback);                    
                }
            };
    	}
    	if ("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE".equals(action)) {
    	    // 华为帐号头像改变后，更新头像
    	    r = new Runnable() {
                @Override
                public void run() {
                    HwAccountManager.loginHwAccount(mactivity, mHwIDCallback, true);                        
                }
            };
    	}
    	handler.post(r);
	}

}
