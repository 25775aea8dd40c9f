/*
 * Shows the user's courses as a pull-to-refresh list. The list is filled from the shared cache in
 * UserInfoMgr and kept current by EventBus events that are delivered on the main thread. Account
 * callbacks go to updateInfo, which saves the account, posts logout or wallet events and, when the
 * user id or token changed, runs MyTask to log in to the server and store the numeric userId it
 * returns. Tapping a course opens its detail screen. If the course still carries a push label, its
 * pushes are first cleared on a pool thread, and a handler message then updates the label. The
 * adapter, the event methods and the handler all share the one handler_list.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.CourseItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.Event_Account;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.Activity_BookShelfInfo;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程模块
 */
public class BookShelf_Fragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private View rootView;
	private String result_bookName = "";
	private long result_bookId = 0;
	private CourseItemAdapter cover_flow_adapter;
	private ListView fancyCoverFlow;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * The same instance is handed to CourseItemAdapter in findViewById, so every refresh clears
	 * and refills it in place instead of replacing it.
	 */
	private ArrayList<BookShelf> handler_list = new ArrayList<BookShelf>();
	@SuppressWarnings("unused")
	private long end, start, userId;
	/**
	 * Created in MyTask.onPreExecute and dismissed in MyTask.onPostExecute.
	 */
	private ProgressDialog pd;

	private RelativeLayout error_network;
	private Button btn_try_network;
	private HWAccountHandler hwAccountHandler;
	/**
	 * Progress text for MyTask's dialog, read from resources in onCreate.
	 */
	private String account_info = "";
	@SuppressWarnings("unused")
	private long book_id;
	private IHwIDCallBack mHwIDCallback;
	private Bundle mBundle;
	/**
	 * Message codes: 1 sets label_status to 1 for the position in msg.obj and redraws, 2 only
	 * redraws, 3 shows the no-more-data toast. Threads that are not on the main thread reach the
	 * list view only through these messages.
	 */
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj was already reduced modulo the list size by delete_BookShelf.
				int position = (Integer) msg.obj;
				handler_list.get(position).setLabel_status(1);
				cover_flow_adapter.notifyData(handler_list);
				break;
			case 2:
				cover_flow_adapter.notifyData(handler_list);
				break;

			case 3:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.finish_no_data), Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must pair with the unregister in onDestroy. The onEventMainThread methods receive
		// nothing until this runs.
		EventBus.getDefault().register(this);
		hwAccountHandler = new HWAccountHandler(getActivity());
		account_info = ResUtil.getStringRES(getActivity(),
				R.string.account_info);
		// 后续操作回调接口。
		mHwIDCallback = new IHwIDCallBack() {
			@Override
			public void onUserInfo(HashMap userInfo) {
				updateInfo(userInfo);
			}
		};

		mBundle = new Bundle();
		mBundle.putString("gameSubAcctBtn", "0");
		// 如果应用强制账号登录，可以隐藏短信登录方式。
		mBundle.putBoolean("useSMSLogin", false);
		// 1表示读取昵称 0表示不读取昵称。
		mBundle.putInt("getNickName", 1);

		// When the cache already holds a loaded shelf, seeding the list here keeps the first view
		// from being empty until a Bus_BookShelf event arrives.
		if (UserInfoMgr.getInstance().mbGetBookShelf) {
			handler_list.addAll(UserInfoMgr.getInstance().getAllBookShelf());
		}
	}

	/**
	 * 处理拿到的帐号信息。
	 * 
	 * @param map
	 */
	private void updateInfo(HashMap<String, Object> map) {
		if (map != null) {
			// A logout callback only posts the logout event. Nothing is saved.
			if ("logout".equals(String.valueOf(map.get("type")))) {
				EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
			} else {
				String nickName = String.valueOf(map.get("userName"));
				String uid = String.valueOf(map.get("userID"));
				// String.valueOf turns a missing map value into the text "null", so that text is
				// checked for the nickname. Every failing case is treated as a logout.
				if (Utils.isEmpty(nickName) || Utils.isEmpty(uid)
						|| "null".equals(nickName)) {
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
					return;
				}

				AccountInfo info = HwAccountManager.getIntance()
						.getCurrentAccountInfo();
				// The old values are read before parseAccountInfo overwrites the current account,
				// so the comparisons below can see a change.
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
				// 后续操作可能需要调用这个方法
				HwAccountManager.persistAccountInfos(maps);

				HwAccountManager.getIntance().getCurrentAccountInfo()
						.parseAccountInfo(map);
				StringBuffer sb = new StringBuffer();
				sb.append("userName:").append(nickName).append(" userID:")
						.append(uid);
				map.get("userValidStatus");
				// Any difference from the stored URL, including the text "null", deletes the local
				// head picture.
				if (!picUrl.equals(oldPicUrl)) {
					// 将旧的头像删掉
					HwAccountManager.deleteLocalHeadPic(getActivity());
				}
				// A new uid or a new access token alone is enough. A refreshed token for the same
				// user still posts the wallet event and logs in again.
				if (!uid.equals(oldUID) || !at.equals(oldAT)) {
					EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_WALLET));
					// The value must be an Integer. With 1, the profile is saved and the server
					// login runs; with any other value, the nostatususer toast is shown instead.
					if ((Integer) map.get("userValidStatus") == 1) {
						// 账号信息发生变化
						// APP后续的操作
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("userinfo",
										getActivity().MODE_PRIVATE).edit();
						// Spaces are stripped anywhere in the URL, not only at the ends.
						editor.putString("headPictureURL",
								picUrl.trim().replace(" ", ""));
						editor.putString("userName", nickName);
						editor.putString("userID", uid);
						editor.commit();
						// The account uid is sent as the huaweiId form field.
						MyTask task = new MyTask();
						task.execute(uid);
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.nostatususer), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		start = System.currentTimeMillis();
		// The inflated view is kept for the fragment's whole life and reused when the view is
		// recreated. onDestroyView detaches it from its parent so it can be attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.other_fragment_bookshelf, null);
		}
		findViewById();

		// The retry button opens the system settings screen instead of reloading.
		btn_try_network.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(Settings.ACTION_SETTINGS);
				startActivity(i);

			}
		});

		return rootView;
	}

	/**
	 * Marks the bought course with status 1 and redraws. The cache is updated through
	 * refreshBookStatus even when no item in the list matches.
	 */
	public void onEventMainThread(Buy_Item b) {
		for (int i = 0; i < handler_list.size(); i++) {
			if (b.getId() == handler_list.get(i).getId()) {
				handler_list.get(i).setStatus(1);
				handler_list.get(i).getStatus();
				cover_flow_adapter.notifyDataSetChanged();
				break;
			}
		}
		UserInfoMgr.getInstance().refreshBookStatus(b.getId());
	}

	public void onEventMainThread(Bus_BookShelf b) {
		// Id 0 means the cache finished loading, so the list is replaced with the cache contents.
		// Id 1 means the load failed and is only logged.
		if (b.getId() == 0) {
			handler_list.clear();
			handler_list.addAll(UserInfoMgr.getInstance().getAllBookShelf());
			cover_flow_adapter.notifyData(handler_list);
			String title_Click = PreferencesDB.getInstance()
					.getClickBookShelfTitle();
			if (!"".equals(title_Click)) {
				for (BookShelf bookShelf : handler_list) {
					if (bookShelf.getTitle().equals(title_Click)) {
						break;
					}
				}
			}
		} else if (b.getId() == 1) {
			Log.i("TAG", "课程数据拉取失败");
		}
	}

	/**
	 * Tags 1 and 2 are handled the same way. The server result comes back later as a Bus_BookShelf
	 * event.
	 */
	public void onEventMainThread(Login_Bus login_b) {
		if (login_b.getTag() == 1) {
			userId = login_b.getUserid();
			UserInfoMgr.getInstance().getBookShelfFromServer();
		} else if (login_b.getTag() == 2) {
			userId = login_b.getUserid();
			UserInfoMgr.getInstance().getBookShelfFromServer();
		}
	}

	private void findViewById() {
		fancyCoverFlow = (ListView) rootView.findViewById(R.id.fancyCoverFlow);
		mPullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.history_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		error_network = (RelativeLayout) rootView
				.findViewById(R.id.error_network);
		btn_try_network = (Button) rootView.findViewById(R.id.btn_try_network);
		// The adapter is built on handler_list, so later changes to that list show after a notify
		// call.
		cover_flow_adapter = new CourseItemAdapter(getActivity(), handler_list,
				false);
		fancyCoverFlow.setAdapter(cover_flow_adapter);
		boolean network_status = NetworkHelper.verifyConnection(getActivity());
		// When offline, the error panel replaces the whole pull-to-refresh list.
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		}
		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The index is taken modulo the list size; for example, position 5 with 3 items
				// reads item 2.
				BookShelf b = handler_list.get(position
						% handler_list.size());
				PreferencesDB.getInstance().setClickBookShelfTitle(
						b.getTitle());
				Intent i = new Intent(getActivity(),
						Activity_BookShelfInfo.class);
				i.putExtra("object", b);
				// label_status 0 is set by upData_List for courses that have a matching push.
				// Their pushes are cleared before the detail screen opens.
				if (b.getLabel_status() == 0) {
					long bookShelf_id = b.getId();
					delete_BookShelf(bookShelf_id, position);
				}
				startActivity(i);
			}
		});
	}

	public void show_view() {
		// Redraws only when there is at least one item.
		if (handler_list.size() > 0) {
			cover_flow_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// There is no paging. After one second the footer spinner stops and message 3 shows the
		// no-more-data toast.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();

				handler.sendEmptyMessage(3);
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The spinner stops after one second whatever happens. A server request is made only when
		// the list is empty, and its data arrives as a Bus_BookShelf event.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
		if (handler_list.size() == 0) {
			UserInfoMgr.getInstance().getBookShelfFromServer();
		}
	}

	@Override
	public void onDestroy() {
		// Account SDK resources are released before the fragment stops receiving events.
		OpenHwID.releaseResouce();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	public void onEventMainThread(final EventBus_Push push) {
		int tag = push.getId();
		// Push id 7 redraws the list and id 6 does nothing. upData_List posts ids 8 and 9, which
		// this method ignores.
		switch (tag) {
		case 6:
			break;
		case 7:
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
			break;
		}
	}

	public void onEventMainThread(Event_Account event) {
		// Every loaded course is set to status 2 before the redraw.
		for (BookShelf b : handler_list) {
			b.setStatus(2);
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/** 采用线程池获取书架列表 **/
	@SuppressWarnings("unused")
	private void getListBookShelf_Thread() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Reads the userId saved by MyTask, or 0 if it was never saved.
				long userId = getActivity().getSharedPreferences("userinfo",
						getActivity().MODE_PRIVATE).getLong("userId", 0);
				getListBookShelf(userId);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/** 获取书架列表 **/
	private void getListBookShelf(long userid) {
		String url = "http://api.example:9080/rongyao/rest/resource/book?userId=" + userid;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Response response) throws IOException {
				// Responses with a status other than 200 are ignored, and onFailure does nothing,
				// so the list stays as it was.
				if (response.code() == 200) {
					String json = response.body().string();
					Gson g = new Gson();
					ArrayList<BookShelf> curList = (ArrayList<BookShelf>) g
							.fromJson(json,
									new TypeToken<List<BookShelf>>() {
									}.getType());
					// Runs on the OkHttp callback thread. The push labels are applied to curList
					// before it becomes the shown list, and tag 3 posts no event.
					upData_List(curList, 3);
					handler_list.clear();
					handler_list.addAll(curList);
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
			}
		});
	}

	/** 更新列表中标签状态，并删除无用的推送消息 **/
	private void upData_List(ArrayList<BookShelf> curList, int tag) {
		// Locking the application instance guards the shared push list. The first pass sets
		// label_status 0 on each course that has a push and collects the pushes that matched a
		// course.
		synchronized (ECApplication.instance()) {
			List<Push_Data> list = ECApplication.instance().getPushList();
			List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
			for (int i = 0; i < list.size(); i++) {
				Push_Data push_Data = list.get(i);
				for (int j = 0; j < curList.size(); j++) {
					if (push_Data.getBookshelf_id() == curList.get(j).getId()) {
						push_Data_CacheList.add(push_Data);
						curList.get(j).setLabel_status(0);
						break;
					}
				}
			}
			// The second pass removes category 2 pushes that matched no current course, both from
			// the content provider and from the in-memory list through the iterator.
			for (Iterator<Push_Data> it = list.iterator(); it.hasNext();) {
				Push_Data data = it.next();
				if (!push_Data_CacheList.contains(data)) {
					if (data.getCategory_id() == 2) {
						int bookShelf_id = data.getBookshelf_id();
						Uri uri = Uri.parse("content://"
								+ PushContentProvider.AUTHORITY + "/delete");
						getActivity().getContentResolver().delete(uri,
								"bookshelf_id=?",
								new String[] { String.valueOf(bookShelf_id) });
						it.remove();
					}
				}
			}
			push_Data_CacheList.clear();
		}
		// Tag 6 posts push event 8 and tag 7 posts event 9. Every other tag, such as 3, posts
		// nothing.
		switch (tag) {
		case 6:
			EventBus.getDefault().post(new EventBus_Push(8));
			break;
		case 7:
			EventBus.getDefault().post(new EventBus_Push(9));
			break;
		default:
			break;
		}
	}

	/** 删除该书架的推送消息 **/
	private void delete_BookShelf(long bookShelf_id, int position) {
		// Copied into finals so the pool runnable can read them.
		final int position_final = position;
		final long bookShelf_id_final = bookShelf_id;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<Push_Data> list = ECApplication.instance().getPushList();
				// Removes every push for this course from the in-memory list. The provider row is
				// then deleted by the same bookshelf_id.
				for (Iterator<Push_Data> it = list.iterator(); it.hasNext();) {
					Push_Data data = it.next();
					if (data.getBookshelf_id() == Integer
							.valueOf(String.valueOf(bookShelf_id_final))) {
						it.remove();
					}
				}
				Uri uri = Uri.parse("content://"
						+ PushContentProvider.AUTHORITY + "/delete");
				getActivity().getContentResolver().delete(uri,
						"bookshelf_id=?",
						new String[] { String.valueOf(bookShelf_id_final) });
				Message msg = handler.obtainMessage();
				msg.what = 1;
				// The position is reduced modulo the current size, the same way as in the click
				// handler. The label itself is changed on the main thread by message 1.
				msg.obj = position_final % handler_list.size();
				handler.sendMessage(msg);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * Posts the account uid to the login endpoint. The result array is {code, json}, where code is
	 * 1 for status 200, 2 for any other status and 3 for an exception; json is empty unless the
	 * code is 1.
	 */
	private class MyTask extends AsyncTask<String, Void, Object[]> {
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(account_info);
			pd.setCancelable(true);
			pd.show();
			super.onPreExecute();
		};

		@Override
		protected Object[] doInBackground(String... params) {
			// 请求服务器登录
			String url = "http://api.example:9080/rongyao/rest/login";
			RequestBody formBody = new FormEncodingBuilder().add("huaweiId",
					params[0]).build();
			Request request = new Request.Builder()
					.url(url)
					.post(formBody)
					.addHeader("Content-Type",
							"application/x-www-form-urlencoded").build();
			int code;
			String json = "";
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					json = response.body().string();
					code = 1;
				} else {
					// The body is closed on a status other than 200 so the OkHttp connection is
					// released.
					response.body().close();
					code = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 3;
			}
			return new Object[] { code, json };
		}

		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			int code = (Integer) result[0];
			String json = (String) result[1];
			// Only code 1 is parsed. The userId text is stored as a long under "userId", which
			// getListBookShelf_Thread reads; a parse failure is only printed.
			if (code == 1) {
				try {
					// 保存UserId信息到本地SharedPrefernces
					JSONObject jsonObject = new JSONObject(json);
					String userId = jsonObject.getString("userId");
					SharedPreferences.Editor editor = getActivity()
							.getSharedPreferences("userinfo",
									getActivity().MODE_PRIVATE).edit();
					editor.putLong("userId", Long.valueOf(userId));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached for every outcome, so the dialog never stays open.
			pd.dismiss();
		}
	}
}
