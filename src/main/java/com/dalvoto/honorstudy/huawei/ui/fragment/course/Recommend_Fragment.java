/*
 * Shows a grid of books related to the book held by the hosting CourseDetailActivity, and opens
 * one when it is tapped. onCreateView reads the user id, wires the grid adapter to handler_list
 * and starts an HTTP fetch on a pool thread. show_Data parses the JSON list, marks books that have
 * pending push data with label_status 0, and reports back through handler message codes that
 * refresh the adapter on the main thread. EventBus events, registered in onCreate and unregistered
 * in onDestroy, mark bought books and refetch or relabel the list, while mnRecommendOrder tracks
 * how deep in the recommendation chain this screen is.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.RecommendFragmentItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push_refersh;
import com.dalvoto.honorstudy.huawei.bean.Event_CloseFirstDetail;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.Activity_BookShelfInfo;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class Recommend_Fragment extends BaseFragment {

	private View rootView;
	private MyGridView fancyCoverFlow;
    private BookShelf bookShelf;
	private RecommendFragmentItemAdapter cover_flow_adapter;
	// The adapter holds this same instance and every refresh passes it again, so it is cleared and
	// refilled in place rather than replaced.
	private ArrayList<BookShelf> handler_list = new ArrayList<BookShelf>();
	private long userId;
	
	// Recommendation depth of this screen: 0 by default, or the value passed to the one-argument
	// constructor. Item clicks move it up or down and hand a depth to the next activity.
	int mnRecommendOrder	= 0;
	public Recommend_Fragment()
	{
		
	}
	
	public Recommend_Fragment(int n)
	{
		mnRecommendOrder	= n;
	}
	
	// Message codes: 1 follows a successful fetch and also resizes the host pager and moves it to
	// page 1. 2 carries a list position in obj, and that item's label_status becomes 1. 3 only
	// redraws the grid, after a 204, a failed request or a relabel.
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unused")
				String result = (String) msg.obj;

				cover_flow_adapter.notifyData(handler_list);

				Activity activity = getActivity();
                if (activity instanceof CourseDetailActivity) {
                    ((CourseDetailActivity) activity).resetViewPagerHeight(2);
                    ((CourseDetailActivity) activity).setCurrentItem(1);
                }

				break;

			case 2:
				int position = (Integer) msg.obj;
				handler_list.get(position).setLabel_status(1);
				cover_flow_adapter.notifyData(handler_list);
				break;
			case 3:
				cover_flow_adapter.notifyData(handler_list);
				break;

			default:
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        Activity activity = getActivity();
        if (activity instanceof CourseDetailActivity) {
            bookShelf = ((CourseDetailActivity) activity).getBookShelf();
        }
        // The inflated view is kept when the view is re-created; onDestroyView detaches it from
        // its parent so it can be returned here again.
        if (rootView == null) {
			rootView = inflater.inflate(R.layout.recommend_fragment_bookshelf, null);
		}

        // A missing entry gives userId 0, which is still sent in the request URL.
        userId = (getActivity()).getSharedPreferences("userinfo", getActivity().MODE_PRIVATE).getLong("userId", 0);

        findViewById();

		// A fetch is started each time the view is created, not only the first time.
		getBookShelfFromServer();
		rootView.setOnTouchListener(VIEW_TOUCH_DARK);
		return rootView;
	}
	
	// 选中效果
	public View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// When the finger moves or lifts, or the gesture is cancelled, the highlighted
				// view goes back to brightness 0. Returning false lets the grid still handle the
				// touch.
				ImageUtil.changeLight(ImageUtil.g_selectView, 0);
				break;

			default:
				break;
			}
			return false;
		}
	};

	public void getBookShelfFromServer() {
		Runnable run = new Runnable() {
			public void run() {
				
				// Runs off the main thread because show_Data blocks on the HTTP call; bookShelf
				// was taken from the host activity in onCreateView.
				show_Data(bookShelf.getId());
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	// Blocking call. A 200 reply is parsed and ends with message 1; a 204 or any exception sends
	// message 3; any other status sends nothing and leaves the grid as it was. If reading the body
	// throws, json stays empty and message 1 still redraws the old list.
	private void show_Data(long bookId) {

		String url = "http://api.example:9080/rongyao/rest/book/getBookRel?bookId=" + bookId + "&userId=" + userId;
		Request request = new Request.Builder().url(url).build();
		try {
			com.squareup.okhttp.Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();

					Gson gson = new Gson();
					final ArrayList<BookShelf> curList	= gson.fromJson(json, new TypeToken<List<BookShelf>>() {
					}.getType());
					// Labels are applied before the items enter handler_list, so the adapter never
					// shows them unlabelled. handler_list is the adapter's list, so it is refilled on
					// the main thread, before message 1.
					upData_List(curList);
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
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);

			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}
	
	// Only the first book whose id matches gets status 1, so a later tap opens
	// Activity_BookShelfInfo. The user-wide status refresh runs whether or not a match was found.
	public void onEventMainThread(Buy_Item b) {
		int len_realY = handler_list.size();
		for (int k = 0; k < len_realY; k++) {
			if (b.getId() == handler_list.get(k).getId()) {
					handler_list.get(k).setStatus(1);
					handler_list.get(k).getStatus();
					cover_flow_adapter.notifyDataSetChanged();
				break;
			}
		}
		UserInfoMgr.getInstance().refreshBookStatus(b.getId());

	}

	private void findViewById() {
		fancyCoverFlow = (MyGridView) rootView.findViewById(R.id.grid_book);
		cover_flow_adapter = new RecommendFragmentItemAdapter(getActivity(), handler_list);
		fancyCoverFlow.setAdapter(cover_flow_adapter);
		fancyCoverFlow.setSelection(0);

		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is reduced modulo the list size; for example, position 7 with 5 books
                // picks index 2.
                BookShelf b = handler_list.get(position % handler_list.size());
				PreferencesDB.getInstance().setClickBookShelfTitle(b.getTitle());
				Intent i;
				if(b.getStatus() == 1)
				{
					i	= new Intent(getActivity(), Activity_BookShelfInfo.class);
				}
				else
				{
					i	= new Intent(getActivity(), CourseDetailActivity.class);
				}
				// At depth 2, the first-level detail screens are told to close, the new activity
				// gets depth 2 and this screen drops to 1. Otherwise this screen's depth rises by
				// one and the new activity gets one more: 0 becomes 1 with extra 2, and 1 becomes
				// 2 with extra 3.
				if(mnRecommendOrder == 2)
				{
					// 点击第二层推荐时，发送广播，关闭第一层界面所有activity
					EventBus.getDefault().post(new Event_CloseFirstDetail(Event_CloseFirstDetail.closeFirstActivity));
					i.putExtra("recommendorder", mnRecommendOrder);	// 本次推荐层次
					mnRecommendOrder	= mnRecommendOrder - 1;	// 再次推荐层次
				}
				else
				{
					mnRecommendOrder	= mnRecommendOrder + 1;	// 再次推荐层次
					i.putExtra("recommendorder", mnRecommendOrder + 1);	// 本次推荐层次
				}
				Activity activity	= getActivity();
				((CourseDetailActivity)activity).setRecommendOrder(mnRecommendOrder);
				i.putExtra("object", b);
				// label_status 0 means upData_List found push data for this book; tapping the book
				// clears that data and announces a refresh.
				if (b.getLabel_status() == 0) {

					long bookShelf_id = b.getId();
					delete_BookShelf(bookShelf_id, position);
					EventBus.getDefault().post(
							new EventBus_Push_refersh());
				}
				
				startActivity(i);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops queued messages and posted runnables, including a pending list refill, so none of
		// them touch the adapter after the view is gone.
		handler.removeCallbacksAndMessages(null);

		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onEventMainThread(EventBus_Push push) {
		int tag = push.getId();
		// Tag 6 refetches from the server. Tag 7 reapplies push labels to the current list and
		// redraws it. Any other tag is ignored.
		if (tag == 6) {
			getBookShelfFromServer();
		}

		else if (tag == 7) {
			upData_List(handler_list);

			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);

		}
		
	}


	// Under a lock on the application object, each push entry marks the first book in curList with
	// the same bookshelf id as label_status 0. Labels are never set back to 1 here. Example: push
	// ids 5, 5, 9 and books 5, 7 leave book 5 at 0 and book 7 unchanged.
	private void upData_List(ArrayList<BookShelf> curList) {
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
			push_Data_CacheList.clear();
		}

	}

	// On a pool thread, removes every in-memory push entry for the book and deletes its rows
	// through the push content provider's delete URI. It then sends message 2 so the main thread
	// sets the tapped item's label_status to 1.
	private void delete_BookShelf(final long bookShelf_id, final int position) {

		Runnable r = new Runnable() {

			@Override
			public void run() {
				List<Push_Data> list = ECApplication.instance().getPushList();
				Iterator<Push_Data> it = list.iterator();
				
				while (it.hasNext()) {
					Push_Data data = it.next();
					if (data.getBookshelf_id() == Integer.valueOf(String
							.valueOf(bookShelf_id))) {
						it.remove();
					}
				}

				Uri uri = Uri.parse("content://"
						+ PushContentProvider.AUTHORITY + "/delete");
				getActivity().getContentResolver().delete(
						uri,
						"bookshelf_id=?",
						new String[] { String.valueOf(bookShelf_id) });

				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = position % handler_list.size();
				handler.sendMessage(msg);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}
}
