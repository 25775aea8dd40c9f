/*
 * Shows book categories in a grid. Events from EventBus and a background fetch fill it, and it can
 * show a network error panel instead. Category data comes either from the UserInfoMgr cache or
 * from a server call run on a ThreadPoolManager thread. Screen changes are sent as handler
 * messages to the UI thread: what 2 hides the loading dialog and error panel and refreshes the
 * grid, and what 3 shows the error panel and hides the grid. Before a list is shown, upData_List
 * matches it against the app-wide push list. Category names that match get label_status 0, and
 * unmatched push entries may be pruned from the list and from the content provider.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.BookTypeFragmentItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.BookType;
import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_UpdataBookType_Red;
import com.dalvoto.honorstudy.huawei.bean.Gallery_Fling;
import com.dalvoto.honorstudy.huawei.bean.Hot_LoadData;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.MostFireBookShelfActivity;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.LineGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookType_Fragment extends BaseFragment {

	private View rootView;
	private FrameLayout layout_type;
	private LineGridView grid_book;
	/**
	 * The same list object is passed to the adapter in findViewById, so changes to it show up once
	 * notifyData is called.
	 */
	private ArrayList<BookType> handler_list = new ArrayList<BookType>();
	private ArrayList<BookType> handler_list_old = new ArrayList<BookType>();
	private BookTypeFragmentItemAdapter cover_flow_adapter;
	private RelativeLayout error_network;
	private Button btn_try_network;
	private String account_info = "";
	private long userId;
	private long book_id;
	private HWAccountHandler hwAccountHandler;
	private Bundle mBundle;
	private IHwIDCallBack mHwIDCallback;
	
	/**
	 * -1 means no grid item has been clicked yet; the Eventbus_UpdataBookType_Red tag 1 handler
	 * reads it.
	 */
	private int currClickPosition = -1;
	/**
	 * Set after the first showNetWorkStatu call, so the error layout is inflated and added to
	 * layout_type only once.
	 */
	private boolean mInitErrorNetWork = false;

	
	
	/**
	 * Tags 1 and 2 act the same way: they store the user id and ask UserInfoMgr to reload the
	 * bookshelf from the server; other tags are ignored.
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
	

	private String my_loading = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		
		// If UserInfoMgr's flag is set, handler_list is seeded from its cache so the grid has data
		// as soon as the adapter is built.
		if(UserInfoMgr.getInstance().bookTypeFragmentListIsloading){
			handler_list.addAll(UserInfoMgr.getInstance().getBookTypeFragmentData());
		}
		my_loading = getResources().getString(R.string.my_loading);
		

	}

	/**
	 * Id 3 replaces the list with UserInfoMgr's cache, runs upData_List with tag 4 (which posts
	 * EventBus_Push 9) and then refreshes through message 2; id 4 shows the error panel through
	 * message 3.
	 */
	public void onEventMainThread(Bus_BookShelf b) {
		if (b.getId() == 3) {
			hideDialog();
			showNetWorkStatu(false);
			handler_list.clear();
			handler_list_old.clear();
			ArrayList<BookType> bookList = UserInfoMgr.getInstance().getBookTypeFragmentData();
			handler_list.addAll(bookList);
			upData_List(handler_list, 4);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
			String title_Click = PreferencesDB.getInstance().getClickBookShelfTitle();
			if("".equals(title_Click) ){
				return;
			}

		} else if (b.getId() == 4) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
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
		// rootView is kept across view recreations; onDestroyView removes it from its parent so it
		// can be returned here again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.other_fragment_new_bookshelf,
					null);
		}
		findViewById(inflater);
		return rootView;
	}

	private void findViewById(LayoutInflater inflater) {
		layout_type = (FrameLayout) rootView.findViewById(R.id.layout_type);
		grid_book = (LineGridView) rootView.findViewById(R.id.grid_book);
		error_network = (RelativeLayout) rootView
				.findViewById(R.id.error_network);
		btn_try_network = (Button) rootView.findViewById(R.id.btn_try_network);
		cover_flow_adapter = new BookTypeFragmentItemAdapter(getActivity(),
				handler_list);
		grid_book.setAdapter(cover_flow_adapter);
		boolean network_status = NetworkHelper
				.verifyConnection(getActivity());
		
		// When offline at creation, the error panel replaces the grid until a tap on the panel
		// finds a connection.
		if (!network_status) {
			showNetWorkStatu(true);
			grid_book.setVisibility(View.GONE);
		}
	 
		grid_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The modulo keeps position within the list, e.g. position 7 with 5 categories
				// opens index 2.
				BookType b = handler_list.get(position % handler_list.size());
				Intent i = new Intent(getActivity(),MostFireBookShelfActivity.class);
				// The extra is a query fragment, e.g. a category id of 12 gives "&bookTypeId=12".
				i.putExtra("bookIds", "&bookTypeId="+b.getId());
				i.putExtra("BookTypeName", b.getName());
				startActivity(i);
				currClickPosition = position;
			}
		});
	}

	private void showNetWorkStatu(boolean bShow) {
		// The first call inflates a fresh error layout, overwriting the view found in
		// findViewById, and adds it to layout_type; later calls only toggle its visibility.
		if (!mInitErrorNetWork) {
			error_network = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.include_error_network, null);
			btn_try_network = (Button) error_network
					.findViewById(R.id.btn_try_network);

			// 点击后重新请求网络
			error_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					boolean network_status = NetworkHelper
							.verifyConnection(getActivity());
					// Offline taps only show a toast; online taps hide the panel, and if no
					// categories are loaded yet they show the loading dialog and start a request
					// whose result arrives later as an event.
					if (!network_status) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.no_network_chenk_setting),
								Toast.LENGTH_SHORT).show();
					} else {
						showNetWorkStatu(false);
						grid_book.setVisibility(View.VISIBLE);
						if (handler_list.size() == 0) {
							showDialog(my_loading);
							UserInfoMgr.getInstance().getBookTypeFragmentListFromServer();
						}
					}
				}
			});

			// Opens the system settings screen so the user can turn on a connection.
			btn_try_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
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
	 * Tag 1 sets label_status 1 only on the last clicked category, using the same modulo as the
	 * click handler; any other tag sets it on every category. Both cases then refresh through
	 * message 2.
	 */
	public void onEventMainThread(Eventbus_UpdataBookType_Red push) {
		if (push.getTag() == 1) {
			if(currClickPosition != -1 && handler_list.size() > 0){
				BookType b = handler_list.get(currClickPosition%handler_list.size());
				b.setLabel_status(1);
			}
		} else {
			for (int i = 0; i < handler_list.size(); i++) {
				BookType b = handler_list.get(i);
				b.setLabel_status(1);
			}
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the UI thread: what 1 refreshes the adapter, 2 hides the dialog and error panel and
	 * refreshes the grid, and 3 shows the error panel; other values change nothing.
	 */
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int bookShelf_BookId = (Integer) msg.obj;
				cover_flow_adapter.notifyData(handler_list);
				break;
			case 2:
				hideDialog();
				showNetWorkStatu(false);
				grid_book.setVisibility(View.VISIBLE);
				cover_flow_adapter.notifyData(handler_list);
				
				break;
			case 3:
				showNetWorkStatu(true);
				grid_book.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When offline, the error panel appears only if the cache is empty. When online, position 1
	 * starts a fetch with a loading dialog unless UserInfoMgr reports the data already loaded, and
	 * any other position hides the dialog.
	 */
	public void onEventMainThread(Gallery_Fling event) {
		int Fling_id = event.getPosition();
		boolean network_status = NetworkHelper.verifyConnection(getActivity());
		if (!network_status) {
			ArrayList<BookType> list = UserInfoMgr.getInstance().getBookTypeFragmentData();
			if(list.size() == 0){
				showNetWorkStatu(true);
				grid_book.setVisibility(View.GONE);
			}
			return;
		}
		if (Fling_id == 1) {
			if(!UserInfoMgr.getInstance().isIs_loadingDataOk()){
				showDialog(my_loading);
				UserInfoMgr.getInstance().getBookTypeFragmentListFromServer();
			}
		} else {
			hideDialog();
		}
	}

	/**
	 * hideDialog sets pdDialog to null, so the error panel appears whenever the cached list is
	 * empty.
	 */
	public void onEventMainThread(Hot_LoadData event) {
		hideDialog();
		ArrayList<BookType> list = UserInfoMgr.getInstance().getBookTypeFragmentData();
		if(list.size() == 0 && pdDialog == null){
			showNetWorkStatu(true);
			grid_book.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is refreshed only when the list holds at least one category.
	 */
	public void show_view() {
		if (handler_list.size() == 0) {

		} else {
			if (handler_list.size() < 0) {

			} else {
				cover_flow_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration runs from onCreate to onDestroy, so events can still arrive while the view
		// is destroyed but the fragment is alive.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Detaching the kept rootView lets the next onCreateView return it without it already
		// having a parent.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	/**
	 * cover fragment 数据源
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(EventBus_Push push) {
		// Id 6 reloads the categories from the server on a pool thread.
		int tag = push.getId();
		if (tag == 6) {
			getListBookShelf_Thread();
		}else if(tag == 7){//小红点更新，仅仅更新UI
			upData_List(handler_list, 4);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	private ProgressDialog pd;
	/**
	 * Moves the blocking HTTP call off the main thread.
	 */
	private void getListBookShelf_Thread() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				getBookTypeFragmentList();
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

	/**
	 * On a 200 response, the JSON array is parsed into BookType items and upData_List runs with
	 * tag 3, which posts EventBus_Push 8. On a 204 response, what 4 is sent.
	 */
	private void getBookTypeFragmentList() {
		String url = "http://api.bookstore.example:9080/rongyao/rest/book/bookType";
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
					Gson g = new Gson();
					// 使用Gson把json数据解析成list
					final ArrayList<BookType> curList = g.fromJson(json,
							new TypeToken<List<BookType>>() {
							}.getType());
					upData_List(curList, 3);
					// The swap is posted before message 2 is sent, so the handler's queue runs the
					// list replacement first and the refresh sees the new data.
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler_list.clear();
							handler_list.addAll(curList);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
			// A 200 body is already closed by ResponseBody.string(); other codes are closed here.
			if (response.code() != 200) {
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the ECApplication lock while reading and pruning the shared push list. The first pass
	 * pairs each push item with the first category of equal name and sets that category's
	 * label_status to 0. The second pass runs only if there was at least one match. It removes
	 * unmatched push items with category id 1 or 2, and deletes their provider rows by
	 * bookshelf_id. Example: push items Math (id 1) and Art (id 2) with categories [Math] mark
	 * Math and delete Art.
	 */
	private void upData_List(ArrayList<BookType> curList,int tag) {
		synchronized (ECApplication.instance()) {
			List<Push_Data> list = ECApplication.instance().getPushList();
			// 取出推送列表中与当前类别列表重名的数据
			List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
			for (int i = 0; i < list.size(); i++) {
				Push_Data push_Data = list.get(i);
				for (int j = 0; j < curList.size(); j++) {
					if (push_Data.getCategory_name().equals(
							curList.get(j).getName())) {

						push_Data_CacheList.add(push_Data);

						curList.get(j).setLabel_status(0);
						break;
					}

				}

			}
			if (push_Data_CacheList.size() > 0) {
				for (Iterator<Push_Data> it = list.iterator(); it.hasNext();) {
					Push_Data data = it.next();
					if (!push_Data_CacheList.contains(data)) {
						if (data.getCategory_id() == 2
								|| data.getCategory_id() == 1) {
							int bookShelf_id = data.getBookshelf_id();
							Uri uri = Uri
									.parse("content://"
											+ PushContentProvider.AUTHORITY
											+ "/delete");
							getActivity()
									.getContentResolver()
									.delete(uri,
											"bookshelf_id=?",
											new String[] { String
													.valueOf(bookShelf_id) });
							

							it.remove();
						}
					}
				}
			}
			push_Data_CacheList.clear();
		}
		// The event is posted after the lock is released: tag 3 posts EventBus_Push 8, tag 4 posts
		// 9, and other tags post nothing.
		if(tag == 3){
			EventBus.getDefault().post(new EventBus_Push(8));
		}else if(tag == 4){
			EventBus.getDefault().post(new EventBus_Push(9));
		}
		

	}

	/**
	 * Removes every push item with this bookshelf id, deletes its provider rows, then sends
	 * message 1 with the position reduced modulo the list size.
	 */
	private void delete_BookShelf(final long bookShelf_id,final int  position) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<Push_Data> list = ECApplication.instance()
						.getPushList();
				for (Iterator<Push_Data> it = list.iterator(); it
						.hasNext();) {
					Push_Data data = it.next();
					// The long id goes through a string to an Integer, so ids outside int range
					// throw NumberFormatException inside this Runnable.
					if (data.getBookshelf_id() == Integer.valueOf(String
							.valueOf(bookShelf_id))) {
						it.remove();
					}
				}
				Uri uri = Uri.parse("content://"
						+ PushContentProvider.AUTHORITY
						+ "/delete");
				getActivity()
						.getContentResolver()
						.delete(uri,
								"bookshelf_id=?",
								new String[] { String
										.valueOf(bookShelf_id) });
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = position%handler_list.size();
				handler.sendMessage(msg);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}
	
	private ProgressDialog pdDialog;
	/**
	 * A new dialog is created only when none is held, so the message is ignored while one exists.
	 * After the user cancels it, the field stays non-null until hideDialog runs.
	 */
	private void showDialog(String message){
		if(pdDialog == null){
			pdDialog = new ProgressDialog(getActivity());
			pdDialog.setMessage(message);
			pdDialog.setCancelable(true);
			pdDialog.show();
		}
	}
	
	/**
	 * Clearing the field lets the next showDialog create and show a new dialog.
	 */
	private void hideDialog(){
		if (pdDialog != null){
			pdDialog.dismiss();
			pdDialog = null;
		}
	}


}
