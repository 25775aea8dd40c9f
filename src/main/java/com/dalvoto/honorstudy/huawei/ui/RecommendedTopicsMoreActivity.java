/*
 * Shows a paged list of subjects fetched from the server, marks subjects that have a pending push,
 * and clears that mark when the subject is opened. getBookShelfFromServer queues show_Data on
 * ThreadPoolManager, and show_Data posts its outcome to the handler: message 1 carries a JSON
 * page, and message 2 reports a 204, another status or an exception. currentPage is shared by the
 * pull callbacks and the handler, so page 1 replaces handler_list and later pages append to it.
 * Push records live both in ECApplication's list and in PushContentProvider, and delete_Status and
 * delNOPushDate remove entries from both.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.RecommendAdapter;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push_Delete;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.bean.Subject;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView;
import com.dalvoto.honorstudy.huawei.view.PullToRefreshView;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendedTopicsMoreActivity extends com.galteren.android.core.newdesign.activity.BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Every request starts from this base; show_Data appends the endpoint and the query
	 * parameters.
	 */
	private static final String PATH = "http://api.example:9080/rongyao/rest";
	private PullScrollView mPullToRefreshView;
	private MyListView recommendedListView;
	private RecommendAdapter cover_flow_adapter;
	private LinearLayout view_Subject;
	private ArrayList<Subject> handler_list = new ArrayList<Subject>();
	/**
	 * Refresh paths reset this to 1 and load-more paths increment it. The handler reads it when a
	 * reply arrives to choose between replacing and appending.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private Context mContext;
	private RelativeLayout error_network;
	private Button btn_try_network;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getSysTheme(this, "所有专题");
		setContentView(R.layout.other_fragment_bookshelf);
		mContext = RecommendedTopicsMoreActivity.this;
		onSuccess();
	}

	private void findViewById() {
		// Inflated without a parent and then added as the body of the PullScrollView, so the list
		// scrolls inside the pull view.
		view_Subject = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_pullscrollview_recommend, null);
		recommendedListView = (MyListView) view_Subject.findViewById(R.id.mujiListview);
		mPullToRefreshView = (PullScrollView) findViewById(R.id.history_pull_refresh_view);
		mPullToRefreshView.addBodyView(view_Subject);
		mPullToRefreshView.setfooterViewGone();
		mPullToRefreshView.setOnPullListener(new PullScrollView.OnPullListener() {
			
			@Override
			public void refresh() {
				getBookShelfFromServer(0,pageSize,1);
				// Resetting after queueing still works: the reply is handled later on this same
				// main thread, after this callback returns.
				currentPage=1;
			}
			
			@Override
			public void loadMore() {
				// Incremented before fetching, so the first load-more asks for page 2.
				currentPage++;
				getBookShelfFromServer(0,pageSize,currentPage);
			}
		});
		error_network = ((RelativeLayout) this.findViewById(R.id.error_network));
		btn_try_network = ((Button) this.findViewById(R.id.btn_try_network));
		
		cover_flow_adapter = new RecommendAdapter(this, handler_list);
		recommendedListView.setAdapter(cover_flow_adapter);

		boolean network_status = NetworkHelper.verifyConnection(this);

		// With no connection, the error panel replaces the list and no fetch starts; tapping the
		// panel retries.
		if (!network_status) {
			error_network.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		} else {
			// Closed by the handler on message 1 or 2.
			pd = new SafeProgressDialog(this);
			pd.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
			pd.setCancelable(true);
			pd.show();
					
			getBookShelfFromServer(0,pageSize,currentPage);
		}
		recommendedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The modulo maps the position onto handler_list; for example, position 12
					// with 10 subjects picks index 2.
					Subject subject = handler_list.get(position % handler_list.size());
					Intent iSubject = new Intent(mContext, Channel_Info.class);
					iSubject.putExtra("title", subject.getName());
					iSubject.putExtra("id", subject.getId());
					iSubject.putExtra("videoType", "subject");
					startActivity(iSubject);
					// Status 1 is set by message 1 for subjects that match a push. Opening such a
					// subject removes the push in the background.
					if (subject.getStatus() == 1) {
					  long subject_id = subject.getId();
					  delete_Status(subject_id, position);
				    }
				}
		});
		
		error_network.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean network_status = NetworkHelper.verifyConnection(mContext);
				if (network_status) {
					error_network.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					// A fetch is made only if nothing has loaded yet, using the current page.
					if (handler_list.size() == 0) {
						getBookShelfFromServer(0,pageSize,currentPage);
					}
				} else {
					Toast.makeText(
							RecommendedTopicsMoreActivity.this,
							getResources().getString(
									R.string.no_network_chenk_setting),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btn_try_network.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Every caller in this class passes typecode 0. Each call queues its own task, so overlapping
	 * pulls can each post a reply.
	 */
	public void getBookShelfFromServer(final int typecode,final int pageSize,final int pageNum) {
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				show_Data(typecode,pageSize,pageNum);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * handler_list is only changed inside this handler, and the pd field is cleared on replies so
	 * later replies skip the dismiss.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				String json = (String) msg.obj;
				Gson g = new Gson();
				ArrayList<Subject> curList = g.fromJson(json,
						new TypeToken<List<Subject>>() {
						}.getType());
				// Page 1 replaces the rows and later pages append. For example, 10 subjects on
				// page 1 then 4 on page 2 give 14 rows.
				if (currentPage == 1) {
					handler_list.clear();
					handler_list.addAll(curList);
				} else {
					handler_list.addAll(curList);
				}
				// Every push is checked against every subject by id, and a match sets status 1.
				// Statuses are never set back to 0 here; only message 3 does that.
				List<Push_Data> list_push = ECApplication.instance().getPushList();
				for(int i=0; i<list_push.size(); i++) {
					for(int j=0; j<handler_list.size(); j++) {
						if(list_push.get(i).getVideo_id() == handler_list.get(j).getId()) {
							handler_list.get(j).setStatus(1);
						}
					}
				}
				
				cover_flow_adapter.notifyData(handler_list);
				// Stops the pull-down refresh indicator once the page is shown.
				mPullToRefreshView.setheaderViewReset();
				break;

			// Sent for a 204 reply, for another status or for any exception. It stops the pull
			// indicators and, for a 204 reply only, prunes pushes against the subjects loaded so far.
			case 2:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
					mPullToRefreshView.setheaderViewReset();
					mPullToRefreshView.setfooterViewGone();
					if (msg.arg1 == 0) {
						delNOPushDate();
					}
					Toast.makeText(RecommendedTopicsMoreActivity.this,
							getResources().getString(R.string.finish_no_data),
							Toast.LENGTH_SHORT).show();
				
				break;
				
			// Posted by delete_Status after the push is removed. It clears the row's mark and
			// tells other subscribers which subject's push was deleted.
			case 3:
				Bundle bundle = msg.getData();
				// This position was already wrapped by the modulo in delete_Status.
				int position =  bundle.getInt("position",0);
				long subject_id = bundle.getLong("subject_id",0);
				handler_list.get(position).setStatus(0);
				cover_flow_adapter.notifyData(handler_list);
				EventBus.getDefault().post(new EventBus_Push_Delete(subject_id));
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	  // Drops messages already queued, so none of them is handled after the activity is destroyed.
	  handler.removeCallbacksAndMessages(null);
	}

	private void show_Data(int typecode, int pageSize, int pageNum) {
		// For example, page 2 builds
		// ".../subject/getSubjectInfo?typecode=0&pageSize=10&pageNum=2".
		String url = PATH + "/subject/getSubjectInfo"
				+ "?typecode=" + typecode + "&pageSize=" + pageSize + "&pageNum=" + pageNum;
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			// 200 posts message 1 and 204 posts message 2. Any other code posts message 2 as a failure.
			if (response.code() == 200) {
				String json = response.body().string();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
			} else {
				// The body is closed unread so that the response is released.
				response.body().close();
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = response.code() == 204 ? 0 : 1;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Network and parse failures use arg1 1, like a non-204 status, so no pushes are
			// pruned.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Push ids other than 8 and 9 are ignored.
	 */
	public void onEventMainThread(EventBus_Push push) {
		  int push_id = push.getId();
		  if(push_id == 8) {
			  // Both push ids reload from page 1, as a pull refresh does.
			  getBookShelfFromServer(0,pageSize,1);
			  currentPage=1;
		  } else if (push_id == 9){
			  getBookShelfFromServer(0,pageSize,1);
			  currentPage=1;
		  }
	}
	
	@Override
	public void onSuccess() {
		findViewById();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Same steps as loadMore: the page advances before the fetch.
		currentPage++;
		getBookShelfFromServer(0,pageSize,currentPage);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getBookShelfFromServer(0,pageSize,1);
	  currentPage = 1;

	}
	
	/**
	 * 删除状态
	 *	@param subject_id
	 *	@param position
	 */
	private void delete_Status(final long subject_id,final int position) {
		// Runs off the main thread. It removes matching category-0 pushes from the in-memory list,
		// then from the provider, then asks the handler to reset the row.
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				List<Push_Data> list = ECApplication.instance().getPushList();
				Iterator<Push_Data> it_data = list.iterator();
				while(it_data.hasNext()) {
					Push_Data data = it_data.next();
					// subject_id is narrowed through its string form to an Integer and unboxed for
					// the comparison. An id beyond int range makes Integer.valueOf throw
					// NumberFormatException.
					if(data.getVideo_id() == Integer.valueOf(String.valueOf(subject_id)) && data.getCategory_id() == 0) {
						it_data.remove();
					}
				}
				
				Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY +"/delete");
				getContentResolver().delete(uri, "video_id=?  and category_id=?", new String[] {String.valueOf(subject_id),"0"});
				Message msg = handler.obtainMessage();
				msg.what = 3;
				Bundle bundle = new Bundle();
				// The position is wrapped again against the list size at this moment, so message 3
				// indexes inside the list.
				bundle.putInt("position", position % handler_list.size());
				bundle.putLong("subject_id", subject_id);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		ThreadPoolManager.getInstance().addTask(run);
	}
	
	/**
	 * 推送信息 ----这个频道下无该专题，删除该Push
	 */
	public void delNOPushDate() {
		// Runs on the main thread from message 2 after a 204. Each category-0 push whose video_id
		// is not among the loaded subject ids is deleted from the provider and from the list. For
		// example, pushes for ids 5 and 7 with subjects 5 and 6 loaded remove only 7.
		List<Push_Data> list = ECApplication.instance().getPushList();
		if(list.size() > 0) {
			Iterator<Push_Data> it_data = list.iterator();
			while(it_data.hasNext()) {
				Push_Data data = it_data.next();
				if(data.getCategory_id() == 0) {
					// The id list is rebuilt for each category-0 push and cleared afterwards.
					List<Long> subjectList = new ArrayList<Long>(); 
		            for (int i=0; i<handler_list.size(); i++) {
				    	subjectList.add(handler_list.get(i).getId());
				    }
				    // contains compares with equals, so the int video_id must be boxed as a Long
				    // to match the Long subject ids.
				    Long tempId = Long.valueOf(data.getVideo_id());
					if(!subjectList.contains(tempId)) {
						int id = data.getVideo_id();
						Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY +"/delete");
						getContentResolver().delete(uri, "video_id=?  and category_id=?", new String[] {String.valueOf(id),"0"});
						// Removing through the iterator keeps the loop valid while the shared push
						// list shrinks.
						it_data.remove();
					}
					subjectList.clear();
				}
			}
		}
	}
}
