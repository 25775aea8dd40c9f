/*
 * Shows one course's detail screen: a picture banner, price and sales counts, three paged tabs,
 * and buttons to buy, collect and share the course. The course arrives as a serialized BookShelf
 * in the launching Intent, and onCreate hands off to onSuccess, which binds views, registers with
 * EventBus and starts the detail and collection-list requests on ThreadPoolManager workers. The
 * worker code touches no views; it posts Message codes to handler, whose switch updates the UI and
 * chains the next step, so a purchase runs buyBook, getOrder, message 9, then getFreeCource or
 * huawei_Pay, and ends in getFreeCourceSuccess or PAY_RESULT opening Activity_BookShelfInfo. Login
 * results reach updateInfo through hwIDCallback, and upLoading then swaps the HwID uid for a
 * server userId. UserInfoMgr.mOpenDetailCount counts open detail screens so EventBus close events
 * can finish the older copies.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.galteren.android.core.newdesign.activity.BaseFragmentActivity;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ShareUtils;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.HotVideoItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EventBus_CourseDetail;
import com.dalvoto.honorstudy.huawei.bean.Event_CloseFirstDetail;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_UpdataMyCollect;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.ui.fragment.course.CourseDetail_Fragment;
import com.dalvoto.honorstudy.huawei.ui.fragment.course.CourseVideoList_Fragment2;
import com.dalvoto.honorstudy.huawei.ui.fragment.course.Recommend_Fragment;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.UploadLoginToken;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.CustomScrollView;
import com.dalvoto.honorstudy.huawei.view.MyGallery;
import com.dalvoto.honorstudy.huawei.view.MyViewPager;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.dalvoto.honorstudy.huawei.view.ViewPagerFragmentAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hianalytics.android.v1.HiAnalytics;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for every tappable view bound in findView, and
 * CustomScrollView.OnScrollListener so onScrollChanged can show or hide topSuspension as the page
 * scrolls.
 */
public class CourseDetailActivity extends BaseFragmentActivity implements
OnClickListener,CustomScrollView.OnScrollListener{

	/**
	 * Set first thing in onCreate; getUserInfo and most toasts and resource lookups go through it,
	 * so nothing that uses it may run before that assignment.
	 */
	private Context mContext;
	
	/**
	 * Two rows of the same three tab labels; onClick maps both rows to the same pager pages and
	 * setbackground styles both alike, so they always show the same selection.
	 */
	private TextView tv_photo, tv_video, tv_recommend;
	
	private TextView tv_photo1, tv_video1, tv_recommend1;

	/**
	 * Banner of course pictures; its adapter is only created once the detail response arrives, so
	 * it is empty until then.
	 */
	private MyGallery gallery;
	private HotVideoItemAdapter adv_adapter;
	
	/**
	 * topSuspension is made visible only while the scroll offset is at or past suspension's top
	 * (see onScrollChanged); suspension is also the target the scroll view returns to after a tab
	 * change.
	 */
	private LinearLayout topSuspension;
	private LinearLayout suspension;
	private FrameLayout parent_layout;
	/**
	 * 存放轮播数据集合
	 */
	private ArrayList<BookShelf> mHotPointList = new ArrayList<BookShelf>();
	/**
	 * The course being shown, read from the Intent extra "object" and replaced by a matching entry
	 * in onEventMainThread(EventBus_CourseDetail). Its id, price, title and status drive almost
	 * every request and branch here; status 1 is the value a successful payment sets, and with it
	 * the buy bar is hidden.
	 */
	private BookShelf bookShelf;
	private TextView tvTitle, tvPriceShow, tvPrice, tvDiscontPrice, tvSellCount, tvCollectionCount, tvUserBuy,tvLevelGame;
	private TextView tvUserCollection, tvUserCollectionEd;//收藏和取消收藏
	/**
	 * Banner position display: tvCurrentIndex holds the 1-based current picture and tvTotleSum the
	 * "/count" suffix, both filled from the detail response.
	 */
	private TextView tvCurrentIndex,tvTotleSum;//当前banner索引
	private MyViewPager viewPager;
	/**
	 * Container of the buy and collect bar; hidden for a course with status 1.
	 */
	private LinearLayout viewInScroll;
	private ViewPagerFragmentAdapter adapter;
	/**
	 * Codes posted to handler by the worker methods; each request posts at most one of its pair,
	 * and a status other than 200 or 204 posts neither. Other codes used by handler are 9, 10, 11
	 * and 88 and PAY_RESULT, so any new code must avoid all of these values.
	 */
	private final static int getBookDetailSuccess = 1;
	private final static int getBookDetailFail = 2;

	private final static int userCollectionSuccess = 3;
	private final static int userCollectionFail = 4;
	
	private final static int getUserCollectionListSuccess = 5;
	private final static int getUserCollectionListFail = 6;
	
	private final static int getFreeCourceSuccess = 112;
	private final static int getFreeCourceFail = 113;
	
	public final static int REFRESH_UI = 10086;

	private HWAccountHandler hwAccountHandler;
	private IHwIDCallBack hwIDCallback = null;
	private Bundle bundle_huawei = null;
	/**
	 * sign and muji_orderId are filled by getOrder from the buycource reply on the OkHttp callback
	 * thread, then read on the main thread by huawei_Pay or getFreeCource after message 9.
	 */
	private String sign = "";
	private String muji_orderId = ""; // 生成华为订单号
	/**
	 * Loaded from R.string.hw_study in onSuccess; sent as studyPre when the order is created and
	 * prefixed to the title for productName and productDesc in huawei_Pay.
	 */
	private String hw_Study = ""; // 华为支付name前缀
	private MobileSecurePayHelper payHelper = null;
	/**
	 * Replaced wholesale on each collection-list success; only used to test whether bookShelf's id
	 * is among the user's collected courses.
	 */
	private ArrayList<BookShelf> userCollectionBookShelfList = new ArrayList<BookShelf>();//用户收藏数据集合
	
	/**
	 * Passed as the environment entry of the payment map in huawei_Pay.
	 */
	public static final String environment = "ENV_LIVE";

	/**
	 * Server-side user id from the "userinfo" preferences; 0 means no login, so the collection
	 * list is skipped and buy and collect fall back to openHwLogin. upLoading overwrites it after
	 * a login.
	 */
	private long userId;

	/**
	 * Values for currentClickButton, which remembers the last buy or collect tap so
	 * onEventMainThread(EventBus_CourseDetail) can resume that action when the event arrives.
	 */
	public static final String BUYCLICK = "BUYCLICK"; // 购买点击
	public static final String COLLECTIONCLICK = "COLLECTIONCLICK";// 收藏点击

	public static final int REQUEST_CODE = 100;
	// 返回支付信息
	public static final int PAY_RESULT = 1000;
	
	/**
	 * Shared by the initial detail load and the order request: every path that dismisses it also
	 * nulls it, and buyBook and login_order_id create a new dialog only when it is null, so an
	 * order started while the loading dialog is still up reuses it.
	 */
	private ProgressDialog pd; // 加载动画
	/**
	 * Non-cancelable dialog shown while updateInfo's server login runs; message 10 dismisses it,
	 * and upLoading sends that message on every outcome.
	 */
	private ProgressDialog pd_info;

	private String order_info ="";
	/**
	 * First picture URL from the detail response; the share action stops with a toast while it is
	 * null or empty.
	 */
	private String share_img = "";
	private String detailURL = "";
	private String currentClickButton = "";
	
	/**
	 * Order matters: mContext and userId are set before onSuccess so the collection request can be
	 * skipped for logged-out users, and bookShelf must be read from the Intent before onSuccess
	 * because findView reads its status, price and title. The "object" extra is required.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getUserInfo();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getWidth();
		// Raw display height in pixels; onSuccess later reduces it by 100dp to give the pager's
		// minimum height.
		height = wm.getDefaultDisplay().getHeight();
		
		// Value 1 makes this screen finish on either Event_CloseFirstDetail id; absent, it
		// defaults to 0. It is also passed into Recommend_Fragment in initViewPage.
		mnRecommendOrder = getIntent().getIntExtra("recommendorder", 0);//获得是否是推荐启动的
		bookShelf = (BookShelf) getIntent().getSerializableExtra("object");
		Util.getSysTheme(this, bookShelf.getTitle());
		setContentView(R.layout.activity_product_introduction);
		
		onSuccess();
		
		
		
	}

	/**
	 * Returns the current course, which onEventMainThread(EventBus_CourseDetail) may have swapped
	 * for a refreshed copy.
	 */
	public BookShelf getBookShelf()
	{
		return bookShelf;
	}
	/**
	 * Looks up the current course id in the event's list and adopts that entry, keeping the old
	 * object when none matches. A refreshed status of 1 opens Activity_BookShelfInfo and closes
	 * this screen; otherwise it refreshes the collection list and resumes the last action: a buy
	 * goes to login_order_id when a userName is stored, anything else re-checks collection later.
	 */
	public void onEventMainThread(EventBus_CourseDetail eventCourseDetail) {
		ArrayList<BookShelf> eventBooks = new ArrayList<BookShelf>();
		eventBooks.addAll(eventCourseDetail.getHandler_list()) ;
		for (int i = 0; i < eventBooks.size(); i++) {
			if (bookShelf.getId() == eventBooks.get(i).getId()) {
				bookShelf = eventBooks.get(i) ;
				break;
			}
		}
		
		if (bookShelf.getStatus() == 1) {
			tvUserBuy.setClickable(false) ;
			Intent i = new Intent(CourseDetailActivity.this, Activity_BookShelfInfo.class);
			i.putExtra("object", bookShelf) ;
			startActivity(i) ;
			finish() ;
		}else {
			getBookCollectionThread();
			if(getCurrentClickButton().equals(BUYCLICK)) {  //购买点击
				tvUserBuy.setClickable(false) ;
				tvUserBuy.setVisibility(View.VISIBLE);
				// userName is written by updateInfo only for a valid account, so an empty value
				// means no completed login and no order is created.
				String userName = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userName", "");
				if(!"".equals(userName)){
					login_order_id();
				}
			}else {  //收藏点击
				// isCollection is read 2 seconds later so the collection-list answer requested
				// above can land first; nothing waits for it. An already collected course just
				// shows that state, otherwise collectionBook runs only if the last tap was a
				// collect.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isCollection) {
							isCollection = true;
							setCollectionStatus(true);
						} else {
							if(getCurrentClickButton().equals(COLLECTIONCLICK)) {
								collectionBook();
							}
						}
					} 
				},2000) ;
			}
		}
	}

	public String getCurrentClickButton() {
		return currentClickButton;
	}


	public void setCurrentClickButton(String currentClickButton) {
		this.currentClickButton = currentClickButton;
	}


	/**
	 * Rereads userId from preferences; collectionBook and buyBook call it again so a value stored
	 * by upLoading after onCreate is seen.
	 */
	public void getUserInfo(){
		userId = mContext.getSharedPreferences("userinfo", MODE_PRIVATE).getLong("userId",0);
	}
	
	/**
	 * Runs once from onCreate: shows the loading dialog that the detail response dismisses,
	 * registers with EventBus (unregistered in onDestroy), builds the HwID callback before any
	 * login can be requested, binds views and pages, then starts the requests. Last, the
	 * open-detail counter is increased and this screen keeps its position in mOpenOrder.
	 */
	@Override
	public void onSuccess() {
		pd = new SafeProgressDialog(this);
		pd.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
		pd.setCancelable(true);
		pd.show();
		
		hwAccountHandler = new HWAccountHandler(this);
		
		
		EventBus.getDefault().register(this);
		order_info = getResources().getString(R.string.order_info);
		hw_Study = getResources().getString(R.string.hw_study);
		payHelper = MobileSecurePayHelper.getInstance();
		// huaweiLogin must run before anything can call openHwLogin, since it creates
		// hwIDCallback.
		huaweiLogin();

		findView();
		initViewPage();
		// Example: if the display is 1920px and dip2px returns 300 for 100dp, height becomes 1620,
		// the smallest height resetViewPagerHeight and resetMyViewPagerHeight give the pager.
		height = (height -ResUtil.dip2px(this, 100));


		getBookDetailThread();
		if(userId>0){
			getBookCollectionThread();
		}
		netWorkStatu();
		// mOpenOrder becomes this screen's 1-based position among open detail screens; the first
		// gets 1 and one opened on top of it gets 2. onDestroy decrements the shared count.
		int nCount = UserInfoMgr.getInstance().mOpenDetailCount;
		mOpenOrder = nCount+1;
		UserInfoMgr.getInstance().mOpenDetailCount = mOpenOrder;
	}
	

	private RelativeLayout error_network;
	private Button btn_try_network;
	
	/**
	 * Must run after findView because it toggles parent_layout. Tapping the error overlay
	 * re-checks connectivity and, once online, hides it and repeats the detail and collection
	 * requests; the button opens the system Settings screen.
	 */
	private void netWorkStatu() {
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);

		error_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean network_status = NetworkHelper.verifyConnection(mContext);

				if (!network_status) {
					Toast.makeText(mContext,getResources().getString(R.string.no_network_chenk_setting),Toast.LENGTH_SHORT).show();
				} else {
					error_network.setVisibility(View.GONE);
					parent_layout.setVisibility(View.VISIBLE);
					
					getBookDetailThread();
					if(userId>0){
						getBookCollectionThread();
					}
				}
			}
		});
		
		btn_try_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				startActivity(i);
			}
		});
		
		// When offline at startup the error overlay replaces the content; the requests already
		// queued in onSuccess still run and fail on their own.
		boolean network_status = NetworkHelper.verifyConnection(mContext);
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			parent_layout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 查找view
	 */
	CustomScrollView mCustomScrollView;
	
	/**
	 * Fills everything known from the Intent course before any request returns. For status 1 the
	 * buy bar is hidden, the scroll view loses its bottom margin and the pager gets 196px top
	 * padding; otherwise the buy button is shown.
	 */
	private void findView() {
		topSuspension = (LinearLayout) findViewById(R.id.top_suspension);
		suspension = (LinearLayout) findViewById(R.id.suspension);
		
		parent_layout = (FrameLayout) findViewById(R.id.parent_layout);
		
		viewPager = (MyViewPager) findViewById(R.id.view_pager);

		mCustomScrollView = (CustomScrollView) findViewById(R.id.scrollView);
		mCustomScrollView.setOnScrollListener(this);
		mCustomScrollView.setOnTouchListener(VIEW_TOUCH_DARK);
		
		viewInScroll = (LinearLayout) findViewById(R.id.viewInScroll);
		tvUserBuy = (TextView) findViewById(R.id.tv_user_buy);
		if(bookShelf.getStatus() ==1){
			tvUserBuy.setClickable(false);
			FrameLayout.LayoutParams layoutParams =(android.widget.FrameLayout.LayoutParams)mCustomScrollView.getLayoutParams();
			layoutParams.bottomMargin = 0;
			mCustomScrollView.setLayoutParams(layoutParams);
			viewInScroll.setVisibility(View.GONE);
			viewPager.setPadding(0, 196, 0, 0);
		}else{
			tvUserBuy.setVisibility(View.VISIBLE);
		}
		// Only the exact text "0.00" labels the button free_now; "0" or "0.0" get buy_now. Message
		// 9 uses the same test to choose a free claim over payment.
		if(bookShelf.getPrice().equals("0.00")){
			tvUserBuy.setText(getResources().getString(R.string.free_now));
		}else{
			tvUserBuy.setText(getResources().getString(R.string.buy_now));
		}
		tvCurrentIndex = (TextView) findViewById(R.id.tv_current_index);
		tvTotleSum = (TextView) findViewById(R.id.tv_totle_sum);
		tvUserCollection = (TextView) findViewById(R.id.tv_user_collection);
		tvUserCollectionEd = (TextView) findViewById(R.id.tv_user_collectioned);
		tvLevelGame = (TextView) findViewById(R.id.tv_level_game);
		tvUserBuy.setOnClickListener(this);
		tvUserCollection.setOnClickListener(this);
		tvUserCollectionEd.setOnClickListener(this);
		tvLevelGame.setOnClickListener(this);
		
		mCustomScrollView.setOnTouchListener(VIEW_TOUCH_DARK);
		gallery = (MyGallery) findViewById(R.id.banner_gallery);

		tv_photo = (TextView) findViewById(R.id.tv_photo);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_photo1 = (TextView) findViewById(R.id.tv_photo1);
		tv_video1 = (TextView) findViewById(R.id.tv_video1);
		tv_recommend1 = (TextView) findViewById(R.id.tv_recommend1);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(bookShelf.getTitle());
		tvPrice = (TextView) findViewById(R.id.tv_price);
		
		tvPriceShow = (TextView) findViewById(R.id.tv_price_show);
		tvDiscontPrice = (TextView) findViewById(R.id.tv_discont_price);
		
		String discourtPrice = bookShelf.getDiscourtPrice();
		// A discount counts as absent when null, empty or exactly "0"; otherwise the label
		// switches to priceHW, tvPrice keeps getPrice and the discount value is shown struck
		// through.
		if(discourtPrice==null || "".equals(discourtPrice) || "0".equals(discourtPrice)) {
			tvPriceShow.setText(mContext.getResources().getString(R.string.price) + ":");
			tvPrice.setText("¥" + bookShelf.getPrice());
			tvDiscontPrice.setText("");
			tvDiscontPrice.setVisibility(View.GONE);
		}else {
			tvPriceShow.setText(mContext.getResources().getString(R.string.priceHW) + ":");
			tvPrice.setText("¥" + bookShelf.getPrice());
			tvDiscontPrice.setVisibility(View.VISIBLE);
			tvDiscontPrice.setText("¥" + discourtPrice);
			// Paint.setFlags replaces every paint flag with strike-through alone, which clears
			// anti-aliasing; the next line turns it back on.
			tvDiscontPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线 
			tvDiscontPrice.getPaint().setAntiAlias(true);//抗锯齿 
		}
		
		
		tvSellCount = (TextView) findViewById(R.id.tv_sellcount);
		tvCollectionCount = (TextView) findViewById(R.id.tv_collectioncount);

		tv_photo.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		tv_photo1.setOnClickListener(this);
		tv_video1.setOnClickListener(this);
		tv_recommend1.setOnClickListener(this);

		// Page 0 starts selected to match the pager's default item; setbackground keeps both rows
		// in step afterwards.
		tv_photo.setTextColor(mContext.getResources().getColor(
				R.color.coursetab_color_text_select));
		tv_photo1.setTextColor(mContext.getResources().getColor(
				R.color.coursetab_color_text_select));
		tv_photo.setBackgroundResource(R.drawable.tab_1_selected);
		tv_photo1.setBackgroundResource(R.drawable.tab_1_selected);
		
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
	}
	private TextView tv_share;
	
	
	/** 多线程获得课程详细信息 **/
	public void getBookDetailThread() {
		// getBookDetail calls OkHttpUtil.execute synchronously, so it runs on a pool worker; the
		// result reaches the UI only as handler message 1 or 2.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				getBookDetail(bookShelf.getId());
			}
		};
		ThreadPoolManager.getInstance().addTask(run);		
	}
	
	/** 通过访问网络获取课程信息 **/
	private void getBookDetail(long BookId) {
		// Status 200 sends the raw body as message 1; an unreadable body becomes "", which the
		// handler fails to parse and only logs. 204 or any exception sends message 2, dismissing
		// the loading dialog.
		String url = "http://api.example:9080/rongyao/rest/book/getBookDetail?bookId=" + BookId;
		
		Request request = new Request.Builder().url(url).build();
		
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = getBookDetailSuccess;
				msg.obj = json;
				handler.sendMessage(msg);

			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = getBookDetailFail;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
		    msg.what = getBookDetailFail;
		    handler.sendMessage(msg);
		}
		

	}

	// 是否收藏
	private boolean isCollection=false;



	/**
	 * Exactly one of the two collect buttons is visible; both lead to collectionBook, which picks
	 * add or remove from isCollection rather than from the tapped button.
	 */
	private void setCollectionStatus(boolean isCollection) {
		if (isCollection) {
			// 收藏的背景
			tvUserCollection.setVisibility(View.GONE);
			tvUserCollectionEd.setVisibility(View.VISIBLE);
		} else {
			// 没有收藏的背景
			tvUserCollectionEd.setVisibility(View.GONE);
			tvUserCollection.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Minimum pager height in pixels: the display height from onCreate less 100dp, applied in
	 * onSuccess.
	 */
	int height;

	/**
	 * Builds the payment request from bookShelf plus the orderId and sign returned by getOrder, so
	 * it may only run after message 9. payHelper replies through handler with code PAY_RESULT and
	 * a JSON string in msg.obj.
	 */
	private void huawei_Pay() {
		Map<String, Object> payInfo = new HashMap<String, Object>();
		payInfo.put("amount", bookShelf.getPrice());
		payInfo.put("productName", hw_Study + bookShelf.getTitle());
		payInfo.put("requestId", muji_orderId);
		payInfo.put("productDesc", hw_Study + bookShelf.getTitle());
		payInfo.put("userName", getResources().getString(R.string.company_name));
		payInfo.put("applicationID", "HUAWEI_APP_ID");
		payInfo.put("userID", "HUAWEI_MERCHANT_ID");
		payInfo.put("sign", sign);
		payInfo.put("notifyUrl", "http://api.example:9080/rongyao/huaweipay");
		payInfo.put("environment", environment);
		payInfo.put("serviceCatalog", "X6");
		payHelper.startPay(this, payInfo, handler, PAY_RESULT);

	}
	
	
	/**
	 * Page order 0 detail, 1 video list, 2 recommend must match the indices used in onClick,
	 * setbackground and resetViewPagerHeight. An offscreen limit of 3 keeps all three fragments
	 * alive once created.
	 */
	@SuppressWarnings("deprecation")
	private void initViewPage(){
		adapter = new ViewPagerFragmentAdapter(this.getSupportFragmentManager());
		adapter.addFragment(new CourseDetail_Fragment());
		adapter.addFragment(new CourseVideoList_Fragment2());
		adapter.addFragment(new Recommend_Fragment(mnRecommendOrder));
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new PageChangeLisener());
		viewPager.setAdapter(adapter);
	}
	
	/**
	 * Acts only for a course with status 1: after one second it resizes and selects the page, then
	 * scrolls to suspension and then topSuspension. The runnable is posted on handler, so
	 * onDestroy drops it.
	 */
	public void setCurrentItem(final int position){
		
		if (bookShelf.getStatus() == 1) {
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					resetViewPagerHeight(position);
					viewPager.setCurrentItem(position);
					mCustomScrollView.smoothScrollTo(0, suspension.getTop());
					mCustomScrollView.smoothScrollTo(0, topSuspension.getTop());
				}
	
			}, 1000);
		}
	}
	
	/**
	 * x is ignored. getBottom() minus getHeight() equals suspension's top, so the target is y
	 * pixels below it; e.g. top 800 and y 50 scroll to 850.
	 */
	public void mCustomScrollViewScrollTo(int x, int y)
	{
		mCustomScrollView.smoothScrollTo(0, suspension.getBottom()+ y - suspension.getHeight());
	}
	
	/**
	 * Height reported for page 0 through setWebViewHeight; 0 means not reported yet, and
	 * resetViewPagerHeight then leaves the pager height unchanged for that page.
	 */
	private int mWebviewHeight = 0;
	/**
	 * Page 0 uses the stored height as is, with no minimum. Other pages measure the child with
	 * measure(0,0), both specs UNSPECIFIED, to get its natural height, then raise it to height:
	 * with height 1620 a 900px child gives 1620 and a 2400px child gives 2400. A missing child
	 * leaves the size alone.
	 */
	public void resetViewPagerHeight(int position){
		if (position == 0) {
			if (mWebviewHeight != 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
				params.height = mWebviewHeight;
				viewPager.setLayoutParams(params);
			}
		}else {
			if (viewPager != null) {
				View child = viewPager.getChildAt(position);
				if(child !=null){
					child.measure(0,0);
					int h = child.getMeasuredHeight();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
					if(h<height){
						h = height;
					}
					params.height = h;
					viewPager.setLayoutParams(params);
				}
			}
		}
	}
	
	/***
	 * 设置详细介绍高度
	 * @param nHeight
	 */
	public void setWebViewHeight(int nHeight)
	{
		mWebviewHeight = nHeight;
	}
	
	/**
	 * 重新设置viewPager高度
	 * @param curHeight
	 */
	public void resetMyViewPagerHeight(int curHeight){
		// Resizes immediately, and only while page 0 is showing, using the same minimum as
		// resetViewPagerHeight; unlike setWebViewHeight it stores nothing.
		if(viewPager!=null){
			if(viewPager.getCurrentItem()==0){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
				if(curHeight < height){
					curHeight = height;
				}
				params.height = curHeight;
				viewPager.setLayoutParams(params);
			}
		}
	}
	
	public void setScrollViewTop(int x, int y)
	{
		mCustomScrollView.smoothScrollTo(x, y);
	}

	
	
	
	//点购买时，先防网络，先获得订单号
	private void login_order_id() {
		// The order path of buyBook's logged-in branch without its login and account checks;
		// onEventMainThread(EventBus_CourseDetail) uses it to resume a purchase.
		boolean network_status = NetworkHelper.verifyConnection(mContext);
		if (network_status) {
			// 购买
			if(pd==null){
				pd = new SafeProgressDialog(mContext);
				pd.setMessage(order_info);
				pd.setCancelable(true);
				pd.show();
			}
			getOrder_Thread(userId, bookShelf.getId());

		} else {
			Toast.makeText(mContext,getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_LONG).show();
		}
	}

	

	
	
	// 点击事件
	@Override
	public void onClick(View v) {

		// Tab labels select pages 0 to 2 and PageChangeLisener then restyles the tabs. Both
		// collect buttons take one path and stay unclickable until a collection reply, or a login
		// redirect inside collectionBook, re-enables them.
		switch (v.getId()) {
		case R.id.tv_share:

			// Checks run in order: isWX, a loaded course, a picture URL, connectivity; each
			// failure shows a toast and returns before the dialog is built.
			boolean is_WX = Config.isWX(this);
			boolean network_status = NetworkHelper.verifyConnection(this);
			
			if(!is_WX){
				Toast.makeText(this, getResources().getString(R.string.no_wechat_info), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(bookShelf==null){
				Toast.makeText(this, getResources().getString(R.string.no_kc_data), Toast.LENGTH_SHORT).show();
				return;
			}

			if (share_img != null && !share_img.equals("")){
				
			}else{
				Toast.makeText(this, getResources().getString(R.string.no_pic_data), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!network_status){
				Toast.makeText(this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(share_img !=null && !share_img.equals("")){
				
			}else{
				Toast.makeText(this, getResources().getString(R.string.no_pic_data), Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			final View longinDialogView = LayoutInflater.from(this).inflate(R.layout.share, null);
			AlertDialog.Builder agreementDialog = new AlertDialog.Builder(this);
			agreementDialog.setTitle(getResources().getString(R.string.share_action));
			agreementDialog.setView(longinDialogView);
			agreementDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			agreementDialog.create();
			final AlertDialog dialog2 = agreementDialog.show();
			
			LinearLayout ll_scenesession = (LinearLayout) longinDialogView.findViewById(R.id.ll_scenesession);//好友分享
			LinearLayout ll_scenetimeline = (LinearLayout) longinDialogView.findViewById(R.id.ll_scenetimeline);//朋友圈
			
			// The first row calls ShareUtils.share with 1 and the name as last argument, the
			// second with 2 and the description; both close the dialog afterwards.
			ll_scenesession.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareUtils.share(1, share_img, bookShelf.getId(), bookShelf.getTitle(),bookShelf.getName());
					dialog2.dismiss();
				}
			});
			ll_scenetimeline.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareUtils.share(2, share_img, bookShelf.getId(), bookShelf.getTitle(),bookShelf.getDescription());
					dialog2.dismiss();
				}
			});
			
			break;
		case R.id.tv_user_buy:
			buyBook();
			break;
		case R.id.tv_user_collection:
			tvUserCollection.setClickable(false);
			tvUserCollectionEd.setClickable(false);
			collectionBook();
			// Recorded after collectionBook so that, if it opened the login flow, a later
			// EventBus_CourseDetail event repeats the collect.
			setCurrentClickButton(COLLECTIONCLICK);
			break;
		case R.id.tv_user_collectioned:
			tvUserCollection.setClickable(false);
			tvUserCollectionEd.setClickable(false);
			collectionBook();
			setCurrentClickButton(COLLECTIONCLICK);
			break;
		case R.id.tv_photo:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_video:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_recommend:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_photo1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_video1:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_recommend1:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	/**
	 * 点击收藏视频事件
	 */
	public void collectionBook() {
		
		// Needs both a stored userId and a non-empty HwID access token; lacking either, it opens
		// login and re-enables the buttons so the user can tap again. Otherwise it sends action
		// "2" to remove when isCollection is true and "1" to add.
		getUserInfo();
		if (userId == 0) {
			//如果没登陆就不用进行收藏和取销操作了
			openHwLogin();
			tvUserCollection.setClickable(true);
			tvUserCollectionEd.setClickable(true);
		} else {
			String at = OpenHwID.getAccessToken(mContext, "HUAWEI_APP_ID",null, null) ;
			if (at == null||at.equals("")) {
				at ="";
			}
			
			if (at == null||at.equals("")) {
				openHwLogin();
				tvUserCollection.setClickable(true);
				tvUserCollectionEd.setClickable(true);
			} else {
				
				if (isCollection) {
					addOrDeleteCollectionThread(userId + "", bookShelf.getId() + "", 2 + "");// 取消收藏
				} else {
					addOrDeleteCollectionThread(userId + "", bookShelf.getId() + "", 1 + "");//收藏
				}
			}
		}
	}

	/**
	 * hwIDCallback is built in huaweiLogin during onSuccess; login results reach updateInfo
	 * through it.
	 */
	public void openHwLogin() {
		HwAccountManager.loginHwAccount(this, hwIDCallback, false);
	}

	/**
	 * 点击购买课程
	 */
	public void buyBook() {
		// BUYCLICK is recorded first so a login started below lets
		// onEventMainThread(EventBus_CourseDetail) resume the purchase. Traced: offline gives a
		// toast, userId 0 opens login, a logged-in user without an HwID userID logs in again, and
		// anyone else starts getOrder; message 9 re-enables the button.
		setCurrentClickButton(BUYCLICK);
		tvUserBuy.setClickable(false) ;
		// Paired with setLogin(false) in upLoading after a successful server login.
		PreferencesDB.getInstance().setLogin(true);
		// With id 42 and title Java this gives "{courseid:42,  title:Java}"; it is sent to
		// HiAnalytics only when getAgreeValue is true.
		String strUpload = String.format("{courseid:%s,  title:%s}", bookShelf.getId(), bookShelf.getTitle());
		if(PreferencesDB.getInstance().getAgreeValue()) {
			HiAnalytics.onEvent(this, "buy_click", strUpload); //用户购买点击统计
		}
		getUserInfo();
		boolean network_status = NetworkHelper.verifyConnection(mContext);
		if (!network_status) {
			tvUserBuy.setClickable(true) ;
			Toast.makeText(mContext,getResources().getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
		} else if (userId == 0) {
			tvUserBuy.setClickable(true) ;
			openHwLogin();
		} else {
			AccountInfo info = (AccountInfo) HwAccountManager.getIntance().getCurrentAccountInfo();
			final String userID = info.getUserID();

			
				if (!Utils.isEmpty(userID)) {
					if(pd==null){
						pd = new SafeProgressDialog(mContext);
						pd.setMessage(order_info);
						pd.setCancelable(true);
						pd.show();
					}
					
					getOrder_Thread(userId, bookShelf.getId());

				}else {
					tvUserBuy.setClickable(true) ;
					HwAccountManager.loginHwAccount(this, hwIDCallback, false);
				}
		}
	}

	/** 多线程获得添加或收藏 **/
	public void addOrDeleteCollectionThread(final String userId, final String bookId, final String action) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				addOrDeleteCollection(userId, bookId, action);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);		
	}
	
	/** 添加或取消收藏 **/
	private void addOrDeleteCollection(String userId, String bookId,String action) {
		// A 200 reply echoes action in msg.obj so the handler knows whether "1" added or "2"
		// removed the course; 204 or an exception sends userCollectionFail.
		String url = "http://api.example:9080/rongyao/rest/book/postCollection";
		
		try {
			RequestBody formBody = new FormEncodingBuilder().add("userId", userId).add("bookId", bookId).add("action", action).build();
			Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				Message msg = handler.obtainMessage();
				msg.what = userCollectionSuccess;
				msg.obj = action;
				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = userCollectionFail;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
		    msg.what = userCollectionFail;
		    handler.sendMessage(msg);
		}
		
	}
	
	/** 多线程获得用户收藏课程列表 **/
	public void getBookCollectionThread() {
		// The worker reads the userId field when it runs, not when it is queued, so a login
		// finished in between is used.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				getBookCollection(userId);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);		
	}
	
	
	/** 获取用户的收藏列表 **/
	private void getBookCollection(long userId) {
		// 200 hands the JSON array text to message 5; 204 and exceptions send 6, which clears
		// isCollection.
		String url = "http://api.example:9080/rongyao/rest/book/getBookCollection?userId=" + userId;

		Request request = new Request.Builder().url(url).build();
		
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = getUserCollectionListSuccess;
				msg.obj = json;
				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = getUserCollectionListFail;
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
		    msg.what = getUserCollectionListFail;
		    handler.sendMessage(msg);
		}
		

	}


	/**
	 * Claims a free course for an order made by getOrder; the body is read and thrown away, only
	 * the status counts. 200 sends getFreeCourceSuccess, 204 or an exception getFreeCourceFail.
	 */
	private void getFreeCource(String orderId) {
		
		try {
			String url = "http://api.example:9080/rongyao/rest/book/freeCource";
			
			RequestBody formBody = new FormEncodingBuilder().add("orderId", orderId).build();
			Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				try {
					response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = getFreeCourceSuccess;
				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = getFreeCourceFail;
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
		    msg.what = getFreeCourceFail;
		    handler.sendMessage(msg);
		}
		

	}
	
	
	
	private void getOrder_Thread(final long userid, final long id) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				getOrder(userid, id);

			}
		};
		// getOrder itself enqueues the call, so this pool thread only builds and hands off the
		// request.
		ThreadPoolManager.getInstance().addTask(r);
	}
	
	/**
	 * OkHttpUtil.enqueue runs onResponse and onFailure off the main thread; both reply through
	 * handler. A 200 stores orderId and sign and sends 9 even when parsing fails, in which case a
	 * field keeps its earlier value; any other status sends nothing, and a network failure sends
	 * 11.
	 */
	private void getOrder(final long userid, final long id) {
		String url = "http://api.example:9080/rongyao/rest/book/buycource";

		RequestBody formBody = new FormEncodingBuilder().add("userId", userid+"")
				.add("bookId", id+"")
				.add("studyPre", hw_Study)
				.build();
		
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
		
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				if (response.code() == 200) {
					String json = response.body().string();
					try {
						JSONObject jsonObject = new JSONObject(json);
						muji_orderId = jsonObject.getString("orderId");
						sign = jsonObject.getString("sign");
					} catch (Exception e) {
						e.printStackTrace();
					}

					Message msg = handler.obtainMessage();
					msg.what = 9;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Request request, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
		

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only onPageSelected does any work.
	 */
	class PageChangeLisener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int statu) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Restyles tabs and resizes the pager for the new page, pulls focus to suspension, then
		 * after 100ms sends 88 so the scroll view returns to the tab row.
		 */
		@Override
		public void onPageSelected(int position) {

			setbackground(position);
			resetViewPagerHeight(position);
			suspension.setFocusable(true);
			suspension.setFocusableInTouchMode(true);
			suspension.requestFocus();
			suspension.requestFocusFromTouch();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(88);
				}
			}, 100);
		}
		

	}
	
	/**
	 * Every branch gives all six labels the same selected text colour; only the background
	 * drawables mark the active tab, in both rows. Values other than 0 to 2 change nothing.
	 */
	private void setbackground(final int left) {
		if (left == 0) {
			
			tv_photo.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_recommend.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_video.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_photo1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_recommend1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_video1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_photo.setBackgroundResource(R.drawable.tab_1_selected);
			tv_photo1.setBackgroundResource(R.drawable.tab_1_selected);
			tv_video.setBackgroundResource(R.drawable.tab_2_normal);
			tv_video1.setBackgroundResource(R.drawable.tab_2_normal);
			tv_recommend.setBackgroundResource(R.drawable.tab_3_normal);
			tv_recommend1.setBackgroundResource(R.drawable.tab_3_normal);
		} else if (left == 1) {
			
			tv_video.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_recommend.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_photo.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_video1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_recommend1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_photo1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_photo.setBackgroundResource(R.drawable.tab_1_normal);
			tv_photo1.setBackgroundResource(R.drawable.tab_1_normal);
			tv_video.setBackgroundResource(R.drawable.tab_2_selected);
			tv_video1.setBackgroundResource(R.drawable.tab_2_selected);
			tv_recommend.setBackgroundResource(R.drawable.tab_3_normal);
			tv_recommend1.setBackgroundResource(R.drawable.tab_3_normal);
		} else if (left == 2) {
			tv_recommend.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_photo.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_video.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_recommend1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_photo1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));
			tv_video1.setTextColor(mContext.getResources().getColor(
					R.color.coursetab_color_text_select));

			tv_photo.setBackgroundResource(R.drawable.tab_1_normal);
			tv_photo1.setBackgroundResource(R.drawable.tab_1_normal);
			tv_video.setBackgroundResource(R.drawable.tab_2_normal);
			tv_video1.setBackgroundResource(R.drawable.tab_2_normal);
			tv_recommend.setBackgroundResource(R.drawable.tab_3_selected);
			tv_recommend1.setBackgroundResource(R.drawable.tab_3_selected);
		}
	}

	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int scrollY, int oldx, int oldy) {
		
		// Example: with suspension's top at 900, scrollY 899 hides topSuspension and 900 or more
		// shows it.
		if(suspension.getTop()<=scrollY){
			topSuspension.setVisibility(View.VISIBLE);
		}else{
			topSuspension.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the callback used for every login request from this screen; the user info it receives
	 * goes straight to updateInfo.
	 */
	private void huaweiLogin(){
		hwAccountHandler = new HWAccountHandler(mContext) ;
		hwIDCallback = new IHwIDCallBack(){

			@Override
			public void onUserInfo(HashMap map) {
				updateInfo(map);
			}
			
		};

		bundle_huawei = new Bundle();
		bundle_huawei.putString("gameSubAcctBtn", "0");
		bundle_huawei.putBoolean("useSMSLogin", false);
		bundle_huawei.putInt("getNickName", 0);
		
	}

	/**
	 * use the map which contains the user information,then update the view in
	 * the page
	 * 
	 * @param map
	 */
	private void updateInfo(HashMap<String, Object> map) {
		// A null map is ignored. A type of "logout", or an empty nickname or uid, posts
		// MSG_ACCOUNT_LOGOUT; String.valueOf turns a missing entry into the text "null", hence the
		// extra check on nickName.
		if (null != map) {
			if ("logout".equals(String.valueOf(map.get("type")))) {
				//退出登录
				EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
			} else {
				// get the personal info
				String nickName = String.valueOf(map.get("userName"));
				String uid = String.valueOf( map.get("userID"));
				if (Utils.isEmpty(nickName) || Utils.isEmpty(uid) || "null".equals(nickName)) {
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
					return;
				}

				// The old uid, token and picture are read before parseAccountInfo overwrites the
				// current account, so the comparisons below can spot a change.
				AccountInfo info = (AccountInfo) HwAccountManager.getIntance().getCurrentAccountInfo();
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
				HwAccountManager.persistAccountInfos(maps);

				HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfo(map);

				StringBuffer sb = new StringBuffer();
				sb.append("userName:").append(nickName).append(" userID:").append(uid);
				map.get("userValidStatus");
				
				
				// A new picture URL removes the locally cached head picture.
				if (!picUrl.equals(oldPicUrl)) {

					HwAccountManager.deleteLocalHeadPic(this);
				}
				// Only a new uid or access token counts as a fresh login, so repeated callbacks
				// with the same values skip the server upload. The account must report
				// userValidStatus 1; any other value only shows a toast.
				if (!uid.equals(oldUID) || !at.equals(oldAT)) {
					//登录成功
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_WALLET));

					if (((Integer) map.get("userValidStatus")).intValue() == 1) {
						SharedPreferences.Editor editor = getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
						// The stored picture URL is trimmed and has every space removed.
						editor.putString("headPictureURL", picUrl.trim().replace(" ", ""));
						editor.putString("userName", nickName);
						editor.putString("userID", uid);
						editor.commit();

						if (pd_info == null) {
							pd_info = new SafeProgressDialog(this);
							pd_info.setMessage(getResources().getString(R.string.account_info));
							pd_info.setCancelable(false);
							pd_info.show();
						}

						upLoadingId_Thread(uid);

					} else {
						Toast.makeText(this, getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/** 多线程登陆 **/
	private void upLoadingId_Thread(final String userid) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				upLoading(userid);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Swaps the HwID uid for the server userId. code records the outcome, 1 for a 200 with body, 2
	 * for another status, 3 for an exception, and only 1 goes on. Success posts the close events,
	 * stores and adopts the new userId, posts Buy_Item(3000) and Login_Bus, then sends 10; every
	 * path sends 10 so pd_info is dismissed.
	 */
	private void upLoading(String userid) {
		String url = "http://api.example:9080/rongyao/rest/login";
	
		
		RequestBody formBody = new FormEncodingBuilder().add("huaweiId", userid).build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type","application/x-www-form-urlencoded").build();
		int code = 0;
		String json = "";
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				json = response.body().string();

				code = 1;
			} else {
				code = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 3;
		}
		if (code == 1) {
			try {
				//EventBus关闭
				EventBus.getDefault().post(new Bus_BookShelf(100)) ;
				EventBus.getDefault().post(new Event_CloseFirstDetail(Event_CloseFirstDetail.closeActivityForLogin));
				JSONObject jsonObject = new JSONObject(json);
				String userId_sf = jsonObject.getString("userId");
				SharedPreferences.Editor editor = mContext.getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE).edit();
				// A non-numeric userId throws here after the close events were already posted; the
				// catch still sends 10.
				editor.putLong("userId", Long.valueOf(userId_sf));
				editor.commit();
				userId = Long.valueOf(userId_sf);
				EventBus.getDefault().post(new Buy_Item(3000));
				
				EventBus.getDefault().post(new Login_Bus(1,
						Long.parseLong(userId_sf)));

				Message msg = handler.obtainMessage();
				msg.what = 10;
				handler.sendMessage(msg);
				PreferencesDB.getInstance().setLogin(false);
				
				
				
				UploadLoginToken.upLoadLoginToken_Thread("", "", mContext);
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 10;
			handler.sendMessage(msg);
		}


	}
	
	// touch改变图片色度事件
	public OnTouchListener VIEW_TOUCH_DARK = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Resets ImageUtil.g_selectView's light level to 0 when a touch moves, lifts or is
			// cancelled, and returns false so the scroll view still handles the touch.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			}

			return false;
		}
	};
	
	
	@Override
	public void onDestroy() {
		 // Dismisses pd, unregisters from EventBus and drops pending handler messages and
		 // runnables, such as the 100ms scroll and the one-second setCurrentItem step, then undoes
		 // onSuccess's increment of the open-detail counter.
		 OpenHwID.releaseResouce();
		super.onDestroy();
		if(pd !=null){
			pd.dismiss();
			pd = null;
		}
		
		EventBus.getDefault().unregister(this) ;
		handler.removeCallbacksAndMessages(null);
		int nCount = UserInfoMgr.getInstance().mOpenDetailCount;
		UserInfoMgr.getInstance().mOpenDetailCount = nCount-1;
	}

	/**
	 * All results from worker threads arrive here on the main thread; the switch both updates
	 * views and starts the next step of the buy and login chains.
	 */
	private WeakRefHandler handler = new WeakRefHandler(mContext) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case getBookDetailSuccess:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}

				if (msg.obj != null) {
					JSONObject json;
					try {
						json = new JSONObject(msg.obj.toString());
						if (gallery != null) {
							final JSONArray jsonArray = json.getJSONArray("pics");
							
							// optString returns "" for an empty array, so a course with no
							// pictures leaves sharing blocked.
							share_img = jsonArray.optString(0);
							
							for (int i = 0; i < jsonArray.length(); i++) {
								BookShelf b = new BookShelf();
								b.setImgUrl(jsonArray.getString(i));
								mHotPointList.add(b);
							}
							adv_adapter = new HotVideoItemAdapter(mContext,
									mHotPointList, true);
							
							// With one picture or none the gallery's fling and touch handling are
							// turned off.
							if(mHotPointList.size() <=1){
								gallery.stopFling();
								gallery.setOnTouchEvent(false);
							}
							gallery.setAdapter(adv_adapter);

							gallery.setFocusable(false);
							gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
									if(jsonArray.length()>0){
										// Shows the 1-based position modulo the picture count:
										// with 4 pictures, selIndex 9 gives 9 % 4 + 1 = 2,
										// displayed as 2 next to "/4".
										int currIndex = selIndex%jsonArray.length()+1;
										tvCurrentIndex.setText(currIndex+"");
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							tvTotleSum.setText("/" + jsonArray.length());

						}

						// getString throws on a missing key; the catch only logs, so the banner
						// set above stays.
						if (tvSellCount != null) {
							tvSellCount.setText(json.getString("sellCount"));
						}
						
						if (tvCollectionCount != null) {
							tvCollectionCount.setText(json.getString("collectionCount"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case getBookDetailFail:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			case userCollectionSuccess:
				tvUserCollection.setClickable(true);
				tvUserCollectionEd.setClickable(true);
				// Action "1" means added; any other echoed action is treated as removed. Both post
				// Eventbus_UpdataMyCollect for other screens.
				if (msg.obj.equals("1")){
					isCollection = true;
					setCollectionStatus(isCollection);
					Toast.makeText(mContext,getResources().getString(R.string.success_to_add), Toast.LENGTH_LONG).show();
				} else{
					isCollection = false;
					setCollectionStatus(isCollection);
					Toast.makeText(mContext,getResources().getString(R.string.remove_from_favorite), Toast.LENGTH_LONG).show();
				}
				
				//发广播
				EventBus.getDefault().post(new Eventbus_UpdataMyCollect());
				break;
			case userCollectionFail:
				tvUserCollection.setClickable(true);
				tvUserCollectionEd.setClickable(true);
				isCollection = false;
				Toast.makeText(mContext,getResources().getString(R.string.fail_to_add),Toast.LENGTH_LONG).show();
				
				break;
				
			case getUserCollectionListSuccess:
				String json = (String) msg.obj;
				Gson gson = new Gson();
				userCollectionBookShelfList.clear();
				// Gson reads the array text into BookShelf objects; a list that lacks this course
				// leaves isCollection as it was.
				ArrayList<BookShelf> curList = gson.fromJson(json, new TypeToken<List<BookShelf>>() {}.getType());
				if (curList != null && curList.size() >= 1) {
					userCollectionBookShelfList.addAll(curList);
					for (BookShelf bookshelf : userCollectionBookShelfList) {
						if(bookshelf.getId() == bookShelf.getId() ) {
							isCollection = true;
							setCollectionStatus(isCollection);
							break;
						}
					}
				}
				break;
				
			case getUserCollectionListFail:
				isCollection = false;
				break;
				
			// Order created: a price of exactly "0.00" claims the course on a pool worker through
			// getFreeCource, any other price starts payment. The buy button is re-enabled at once
			// either way.
			case 9:
				
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				if(bookShelf.getPrice().equals("0.00")){
					Runnable run = new Runnable() {
						@Override
						public void run() {
							getFreeCource(muji_orderId);
						}
					};
					ThreadPoolManager.getInstance().addTask(run);
					
				}else {
					huawei_Pay();
				}
				
				tvUserBuy.setClickable(true) ;
				break;
			// Sent by upLoading on every outcome, so pd_info never stays up after a login upload.
			case 10:
				if (pd_info != null) {
					pd_info.dismiss();
					pd_info = null;
				}
				break;

			case 11:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(mContext, getResources().getString(R.string.order_error), Toast.LENGTH_SHORT).show() ;
				break;
				
			// Posted 100ms after a page change; brings the scroll view back to the tab row.
			case 88:
				mCustomScrollView.smoothScrollTo(0, suspension.getTop());
				break;
				
			// refreshBookStatus runs before the owned-course screen opens; Buy_Item with the
			// course id is posted after finish, which is still allowed because finish does not
			// stop the current call.
			case getFreeCourceSuccess:
				UserInfoMgr.getInstance().refreshBookStatus(bookShelf.getId());
				Intent i = new Intent(CourseDetailActivity.this, Activity_BookShelfInfo.class);
				i.putExtra("object", bookShelf) ;
				startActivity(i);
				finish();
				EventBus.getDefault().post(new Buy_Item(bookShelf.getId()));
				
				break;
			case getFreeCourceFail:
				Toast.makeText(mContext, getResources().getString(R.string.receiving_course_fail), Toast.LENGTH_SHORT).show();
				
				break;
			// Payment counts as done only when returnCode is "0" and errMsg is "success". Any
			// other returnCode re-enables the buy button with a toast, and a reply that is not
			// valid JSON shows pay_error.
			case PAY_RESULT:
				try {
					String payResult = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(payResult);
					String returnCode = jsonObject.getString("returnCode");
					if (returnCode.equals("0")) {
						String errMsg = jsonObject.getString("errMsg");
						if (errMsg.equals("success")) {
							EventBus.getDefault().post(new Bus_BookShelf(100)) ;//关闭之前界面
							EventBus.getDefault().post(new Event_CloseFirstDetail(Event_CloseFirstDetail.closeActivityForLogin));
							
							// Status 1 is set on the local copy before it is passed to
							// Activity_BookShelfInfo, so that screen receives the course as owned.
							bookShelf.setStatus(1);
							tvUserBuy.setClickable(false) ;
							EventBus.getDefault().post(new Buy_Item(bookShelf.getId()));
							
							String strUpload1 = String.format("{courseid:%s,  title:%s}", bookShelf.getId(), bookShelf.getTitle());
							
							if(PreferencesDB.getInstance().getAgreeValue()) {
							    HiAnalytics.onEvent(mContext, "buy_succeed" , strUpload1); //购买成功统计
							}
							
							UserInfoMgr.getInstance().refreshBookStatus(bookShelf.getId());
							Intent i1 = new Intent(CourseDetailActivity.this, Activity_BookShelfInfo.class);
							i1.putExtra("object", bookShelf) ;
							startActivity(i1);
							finish();
							
							}
					} else {
						tvUserBuy.setClickable(true) ;
						String pay = getResources().getString(R.string.pay_no_suuccess);
						Toast.makeText(mContext, pay, Toast.LENGTH_SHORT).show() ;
					}
				} catch (Exception e) {
					tvUserBuy.setClickable(true) ;
					e.printStackTrace();
					//返回信息有错
					Toast.makeText(mContext, getResources().getString(R.string.pay_error), Toast.LENGTH_SHORT).show() ;
					
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * This screen's 1-based position from onSuccess; reset to 1 when it is the one that survives a
	 * Bus_BookShelf(100) event.
	 */
	private int mOpenOrder;
	private int mnRecommendOrder;
	
	public void setRecommendOrder(int nOrder)
	{
		mnRecommendOrder = nOrder;
	}
	/**
	 * Only id 100 is handled. Every screen whose position differs from the current count finishes:
	 * with three screens at positions 1, 2 and 3 and a count of 3, the first two finish and the
	 * third renumbers itself 1, matching the count once their onDestroy calls bring it down.
	 */
	public void onEventMainThread(Bus_BookShelf b) {
		if (b.getId() == 100) {
			if(mOpenOrder != UserInfoMgr.getInstance().mOpenDetailCount) {
				finish();
			}else {
				mOpenOrder = 1;
			}
		}
	}
	/**
	 * Both ids have the same effect: only a screen whose mnRecommendOrder is 1 finishes, and other
	 * ids are ignored.
	 */
	public void onEventMainThread(Event_CloseFirstDetail b) {
		if(b.getId() == Event_CloseFirstDetail.closeFirstActivity) {
			if(mnRecommendOrder == 1) {
				finish();
			}
		}else if(b.getId() == Event_CloseFirstDetail.closeActivityForLogin){
			if(mnRecommendOrder == 1) {
				finish();
			}
		}
	}
	
	/**
	 * Override of the base activity's dialog-cancel hook; it calls the base class's
	 * finishALLActivity.
	 */
	@Override
	public void onDialogCacel() {
		//离去界面
		super.finishALLActivity();
	}
}
