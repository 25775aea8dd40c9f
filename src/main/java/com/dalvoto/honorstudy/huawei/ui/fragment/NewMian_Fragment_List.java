/*
 * Drives a home-screen list showing an advert gallery, a featured subject with a grid of child
 * subjects, a popular-books row, videos grouped by type and a liked-videos grid, plus push markers
 * and a game entry point from the gallery. Loading starts in onCreateView. Each section first
 * shows JSON from the DBHelper cache or from bundled files, then requests the server with OkHttp,
 * parses the reply with Gson and rewrites the cache. Network callbacks and pool-thread runnables
 * pass their results to the single handler as numbered messages, and the views and adapters are
 * updated there. EventBus events trigger reloads, gallery flinging and push-marker changes. Push
 * rows in a content provider are matched against the loaded subject ids.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.HotVideoItemAdapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_All_Like_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Books_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Subject_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Type_Video_Adapter;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.bean.BookFace;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EduType;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push_Delete;
import com.dalvoto.honorstudy.huawei.bean.Gallery_Fling;
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.bean.Hot_LoadData;
import com.dalvoto.honorstudy.huawei.bean.Hot_Push_Select;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.bean.Subject;
import com.dalvoto.honorstudy.huawei.bean.TypeAndResourceBo;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.ui.ActivityListActivity;
import com.dalvoto.honorstudy.huawei.ui.Activity_Activity;
import com.dalvoto.honorstudy.huawei.ui.Activity_BookShelfInfo;
import com.dalvoto.honorstudy.huawei.ui.Channel_Info;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.MostFireBookShelfActivity;
import com.dalvoto.honorstudy.huawei.ui.NewMain;
import com.dalvoto.honorstudy.huawei.ui.RecommendedTopicsMoreActivity;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.ui.WebShowActivity;
import com.dalvoto.honorstudy.huawei.util.Cache_Http_Util;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyGallery;
import com.dalvoto.honorstudy.huawei.view.MyGridView;
import com.dalvoto.honorstudy.huawei.view.MyImageView;
import com.dalvoto.honorstudy.huawei.view.TypeCustomScorllGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment keeps rootView across view re-creation. onCreateView inflates and looks up views
 * only the first time, and onDestroyView detaches the tree from its parent so it can be returned
 * again. State shared between the handler, network callbacks and pool-thread runnables lives in
 * the fields below.
 */
@SuppressLint("InflateParams")
public class NewMian_Fragment_List extends Fragment {

	/**
	 * Also sent to the handler as the message code by the Cache_Http_Util callbacks when a load
	 * fails without a usable JSON body.
	 */
	private static final int LOAD_BOOKS = 0;// 最火书籍

	private static final int LOAD_TYPE = 1;// 动画类型

	private static final int LOAD_ALL = 2;// 大家喜欢

	private static final int PUSH_SUBJECT = 1;

	private static final int PUSH_HISTORYSUBJECT = 2;

	/**
	 * 请求数据
	 */
	private static final int GETBOOKSUCCESS = 40;
	/**
	 * GETBOOKSUCCESS and GETBOOKFAIL use 40 and 41, which keeps them apart from the numbered
	 * handler cases 1 to 30. getBook sends one of them from a pool thread.
	 */
	private static final int GETBOOKFAIL = 41;

	/**
	 * Base address that most request URLs here are built from, by appending a resource path.
	 * getHttpTypeVideo_PrantId writes its full address out instead.
	 */
	private static final String PATH = "http://api.example:9080/service/rest";

	/**
	 * The one ListView of the screen. view_Subject is its header, view_All_Like is its footer, and
	 * its rows come from hot_Type_Video_Adapter over list_Http_Type_Video.
	 */
	private ListView bslv;

	private FrameLayout layout_type;

	private View rootView;

	private MyGallery banner_gallery;

	private TextView hot_title;

	private LinearLayout ll_focus_indicator_container;

	private LinearLayout hot_subject_ll;

	private MyGridView hot_gv_subject;

	/**
	 * 大家都还喜欢这里的gridview
	 */
	private MyGridView hot_all_like_gv;

	private RelativeLayout hot_rl_all_like;

	private RelativeLayout hot_rl_subject;

	private ImageView hot_iv_subject_head;

	private TextView hot_tv_subject_tv;

	private MyImageView hot_tv_doings;

	private LinearLayout hot_doings_ll;

	private LinearLayout hot_mostbook_ll;

	private MyGridView hot_gv_books;

	private RelativeLayout hot_rl_books;

	private ImageView hot_iv_books_head;

	private TextView hot_tv_books_tv;

	private FrameLayout view_Head;

	private LinearLayout view_All_Like;

	private LinearLayout view_Subject;

	private LinearLayout view_Books;

	private LinearLayout view_Type;

	private TypeCustomScorllGridView hot_type_video_custom_gv;

	private int index = 1;

	private SimpleDateFormat sdf;

	// 父容器
	private LinearLayout sv_ll;

	// 广告栏
	private List<BookShelf> list_Advert = new ArrayList<BookShelf>();

	/**
	 * View id of the indicator dot that is currently highlighted. InitFocusIndicatorContainer
	 * gives the dots ids 0 to n-1, so this value is also the index of the shown advert.
	 */
	private int preSelImgIndex = 0;

	private HotVideoItemAdapter advert_Adapter;

	// 服务器推荐
	private List<Subject> list_main_Subject = new ArrayList<Subject>();

	private List<Subject> list_child_Subject = new ArrayList<Subject>();

	/**
	 * Scratch list that deletePush fills with all main and child subjects while it checks push
	 * ids, then clears again.
	 */
	private List<Subject> list_all_Subject = new ArrayList<Subject>();

	private ImageView iv_subject_label;

	private Hot_Subject_Adapter hot_Subject_Adapter;

	private List<BookFace> list_Books = new ArrayList<BookFace>();

	private List<BookShelf> list_BookShelf = new ArrayList<BookShelf>();

	/**
	 * Type groups being filled by the request in flight. list_Http_Type_Video, declared next, is
	 * the list bound to hot_Type_Video_Adapter; it receives a copy of the groups once they are
	 * finished.
	 */
	private List<TypeAndResourceBo> list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();

	private List<TypeAndResourceBo> list_Http_Type_Video = new ArrayList<TypeAndResourceBo>();

	private List<VideoWithTypeBo> list_All_Like = new ArrayList<VideoWithTypeBo>();

	private Hot_All_Like_Adapter hot_all_like_adapter;

	/**
	 * Query fragment made of one "&bookIds=<id>" per popular book. Handler case 5 builds it, and
	 * the books title row passes it to MostFireBookShelfActivity.
	 */
	private String bookIds;

	private Hot_Books_Adapter hot_Books_Adapter;

	/**
	 * 游戏跳转
	 */
	private long userId = 0;
	/**
	 * Dialog shown while the game list loads. Handler cases 16 and 17 dismiss it and set it back
	 * to null.
	 */
	private ProgressDialog pd;
	/**
	 * Dialog shown while the login is uploaded. updateInfo creates it only when it is null, and
	 * handler case 18 dismisses it.
	 */
	private ProgressDialog pd_info;

	private Context mContext;

	private HWAccountHandler hwAccountHandler;

	/** hwid Callback **/
	private IHwIDCallBack hwIDCallback = null;
	/** callback custom info container **/
	private Bundle bundle_huawei = null;

	/**
	 * bookFace holds the first popular book and subject the first main subject. Both are shown in
	 * the header rows and opened by the row click handlers. They stay null until their data
	 * arrives, which is why those handlers check for null.
	 */
	private BookFace bookFace;

	private Subject subject;

	private Hot_Type_Video_Adapter hot_Type_Video_Adapter;

	/**
	 * Game list parsed in handler case 16 and searched for the id taken from the clicked advert
	 * link.
	 */
	private ArrayList<Game> handler_list = new ArrayList<Game>();

	/**
	 * Set once the network-error overlay has been inflated and added, so that showNetWorkStatu
	 * builds the overlay only once per root view.
	 */
	private boolean mInitErrorNetWork;
	private RelativeLayout error_network;
	private Button btn_try_network;

	private boolean is_Subject = false;

	/**
	 * Becomes true only when a fresh server reply fills list_child_Subject in getHistorySubject;
	 * the cache and error paths reset it. Handler case 23 requires it before marking pushes.
	 */
	private boolean is_HistorySubject = false;

	private List<Integer> is_List = new ArrayList<Integer>();

	private List<Integer> tempList = new ArrayList<Integer>();

	private List<Hot_Push_Select> list_result = new ArrayList<Hot_Push_Select>();

	/**
	 * Set when the advert request fails. The next Hot_LoadData event then reruns all default
	 * loads.
	 */
	private boolean is_onDefaultLoadData = false;

	/**
	 * Set when the request for type parent ids fails. The next Hot_LoadData event then reruns
	 * onGetTypeData.
	 */
	private boolean is_getTypeData = false;

	/**
	 * Set by an EventBus_Push event and cleared at the end of for_push_lable. Handler case 23
	 * marks pushes only while it is set.
	 */
	private boolean is_push_data = false;

	/**
	 * 缓存
	 */
	private String temp_type_prant_json = "";

	/**
	 * Some fetches run in two steps. Each of these fields keeps the raw JSON of the first step
	 * until the second step succeeds, so both replies can be written to the cache together.
	 * temp_type_prant_json serves the type parents and temp_subject_main_json the main subjects.
	 */
	private String temp_subject_main_json = "";

	/**
	 * The fragment registers with EventBus here and unregisters in onDestroy, so the
	 * onEventMainThread methods receive events for its whole lifetime, including while its view is
	 * destroyed. The date format stamps each cache write. getUserInfo loads the saved server user
	 * id in the background.
	 */
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mContext = getActivity();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		getUserInfo();

	}

	/**
	 * The view tree is built only while rootView is null. Later calls reuse the same tree but
	 * still re-attach listeners, add the built-in advert again and restart the default loads, so
	 * each return to this fragment refreshes the screen.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.hot_main_fragment_list, null);

			// A new root needs a new error overlay, so the flag is reset before the views are
			// looked up.
			mInitErrorNetWork = false;
			getLoadView();
			findViewById();
		}

		applyScrollListener();

		show_Default_Data();
		viewOnClickListener();

		// This call must come after getLoadView, findViewById and show_Default_Data, because the
		// handler cases started by these loads write into the views and adapters set up there.
		onDefauleLoadingViewData();
		// The container and the list both reset the dimmed image when a finger lifts or moves.
		// Both listeners return false, so scrolling and clicks still reach the views.
		container.setOnTouchListener(VIEW_TOUCH_DARK_GROUP);
		bslv.setOnTouchListener(VIEW_TOUCH_DARK);
		return rootView;
	}

	/**
	 * 网络异常
	 */
	private void showNetWorkStatu(boolean bShow) {
		// The overlay is built once and added on top of layout_type. Later calls only switch its
		// visibility.
		if (!mInitErrorNetWork) {
			error_network = (RelativeLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.include_error_network, null);
			btn_try_network = (Button) error_network
					.findViewById(R.id.btn_try_network);

			error_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the overlay retries. With no connection it only shows a toast. With
					// a connection it hides itself, shows the list again, and reruns the bookshelf
					// fetch and every section load.
					if (!NetworkHelper.verifyConnection(getActivity())) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.no_network_chenk_setting),
								Toast.LENGTH_SHORT).show();
					} else {
						showNetWorkStatu(false);
						bslv.setVisibility(View.VISIBLE);
						UserInfoMgr.getInstance().getBookShelfFromServer();
						show_Default_Data();
						getAD(false);
						getCacheSubject(false);
						getHotBooks(false);
						onGetTypeData();
					}
				}
			});

			// The button opens the system settings screen so the user can turn on a network.
			btn_try_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Settings.ACTION_SETTINGS);
					startActivity(i);
				}
			});

			mInitErrorNetWork = true;
			layout_type.addView(error_network);
		}

		if (bShow) {
			error_network.setVisibility(View.VISIBLE);
		} else {
			error_network.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the list header and footer from separate layouts and attaches them before setAdapter.
	 * On older platform versions, calling addHeaderView after setAdapter throws.
	 */
	private void getLoadView() {
		bslv = (ListView) rootView.findViewById(R.id.list_history);
		view_Head = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.hot_main_fragment_head, null);
		sv_ll = (LinearLayout) view_Head.findViewById(R.id.sv_ll);

		view_Subject = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.hot_main_fragment_subject_child, null);

		// Message 11 loads the play image into hot_tv_doings. It is delayed by 100 ms so that,
		// when the handler runs on this thread, findViewById (called right after this method) has
		// already set that field.
		Message msg = handler.obtainMessage();
		msg.what = 11;
		handler.sendMessageDelayed(msg, 100);

		view_All_Like = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.hot_main_fragment_all_like, null);

		bslv.addHeaderView(view_Subject);
		bslv.addFooterView(view_All_Like);

		// 设置数据适配器
		hot_Type_Video_Adapter = new Hot_Type_Video_Adapter(getActivity(),
				list_Http_Type_Video);// 最热的
		// Handler case 26 replaces this adapter with a new one; cases 9, 21 and 24 update it in
		// place through notifyDataSetChanged with a list.
		bslv.setAdapter(hot_Type_Video_Adapter);
	}

	/**
	 * Looks up the children of the header view_Subject and of the footer view_All_Like.
	 * layout_type is the only view taken from rootView; the error overlay is added to it.
	 */
	private void findViewById() {
		layout_type = (FrameLayout) rootView.findViewById(R.id.layout_type);

		banner_gallery = (MyGallery) view_Subject
				.findViewById(R.id.banner_gallery);
		hot_title = (TextView) view_Subject.findViewById(R.id.hot_title);
		ll_focus_indicator_container = (LinearLayout) view_Subject
				.findViewById(R.id.ll_focus_indicator_container);

		hot_subject_ll = (LinearLayout) view_Subject
				.findViewById(R.id.hot_subject_ll);
		hot_rl_subject = (RelativeLayout) view_Subject
				.findViewById(R.id.hot_rl_subject);
		hot_iv_subject_head = (ImageView) view_Subject
				.findViewById(R.id.hot_iv_subject_head);
		hot_tv_subject_tv = (TextView) view_Subject
				.findViewById(R.id.hot_tv_subject_tv);
		hot_gv_subject = (MyGridView) view_Subject
				.findViewById(R.id.hot_gv_subject);

		iv_subject_label = (ImageView) view_Subject
				.findViewById(R.id.iv_subject_label);

		hot_mostbook_ll = (LinearLayout) view_Subject
				.findViewById(R.id.hot_mostbook_ll);
		hot_rl_books = (RelativeLayout) view_Subject
				.findViewById(R.id.hot_rl_books);
		hot_iv_books_head = (ImageView) view_Subject
				.findViewById(R.id.hot_iv_books_head);
		hot_tv_books_tv = (TextView) view_Subject
				.findViewById(R.id.hot_tv_books_tv);
		hot_gv_books = (MyGridView) view_Subject
				.findViewById(R.id.hot_gv_books);

		hot_all_like_gv = (MyGridView) view_All_Like
				.findViewById(R.id.hot_all_like_gv);

		hot_rl_all_like = (RelativeLayout) view_All_Like
				.findViewById(R.id.hot_rl_all_like);

		hot_tv_doings = (MyImageView) view_All_Like
				.findViewById(R.id.hot_tv_doings);
		hot_doings_ll = (LinearLayout) view_All_Like
				.findViewById(R.id.hot_doings_ll);

	}

	// 按钮点击事件
	private void viewOnClickListener() {

		hot_rl_subject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RecommendedTopicsMoreActivity.class);
				startActivity(intent);
			}
		});

		// 点击头像 显示分类的详细信息
		hot_subject_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// changeLight with 0 resets the image that was dimmed on touch, before the channel
				// screen opens.
				ImageUtil.changeLight(
						(MyImageView) v.findViewById(R.id.hot_iv_subject_head),
						0);
				if (subject != null) {
					Intent iSubject = new Intent(getActivity(),
							Channel_Info.class);
					iSubject.putExtra("title", subject.getName());
					iSubject.putExtra("id", subject.getId());
					iSubject.putExtra("videoType", "subject");
					startActivity(iSubject);
					// A status of 1 marks an unread push for this subject. Opening the subject
					// clears the marker, and position -1 tells delete_Status to hide the header
					// label rather than refresh a grid item.
					if (subject.getStatus() == 1) {
						long subject_id = subject.getId();
						delete_Status(subject_id, -1);
					}
				}
			}
		});

		// 列表分类
		hot_gv_subject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageUtil.changeLight(
						(MyImageView) view
								.findViewById(R.id.hot_item_bookshelf_iv), 0);
				// The position is taken modulo the child count, as delete_Status and handler case
				// 13 also do, so it maps onto list_child_Subject even when the grid reports a
				// larger position.
				Subject b = list_child_Subject.get(position
						% list_child_Subject.size());
				Intent iSubject = new Intent(getActivity(), Channel_Info.class);
				iSubject.putExtra("title", b.getName());
				iSubject.putExtra("id", b.getId());
				iSubject.putExtra("videoType", "subject");
				startActivity(iSubject);

				if (b.getStatus() == 1) {
					long subject_id = b.getId();
					delete_Status(subject_id, position);
				}

			}
		});

		hot_rl_books.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until handler case 5 has stored at least one book and built
				// bookIds.
				if (list_Books != null && list_Books.size() > 0) {
					if (list_Books != null) {

						Intent intent = new Intent(getActivity(),
								MostFireBookShelfActivity.class);
						intent.putExtra("bookIds", bookIds);

						startActivity(intent);
					}
				}

			}
		});

		hot_mostbook_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageUtil.changeLight(
						(MyImageView) v
								.findViewById(R.id.hot_iv_books_head), 0);
				// bookFace is set in handler case 5. Before that, a tap only resets the image.
				if (bookFace != null) {
					startCourseDetailActivity(bookFace.getBookId());
				}
			}
		});

		hot_gv_books.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageUtil.changeLight(
						(MyImageView) view
								.findViewById(R.id.hot_item_bookshelf_iv), 0);
				// Opens the tapped book through the same shelf lookup as the header row. position
				// indexes list_Books, the list behind hot_Books_Adapter.
				startCourseDetailActivity(list_Books.get(position).getBookId());
			}
		});

		viewHotAllLikeOnclick();
	}

	/**
	 * Wires the footer. The title row opens Channel_Info in "ourLike" mode with id 0, the activity
	 * image opens ActivityListActivity, and a grid tap plays the video directly. Handler case 22
	 * calls this again after the grid gets a new adapter.
	 */
	private void viewHotAllLikeOnclick() {
		hot_rl_all_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ourLike = new Intent(getActivity(), Channel_Info.class);
				ourLike.putExtra("title", "大家喜欢");
				ourLike.putExtra("id", 0l);
				ourLike.putExtra("videoType", "ourLike");
				startActivity(ourLike);
			}
		});

		hot_doings_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageUtil
						.changeLight(
								(MyImageView) v
										.findViewById(R.id.hot_tv_doings), 0);
				startActivityToActivityList();
			}
		});

		hot_all_like_gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageUtil.changeLight(
						(MyImageView) view
								.findViewById(R.id.hot_all_liek_iv), 0);
				// Each liked item is converted into a BookShelf through fromTypeBo, because
				// Play_SDK.setPlaySDK takes a BookShelf together with a source label.
				VideoWithTypeBo curItem = list_All_Like.get(position);
				if (curItem != null) {
					BookShelf newItem = new BookShelf();
					newItem.fromTypeBo(curItem);
					Play_SDK.setPlaySDK(
							newItem,
							getActivity(),
							ResUtil.getStringRES(getActivity(),
									R.string.hot_all_like));
				}
			}
		});
	}

	/**
	 * Finds the shelf entry for bookId in UserInfoMgr's cached shelf and opens
	 * Activity_BookShelfInfo for status 1, or CourseDetailActivity otherwise. If the shelf is not
	 * loaded, it shows the error overlay when offline; when online it asks UserInfoMgr to reload
	 * and tries again. If nothing is cached it falls back to getSingBook. If no entry has the id,
	 * nothing opens.
	 */
	private void startCourseDetailActivity(long bookId) {

		// Only this branch stores the clicked title in PreferencesDB before opening the screen.
		if (UserInfoMgr.getInstance().mbGetBookShelf == true) {
			list_BookShelf.clear();
			list_BookShelf.addAll(UserInfoMgr.getInstance().getAllBookShelf());
			for (BookShelf book : list_BookShelf) {
				if (book.getId() == bookId) {
					PreferencesDB.getInstance().setClickBookShelfTitle(
							book.getTitle());
					Intent i;
					if (book.getStatus() == 1) {
						i = new Intent(mContext, Activity_BookShelfInfo.class);
					} else {
						i = new Intent(mContext, CourseDetailActivity.class);
					}
					i.putExtra("object", book);
					startActivity(i);
					break;
				}
			}
		} else {
			// Without a connection the error overlay replaces the list; tapping the overlay
			// reloads everything.
			if (!NetworkHelper.verifyConnection(getActivity())) {
				showNetWorkStatu(true);
				bslv.setVisibility(View.GONE);
			} else {
				// The flag is checked again right after the reload request. While it is still
				// false, a non-empty cached shelf is used as it is, and an empty one leads to the
				// single-book request.
				UserInfoMgr.getInstance().setIsloading();
				UserInfoMgr.getInstance().getBookShelfFromServer();

				if (UserInfoMgr.getInstance().mbGetBookShelf) {
					list_BookShelf.clear();
					list_BookShelf
							.addAll(UserInfoMgr.getInstance().getAllBookShelf());
					for (BookShelf book : list_BookShelf) {
						if (book.getId() == bookId) {
							Intent i;
							if (book.getStatus() == 1) {
								i = new Intent(mContext,
										Activity_BookShelfInfo.class);
							} else {
								i = new Intent(mContext,
										CourseDetailActivity.class);
							}
							i.putExtra("object", book);
							startActivity(i);
							break;
						}
					}
				} else {
					if (UserInfoMgr.getInstance().getAllBookShelf().size() > 0) {
						list_BookShelf.clear();
						list_BookShelf.addAll(UserInfoMgr.getInstance()
								.getAllBookShelf());
						for (BookShelf book : list_BookShelf) {
							if (book.getId() == bookId) {
								Intent i;
								if (book.getStatus() == 1) {
									i = new Intent(mContext,
											Activity_BookShelfInfo.class);
								} else {
									i = new Intent(mContext,
											CourseDetailActivity.class);
								}
								i.putExtra("object", book);
								startActivity(i);
								break;
							}
						}
					} else {
						// 请求网络 数据并加载
						getSingBook(userId, bookId);
					}
				}
			}
		}
	}

	private void startActivityToActivityList() {
		Intent intentActivity = new Intent(getActivity(),
				ActivityListActivity.class);
		startActivity(intentActivity);
	}

	/**
	 * Seeds list_Advert with one built-in entry so the gallery has something to show before
	 * getAD's message arrives, then installs the adapter and the click handler.
	 */
	private void show_Default_Data() {

		// 广告栏默认
		list_Advert
				.add(new BookShelf(
						1,
						17381,
						"http://cdn.example/dialogs/17381/demopicture_1168756_20120928193646.jpg",
						"", 0, "Making Cookies", "Making Cookies",
						"Making Cookies"));
		advert_Adapter = new HotVideoItemAdapter(getActivity(), list_Advert,
				false);
		banner_gallery.setAdapter(advert_Adapter);
		banner_gallery.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * 
			 * @param parent
			 *            MyGalleryView控件本身
			 * @param view
			 *            被点击的ImageView对象
			 * @param position
			 *            该ImageView对象对应的索引ID
			 * @param id
			 *            被点击的ImageView对象对应的ID
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery wraps around, so its position is reduced modulo the advert count.
				// With 3 adverts, position 7 gives index 1.
				if (list_Advert.size() > 0) {
					int nIndex = position % list_Advert.size();
					BookShelf bookshelf = list_Advert.get(nIndex);
					int video = bookshelf.getVideoId();

					// A positive video id plays the advert's video. The advert image, video title
					// and subtitle are copied into the fields Play_SDK reads; the subtitle is
					// copied only when it is not empty.
					if (video > 0) {
						bookshelf.setPicUrl(bookshelf.getImgUrl());
						bookshelf.setTitle(bookshelf.getVideoTitle());
						String subtitle = bookshelf.getVideoSubTitle();
						if (!"".equals(subtitle)) {
							bookshelf
									.setSubTitle(bookshelf.getVideoSubTitle());
						}
						Play_SDK.setPlaySDK(
								bookshelf,
								getActivity(),
								getActivity().getResources().getString(
										R.string.main_home));
					} else {
						// Otherwise, a link containing "game" starts the game flow, and any other
						// link opens WebShowActivity. The link is split on "_" and element 1 is
						// later read as the game id, so a link ending in "game_42" yields 42.
						if (bookshelf.getLinkUrl().toString().contains("game")) {
							gameslip = bookshelf.getLinkUrl().toString()
									.split("_");
							if (!NetworkHelper.verifyConnection(mContext)) {
								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.no_connection_videos),
										Toast.LENGTH_SHORT).show();
							} else {
								// The progress dialog stays up until handler case 16 or 17
								// dismisses it after the game-list request. huaweiLogin prepares
								// the login callback that case 16 uses when no account is signed
								// in, and getUserInfo reloads the saved user id.
								pd = new ProgressDialog(getActivity());
								pd.setMessage(ResUtil.getStringRES(getActivity(),
										R.string.my_loading));
								pd.setCancelable(true);
								pd.show();
								huaweiLogin();
								getUserInfo();
								getGame();
							}
						} else {
							Intent intentAd = new Intent(getActivity(),
									WebShowActivity.class);
							intentAd.putExtra("title", bookshelf.getTitle());
							intentAd.putExtra("url", bookshelf.getLinkUrl());
							startActivity(intentAd);
						}

					}
				}
			}
		});

	}

	/**
	 * 广告栏
	 */
	private void getAD(boolean is_push) {
		// Shows adverts in two steps. The cached JSON, or the built-in entry, is posted at once.
		// Then the server list is fetched; a status 200 reply replaces the cache and is posted
		// again as message 1. Other status codes only close the body, which keeps the cached
		// adverts on screen.
		String url = PATH + "/ad";
		Json_Cache json_db_ad = DBHelper.getInstance().query_json_cache(
				"hot_ad");
		// With no cached reply, the list is reset to the built-in entry, and message 2 redraws it
		// without parsing anything.
		if (json_db_ad == null) {
			list_Advert.clear();
			list_Advert
					.add(new BookShelf(
							1,
							17381,
							"http://cdn.example/dialogs/17381/demopicture_1168756_20120928193646.jpg",
							"", 0, "Making Cookies", "Making Cookies",
							"Making Cookies"));
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {

			String json_ad = json_db_ad.getJson();

			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = json_ad;
			handler.sendMessage(msg);
		}

		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(com.squareup.okhttp.Response arg0)
					throws IOException {
				if (arg0.code() == 200) {
					String json_ad = arg0.body().string();
					// The old row is deleted before the new one is written, so the cache holds one
					// advert reply under "hot_ad" together with the time it was saved.
					DBHelper.getInstance().delete_cache("hot_ad");
					DBHelper.getInstance().update_json_cache("hot_ad", 0,
							json_ad, sdf.format(new Date()));
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = json_ad;
					handler.sendMessage(msg);
				} else {
					arg0.body().close();
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// Only the flag is set here; the Hot_LoadData event handler uses it to retry all
				// default loads.
				is_onDefaultLoadData = true;

			}
		});
	}

	/**
	 * 动态创建小圆点
	 */
	private void InitFocusIndicatorContainer() {
		// Rebuilds one 6 dp dot per advert, each with a 3 dp left margin and a view id equal to
		// its index, so the selection listener can find a dot through findViewById(index). Returns
		// early when the container was not found.
		if (ll_focus_indicator_container != null) {
			ll_focus_indicator_container.removeAllViews();
		} else {
			return;
		}
		for (int i = 0; i < list_Advert.size(); i++) {
			ImageView localImageView = new ImageView(getActivity());
			localImageView.setId(i);
			localImageView.setScaleType(ScaleType.FIT_XY);

			android.widget.LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					ResUtil.dip2px(mContext, 6), ResUtil.dip2px(
							mContext, 6));
			localLayoutParams.setMargins(ResUtil.dip2px(mContext, 3),
					ResUtil.dip2px(mContext, 0),
					ResUtil.dip2px(mContext, 0),
					ResUtil.dip2px(mContext, 0));
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(localImageView);
			ll_focus_indicator_container.setVisibility(View.VISIBLE);
		}

		// 一开始就让其在中间位置
		banner_gallery.setFocusable(true);
		// The gallery starts at index size/2. With 4 adverts the selection starts at 2, and the
		// listener highlights dot 2.
		banner_gallery.setSelection(list_Advert.size() / 2);
		banner_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			/**
			 * 滑动时触发，循环滑动时对下标取模，使小圆点与当前图片对应
			 */
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {

				if (list_Advert.size() > 0) {
					// The gallery reports an unbounded position, so it is reduced modulo the
					// advert count; with 4 adverts, position 9 maps to dot 1. The previous dot is
					// reset, the new one is highlighted, and the title shows that advert's video
					// subtitle.
					int i = selIndex % list_Advert.size();
					// 上次选中的
					ImageView preSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(preSelImgIndex);
					// getActivity returns null once the fragment is detached. The resource lookups
					// below need it, so nothing changes in that case.
					if (getActivity() != null) {
						if (preSelImg != null) {
							preSelImg.setImageDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.ic_focus));
						}
						// 当前选中的
						ImageView curSelImg = (ImageView) ll_focus_indicator_container
								.findViewById(i);
						if (curSelImg != null) {
							curSelImg.setImageDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.ic_focus_select));
						}
						preSelImgIndex = i;
						hot_title.setText(list_Advert.get(i).getVideoSubTitle());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 开始触发图片滑动
		banner_gallery.startFling();
		// 如果只有一张图片，则隐藏小圆点的容器
		if (list_Advert.size() <= 1) {
			// With a single advert there is nothing to scroll, so the dots are hidden, automatic
			// flinging stops, and setOnTouchEvent(true) is passed to MyGallery.
			ll_focus_indicator_container.setVisibility(View.GONE);
			banner_gallery.stopFling();
			banner_gallery.setOnTouchEvent(true);
		}
	}

	// gridview 中的image第一张数据请求
	/**
	 * 分类
	 */
	private void getSubject(boolean is_push) {
		// Loads main subjects through Cache_Http_Util, using the cache key "hot_subject_json" and
		// the bundled file "main_subject.json". Each JSON path (fresh reply, error body with tag
		// 1, or cache) parses into list_main_Subject and sends message 3 with is_push; that
		// handler case then loads the child subjects. Other errors send LOAD_BOOKS.
		String url = PATH + "/subject/getSubjectInfo?typecode=1";
		Cache_Http_Util.thread_Method(getActivity(), url,
				"hot_subject_json", sdf, "main_subject.json", is_push, true,
				new Cache_Http_Util.CallBack_Handle() {
					@Override
					public void showHttpJson(String httpjson) {
						Gson g = new Gson();
						list_main_Subject = g.fromJson(httpjson,
								new TypeToken<List<Subject>>() {
								}.getType());
						// Gson returns null for empty input, so an empty reply sends no message.
						if (list_main_Subject != null) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = is_push;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showErr(int tag, String messageInfo) {
						if (tag == 1) {
							Gson g = new Gson();
							list_main_Subject = g.fromJson(messageInfo,
									new TypeToken<List<Subject>>() {
									}.getType());
							if (list_main_Subject != null) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = is_push;
								handler.sendMessage(msg);
							}
						} else { // 失败
							Message msg = handler.obtainMessage();
							msg.what = LOAD_BOOKS;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showCahce(String cache_json) {
						Gson g = new Gson();
						list_main_Subject = g.fromJson(cache_json,
								new TypeToken<List<Subject>>() {
								}.getType());
						if (list_main_Subject != null) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = is_push;
							handler.sendMessage(msg);
						}
					}
				});

	}

	/**
	 * 分类 gridview 数据请求
	 */
	private void getHistorySubject(boolean is_push) {

		// Follows the same pattern for child subjects under "hot_history_subject_json". It writes
		// list_child_Subject and sends message 4 only for a non-empty list. is_HistorySubject
		// becomes true only on a fresh server reply.
		String url = PATH + "/subject/getSubjectInfo?typecode=2";
		Cache_Http_Util.thread_Method(getActivity(), url,
				"hot_history_subject_json", sdf, "history_subject.json",
				is_push, true, new Cache_Http_Util.CallBack_Handle() {
					@Override
					public void showHttpJson(String httpjson) {
						Gson g = new Gson();
						list_child_Subject = g.fromJson(httpjson,
								new TypeToken<List<Subject>>() {
								}.getType());

						if (list_child_Subject.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							msg.obj = is_push;
							handler.sendMessage(msg);

							is_HistorySubject = true;
						}
					}

					@Override
					public void showErr(int tag, String messageInfo) {
						is_HistorySubject = false;
						if (tag == 1) {
							Gson g = new Gson();
							list_child_Subject = g.fromJson(messageInfo,
									new TypeToken<List<Subject>>() {
									}.getType());
							if (list_child_Subject.size() > 0) {
								Message msg = handler.obtainMessage();
								msg.what = 4;
								msg.obj = is_push;
								handler.sendMessage(msg);
							}
						} else { // 失败
							Message msg = handler.obtainMessage();
							msg.what = LOAD_BOOKS;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void showCahce(String cache_json) {
						// 获取数据，如果没有则使用本地数据默认数据
						is_HistorySubject = false;
						Gson g = new Gson();
						list_child_Subject = g.fromJson(cache_json,
								new TypeToken<List<Subject>>() {
								}.getType());
						if (list_child_Subject.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							msg.obj = is_push;
							handler.sendMessage(msg);
						}
					}
				});

	}

	/**
	 * 最火书籍
	 */
	private void getHotBooks(boolean is_push) {
		// Loads the popular books under "hot_most_bookshelf". Each non-empty parsed list goes to
		// handler case 5 as msg.obj, so list_Books is replaced only on the handler thread.
		String url = PATH + "/book/bookface?typecode=" + 1;
		Cache_Http_Util.thread_Method(getActivity(), url,
				"hot_most_bookshelf", sdf, "hotbooks.json", is_push, true,
				new Cache_Http_Util.CallBack_Handle() {
					@Override
					public void showHttpJson(String httpjson) {
						Gson g = new Gson();
						List<BookFace> list_Books_Msg = g.fromJson(httpjson,
								new TypeToken<List<BookFace>>() {
								}.getType());
						if (list_Books_Msg.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = list_Books_Msg;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showErr(int tag, String messageInfo) {
						if (tag == 1) {
							Gson g = new Gson();
							List<BookFace> list_Books_Msg = g.fromJson(
									messageInfo, new TypeToken<List<BookFace>>() {
									}.getType());
							if (list_Books_Msg.size() > 0) {
								Message msg = handler.obtainMessage();
								msg.what = 5;
								msg.obj = list_Books_Msg;
								handler.sendMessage(msg);
							}
						} else { // 失败
							Message msg = handler.obtainMessage();
							msg.what = LOAD_BOOKS;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showCahce(String cache_json) {
						Gson g = new Gson();
						List<BookFace> list_Books_Msg = g.fromJson(cache_json,
								new TypeToken<List<BookFace>>() {
								}.getType());
						if (list_Books_Msg.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = list_Books_Msg;
							handler.sendMessage(msg);
						}
					}
				});

	}

	/**
	 * 类型视频
	 */
	private void get_TypeID(boolean is_push) {
		// Type videos start from the cache or the bundled files. show_cache_type_vodeo_child then
		// starts the server fetch through message 24.
		show_cache_type_vodeo_child();
	}

	/**
	 * 类型视频请求
	 * 
	 * @param listTypeID
	 */
	private void getType_Video(List<EduType> listTypeID, boolean is_push,
			boolean key) {
		// Builds one empty group per type and a URL with one typeId parameter per type, then
		// removes the trailing '&'. For type ids 3 and 7 the URL ends in "type?typeId=3&typeId=7".
		list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
		String url = PATH + "/resource/type?";
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		for (EduType type : listTypeID) {
			long id = type.getId();
			list_Type_Vdeio.add(new TypeAndResourceBo(id, type.getTypeName(),
					new ArrayList<VideoWithTypeBo>()));
			sb.append("typeId=" + id + "&");
		}
		sb.deleteCharAt(sb.length() - 1);
		Cache_Http_Util.thread_Method(getActivity(), sb.toString(),
				"type_video", sdf, "newtypevideo.json", is_push, key,
				new Cache_Http_Util.CallBack_Handle() {
					@Override
					public void showHttpJson(String httpjson) {
						Gson g = new Gson();
						List<VideoWithTypeBo> list_TypeVideo = g
								.fromJson(
										httpjson,
										new TypeToken<List<VideoWithTypeBo>>() {
										}.getType());
						// Each video joins the first group with the same type id; videos whose
						// type was not requested are dropped. The search costs types × videos
						// comparisons.
						for (VideoWithTypeBo videoBo : list_TypeVideo) {
							for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
								if (videoBo.getTypeId() == typeBo.getTypeId()) {
									typeBo.add(videoBo);
									break;
								}
							}
						}
						// Fresh replies go to case 21, and cached or error-body data go to case 9.
						// Both cases copy the groups into list_Http_Type_Video.
						Message msg = handler.obtainMessage();
						msg.what = 21;
						msg.obj = list_Type_Vdeio;
						handler.sendMessage(msg);
					}

					@Override
					public void showErr(int tag, String messageInfo) {
						if (tag == 1) {
							// The fallback paths start from new empty groups, so videos added
							// during an earlier attempt are not added twice.
							list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
							for (EduType type : listTypeID) {
								long id = type.getId();
								list_Type_Vdeio
										.add(new TypeAndResourceBo(id, type
												.getTypeName(),
												new ArrayList<VideoWithTypeBo>()));
							}
							Gson g = new Gson();
							List<VideoWithTypeBo> list_TypeVideo = g.fromJson(
									messageInfo,
									new TypeToken<List<VideoWithTypeBo>>() {
									}.getType());
							for (VideoWithTypeBo videoBo : list_TypeVideo) {
								for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
									if (videoBo.getTypeId() == typeBo
											.getTypeId()) {
										typeBo.add(videoBo);
										break;
									}
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = 9;
							msg.obj = list_Type_Vdeio;
							handler.sendMessage(msg);
						} else { // 失败
							Message msg = handler.obtainMessage();
							msg.what = LOAD_BOOKS;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showCahce(String cache_json) {
						list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
						for (EduType type : listTypeID) {
							long id = type.getId();
							list_Type_Vdeio
									.add(new TypeAndResourceBo(id, type
											.getTypeName(),
											new ArrayList<VideoWithTypeBo>()));
						}
						Gson g = new Gson();
						List<VideoWithTypeBo> list_TypeVideo = g
								.fromJson(cache_json,
										new TypeToken<List<VideoWithTypeBo>>() {
										}.getType());
						for (VideoWithTypeBo videoBo : list_TypeVideo) {
							for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
								if (videoBo.getTypeId() == typeBo.getTypeId()) {
									typeBo.add(videoBo);
									break;
								}
							}
						}
						Message msg = handler.obtainMessage();
						msg.what = 9;
						msg.obj = list_Type_Vdeio;
						handler.sendMessage(msg);
					}
				});

	}

	/**
	 * 大家喜欢
	 */
	private void getAllLike(boolean is_push) {
		// Loads the liked videos under "hot_all_like". A fresh, non-empty reply goes to case 22,
		// which also reloads the play image and rewires the footer. Cache and error bodies go to
		// case 10 even when the parsed list is null; case 10 ignores a null list.
		String url = PATH + "/resource/ourLike";
		Cache_Http_Util.thread_Method(getActivity(), url,
				"hot_all_like", sdf, "alllike.json", is_push, true,
				new Cache_Http_Util.CallBack_Handle() {
					@Override
					public void showHttpJson(String httpjson) {
						Gson g = new Gson();
						List<VideoWithTypeBo> list_All_Like_Msg = g.fromJson(
								httpjson,
								new TypeToken<List<VideoWithTypeBo>>() {
								}.getType());
						if (list_All_Like_Msg.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 22;
							msg.obj = list_All_Like_Msg;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showErr(int tag, String messageInfo) {
						if (tag == 1) {
							Gson g = new Gson();
							List<VideoWithTypeBo> list_All_Like = g
									.fromJson(
											messageInfo,
											new TypeToken<List<VideoWithTypeBo>>() {
											}.getType());
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = list_All_Like;
							handler.sendMessage(msg);
						} else { // 失败
							Message msg = handler.obtainMessage();
							msg.what = LOAD_BOOKS;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void showCahce(String cache_json) {
						Gson g = new Gson();
						List<VideoWithTypeBo> list_All_Like = g.fromJson(
								cache_json,
								new TypeToken<List<VideoWithTypeBo>>() {
								}.getType());
						Message msg = handler.obtainMessage();
						msg.what = 10;
						msg.obj = list_All_Like;
						handler.sendMessage(msg);
					}
				});
	}

	// Hander处理消息
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		// Every UI change in this class runs here. Codes: 1–2 adverts; 3–4 and 23 subjects from
		// Cache_Http_Util; 5 books; 9, 21 and 24–26 type videos; 10 and 22 liked videos; 12–15 and
		// 27 push markers; 16–18 the game and login flow; 19 the offline overlay; 28–30 subjects
		// from cache, then server; 40–41 the single-book lookup.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 最热advert 首次
				String adv_json = (String) msg.obj;// 获取json数据
				list_Advert.clear();
				Gson g = new Gson();
				List<BookShelf> list = g.fromJson(adv_json,
						new TypeToken<List<BookShelf>>() {
						}.getType());
				// The advert JSON replaces the whole list. notifyDataSetChanged receives the list,
				// and InitFocusIndicatorContainer then rebuilds the dots for the new count.
				list_Advert.addAll(list);
				advert_Adapter.notifyDataSetChanged(list_Advert);
				InitFocusIndicatorContainer();
				break;
			case 2:// 最热advert 二次
				// Redraws the list that getAD has already reset to the built-in entry.
				advert_Adapter.notifyDataSetChanged(list_Advert);
				InitFocusIndicatorContainer();
				break;
			case 3:// 主题分类 第一张图片 首次
				// Shows the first main subject in the header row and keeps it in subject. The
				// child subjects are loaded only after this, by getHistorySubject with the same
				// is_push.
				PicassoUtil.loadingNetImage(getActivity(), list_main_Subject
						.get(0).getImageUrl(), hot_iv_subject_head);
				hot_tv_subject_tv
						.setText(new StringBuilder()
								.append(list_main_Subject.get(0).getName())
								.toString());
				subject = list_main_Subject.get(0);
				boolean is3_push = (Boolean) msg.obj;
				getHistorySubject(is3_push);
				break;
			case 4:// 主题分类 gridview 首次
				boolean is_first_push = (Boolean) msg.obj;
				hot_Subject_Adapter = new Hot_Subject_Adapter(
						list_child_Subject, getActivity());
				hot_gv_subject.setAdapter(hot_Subject_Adapter);

				// A new adapter is created for each child list. is_push decides between two paths:
				// mark pushes from the list ECApplication already holds, or read them from the
				// content provider first.
				if (is_first_push) {
					for_push_lable();
				} else {
					select_Push_Data();
				}
				break;
			case 5: // 最火书籍 第一张 首次
				list_Books = (List<BookFace>) msg.obj;
				// Builds bookIds from every book; ids 5 and 9 give "&bookIds=5&bookIds=9". The
				// first book fills the header row and bookFace, and the whole list fills the grid.
				StringBuilder sb = new StringBuilder();
				if (list_Books != null) {
					int size = list_Books.size();
					if (size > 0 && list_Books != null) {
						if (size > 0) {
							for (BookFace bookFace : list_Books) {
								sb.append("&bookIds=" + bookFace.getBookId());
							}
						}
						bookIds = sb.toString();
					}
				}
				PicassoUtil.loadingNetImage(getActivity(), list_Books.get(0)
						.getImageUrl(), hot_iv_books_head);
				hot_tv_books_tv.setText(new StringBuilder().append(
						list_Books.get(0).getDescription()).toString());

				bookFace = list_Books.get(0);

				hot_Books_Adapter = new Hot_Books_Adapter(list_Books,
						getActivity());
				hot_gv_books.setAdapter(hot_Books_Adapter);
				break;
			case 7:
				Bundle bundle = msg.getData();
				List<BookShelf> list_main_book = (List<BookShelf>) bundle
						.getSerializable("list");
				boolean is_push = bundle.getBoolean("is_push");
				boolean key = bundle.getBoolean("key");
				String error_nodata = bundle.getString("error");
				break;
			case 9:// 最热分类视频适配器
				// The list bound to the adapter is refilled in place, so the adapter and the
				// ListView keep their references to it.
				list_Http_Type_Video.clear();
				list_Http_Type_Video.addAll((List<TypeAndResourceBo>) msg.obj);
				hot_Type_Video_Adapter.notifyDataSetChanged((List<TypeAndResourceBo>) msg.obj);
				break;
			case 10:// 大家喜欢适配器 更新
				if (msg.obj != null) {
					// A null list is ignored. Otherwise list_All_Like is replaced by the received
					// list and a new adapter is set, so the click handler reads the same list the
					// grid shows.
					list_All_Like = (List<VideoWithTypeBo>) msg.obj;
					hot_all_like_adapter = new Hot_All_Like_Adapter(
							list_All_Like, getActivity());
					hot_all_like_gv.setAdapter(hot_all_like_adapter);
					hot_all_like_adapter.notifyDataSetChanged();
				}
				break;
			case 11:
				// Loads the fixed play image into hot_tv_doings. This message is sent once, 100 ms
				// after getLoadView runs.
				PicassoUtil.loadingNetImage(
						getActivity(),
						"http://static.example/play.png",
						hot_tv_doings);
				break;
			case 12:
				// Redraws the child grid after a subject's status changed, for example after a
				// push marker was set or removed.
				hot_Subject_Adapter
						.notifyDataSetChangedAllData(list_child_Subject);
				break;
			case 13:
				int position = (Integer) msg.obj;
				// Clears the push marker of the tapped child. delete_Status has already reduced
				// the position modulo the child count, and it is reduced again here.
				list_child_Subject.get(
						position % list_child_Subject.size()).setStatus(0);
				hot_Subject_Adapter
						.notifyDataSetChangedAllData(list_child_Subject);
				break;
			case 14:
				// Hides the header's push label. Case 15 shows the label in the style set by
				// StringUtils.setLable, and case 27 also hides it when no main subject has a push.
				iv_subject_label.setVisibility(View.GONE);
				break;
			case 15:
				StringUtils.setLable(iv_subject_label, 1);
				iv_subject_label.setVisibility(View.VISIBLE);
				break;
			case 16:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				String json = (String) msg.obj;// 获取json数据
				Gson gson = new Gson();
				// Finds the game whose id equals the number after the first "_" in the clicked
				// advert link. The game opens only if its status is "1". With a signed-in account,
				// Activity_Activity starts; otherwise the account login runs with hwIDCallback,
				// and its answer leads through updateInfo and upLoading to case 18.
				handler_list.clear();
				ArrayList<Game> curList = gson.fromJson(json,
						new TypeToken<List<Game>>() {
						}.getType());
				if (curList.size() >= 1) {
					handler_list.addAll(curList);
					game = null;
					for (Game ga : handler_list) {
						if (ga.getId() == Integer.parseInt(gameslip[1])) {
							game = ga;
							break;
						}
					}
					if (game != null && game.getStatus().equals("1")) {
						if (!Utils.isEmpty(HwAccountManager.getIntance()
								.getCurrentAccountInfo().getUserID())) {
							startActivity(game);
						} else {
							HwAccountManager.loginHwAccount(
									(NewMain) getActivity(), hwIDCallback,
									false);
						}
					}
				}
				break;
			case 17:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			case 18:
				if (pd_info != null) {
					pd_info.dismiss();
					pd_info = null;
				}
				// upLoading sends case 18 after each upload attempt, whether it succeeded or not,
				// so the account dialog is closed and the game is opened either way.
				startActivity(game);
				break;
			case 19:
				// Hides the list behind the network-error overlay.
				showNetWorkStatu(true);
				bslv.setVisibility(View.GONE);
				break;
			case 20: // 类型视频
				// Carries a type list and two flags in a Bundle and hands them to getType_Video.
				Bundle bundle_ok = msg.getData();
				List<EduType> list_EduType_ok = (List<EduType>) bundle_ok
						.getSerializable("list");
				boolean is_push_ok = bundle_ok.getBoolean("is_push");
				boolean key_ok = bundle_ok.getBoolean("key");
				getType_Video(list_EduType_ok, is_push_ok, key_ok);
				break;
			case 21: // 类型视频 适配器 获取更新 服务器直接获取
				list_Http_Type_Video.clear();
				list_Http_Type_Video.addAll((List<TypeAndResourceBo>) msg.obj);
				hot_Type_Video_Adapter
						.notifyDataSetChanged(list_Http_Type_Video);
				break;
			case 22: // 大家喜欢适配器 服务器获取
				if (msg.obj != null) {
					list_All_Like.clear();
					list_All_Like.addAll((List<VideoWithTypeBo>) msg.obj);
					hot_all_like_adapter = new Hot_All_Like_Adapter(
							list_All_Like, getActivity());
					hot_all_like_gv.setAdapter(hot_all_like_adapter);
					hot_all_like_adapter.notifyDataSetChanged(list_All_Like);
				}
				PicassoUtil.loadingNetImage(
						getActivity(),
						"http://static.example/play.png",
						hot_tv_doings);
				viewHotAllLikeOnclick();
				break;
			case 23:
				boolean is_first_push_23 = (Boolean) msg.obj;
				hot_Subject_Adapter = new Hot_Subject_Adapter(
						list_child_Subject, getActivity());
				hot_gv_subject.setAdapter(hot_Subject_Adapter);
				// Push markers are applied only when a fresh child list has arrived and a push
				// event is pending.
				if (is_HistorySubject && is_push_data) {
					if (is_first_push_23) {
						for_push_lable();
					} else {
						select_Push_Data();
					}
				}
				break;
			case 24:
				list_Http_Type_Video.clear();
				list_Http_Type_Video.addAll((List<TypeAndResourceBo>) msg.obj);
				hot_Type_Video_Adapter
						.notifyDataSetChanged(list_Http_Type_Video);
				// Once the cached groups are shown, the server fetch of the type ids starts; its
				// reply comes back as case 25.
				getHttpTypeVideo_PrantId();
				break;
			case 25:
				// Rebuilds the empty groups in list_Type_Vdeio from the server's type list, then
				// requests the videos for those ids using the same URL scheme as getType_Video.
				// The grouping and caching happen in getHttpTypeVideo_ChildVideo.
				list_Type_Vdeio.clear();
				List<EduType> list_EduType_25 = (List<EduType>) msg.obj;
				String url = PATH + "/resource/type?";
				StringBuilder sb_type_child_video = new StringBuilder();
				sb_type_child_video.append(url);
				for (EduType type : list_EduType_25) {
					long id = type.getId();
					list_Type_Vdeio.add(new TypeAndResourceBo(id, type
							.getTypeName(), new ArrayList<VideoWithTypeBo>()));
					sb_type_child_video.append("typeId=" + id + "&");
				}
				// Removing the last character drops the trailing '&', or drops the '?' when the
				// type list is empty.
				sb_type_child_video.deleteCharAt(sb_type_child_video.length() - 1);
				getHttpTypeVideo_ChildVideo(sb_type_child_video.toString());
				break;
			case 26:
				list_Http_Type_Video.clear();
				// 更新最火 适配器

				list_Http_Type_Video.addAll(list_Type_Vdeio);
				// Unlike cases 21 and 24, this case creates a new adapter and sets it on the list.
				hot_Type_Video_Adapter = new Hot_Type_Video_Adapter(
						getActivity(), list_Http_Type_Video);// 最热的
				bslv.setAdapter(hot_Type_Video_Adapter);
				break;

			case 27:
				iv_subject_label.setVisibility(View.GONE);
				break;
			case 28:
				{
					// Shows cached or bundled subjects at once. The first main subject fills the
					// header, the child list fills the grid, and copies are kept in the fields the
					// click handlers read. The server refresh starts with gethttpSubject and
					// continues through cases 29 and 30.
					Bundle b = msg.getData();
					List<Subject> list_main_subject = (List<Subject>)b.getSerializable("main_subject");
					List<Subject> list_child_subject = (List<Subject>)b.getSerializable("child_subject");
					boolean is_push_21 = b.getBoolean("is_push");
					PicassoUtil.loadingNetImage(getActivity(), list_main_subject.get(0)
							.getImageUrl(), hot_iv_subject_head);
					hot_tv_subject_tv
							.setText(new StringBuilder()
									.append(list_main_subject.get(0).getName())
									.toString());
					subject = list_main_subject.get(0);

						hot_Subject_Adapter = new Hot_Subject_Adapter(
								list_child_subject, getActivity());//次要 主题分类适配器
						hot_gv_subject.setAdapter(hot_Subject_Adapter);
						list_main_Subject.clear();
						list_child_Subject.clear();
						list_main_Subject.addAll(list_main_subject);
						list_child_Subject.addAll(list_child_subject);

						//开启子线程
						gethttpSubject();
				}
				break;
			case 29:
				{
					List<Subject> list_http_main_subject = (List<Subject>)msg.obj;
					// An empty or missing server list leaves the cached header in place and ends
					// the chain, so child subjects are not fetched.
					if (list_http_main_subject == null || list_http_main_subject.isEmpty()) {
						break;
					}
					PicassoUtil.loadingNetImage(getActivity(), list_http_main_subject.get(0)
							.getImageUrl(), hot_iv_subject_head);
					hot_tv_subject_tv
							.setText(new StringBuilder()
									.append(list_http_main_subject.get(0).getName())
									.toString());
					// The header subject is replaced before the child request starts, so the push
					// marking reached from case 30 sees the new main list.
					subject = list_http_main_subject.get(0);
					list_main_Subject.clear();
					list_main_Subject.addAll(list_http_main_subject);

					//开启子线程
					gethttpChildSubject();
				}
				break;
			case 30:
				{
					List<Subject> http_list_child_subject = (List<Subject>)msg.obj;
					hot_Subject_Adapter
							.notifyDataSetChangedAllData(http_list_child_subject);
					list_child_Subject.clear();
					list_child_Subject.addAll(http_list_child_subject);
					// Child subjects from the server refresh the grid. select_Push_Data then reads
					// the push table again and marks the matching subjects.
					select_Push_Data();
				}
				break;
			case GETBOOKSUCCESS:
				Gson gbook = new Gson();
				// Only the first returned book is used. Its status selects the detail screen in
				// the same way as in startCourseDetailActivity.
				ArrayList<BookShelf> mBookShelf = gbook.fromJson(msg.obj
								.toString(),
						new TypeToken<List<BookShelf>>() {
						}.getType());
				if (mBookShelf.size() > 0) {
					Intent i;
					if (mBookShelf.get(0).getStatus() == 1) {
						i = new Intent(mContext, Activity_BookShelfInfo.class);
					} else {
						i = new Intent(mContext, CourseDetailActivity.class);
					}
					i.putExtra("object", mBookShelf.get(0));
					startActivity(i);
					mBookShelf.clear();
				}
				break;
			case GETBOOKFAIL:
				Toast.makeText(
						(getActivity()),
						getResources().getString(
								R.string.no_network_chenk_setting),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Set on the fragment's container. When a finger lifts or moves, the image last dimmed (held
	 * in ImageUtil.g_selectView) is reset, and returning false leaves the event to the views.
	 */
	public OnTouchListener VIEW_TOUCH_DARK_GROUP = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;
			}
			return false;
		}
	};

	/**
	 * Does the same reset for the list, and also resets on ACTION_CANCEL.
	 */
	public OnTouchListener VIEW_TOUCH_DARK = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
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

	private void applyScrollListener() {
	}

	/**
	 * On a new thread, reads the type parents under "type_id" and the videos under "type_video"
	 * from the cache. When the parent row is missing, both bundled files are used instead. Videos
	 * are then grouped by type and posted as message 24 for display.
	 */
	private void show_cache_type_vodeo_child() {
		new Thread() {
			public void run() {
				Json_Cache json_db_prant = DBHelper.getInstance()
						.query_json_cache("type_id");
				String json_prant;
				String json_child;
				if (json_db_prant == null) {
					json_prant = Cache_Http_Util.getLocalRecommend(
							getActivity(), "newtype.json");
					json_child = Cache_Http_Util.getLocalRecommend(
							getActivity(), "newtypevideo.json");
				} else {
					json_prant = json_db_prant.getJson();
					// The video row is read only when the parent row exists;
					// getHttpTypeVideo_ChildVideo writes the two rows together.
					json_child = DBHelper.getInstance()
							.query_json_cache("type_video").getJson();
				}
				Gson g = new Gson();
				List<EduType> list_EduType = g.fromJson(json_prant,
						new TypeToken<List<EduType>>() {
						}.getType());

				List<TypeAndResourceBo> temp_list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
				for (EduType type : list_EduType) {
					long id = type.getId();
					temp_list_Type_Vdeio
							.add(new TypeAndResourceBo(id, type
									.getTypeName(),
									new ArrayList<VideoWithTypeBo>()));
				}

				List<VideoWithTypeBo> list_TypeVideo = g
						.fromJson(json_child,
								new TypeToken<List<VideoWithTypeBo>>() {
								}.getType());
				for (VideoWithTypeBo videoBo : list_TypeVideo) {
					for (TypeAndResourceBo typeBo : temp_list_Type_Vdeio) {
						if (videoBo.getTypeId() == typeBo.getTypeId()) {
							typeBo.add(videoBo);
							break;
						}
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = 24;
				msg.obj = temp_list_Type_Vdeio;
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void getHttpTypeVideo_PrantId() {
		// Requests the child types of parent type 1. The raw body is kept in temp_type_prant_json
		// until the video request succeeds, and the parsed list goes to case 25.
		String url = "http://api.example:9080/service/rest/resource/getTypeByParentId?parentTypeId=1";
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(com.squareup.okhttp.Response arg0)
					throws IOException {
				Gson g = new Gson();
				String str = arg0.body().string();
				temp_type_prant_json = str;
				List<EduType> list_EduType = g.fromJson(str,
						new TypeToken<List<EduType>>() {
						}.getType());

				Message msg = handler.obtainMessage();
				msg.what = 25;
				msg.obj = list_EduType;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// Marks the type data for a retry by the next Hot_LoadData event.
				is_getTypeData = true;
			}
		});
	}

	private void getHttpTypeVideo_ChildVideo(String url) {
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(com.squareup.okhttp.Response arg0)
					throws IOException {
				Gson g = new Gson();
				String str = arg0.body().string();
				List<VideoWithTypeBo> list_TypeVideo = g
						.fromJson(str,
								new TypeToken<List<VideoWithTypeBo>>() {
								}.getType());
				// Fills the groups that case 25 created in list_Type_Vdeio; case 26 then copies
				// them to the screen.
				for (VideoWithTypeBo videoBo : list_TypeVideo) {
					for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
						if (videoBo.getTypeId() == typeBo.getTypeId()) {
							typeBo.add(videoBo);
							break;
						}
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = 26;
				handler.sendMessage(msg);

				// 存入数据库 ---缓存
				DBHelper.getInstance().delete_cache(
						"type_id");
				// Both cache rows are deleted first and rewritten only when the parent JSON is
				// present, so "type_id" and "type_video" are stored as a matching pair.
				DBHelper.getInstance().delete_cache(
						"type_video");
				if (!Utils.isEmpty(temp_type_prant_json)) {
					DBHelper.getInstance().update_json_cache(
							"type_id", 0,
							temp_type_prant_json,
							sdf.format(new Date()));
					DBHelper.getInstance().update_json_cache(
							"type_video", 0, str,
							sdf.format(new Date()));
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				
			}
		});
	}

	/**
	 * On a new thread, reads main and child subjects from the cache, or from the bundled files
	 * when the main row is missing. Both lists go into a Bundle with is_push as message 28. Bundle
	 * values must be Serializable, which is why the Gson lists are cast.
	 */
	private void getCacheSubject(boolean is_push){
		new Thread(){
				public void run() {
					Json_Cache json_db_prant = DBHelper.getInstance().query_json_cache("hot_subject_json");
					String json_main_subject;
					String json_child_subject;
					if(json_db_prant == null){
						json_main_subject = Cache_Http_Util.getLocalRecommend(
							getActivity(), "main_subject.json");
						json_child_subject = Cache_Http_Util.getLocalRecommend(
							getActivity(), "history_subject.json");
					}else{
						json_main_subject = json_db_prant.getJson();
						 // The child row is read only when the main row exists;
						 // gethttpChildSubject writes both rows together.
						 Json_Cache json_db_child = DBHelper.getInstance().query_json_cache("hot_history_subject_json");
						 json_child_subject = json_db_child.getJson();
					}
						
						Gson g = new Gson();
						List<Subject> list_main_subject = g.fromJson(
								json_main_subject,
								new TypeToken<List<Subject>>() {
								}.getType());
						List<Subject> list_child_subject = g.fromJson(
								json_child_subject,
								new TypeToken<List<Subject>>() {
								}.getType());
				
						Bundle b = new Bundle();
						b.putSerializable("main_subject", (Serializable) list_main_subject);
						b.putSerializable("child_subject", (Serializable)list_child_subject);
						b.putBoolean("is_push", is_push);
						
					    Message msg = handler.obtainMessage();
						msg.what = 28;
						msg.setData(b);
						handler.sendMessage(msg);
				};
		}.start();
	}

	// 子线程请求一级分类 
	private void gethttpSubject(){
		// Refreshes the main subjects from the server. A non-200 reply closes the body and stops.
		// A 200 body is kept in temp_subject_main_json for the cache, and its parsed list is sent
		// as case 29.
		String url = PATH + "/subject/getSubjectInfo?typecode=1";
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(com.squareup.okhttp.Response arg0)
					throws IOException {
				Gson g = new Gson();
				if (arg0.code() != 200) {
					arg0.body().close();
					return;
				}
				String str = arg0.body().string();
				temp_subject_main_json = str;
				List<Subject> list_http_main_subject = g.fromJson(
						str, new TypeToken<List<Subject>>() {
						}.getType());

				Message msg = handler.obtainMessage();
				msg.what = 29;
				msg.obj = list_http_main_subject;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				
			}
		});
		
	}
	
	//子线程请求2级子分类
	private void gethttpChildSubject(){
		// Second step of the subject refresh. It posts the child list as case 30, then replaces
		// both subject cache rows only when the main JSON from gethttpSubject is present.
		String url = PATH + "/subject/getSubjectInfo?typecode=2";
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(com.squareup.okhttp.Response arg0)
					throws IOException {
				
				Gson g = new Gson();
				String str = arg0.body().string();
				List<Subject> list_http_child_subject = g.fromJson(
						str, new TypeToken<List<Subject>>() {
						}.getType());

				Message msg = handler.obtainMessage();
				msg.what = 30;
				msg.obj = list_http_child_subject;
				handler.sendMessage(msg);

				// 存入数据库 ---缓存
				DBHelper.getInstance().delete_cache(
						"hot_subject_json");
				DBHelper.getInstance().delete_cache(
						"hot_history_subject_json");
				if (!Utils.isEmpty(temp_subject_main_json)) {
					DBHelper.getInstance().update_json_cache(
							"hot_subject_json", 0,
							temp_subject_main_json,
							sdf.format(new Date()));
					DBHelper.getInstance().update_json_cache(
							"hot_history_subject_json", 0, str,
							sdf.format(new Date()));
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				
			}
		});
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes automatic scrolling only when there is more than one advert to show.
		if (list_Advert.size() <= 1) {
			banner_gallery.stopFling();
		} else {
			banner_gallery.startFling();
		}

	}

	public void onEventMainThread(Hot_LoadData event) {
		// Retries only the loads whose failure set a flag. An advert failure reruns every default
		// load; a type failure reruns the type and liked-video loads.
		if (is_onDefaultLoadData) {
			onDefauleLoadingViewData();
		}

		if (is_getTypeData) {
			onGetTypeData();
		}

		if (is_onDefaultLoadData && is_getTypeData
				|| NetworkHelper.getConnectivityType(getActivity()).equals("wi-fi")) {
		}
	}

	public void onEventMainThread(Gallery_Fling event) {
		int Fling_id = event.getPosition();
		// Position 0 resumes flinging when there is more than one advert; any other position stops
		// it.
		if (Fling_id == 0) {
			if (list_Advert.size() <= 1) {
				banner_gallery.stopFling();
			} else {
				// 开始触发图片滑动
				banner_gallery.startFling();
			}
		} else {
			banner_gallery.stopFling();
		}
	}

	/**
	 * 推送服务监听
	 * 
	 * @param push
	 */
	public void onEventMainThread(EventBus_Push push) {
		// Marks a push as pending. A push with id 8 also starts the subject refresh chain, so the
		// markers are recalculated.
		is_push_data = true;
		if (push.getId() == 8) {
			gethttpSubject();
		}
	}

	/**
	 * 推送服务监听
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventBus_Push_Delete event) {
		long id = event.getId();
		// Clears the push status of every main or child subject with the deleted id. Each match
		// sends a message: 14 hides the header label, and 12 redraws the grid.
		for (Subject s : list_main_Subject) {
			if (s.getId() == id) {
				s.setStatus(0);
				Message msg = handler.obtainMessage();
				msg.what = 14;				
				handler.sendMessage(msg);
			}
		}
		for (Subject s : list_child_Subject) {
			if (s.getId() == id) {
				s.setStatus(0);
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		}
	}
	// 读数据库取出
	private void select_Push_Data() {
		// On a pool thread, copies every row of the push provider into Push_Data objects, replaces
		// ECApplication's push list with them, and marks subjects through for_push_lable. An empty
		// table leaves the old list and markers unchanged.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(PushContentProvider.URI_QUERY);
				Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
				List<Push_Data> list = new ArrayList<Push_Data>();
				// Column indexes are looked up by name for each row. A null cursor yields an empty
				// list.
				while (c != null && c.moveToNext()) {
					list.add(new Push_Data(c.getInt(c
							.getColumnIndex("category_id")), c.getInt(c
							.getColumnIndex("video_id")), c.getInt(c
							.getColumnIndex("bookshelf_id")), c.getString(c
							.getColumnIndex("category_name"))));
				}
				if (c != null) {
					c.close();
				}

				if (list == null || list.size() == 0) {
					return;
				}
				// The application-wide push list is replaced, not merged, before subjects are
				// marked.
				ECApplication.instance().clearPushList();

				ECApplication.instance().addPushListSize(list);
				
				for_push_lable();
			}

		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	private void for_push_lable() {
		// Matches category-0 pushes against subject ids by video_id. If any main subject matches,
		// the header subject gets status 1 and label message 15; otherwise message 27 hides the
		// label. Matching child subjects get status 1, and message 12 redraws the grid. This
		// method can run on a pool thread, so view changes go through the handler.
		List<Push_Data> list_push = ECApplication
				.instance().getPushList();
		List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
		//主分类
		int count_main_subject = 0;
		for (int i = 0; i < list_main_Subject.size(); i++) {
			for (int j1 = 0; j1 < list_push.size(); j1++) {
				if (list_push.get(j1).getVideo_id() == list_main_Subject
						.get(i).getId()
						&& list_push.get(j1).getCategory_id() == 0) {
					count_main_subject++;
				}
			}
		}
		if(count_main_subject > 0){
			for (int i = 0; i < list_main_Subject.size(); i++) {//说明主分类有推送数据
				for (int k = 0; k < list_push.size(); k++) {
					if ((list_push.get(k).getVideo_id() == list_main_Subject
							.get(i).getId())
							&& list_push.get(k).getCategory_id() == 0) {
						// Marks subject, the entry shown in the header, and sends message 15. The
						// inner loop stops at the first matching push for each main subject.
						subject.setStatus(1);
						push_Data_CacheList.add(new Push_Data(0,
								(int) list_main_Subject.get(i).getId(), list_push
										.get(k).getBookshelf_id(),
								ResUtil.getStringRES(getActivity(),
										R.string.main_home)));
						Message msg_subject = handler.obtainMessage();
						msg_subject.what = 15;
						handler.sendMessage(msg_subject);
						break;
					}
				}
			}	
		}else{//如果主分类没有数据，则删除主分类的推送标记
			Message msg_subject = handler.obtainMessage();
			msg_subject.what = 27;
			handler.sendMessage(msg_subject);
		}
		//二级子分类
		for (int j = 0; j < list_push.size(); j++) {
			for (int i = 0; i < list_child_Subject.size(); i++) {
				// A child subject can be matched by several pushes; each match sets status 1 again
				// and adds that push to the local list.
				if ((list_push.get(j).getVideo_id() == list_child_Subject
						.get(i).getId())
						&& list_push.get(j).getCategory_id() == 0) {
					push_Data_CacheList.add(list_push.get(j));
					list_child_Subject.get(i).setStatus(1);
				}
			}
		}
		Message msg_subject_child = handler.obtainMessage();
		msg_subject_child.what = 12;
		handler.sendMessage(msg_subject_child);

		push_Data_CacheList.clear();

		// Clears the pending-push flag, so case 23 does not mark again until the next
		// EventBus_Push.
		is_push_data = false;

		// 过滤推送没有对应的数据
		deletePush();
	}

	// 删除推送没有对应的数据
	private void deletePush() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// On a pool thread, removes pushes that no loaded subject can show, from
				// ECApplication's list and from the provider. Pushes with a category other than 0,
				// 1 or 2 are deleted by category id. Category-0 pushes whose video_id matches no
				// main or child subject id are deleted by video id.
				List<Push_Data> list_push = ECApplication.instance().getPushList();
				Iterator<Push_Data> it = list_push.iterator();
				// list_all_Subject is filled from both subject lists for this pass and cleared at
				// the end.
				list_all_Subject.addAll(list_main_Subject);
				list_all_Subject.addAll(list_child_Subject);
				while (it.hasNext()) {
					Push_Data data = it.next();

					// For example, a push with category 5 deletes every provider row of category
					// 5. A category-0 push for video 12 is kept only while a subject with id 12 is
					// loaded.
					if (data.getCategory_id() != 0
							&& data.getCategory_id() != 1
							&& data.getCategory_id() != 2) {
						int id = data.getCategory_id();// 根据ID 删除
						Uri uri = Uri.parse("content://"
								+ PushContentProvider.AUTHORITY + "/delete");
						getActivity().getContentResolver().delete(
										uri,
										"category_id=?",
										new String[] { String.valueOf(id) });
						it.remove();
					}

					if (data.getCategory_id() == 0) {
						List<Long> subjectList = new ArrayList<Long>();
						// The id list is rebuilt for each category-0 push. video_id is boxed as a
						// Long because subject ids are long and contains compares boxed values.
						for (int i = 0; i < list_all_Subject.size(); i++) {
							subjectList.add(list_all_Subject.get(i).getId());
						}
						Long tempId = Long.valueOf(data.getVideo_id());
						if (!subjectList.contains(tempId)) {
							int id = data.getVideo_id();// 根据ID 删除
							Uri uri = Uri.parse("content://"
									+ PushContentProvider.AUTHORITY + "/delete");
							getActivity().getContentResolver().delete(
											uri,
											"video_id=?  and category_id=?",
											new String[] { String.valueOf(id),
													"0" });
							it.remove();
						}
						subjectList.clear();
					}
				}
				list_all_Subject.clear();
			}

		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * 初始化默认数据
	 */
	private void onDefauleLoadingViewData() {
		// Starts every section in turn: adverts, cached subjects followed by their server refresh,
		// popular books, then type videos and liked videos.
		getAD(false);
		getCacheSubject(false);
		getHotBooks(false);
		onGetTypeData();
	}

	/**
	 * 类型
	 */
	private void onGetTypeData() {
		get_TypeID(false);
		getAllLike(false);

	}

	/**
	 * 点击后 推送状态消失
	 * 
	 * @param subject_id
	 */
	private void delete_Status(long subject_id, int position) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// On a pool thread, drops every category-0 push for subject_id from
				// ECApplication's list and from the provider. Then, for position -1, it hides the
				// header label; otherwise it clears the grid item at position modulo the child
				// count (position 7 with 5 children gives 2).
				List<Push_Data> list = ECApplication.instance().getPushList();

				Iterator<Push_Data> it = list.iterator();

				while (it.hasNext()) {
					Push_Data data = it.next();
					// Integer.valueOf on the decimal string throws NumberFormatException for ids
					// outside the int range.
					if (data.getVideo_id() == Integer.valueOf(String
							.valueOf(subject_id)) && data.getCategory_id() == 0)
						it.remove();
				}

				Uri uri = Uri.parse("content://"
						+ PushContentProvider.AUTHORITY + "/delete");
				getActivity().getContentResolver().delete(
								uri,
								"video_id=?  and category_id=?",
								new String[] { String.valueOf(subject_id), "0" });
				if (position == -1) {
					Message msg = handler.obtainMessage();
					msg.what = 14;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 13;
					msg.obj = position % list_child_Subject.size();
					handler.sendMessage(msg);
				}

			}

		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops automatic scrolling while the fragment is not in front; onResume starts it again.
		banner_gallery.stopFling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending messages are dropped because their handler cases touch views of the destroyed
		// tree. rootView is detached from its parent so the next onCreateView can hand the same
		// tree to a new container.
		handler.removeCallbacksAndMessages(null);
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}


	private void huaweiLogin() {
		// Prepares the account login. hwIDCallback forwards the returned user map to updateInfo,
		// and bundle_huawei holds display options for the login screen. Handler case 16 passes the
		// callback to loginHwAccount.
		hwAccountHandler = new HWAccountHandler(getActivity());
		hwIDCallback = new IHwIDCallBack() {
			@Override
			public void onUserInfo(HashMap arg0) {
				updateInfo(arg0);
			}
		};

		// init custom bundle info
		bundle_huawei = new Bundle();
		bundle_huawei.putString("gameSubAcctBtn", "0"); // remove the game sub account button
		bundle_huawei.putBoolean("useSMSLogin", false); // remove the SMS login button
		bundle_huawei.putInt("getNickName", 0);
	}

	private void updateInfo(HashMap<String, Object> map) {

		// Handles the account callback. A logout, or a map without a user name or id, posts a
		// logout event. Otherwise the account is saved. A changed picture URL deletes the cached
		// head picture. A changed user id or access token posts a wallet event and, when
		// userValidStatus is 1, saves the profile and uploads the id to the server.
		if (map != null) {
			String type = String.valueOf(map.get("type"));
			if ("logout".equals(type)) {
				EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
			} else {
				String nickName = String.valueOf(map.get("userName"));
				String uid = String.valueOf(map.get("userID"));
				// String.valueOf turns a missing value into "null", so the user name is also
				// compared with that text.
				if (Utils.isEmpty(nickName) || Utils.isEmpty(uid)
						|| "null".equals(nickName)) {
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
				} else {
					AccountInfo info = HwAccountManager.getIntance()
							.getCurrentAccountInfo();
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
					HwAccountManager.getIntance().getCurrentAccountInfo()
							.parseAccountInfo(map);
					new StringBuffer().append("userName:").append(nickName)
							.append(" userID:").append(uid);

					if (!picUrl.equals(oldPicUrl)) {
						HwAccountManager.deleteLocalHeadPic(getActivity());
					}
					if (!uid.equals(oldUID) || !at.equals(oldAT)) {
						EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_WALLET));

						if (((Integer) map.get("userValidStatus")).intValue() == 1) {
							// 先保存到 数据库
							SharedPreferences.Editor et = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
							// Spaces are removed from the picture URL before it is stored.
							et.putString("headPictureURL",
									picUrl.trim().replace(" ", ""));
							et.putString("userName", nickName);
							et.putString("userID", uid);
							et.commit();
							// The account dialog is created once; handler case 18 closes it after
							// the upload.
							if (pd_info == null) {
								pd_info = new ProgressDialog(getActivity());
								pd_info.setMessage(getResources().getString(
										R.string.account_info));
								pd_info.setCancelable(false);
								pd_info.show();
							}

							// 开启上传线程
							upLoadingId_Thread(uid);
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.nostatususer),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 发送登录信息
	 * 
	 * @param userid
	 */
	private void upLoadingId_Thread(final String userid) {
		// Runs upLoading on the thread pool because it makes the blocking OkHttpUtil.execute call.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				upLoading(userid);
			}

		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * @param userid
	 */
	private void upLoading(String userid) {
		// Posts the account id as a form field to the login endpoint and reads the server's own
		// userId from the JSON reply. code records the outcome: 1 for status 200, 2 for any other
		// status, 3 for an exception. Only outcome 1 parses the body.
		String json = "";
		int code = 0;
		String url = PATH + "/login";
		RequestBody formBody = new FormEncodingBuilder().add("huaweiId", userid)
				.build();

		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.build();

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
				JSONObject jsonp = new JSONObject(json);
				String userId_sf = jsonp.getString("userId");// 拿到userid

				SharedPreferences.Editor editor = getActivity().getSharedPreferences("userinfo",
						Context.MODE_PRIVATE).edit();
				// The server user id is saved under "userId", the key getUserInfo reads, and kept
				// in the userId field for getSingBook requests.
				editor.putLong("userId", Long.valueOf(userId_sf));
				editor.commit();
				userId = Long.valueOf(userId_sf);
				// 购买状态刷新
				EventBus.getDefault().post(new Buy_Item(3000));

				// Purchase-state and login listeners are notified through EventBus before message
				// 18 opens the game.
				EventBus.getDefault().post(
						new Login_Bus(1, Long.parseLong(userId_sf)));

				Message msg = handler.obtainMessage();

				msg.what = 18;

				handler.sendMessage(msg);

				PreferencesDB.getInstance().setLogin(false);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.what = 18;
				handler.sendMessage(msg);
			}
		} else {
			// 失败
			Message msg = handler.obtainMessage();
			// A failure also sends 18, so the account dialog is dismissed.
			msg.what = 18;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Reads the saved server user id on the thread pool. The value is 0 when none has been saved.
	 */
	private void getUserInfo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				SharedPreferences sf = getActivity().getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				userId = sf.getLong("userId", 0);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Parts of the clicked advert link split on "_". Handler case 16 parses element 1 as the game
	 * id.
	 */
	String[] gameslip;

	/**
	 * 游戏
	 */
	Game game;

	/**
	 * Fetches the game list on the thread pool, because show_Data blocks on the request.
	 */
	public void getGame() {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				show_Data(0, 10, 1);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * show data
	 * 
	 * @param typecode
	 */
	private void show_Data(int typecode, int pageSize, int pageNum) {

		// Status 200 sends the body as case 16. Status 204, a failed body read or an exception
		// send case 17, which only closes the progress dialog.
		String url = PATH + "/game/gamelist";

		Request request = new Request.Builder().url(url).build();

		try {
			Response response = OkHttpUtil.execute(request);

			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 17;
					handler.sendMessage(msg);
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 16;
				msg.obj = json;

				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 17;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 17;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Overload that takes a Game. It puts the game in the "gameObject" extra for Activity_Activity
	 * and calls the framework startActivity(Intent).
	 */
	private void startActivity(Game game) {
		Intent intentGame = new Intent(mContext, Activity_Activity.class);
		intentGame.putExtra("gameObject", game);
		startActivity(intentGame);
	}

	/**
	 * 请求数据----跳转详情页面时用到
	 * 
	 * @param userid
	 * @param bookIds
	 */
	public void getSingBook(final long userid, final long bookIds) {
		// Fetches one book on the thread pool when the shelf cache is empty. The reply reaches the
		// handler as GETBOOKSUCCESS or GETBOOKFAIL.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				getBook(userid, bookIds);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	// 请求数据
	private void getBook(long userid, long bookIds) {
		// The URL carries the saved server user id and the single book id, for example
		// userId=7&bookIds=42.
		String url = PATH + "/resource/book?" + "userId=" + userid
				+ "&bookIds=" + bookIds;
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {

				String json = "";
				try {
					json = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = GETBOOKSUCCESS;
				msg.obj = json;

				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				// A 204 reply or an exception shows the no-network toast through GETBOOKFAIL.
				Message msg = handler.obtainMessage();
				msg.what = GETBOOKFAIL;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = GETBOOKFAIL;
			handler.sendMessage(msg);
		}
	}

}
