/*
 * Hosts the app's main screen: three action-bar tabs kept in step with a three-page pager, plus
 * the startup sequence, tab badges, push and account handling. onCreate applies the theme,
 * registers EventBus, two content observers and the account receiver, then asks for permissions.
 * Once they are granted, onSuccess builds the tabs, and showAgreement either goes straight on to
 * pager, receivers and push setup or first shows a consent dialog. Pool tasks read push rows and
 * post what-codes to the WeakRefHandler, which changes tab badges on the main thread and keeps the
 * is_show_red_* flags as shared state. onDestroy unregisters what was registered.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.newdesign.events.Net_Error;
import com.galteren.android.core.newdesign.util.PermissionUtils;
import com.galteren.android.core.newdesign.util.Utils;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.Event_Account;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_Token;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_UpdataBookType_Red;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_Updata_Red;
import com.dalvoto.honorstudy.huawei.bean.Gallery_Fling;
import com.dalvoto.honorstudy.huawei.bean.HW_Broadcast;
import com.dalvoto.honorstudy.huawei.bean.HW_Change;
import com.dalvoto.honorstudy.huawei.bean.Hot_LoadData;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.broadCastReceiver.MessageReceiver;
import com.dalvoto.honorstudy.huawei.broadCastReceiver.OnMyReceive;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.fragment.BookType_Fragment;
import com.dalvoto.honorstudy.huawei.ui.fragment.NewMian_Fragment_List;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.uicompat.UIStyleCompat;
import com.dalvoto.honorstudy.huawei.util.AppConfig;
import com.dalvoto.honorstudy.huawei.util.Huawei_Account;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.HonerViewPager;
import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.android.pushagent.api.PushManager;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.ResReqHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewMain extends FragmentActivity implements View.OnClickListener,
		OnMyReceive {
	Context mContext;
	private View view;
	private ActionBar actionBar;
	private HonerViewPager mPager;
	private ArrayList<Fragment> list_fragment;
	private TextView view1, view2, view3, view4;
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int offset;// 动画图片偏移量
	private int screenW;
	private AlertDialog mMyAgreementDialog;
	private CheckBox mCheckBoxNoTip;
	private ImageView mDotImage;
	/**
	 * Whether the last connectivity broadcast found a cellular link, so onReceive shows the
	 * cellular tip only on a change into cellular.
	 */
	private boolean mbCellular;
	/**
	 * Connectivity receiver, built at most once in initReceiver.
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * Handler on mWorkerThread's looper; stays null until the first addAsyncTask call starts the
	 * thread.
	 */
	private Handler mWorker;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Kept so account broadcasts can be forwarded to it; null until InitViewPager runs.
	 */
	private UserCenter_Fragment mUserCenterFragment;
	/**
	 * True while the bookshelf badge may still be shown: message 11 sets it false so repeated 11s
	 * are skipped, and 14 sets it back.
	 */
	private boolean is_show_red_bookShelf = true;// 小红点隐藏,or显示flag
	/**
	 * Same rule for the home tab badge, with messages 9 and 10.
	 */
	private boolean is_show_red_hot = true;
	public boolean is_auto=false;//是否自动登录
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	public boolean is_loing_finish=true;//是否开启自动登录线程
	private boolean is_in_network=false;

	public boolean isIs_auto() {
		return is_auto;
	}

	public void setIs_auto(boolean is_auto) {
		this.is_auto = is_auto;
	}

	public boolean isIs_loing_finish() {
		return is_loing_finish;
	}

	public void setIs_loing_finish(boolean is_loing_finish) {
		this.is_loing_finish = is_loing_finish;
	}

	// 接受UI信息: 9/10 显示/隐藏首页红点, 11/14 显示/隐藏书架红点, 15 显示个人中心红点
	private WeakRefHandler handler = new WeakRefHandler(NewMain.this) {
		// Runs on the main thread, so the action bar is only touched here, even when the message
		// was sent from a pool thread. Tab positions 0, 1 and 2 match the order in which
		// InitTextView adds the tabs.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				UIStyleCompat.getUIStyleCompat(NewMain.this)
						.notifyNewBadgeForTab(
								actionBar,
								0,
								true,
								ResUtil.getStringRES(NewMain.this, R.string.main_home));

				// From now on getCountAndMsg sends no further 9 until a 10 has reset the flag.
				is_show_red_hot = false;
				break;
			case 10:
				UIStyleCompat.getUIStyleCompat(NewMain.this)
						.notifyNewBadgeForTab(
								actionBar,
								0,
								false,
								ResUtil.getStringRES(NewMain.this, R.string.main_home));

				is_show_red_hot = true;
				break;
			case 11:
				UIStyleCompat.getUIStyleCompat(NewMain.this)
						.notifyNewBadgeForTab(
								actionBar,
								1,
								true,
								ResUtil.getStringRES(NewMain.this,
										R.string.main_myec));

				is_show_red_bookShelf = false;
				break;
			case 14:
				UIStyleCompat.getUIStyleCompat(NewMain.this)
						.notifyNewBadgeForTab(
								actionBar,
								1,
								false,
								ResUtil.getStringRES(NewMain.this,
										R.string.main_myec));

				// Also tells EventBus subscribers, with Eventbus_UpdataBookType_Red code 2, that
				// the bookshelf badge was hidden.
				EventBus.getDefault().post(new Eventbus_UpdataBookType_Red(2));
				is_show_red_bookShelf = true;
				break;
			case 15:
				UIStyleCompat.getUIStyleCompat(NewMain.this)
						.notifyNewBadgeForTab(
								actionBar,
								2,
								true,
								ResUtil.getStringRES(NewMain.this,
										R.string.main_my));
				// No flag guards this badge, so every message 15 applies it again.
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored account into the current AccountInfo first, so the userID check below
		// sees the local state.
		HwAccountManager.getIntance().getCurrentAccountInfo()
				.parseAccountInfoFromLocal();
		AccountInfo info=HwAccountManager.getIntance().getCurrentAccountInfo();
		// is_loing_finish works as a one-shot latch: once it is cleared here, the condition fails
		// on later resumes until setIs_loing_finish(true) is called. The check also needs is_auto,
		// which onCreate sets, an empty local userID, and an account that OpenHwID reports as
		// logged in.
		if(ECApplication.isIs_hw() && is_auto && is_loing_finish
				&& ("").equals(info.getUserID())
				&& OpenHwID.hasLoginAccount(NewMain.this)){
			is_loing_finish=false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The theme has to be chosen before setContentView inflates the layout, or the views take
		// the default theme.
		getSysTheme();
		is_auto=true;
		view = LayoutInflater.from(this).inflate(R.layout.main, null);
		setContentView(view);
		EventBus.getDefault().register(this);

		// The rest of startup waits for this: mPermissonListener calls onSuccess only when the
		// request comes back granted, and otherwise offers the settings page and finishes.
		PermissionUtils.requestPermissionAsync(mContext, sPermissions, 1,
				mPermissonListener);
		// Watches the provider's delete URI and its descendants; co then recounts badges from the
		// in-memory push list.
		Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY
				+ "/delete");
		getContentResolver().registerContentObserver(uri, true, co);
		// Watches a system secure setting; each change makes select_User_Experience copy its value
		// again.
		Uri user_experience = Settings.Secure
				.getUriFor("user_experience_involved");
		getContentResolver().registerContentObserver(user_experience, true,
				user_experience_oberver);
	
		
		// Registered here, and again in the consent dialog's accept path, which unregisters it
		// first.
		registerReceivers();
	}

	private void getSysTheme() {
		// getIdentifier returns 0 when the device has no such style, and then the app's own
		// MyTheme is used instead.
		int themeID = getResources().getIdentifier(
				"androidhwext:style/Theme.Emui", null, null);
		if (themeID == 0) {
			setTheme(R.style.MyTheme);
		} else {
			setTheme(themeID);
		}
	}

	// 实例化控件
	public void InitTextView() {

		// The tabs are added before InitViewPager creates mPager. Adding the first tab selects it,
		// which is why mTabListener checks mPager for null.
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar
				.newTab()
				.setText(ResUtil.getStringRES(NewMain.this, R.string.main_home))
				.setTabListener(mTabListener));
		actionBar
				.addTab(actionBar
						.newTab()
						.setText(ResUtil.getStringRES(NewMain.this,
								R.string.main_myec)).setTabListener(mTabListener));
		actionBar.addTab(actionBar
				.newTab()
				.setText(ResUtil.getStringRES(NewMain.this, R.string.main_my))
				.setTabListener(mTabListener));
	}

	/**
	 * 
	 * @param position
	 * @param str
	 * @param isShow
	 *            -- 是否显示红点
	 */
	public void setCustomTabbar(int position, String str, boolean isShow) {
		// Positions out of range are ignored. Showing the badge swaps in the actionbar_tab layout
		// with str; hiding it removes the custom view and restores plain text, so str should be
		// the tab's label in both cases.
		int cnt = actionBar.getTabCount();
		if (position >= 0 && position < cnt) {
			ActionBar.Tab tab = actionBar.getTabAt(position);
			if (isShow) {
				View v = LayoutInflater.from(this).inflate(
						R.layout.actionbar_tab, null);
				TextView tv_tab = (TextView) (v.findViewById(R.id.tv_tab));
				tv_tab.setText(str);
				tab.setCustomView(v);
			} else {
				tab.setCustomView(null);
				tab.setText(str);
			}
		}
	}

	public void setCurrentTabPosition(int position) {
		// Moving the pager makes MyOnPageChangeListener select the matching tab, so callers only
		// need to move the pager.
		if (position >= 0 && position < actionBar.getTabCount()) {
			mPager.setCurrentItem(position);
		}
	}

	private final ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		// When the pager already shows that page, setCurrentItem does not fire onPageSelected
		// again, so the tab and page listeners do not keep calling each other.
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mPager != null) {
				mPager.setCurrentItem(tab.getPosition());
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	};

	// 初始化viewpager
	public void InitViewPager() {
		mPager = (HonerViewPager) view.findViewById(R.id.viewpager);
		// A limit of 2 with three pages keeps every fragment alive, so switching tabs never
		// recreates one.
		mPager.setOffscreenPageLimit(2);
		// List order fixes the page indexes: 0 list, 1 book types, 2 user center. The tab
		// positions depend on the same order.
		list_fragment = new ArrayList<Fragment>();
		Fragment newMian_Fragment_List = new NewMian_Fragment_List();

		list_fragment.add(newMian_Fragment_List);

		BookType_Fragment newMian_Fragment_booktype_hot = new BookType_Fragment();
	 list_fragment.add(newMian_Fragment_booktype_hot);
		mUserCenterFragment=new UserCenter_Fragment();
		list_fragment.add(mUserCenterFragment);

		mPager.init(NewMain.this);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list_fragment));
		mPager.setCurrentItem(0);
		// The listener is attached after page 0 is set, so it only reports later page changes.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/** 获取屏幕宽度(px) */
	public static int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// 页卡切换监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * A swipe selects the matching action-bar tab and posts the new index as Gallery_Fling;
		 * for example, swiping to the user center posts Gallery_Fling(2).
		 */
		@Override
		public void onPageSelected(int arg0) {
			getActionBar().selectTab(getActionBar().getTabAt(arg0));

			EventBus.getDefault().post(new Gallery_Fling(arg0));
		}

	}

	// viewpager的适配器
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the caller's list itself. FragmentPagerAdapter asks getItem for a position only
		 * when its FragmentManager has no fragment there yet, so later changes to the list do not
		 * replace pages already added.
		 */
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms quit. For example, a press at 10000 ms with mExitTime 0
		// shows the toast and records 10000; a second press at 11500 comes 1500 ms later and
		// exits, while one at 12500 would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Toast.makeText(NewMain.this,
						ResUtil.getStringRES(NewMain.this, R.string.finish_app),
						200).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Before the process exits, marks the app as no longer at home and removes one
				// cached image entry from ImageLoader's disk cache.
				PreferencesDB.getInstance().setAppIsHome(false);
				ImageLoader.getInstance()
						.getDiskCache()
						.remove("http://media.example/play.png");
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// The back key is consumed on both paths, so the default handler never finishes the
			// activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 广播接受，取消绑定华为帐号
	 * 
	 * @param hw
	 */
	public void onEventMainThread(HW_Broadcast hw) {
		// Signs out through OpenHwID, then clears local state in three places: the in-memory
		// account, the whole hwid_config.pref file, and userId plus headPictureURL in userinfo.
		// commit writes synchronously before the method returns.
		OpenHwID.logOut(this, "YOUR_HW_APP_ID", null, null);
		HwAccountManager.getIntance().restCurrentAccountInfo();
		SharedPreferences pref = ECApplication.instance().getSharedPreferences(
				"hwid_config.pref", MODE_PRIVATE);
		pref.edit().clear().commit();
		SharedPreferences sf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor sf_ = sf.edit();
		sf_.putLong("userId", 0);
		sf_.putString("headPictureURL","");
		sf_.commit();
	}

	@Override
	protected void onDestroy() {
		OpenHwID.releaseResouce();
		if (mAccountInfoChangeReceiver != null) {
			unregisterReceiver(mAccountInfoChangeReceiver);
		}
		// An analytics report is sent only when the user has agreed.
		if(PreferencesDB.getInstance().getAgreeValue()){
			HiAnalytics.onReport(NewMain.this); 
		}
		super.onDestroy();
		// Dismisses the consent dialog if it is still showing as the activity goes away.
		if (mMyAgreementDialog != null) {
			mMyAgreementDialog.dismiss();
		}
		// mMessageReceiver exists only after initReceiver has run, and that needs the consent step
		// to have passed.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		// initReceiver registers both local receivers together, so one null check covers both.
		if (mShareReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
		}
		EventBus.getDefault().unregister(this);
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
		}
		if (user_experience_oberver != null) {
			getContentResolver().unregisterContentObserver(
					user_experience_oberver);
		}
		// Drops the worker thread's pending tasks, then stops that thread.
		clearMessageAndCallbacks();

	}

	private void setSiteLanguage() {
		// A non-empty site language from Config overrides the device language. For example, with
		// no saved value on a French device, "fr" is stored.
		String lang = Locale.getDefault().getLanguage();
		if (Config.getSiteLanguage(this).length() != 0) {
			lang = Config.getSiteLanguage(NewMain.this);
		}
		Preferences preferences = new Preferences(this);
		preferences.setSiteLanguage(lang);
	}

	private void showAgreement() {
		// If no "userID" string is stored, the saved user fields are reset to empty values before
		// startup continues.
		SharedPreferences sf = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		String hwAccountID = sf.getString("userID", "");
		if (hwAccountID == null || hwAccountID.equals("")) {
			SharedPreferences.Editor sf_clear = getSharedPreferences("userinfo",
					Context.MODE_PRIVATE).edit();
			sf_clear.putLong("userId", 0);
			sf_clear.putString("headPictureURL","");
			sf_clear.putString("userName", "");
			sf_clear.putString("nick","");
			sf_clear.commit();
		}

		// A stored tip of "1" means consent was already given with the box checked, so setup runs
		// at once. Any other value shows the dialog, and its accept button runs the same setup.
		if (PreferencesDB.getInstance().getAgreeTip().equals("1")) {

			if(PreferencesDB.getInstance().getAgreeValue()){
				HiAnalytics.onReport(NewMain.this);
			}
			
			AppConfig.configure(this);
			// Here the language is written on a new thread; in the dialog path it is written on
			// the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					setSiteLanguage();
				}
			}).start();
			UserInfoMgr.getInstance().Init(this);
			InitViewPager();
			initReceiver();
			addPushInit();
			boolean network_status = NetworkHelper.verifyConnection(this);
			if(network_status){
				is_in_network=true;
			}
			

		} else {
			// 华为隐私条款
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			final View longinDialogView = layoutInflater.inflate(
					R.layout.dialog_agreement, null);
			final LinearLayout layout_content=(LinearLayout) longinDialogView.findViewById(R.id.layout_content);
			// On API 21 and above the content gets 20 dp of side padding, converted to pixels by
			// dip2px.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				int nPadding=ResUtil.dip2px(this, 20);
				layout_content.setPadding(nPadding, 0, nPadding, 0);
			}
			
			mCheckBoxNoTip = (CheckBox) longinDialogView
					.findViewById(R.id.check_notip);
			final TextView tv_content = (TextView) longinDialogView
					.findViewById(R.id.text_content4);
			// The no-tip box starts checked, so accepting without touching it stores "1" and skips
			// the dialog on later launches.
			mCheckBoxNoTip.setChecked(true);
			TextView tv_content1 = (TextView) longinDialogView
					.findViewById(R.id.text_content1);
			TextView tv_content2 = (TextView) longinDialogView
					.findViewById(R.id.text_content2);
			TextView tv_content3 = (TextView) longinDialogView
					.findViewById(R.id.text_content3);
			tv_content1.setText(getResources().getString(
					R.string.agreement_text1));
			tv_content2.setText(getResources().getString(
					R.string.agreement_text2));
			tv_content3.setText(getResources().getString(
					R.string.agreement_text3));
			tv_content.setText(getResources().getString(
					R.string.agreement_text4));
			// One SpannableString carries both keyword spans. Each setKeyWorkClickable call adds a
			// span and sets the text again, so after the second call both keywords are clickable.
			SpannableString ss = new SpannableString(tv_content.getText());
			setKeyWorkClickable(
					tv_content,
					ss,
					getResources().getString(R.string.agreement_key),
					new NoUnderLineClick(new OnTextviewClickListener() {

						@Override
						public void setStyle(TextPaint ds) {
							ds.setColor(getResources().getColor(
									R.color.main_bg));
							ds.setUnderlineText(false);
						}

						@Override
						public void clickTextView() {

							// Tapping the first keyword asks for confirmation. Confirming opens
							// Privacy_Web_Activity with its title extra only when a connection is
							// available; otherwise a toast asks the user to check settings.
							AlertDialog.Builder agreementDialog = new AlertDialog.Builder(
									tv_content.getContext());
							agreementDialog.setTitle(ResUtil.getStringRES(
									NewMain.this, R.string.prompt));
							agreementDialog.setMessage(ResUtil.getStringRES(
									NewMain.this, R.string.hw_prompt));
							agreementDialog.setNegativeButton(
									ResUtil.getStringRES(NewMain.this,
											R.string.ql_cacel), null);
							agreementDialog.setPositiveButton(
									ResUtil.getStringRES(NewMain.this,
											R.string.ql_aggreement_check),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											boolean network_status = NetworkHelper
													.verifyConnection(NewMain.this);
											if (!network_status) {
												Toast.makeText(
														NewMain.this,
														getResources()
																.getString(
																		R.string.no_network_chenk_setting),
														0).show();
											} else {
												Intent i = new Intent(
														NewMain.this,
														Privacy_Web_Activity.class);
												i.putExtra("title", "huawei");
												startActivity(i);
											}

										}

									});
							agreementDialog.create();
							agreementDialog.show();
						}
					}));
			setKeyWorkClickable(
					tv_content,
					ss,
					getResources().getString(R.string.muji_agreement_key),
					new NoUnderLineClick(new OnTextviewClickListener() {

						@Override
						public void setStyle(TextPaint ds) {
							ds.setColor(getResources().getColor(
									R.color.main_bg));
							ds.setUnderlineText(false);
						}

						@Override
						public void clickTextView() {

							// Same flow for the second keyword, with a different prompt and title
							// extra.
							AlertDialog.Builder agreementDialog = new AlertDialog.Builder(
									tv_content.getContext());
							agreementDialog.setTitle(ResUtil.getStringRES(
									NewMain.this, R.string.prompt));
							agreementDialog.setMessage(ResUtil.getStringRES(
									NewMain.this, R.string.muji_prompt));
							agreementDialog.setNegativeButton(
									ResUtil.getStringRES(NewMain.this,
											R.string.ql_cacel), null);
							agreementDialog.setPositiveButton(
									ResUtil.getStringRES(NewMain.this,
											R.string.ql_aggreement_check),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											boolean network_status = NetworkHelper
													.verifyConnection(NewMain.this);
											if (!network_status) {
												Toast.makeText(
														NewMain.this,
														getResources()
																.getString(
																		R.string.no_network_chenk_setting),
														0).show();
											} else {
												Intent i = new Intent(
														NewMain.this,
														Privacy_Web_Activity.class);
												i.putExtra("title", "muji");
												startActivity(i);
											}

										}

									});
							agreementDialog.create();
							agreementDialog.show();
						}
					}));
			
			AlertDialog.Builder agreementDialog = new AlertDialog.Builder(this);

			agreementDialog.setTitle(ResUtil.getStringRES(this,
					R.string.w_hw_study));
			agreementDialog.setView(longinDialogView);

			agreementDialog.setPositiveButton(
					ResUtil.getStringRES(this, R.string.ql_aggreement_check),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// The checkbox decides whether the choice is remembered: unchecked
							// stores "0", so the dialog comes back on the next launch.
							if (mCheckBoxNoTip.isChecked()) {
								PreferencesDB.getInstance().setAgreeTip("1");
							} else {
								PreferencesDB.getInstance().setAgreeTip("0");
							}
							
							if(PreferencesDB.getInstance().getAgreeValue()){
								HiAnalytics.onReport(NewMain.this);
							}
							
							UserInfoMgr.getInstance().Init(NewMain.this);
							// registerReceivers already ran in onCreate; unregistering before
							// registering again leaves a single registration.
							unregisterReceiver(mAccountInfoChangeReceiver);
							registerReceivers();
							AppConfig.configure(NewMain.this);

							setSiteLanguage();

							InitViewPager();
							initReceiver();
							addPushInit();
							
							
							boolean network_status = NetworkHelper
									.verifyConnection(NewMain.this);
							if(network_status){
								is_in_network=true;
							}
							

						}
					});
			agreementDialog.setNegativeButton(
					ResUtil.getStringRES(this, R.string.ql_cacel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declining ends the process. Because of setCancelable(false) below,
							// back and outside taps cannot skip the choice.
							System.exit(0);
						}
					});
			agreementDialog.setCancelable(false);
			agreementDialog.create();
			// Kept so onDestroy can dismiss it.
			mMyAgreementDialog = agreementDialog.show();
		}
	}

	/**
	 * 给TextView里的字符串设置点击事件， 主要用于区分tv里不可点击的文字.
	 * 
	 * @param tv
	 *            : 需要设置的tv
	 * @param clickableSpan
	 *            : 处理点击事件的ClickableSpan
	 * @param text
	 *            : tv显示的全部文字
	 * @param start
	 *            : 需要设置点击事件文字的起始位置
	 * @param end
	 *            : 需要设置点击事件文字的结束位置
	 */
	private void setClickableSpanForTextView(TextView tv,
			ClickableSpan clickableSpan, String text, int start, int end) {

		// Out-of-range or empty spans fall back to plain text. For example, a four-character text
		// with start 1 and end 6 fails end <= 4, so only the text is set.
		if (start < 0 || start >= end || end > text.length()) {
			tv.setText(text);
			return;
		}

		SpannableString sp = new SpannableString(text);
		sp.setSpan(clickableSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp);
		// The movement method sends touches on the span to its onClick; turning focus and clicks
		// off afterwards leaves only the span responsive.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setFocusable(false);
		tv.setClickable(false);
		tv.setLongClickable(false);
	}

	private void setKeyWorkClickable(TextView textview, SpannableString ss,
			String key, ClickableSpan cs) {

		// An empty key is skipped. The span covers the last occurrence of key in ss; for example,
		// a key of length 4 found last at index 10 gives the range 10 to 14. The key must appear
		// in the text for that range to be valid.
		if (!"".equals(key)) {
			int start = ss.toString().lastIndexOf(key);
			int end = start + key.length();
			setClickTextView(textview, ss, start, end, cs);
		}
	}

	private void setClickTextView(TextView textview, SpannableString ss,
			int start, int end, final ClickableSpan cs) {

		// Adds to the spans already on ss and sets the text again, so earlier keyword spans stay
		// in place.
		ss.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(ss);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		textview.setFocusable(false);
		textview.setClickable(false);
		textview.setLongClickable(false);
	}

	
	/**
	 * Local-broadcast receivers created in initReceiver; null until then.
	 */
	private BroadcastReceiver mShareReceiver, mProgressReceiver;

	private void initReceiver() {
		String[] actions = new String[] { ConnectivityManager.CONNECTIVITY_ACTION
		};
		// The null check keeps a second initReceiver call from building a second connectivity
		// receiver. The local receivers below are registered again on each call.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 1000, actions);
			mMessageReceiver.register(this);
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(mShareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A share request opens the system chooser with the share text followed by the
				// app's store page.
				String content = NewMain.this.getResources().getString(
						R.string.share_text)
						+ "http://appstore.huawei.com/app/YOUR_HW_APP_ID";
				Intent i_share = new Intent(android.content.Intent.ACTION_SEND);
				i_share.setType("text/plain");
				i_share.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(i_share, NewMain.this
						.getResources().getString(R.string.share_to)));
			}

		}, new IntentFilter("com.gear.action.message.getshare"));

		lbm.registerReceiver(mProgressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String strProgress = intent
						.getStringExtra("progress");
				// The progress extra is reported to analytics only when it is present and the user
				// has agreed.
				if(null != strProgress && PreferencesDB.getInstance().getAgreeValue()){
					HiAnalytics.onEvent(NewMain.this, "study_progress", strProgress); 
				}
			}

		}, new IntentFilter("com.gear.action.message.getprogress"));
	}

	@Override
	public void onReceive(Intent intent) {
		// For each connectivity change: an active connection posts Hot_LoadData. A move to
		// cellular shows the tip once; for example, Wi-Fi to cellular shows it, and a second
		// cellular broadcast does not. A type of "none" posts Net_Error(2).
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (NetworkHelper.verifyConnection(this.getApplicationContext())) {
				EventBus.getDefault().post(new Hot_LoadData());
				
			}
			if (NetworkHelper.getConnectivityType(this).equals("cellular")) {
				if (!mbCellular) {
					Toast.makeText(
							this,
							ResUtil.getStringRES(NewMain.this,
									R.string.wifi_tip), Toast.LENGTH_LONG)
							.show();
				}
				mbCellular = true;
			} else {
				mbCellular = false;
				if (NetworkHelper.getConnectivityType(this).equals("none")) {
					EventBus.getDefault().post(new Net_Error(2));
				}
			}
		}
	}

	/**
	 * Forwards the three account actions from registerReceivers to the user center fragment;
	 * broadcasts that arrive before InitViewPager are dropped.
	 */
	private BroadcastReceiver mAccountInfoChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mUserCenterFragment != null) {
				mUserCenterFragment.handleAccountInfoChange(action);
			}
		}
	};

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");
		filter.addAction("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE");
		filter.addAction("com.huawei.hwid.loginSuccess.anonymous");
		registerReceiver(mAccountInfoChangeReceiver, filter);
	}

	/**
	 * Head picture URL read on the pool thread in select_hw_acccount and compared in
	 * Head_ResReqHandler.onComplete to detect a changed picture.
	 */
	private String thread_select_head_img="";
	
	/**
	 * 选择当前华为帐号
	 */
	private void select_hw_acccount() {
		// Reloads the local account data on the calling thread before the pool task reads it.
		HwAccountManager.getIntance().getCurrentAccountInfo()
				.parseAccountInfoFromLocal();
		Runnable r = new Runnable() {

			@Override
			public void run() {

				boolean isExistHwID = StringUtils.isPkgInstalled(
						NewMain.this, "com.huawei.hwid");
				// Nothing happens when the account package is not installed.
				if (isExistHwID) {
					String hwAccountName = Huawei_Account
							.getHuaweiName(NewMain.this);
					AccountInfo info=HwAccountManager.getIntance().getCurrentAccountInfo();
					String hwstudyAccountName =info.getAccountName();
					thread_select_head_img=info.getHeadPictureURL();
					StringUtils
							.compareAccountName(hwAccountName, hwstudyAccountName);
					// If the device account name and the stored one differ, the code signs out and
					// clears local data as the HW_Broadcast handler does, clearing nick and
					// userName as well. It then posts Login_Bus(2, 0) and Event_Account.
					if (!(StringUtils.compareAccountName(hwAccountName,
							hwstudyAccountName))) {
						OpenHwID.logOut(NewMain.this, "YOUR_HW_APP_ID", null, null);
						HwAccountManager.getIntance().restCurrentAccountInfo();
						SharedPreferences pref = ECApplication.instance()
								.getSharedPreferences("hwid_config.pref",
										MODE_PRIVATE);
						pref.edit().clear().commit();
						SharedPreferences sf_ = getSharedPreferences("userinfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor sf_del = sf_.edit();
						sf_del.putLong("userId",0);
						sf_del.putString("headPictureURL","");
						sf_del.putString("nick","");
						sf_del.putString("userName", "");
						sf_del.commit();
						EventBus.getDefault().post(new Login_Bus(2, 0));						
						EventBus.getDefault().post(new Event_Account());
					} else {
						// If the names match and a head picture is stored, user info is fetched
						// asynchronously, and head_Handler, created in onSuccess, receives the
						// result.
						if (!("").equals(thread_select_head_img)) {
							String as = OpenHwID.getAccessToken(NewMain.this,
									"YOUR_HW_APP_ID", null, null);
							OpenHwID.userInfoRequest(NewMain.this,
									head_Handler, as, 0, null);

						}

					}
				}

			}
		};
		ThreadPoolManager.getInstance().addTask(r);

	}

	private Head_ResReqHandler head_Handler;

	/**
	 * Reads headPictureURL from the JSON in res_content and removes all its spaces. A parse
	 * failure or a missing key leaves it empty, and nothing changes. A non-empty URL that differs
	 * from the stored one is saved to userinfo and announced with HW_Change.
	 */
	private class Head_ResReqHandler extends ResReqHandler {
		@Override
		@SuppressLint("NewApi")
		public void onComplete(Bundle bundle) {
			String img=bundle.getString("res_content", "");
			String headPictureURL="";
			try {
				headPictureURL=new JSONObject(img).getString("headPictureURL").trim().replace(" ", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(!("").equals(headPictureURL)){
				if(!(thread_select_head_img.equals(headPictureURL))){
					SharedPreferences.Editor editor=getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
					editor.putString("headPictureURL", headPictureURL);
					editor.commit();
					EventBus.getDefault().post(new HW_Change(headPictureURL));
				}
			}
		}
	}

	/**
	 * 启动push,获取push token
	 */
	public void addPushInit() {
		// Asks PushManager for a push token and turns on normal push messages; the package name is
		// only logged.
		PushManager.requestToken(NewMain.this);
		PushManager.enableReceiveNormalMsg(NewMain.this, true);
		String packageName = this.getPackageName();
		Log.i("TAG", "try to get Token ," + "current packageName is "
				+ packageName);
	}

	/**
	 * 显示push红点
	 * 
	 * @param push
	 */
	public void onEventMainThread(EventBus_Push push) {
		// Code 4 recounts and answers with EventBus_Push(6), and code 5 answers with 7. Neither
		// answer is 4 or 5, so this subscriber does not react to its own posts.
		if (push.getId() == 4) {
			getCountAndMsg(false);
		} else if (push.getId() == 5) {
			getCountAndMsg(true);
		}

	}

	/**
	 * 显示push红点
	 */
	private void getCountAndMsg(final boolean isOff) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs on the pool. It reads every push row from the provider and hands badge
				// changes to handler, because the action bar must only be touched on the main
				// thread.
				Uri uri = Uri.parse(PushContentProvider.URI_QUERY);
				Cursor c = getContentResolver().query(uri, null, null, null,
						null);
				List<Push_Data> list_result = new ArrayList<Push_Data>();

				while (c != null && c.moveToNext()) {
					Push_Data push_data = new Push_Data(
							c.getInt(c.getColumnIndex("category_id")),
							c.getInt(c.getColumnIndex("video_id")),
							c.getInt(c.getColumnIndex("bookshelf_id")),
							c.getString(c.getColumnIndex("category_name")));
					list_result.add(push_data);

				}
				if (c != null)
					c.close();
				// For example, rows with category ids 0, 1 and 3 give one home item and one
				// bookshelf item: message 9 is sent if is_show_red_hot is true, and 11 if
				// is_show_red_bookShelf is true. Rows with only id 3 send 10 and 14 instead.
				if (null != list_result && list_result.size() != 0) {
					int count_hot_index = 0;
					for (Push_Data push : list_result) {
						if (push.getCategory_id() == 0) {
							count_hot_index++;
						}
					}
					// The inner loop stops at the first match, so each run sends at most one 9;
					// the bookshelf loop below does the same for 11.
					if (count_hot_index > 0) {
						for (Push_Data push : list_result) {
							if (push.getCategory_id() == 0) {
								if (is_show_red_hot) {
									Message msg = handler.obtainMessage();
									msg.what = 9;
									handler.sendMessage(msg);
								}
								break;
							}
						}

					} else {
						Message msg = handler.obtainMessage();
						msg.what = 10;
						handler.sendMessage(msg);
					}
					int count_book_index = 0;// 红点判断
					for (Push_Data push : list_result) {
						if (push.getCategory_id() == 1
								|| push.getCategory_id() == 2) {
							count_book_index++;
						}
					}
					if (count_book_index > 0) {
						for (Push_Data push : list_result) {
							if (push.getCategory_id() == 1
									|| push.getCategory_id() == 2) {
								if (is_show_red_bookShelf) {
									Message msg = handler.obtainMessage();
									msg.what = 11;
									handler.sendMessage(msg);
								}
								break;
							}

						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 14;
						handler.sendMessage(msg);
					}
					// The reply is posted whether or not any rows were found: 7 when called with
					// isOff, 6 otherwise.
					if (isOff) {
						EventBus.getDefault().post(new EventBus_Push(7));
					} else {
						EventBus.getDefault().post(new EventBus_Push(6));
					}

				} else {
					if (isOff) {
						EventBus.getDefault().post(new EventBus_Push(7));
					} else {
						EventBus.getDefault().post(new EventBus_Push(6));
					}

				}

			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	private void select_User_Experience() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = getContentResolver();
				if (cr != null) {
					// A missing setting reads as -1 and is stored as the string "-1"; a value of 1
					// is stored as "1".
					int userInvolved = Settings.Secure.getInt(cr,
							"user_experience_involved", -1);
					PreferencesDB.getInstance().setAgreeCollect(
							String.valueOf(userInvolved));
				}
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * push token上传
	 */
	public void onEventMainThread(Eventbus_Token e_token) {
		String url = "http://app-server.example:9080/rest/user/userRecord";
		// Sends the push token together with the stored userId, which is 0 when none is saved. The
		// result is only logged, and each failure tag gets its own log text.
		String token = e_token.getToken();
		SharedPreferences sf = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		long userId = sf.getLong("userId", 0);
		Map<String, Object> kv = new HashMap<String, Object>();
		kv.put("token", token);
		kv.put("userId", userId);
		OkHttpUtil.postHttp(url, kv, null, new OkHttpUtil.PostHttp() {

			@Override
			public void getSuccess() {
				Log.i("TAG", "上传token成功");
			}

			@Override
			public void getFailure(int tag, String errorMsg) {
				switch (tag) {
				case 0:
					Log.i("TAG", "上传token失败,请求不是200" + tag + "  " + errorMsg);
					break;
				case 1:
					Log.i("TAG", "上传token失败,请求异常" + tag + "  " + errorMsg);
					break;
				case 2:
					Log.i("TAG", "上传token失败,参数为空" + tag + "  " + errorMsg);
					break;

				}
			}
		});

	}

	/**
	 * 推送进来红点通知
	 */
	public void onEventMainThread(Eventbus_Updata_Red updata_red) {
		// Shows the user center badge through message 15.
		Message msg = handler.obtainMessage();
		msg.what = 15;
		handler.sendMessage(msg);
	}

	private boolean isBinded;

	// 接受push数据更新
	private ContentObserver co = new ContentObserver(new Handler()) {

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		// The observer's Handler was created during field setup on the main thread, so changes
		// arrive there. The push list is counted while holding the application object's monitor.
		// Only badges whose count is zero are hidden here; getCountAndMsg shows them. The launcher
		// badge gets the sum: for example, ids 0, 0, 2 and 5 give 2 + 1 = 3.
		@Override
		public void onChange(boolean selfChange) {

			synchronized (ECApplication.instance()) {
				List<Push_Data> list = ECApplication.instance().getPushList();
				int count_hot = 0, count_bookshelf = 0;
				for (Push_Data p : list) {
					if (p.getCategory_id() == 0) {
						count_hot++;
					} else if (p.getCategory_id() == 2
							|| p.getCategory_id() == 1) {
						count_bookshelf++;
					}
				}
				if (count_bookshelf <= 0) {
					Message msg = handler.obtainMessage();
					msg.what = 14;
					handler.sendMessage(msg);
				}
				if (count_hot <= 0) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					handler.sendMessage(msg);
				}
				StringUtils.setRedbadge(NewMain.this, count_hot + count_bookshelf);

			}
		}

	};

	private ContentObserver user_experience_oberver = new ContentObserver(
			new Handler()) {
		// Each change to the observed setting copies its current value again on the pool.
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			select_User_Experience();
		}
	};

	// 耗时任务提交
	public void addAsyncTask(Runnable r) {
		// The thread is started on the first call, and mWorker is created then. Tasks run one at a
		// time, in the order posted, on that thread.
		if (!mWorkerThread.isAlive()) {
			mWorkerThread.start();
			mWorker = new Handler(mWorkerThread.getLooper());
		}
		mWorker.post(r);

	}

	private HandlerThread mWorkerThread = new HandlerThread("work_thread");

	private void clearMessageAndCallbacks() {
		// Everything still queued is dropped first; quitSafely then lets messages that are already
		// due finish.
		if (mWorker != null) {
			mWorker.removeCallbacksAndMessages(null);
		}
		mWorkerThread.quitSafely();
	}
	/**
	 * Requested with request code 1 in onCreate.
	 */
	public static String[] sPermissions = {
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE};

private PermissionUtils.PermissonListener mPermissonListener = new PermissionUtils.PermissonListener() {
@Override
public void onRequested(boolean requested, String[] permissions, int[]grantResults) {
  // A granted result continues startup through onSuccess.
  if (requested) {
      onSuccess();
  } else {
	  StringBuilder sb=new StringBuilder();
	  // Adds a reason line only for a denied phone-state or read-storage permission. A denied
	  // write-storage permission adds no line but still leads to the dialog.
	  for(int i=0;i<grantResults.length;i++){
		  if(grantResults[i]==PackageManager.PERMISSION_DENIED){
			  if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
				  sb.append("\n"+ResUtil.getStringRES(NewMain.this, R.string.prompt_go_setting_permgrouplab_phoneCalls));
			  }else if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
				  sb.append("\n"+ResUtil.getStringRES(NewMain.this, R.string.prompt_go_setting_permgrouplab_storage));
			  }
			  
		  }
	  }
	  AlertDialog.Builder agreementDialog = new AlertDialog.Builder(NewMain.this);
	  agreementDialog.setTitle(ResUtil.getStringRES(NewMain.this, R.string.prompt));
      agreementDialog.setMessage(ResUtil.getStringRES(NewMain.this, R.string.prompt_coce_permisson_setting)+sb.toString());
      // Both buttons finish the activity; the positive one first opens this app's details page in
      // system settings.
      agreementDialog.setPositiveButton(ResUtil.getStringRES(NewMain.this, R.string.prompt_go_setting), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  Utils.showInstalledAppDetails(NewMain.this, "com.dalvoto.honorstudy.huawei");
        	  goSetting=true;
        	  finish();
          }
      });
	  agreementDialog.setNegativeButton(ResUtil.getStringRES(NewMain.this, R.string.ql_cacel),new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              finish();
          }
      });
      agreementDialog.setCancelable(false);
      agreementDialog.create();
      agreementDialog.show();
	  return;
  }
}
};
boolean goSetting=false;

	public void onSuccess() {
		// head_Handler is created before showAgreement and anything that could start a user-info
		// request. InitTextView then builds the tabs that the pager listeners select.
		head_Handler = new Head_ResReqHandler();
		InitTextView();
		showAgreement();
		select_User_Experience();
		mbCellular = false;
	
	}
	
	/**
	 * Callbacks for NoUnderLineClick: clickTextView on a tap, and setStyle to restyle the text
	 * paint when the span is drawn.
	 */
	public interface OnTextviewClickListener {

		public void clickTextView();

		public void setStyle(TextPaint ds);
	}

	/**
	 * updateDrawState applies the default link style first and then lets the listener override it;
	 * showAgreement sets the main_bg color and removes the underline.
	 */
	private class NoUnderLineClick extends ClickableSpan {
		private OnTextviewClickListener mListener;

		public NoUnderLineClick(OnTextviewClickListener listener) {
			super();
			this.mListener = listener;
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



	public static HashMap<Integer, String> TEST_TEXT;

}
