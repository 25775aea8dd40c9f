/*
 * Shows the resources of one type as a pull-to-refresh expandable list, with one group per
 * sub-type and one more group revealed per pull. onCreate shows a progress dialog and queues
 * show_Type on the thread pool. show_Type uses the cached type tree or fetches it, and
 * paseTypeGroupData then picks the sub-types and hands off to show_data on the UI thread.
 * show_data posts the cached resource JSON or queues show_Data, which fetches it with a blocking
 * call on a worker thread. Results and errors come back as numbered messages to the handler, which
 * dismisses the dialog and builds or extends the adapter through group_Count, map_adapter and the
 * shared default lists.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.Boutique_Expandable;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.bean.TypeAndResourceBo;
import com.dalvoto.honorstudy.huawei.bean.TypeGroup;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.pullExpandable.PullToRefreshBase;
import com.dalvoto.honorstudy.huawei.view.pullExpandable.PullToRefreshExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QualityActivity extends BaseActivity {
	/**
	 * Key of the next map_adapter group a pull reveals; set_Adapter_Data sets it from the list
	 * count and notifyData increments it.
	 */
	private int group_Count = 0;
	/** group标题数据 */
	private ArrayList<TypeGroup> mTypeList = new ArrayList<TypeGroup>();
	/**
	 * Sub-types of mType, kept in type-tree order; that order fixes the group order and the order
	 * of the typeId query parameters.
	 */
	ArrayList<TypeGroup> mSubTypeList = new ArrayList<TypeGroup>();
	/** adapter子项数据 */
	private List<List<BookShelf>> list_child = new ArrayList<List<BookShelf>>();
	/** adapter数据 */
	private Map<Integer, List<List<BookShelf>>> map_adapter = new HashMap<Integer, List<List<BookShelf>>>();
	/** adapter 标题数据 */
	private LinkedList<LinkedList<String>> linked_list = new LinkedList<LinkedList<String>>();
	private int[] mSub;
	private TypeAndResourceBo mType;
	/**
	 * Holds three level labels until show_Adapter_Data replaces it with one name per sub-type.
	 */
	private String[] title = null;
	/** 标题 */
	private TextView tv_title;
	/** 自定义上下拉分组列表 */
	private PullToRefreshExpandableListView pull_refresh_expandable_list;
	private Boutique_Expandable e_adapter;
	String strTitle = "";
	private LinearLayout ll_view;
	/** 初次加载的标题 */
	private LinkedList<String> default_group_list = new LinkedList<String>();
	/** 初次加载的列表 */
	private List<List<BookShelf>> default_child_list = new ArrayList<List<BookShelf>>();
	/**
	 * Formats the timestamps stored with each cache row and the current time they are compared
	 * with.
	 */
	private SimpleDateFormat sdf;
	/** 进度条 */
	private ProgressDialog pd;
	private String my_loading = "";
	/** 网络错误 */
	private RelativeLayout error_network;
	/** 请求网络按钮 */
	private Button btn_try_network;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass the "type" extra, as RecommendTitleListener does; its name and id
		// drive the title, the cache key and the sub-type filter.
		mType = (TypeAndResourceBo) getIntent().getSerializableExtra("type");
		strTitle = mType.getTypeName();
		Util.getSysTheme(this, strTitle);
		setContentView(R.layout.fragment_show_child);
		title = new String[] { ResUtil.getStringRES(this, R.string.level_small),
				ResUtil.getStringRES(this, R.string.level_easy), ResUtil.getStringRES(this, R.string.level_hard) };
		my_loading = ResUtil.getStringRES(QualityActivity.this, R.string.my_loading);
		findViewById();
		pull_refresh_expandable_list.getLoadingLayoutProxy().setPullLabel("");
		/** 设置分组点击监听，不让点击 */
		pull_refresh_expandable_list.mRefreshableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups stay expanded as they were.
				return true;
			}
		});
		// Each pull reveals the next group. With three sub-types and group_Count starting at 1,
		// two pulls add groups 1 and 2, and a third finds no key 3 and shows the finished toast.
		pull_refresh_expandable_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				/** 如果是最后一个item了，就显示已没有数据 */
				if (map_adapter.get(group_Count) == null) {
					Message msg = handler.obtainMessage();
					msg.what = 7;
					handler.sendMessage(msg);
				} else {
					/** 解析Adapter */
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			}
		});
		// Set before the worker task is queued below, because show_Type formats the current time
		// with it.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 初始化数据
		Runnable r_json = new Runnable() {
			@Override
			public void run() {
				// 处理并显示Json
				show_Type();
			}
		};

		// A dialog is created only when none is showing; every handler path that dismisses it also
		// clears pd.
		if (pd == null) {
			pd = new ProgressDialog(QualityActivity.this);
			pd.setMessage(my_loading);
			pd.setCancelable(true);
			pd.show();
		}
		ThreadPoolManager.getInstance().addTask(r_json);

	}

	protected void show_Type() {
		/** 去数据库查当前tabTitle的数据 */
		Json_Cache json_tabTitle = DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON");
		/** 如果当前数据库中已经存储了String字段，那么直接二级解析数据库 */
		if (json_tabTitle == null) {
			/** 没存，是第一次加载，那么去网上抓数据 */
			ex_Doinbackgroud();
		} else {
			// 如果存了，判断缓存是否过期,没过期，使用缓存，如果过期，更新数据
			String start_time = json_tabTitle.getTime();
			String current_time = sdf.format(new Date());
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			if (is_update) {
				paseTypeGroupData(json_tabTitle.getJson());
			} else {
				ex_Doinbackgroud();
			}
		}
	}

	/**
	 * The type tree is fetched asynchronously. A non-empty 200 body replaces the cached row and is
	 * parsed. Any other reply only dismisses the dialog, and a failure shows the network error view.
	 */
	private void ex_Doinbackgroud() {
		String url = "http://edu.example:9080/rongyao/rest/resource/edutype";
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				if (response.code() == 200 && json != null && !"".equals(json)) {
					/** 清空数据 */
					DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
					/** 插入数据到数据库 */
					DBHelper.getInstance().update_json_cache("TYPEGROUP_JSON", 0, json, sdf.format(new Date()));
					// Parsing runs on the OkHttp callback thread; paseTypeGroupData switches to
					// the UI thread itself for show_data.
					paseTypeGroupData(json);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 13;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	private void paseTypeGroupData(String json) {
		if (json != null && !"".equals(json)) {
			Gson g = new Gson();
			// Gson maps the body to the full type tree; mTypeList is cleared first so a refetch
			// replaces the old tree instead of appending to it.
			List<TypeGroup> list = g.fromJson(json, new TypeToken<List<TypeGroup>>() {
			}.getType());
			mTypeList.clear();
			mTypeList.addAll(list);
			// For example, with typeId 5 only entries whose parentId is 5 are kept; entries nested
			// under those sub-types are not.
			mSubTypeList = getSubType((int) mType.getTypeId()); // 获取二级目录下的所有三级目录
			/** 可以正常访问网络了，那么出现View，按钮没有显示 */
			// This runs on a worker or network thread, and show_data sets views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show_data();
				}
			});
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 13;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Linear filter that keeps list order; it returns an empty list when nothing has that parent,
	 * which later ends in the no-data path of set_Adapter_Data.
	 */
	public ArrayList<TypeGroup> getSubType(int parentType) {
		ArrayList<TypeGroup> curList = new ArrayList<TypeGroup>();
		for (int i = 0; i < mTypeList.size(); i++) {
			if (mTypeList.get(i).parentId == parentType) {
				curList.add(mTypeList.get(i));
			}
		}
		return curList;
	}

	/**
	 * 点击重新请求网络
	 */
	public void btn_try(View v) {
		// Re-runs the whole load from show_Type only when a connection is present; otherwise it
		// only shows a toast.
		boolean network_status = NetworkHelper.verifyConnection(this);
		if (!network_status) {
			Toast.makeText(this, ResUtil.getStringRES(QualityActivity.this, R.string.network_status), Toast.LENGTH_SHORT).show();
		} else {
			error_network.setVisibility(View.GONE);
			pull_refresh_expandable_list.setVisibility(View.VISIBLE);
			// Message 11 passes the type name back to Util.getSysTheme, in place of the network
			// error string passed by messages 10 and 12.
			Message msg1 = handler.obtainMessage();
			msg1.what = 11;
			handler.sendMessage(msg1);
			// 初始化数据
			Runnable r_json = new Runnable() {
				@Override
				public void run() {
					show_Type();
				}
			};

			if (pd == null) {
				pd = new ProgressDialog(QualityActivity.this);
				pd.setMessage(my_loading);
				pd.setCancelable(true);
				pd.show();
			}
			ThreadPoolManager.getInstance().addTask(r_json);
		}
	}

	/** FindViewById */
	private void findViewById() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		pull_refresh_expandable_list = (PullToRefreshExpandableListView) this
				.findViewById(R.id.pull_refresh_expandable_list);
		error_network = (RelativeLayout) this.findViewById(R.id.error_network);
		btn_try_network = (Button) this.findViewById(R.id.btn_try_network);
	}

	/** 显示数据 */
	private void show_Data() {

		// Each sub-type adds one typeId parameter, so ids 3 and 7 give "type?&typeId=3&typeId=7".
		String url = "http://edu.example:9080/rongyao/rest/resource/type?";
		for (int i = 0; i < mSubTypeList.size(); i++) {
			url += "&typeId=" + mSubTypeList.get(i).getId();
		}
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			// Only statuses 200, 204 and 500 post a message; any other status posts none.
			if (response.code() == 200) {
				// If reading the body throws, message 12 shows the network error view instead.
				String json = "";
				try {
					// The body is cached under the type name, the key show_data looks up later.
					json = response.body().string();
					/** 插入数据到数据库 */
					DBHelper.getInstance().update_json_cache(mType.getTypeName(), 0, json, sdf.format(new Date()));
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 12;
					handler.sendMessage(msg);
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			} else if (response.code() == 500) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any exception, including one from execute, shows the network error view through
			// message 12.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}

	/** 获取Json数据 */
	private void show_Adapter_Data(String json, int count) {
		// Called from the handler with raw resource JSON; count is the group to display first,
		// normally group_Count.
		Gson g = new Gson();
		List<BookShelf> list = g.fromJson(json, new TypeToken<List<BookShelf>>() {
		}.getType());
		if (list_child != null) {
			list_child.clear();
		}
		// Books are grouped by sub-type id in mSubTypeList order: sub-types 3 and 7 with books of
		// typeIds 3, 7, 3 give list_child [[b1, b3], [b2]]. A book that matches no sub-type is
		// dropped.
		title = new String[mSubTypeList.size()];
		for (int i = 0; i < mSubTypeList.size(); i++) {
			TypeGroup curGroup = mSubTypeList.get(i);
			List<BookShelf> list1 = new ArrayList<BookShelf>();
			for (BookShelf bookShelf : list) {
				if (bookShelf.getTypeId() == curGroup.getId()) {
					list1.add(bookShelf);
				}
			}
			title[i] = curGroup.getTypeName();
			list_child.add(list1);
		}
		// Each index gets a one-title list in linked_list and a one-group list in map_adapter,
		// giving {0: [[b1, b3]], 1: [[b2]]} in the example; keys run from 0 to the sub-type count
		// minus one.
		for (int i = 0; i < title.length; i++) {
			LinkedList<String> list_title_adapter = new LinkedList<String>();
			list_title_adapter.add(title[i]);
			linked_list.add(list_title_adapter);
			List<List<BookShelf>> value = new ArrayList<List<BookShelf>>();
			value.add(list_child.get(i));
			map_adapter.put(i, value);
		}

		/** set到adapter */
		set_Adapter_Data(count);

	}

	/** set初始化数据到Adapter */
	private void set_Adapter_Data(int count) {
		// With no sub-types there is no group to show.
		if (map_adapter.get(count) == null) {
			Util.getSysTheme(this, ResUtil.getStringRES(this, R.string.no_data));
			return;
		}

		// The adapter shares default_group_list and default_child_list, so notifyData grows them
		// in place and only notifies.
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		e_adapter = new Boutique_Expandable(mType.getTypeName(), this, default_group_list, default_child_list);
		pull_refresh_expandable_list.mRefreshableView.setGroupIndicator(null);
		pull_refresh_expandable_list.mRefreshableView.setAdapter(e_adapter);
		// Read before any group is expanded, so it counts collapsed rows; with one group and no
		// header rows it is 1, the key the first pull asks for.
		group_Count = pull_refresh_expandable_list.mRefreshableView.getCount();
		/** 默认展开所有项 */
		for (int i = 0; i < group_Count; i++) {
			pull_refresh_expandable_list.mRefreshableView.expandGroup(i);
		}
		e_adapter.notifyDataSetChanged();
	}

	/** 更新数据 */
	private void notifyData(int count) {
		/** 添加新数据源集合到原来的集合中，刷新adapter */
		default_group_list.addAll(linked_list.get(count));
		// expandGroup(count) relies on the new group landing at index count, which holds while the
		// shared lists contain exactly count groups.
		default_child_list.addAll(map_adapter.get(count));
		e_adapter.notifyDataSetChanged();
		/** 刷新完成 */
		pull_refresh_expandable_list.onRefreshComplete();
		/** 显示新添加的项 */
		pull_refresh_expandable_list.mRefreshableView.expandGroup(count);
		// Moves the next pull on to the following map_adapter key.
		group_Count++;
	}

	/** 如果已经存了数据，那么判断缓存是否过期 */
	private void show_data() {
		// Runs on the UI thread via paseTypeGroupData; the network fetch is queued on the thread
		// pool rather than run here.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// 处理并显示Json
				show_Data();
			}
		};
		// 先去数据库查，如果没数据，那么网上抓，如果存了，判断缓存是否过期
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(mType.getTypeName());
		/** 判断是否有数据网络 */
		boolean network_status = NetworkHelper.verifyConnection(this);
		// With no cache and no connection, message 10 dismisses the dialog and the error view
		// replaces the list.
		if (json_cache == null) {
			/** 是否有网络 */
			if (!network_status) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				handler.sendMessage(msg);
				error_network.setVisibility(View.VISIBLE);
				pull_refresh_expandable_list.setVisibility(View.GONE);
			} else {
				ThreadPoolManager.getInstance().addTask(r);
			}
		} else {
			String start_time = json_cache.getTime(); // 数据的时间
			String current_time = sdf.format(new Date()); // 当前时间
			boolean is_update = StringUtils.time_equals(start_time, current_time);

			// Cached JSON goes to the handler as message 5 and is parsed like a fresh response.
			if (is_update) {
				error_network.setVisibility(View.GONE);
				pull_refresh_expandable_list.setVisibility(View.VISIBLE);
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.obj = json_cache.getJson();
				handler.sendMessage(msg);
			} else if (!is_update) {
				if (!network_status) {
					/** 没有网络，给出提示，并且显示网络错误界面 */
					Message msg = handler.obtainMessage();
					msg.what = 10;
					handler.sendMessage(msg);
					error_network.setVisibility(View.VISIBLE);
					pull_refresh_expandable_list.setVisibility(View.GONE);
				} else {
					/** 有网络，更新数据库，获取网络数据 */
					error_network.setVisibility(View.GONE);
					pull_refresh_expandable_list.setVisibility(View.VISIBLE);
					// The stale row is deleted before fetching, and show_Data writes the new one
					// on a 200.
					DBHelper.getInstance().delete_cache(mType.getTypeName());
					ThreadPoolManager.getInstance().addTask(r);
				}
			}
		}
	}

	/**
	 * Receives the numbered results posted by worker threads and callbacks. Codes 1 and 5 build
	 * the first group from JSON, and 6 and 7 answer a pull. Codes 2 and 10 dismiss the dialog and
	 * pass a no-data or network-error string, and 4 and 13 only dismiss it. Code 11 restores the
	 * type name, and 12 also swaps in the error view.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing pd after dismissing it lets btn_try create a new dialog later.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				String json = (String) msg.obj;
				show_Adapter_Data(json, group_Count);
				break;
			case 2:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				Util.getSysTheme(QualityActivity.this, ResUtil.getStringRES(QualityActivity.this, R.string.no_data));
				break;
			case 4:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			case 5:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				// 直接二次解析
				String json_cache = (String) msg.obj;
				show_Adapter_Data(json_cache, group_Count);
				break;
			case 6:
				notifyData(group_Count);
				break;
			case 7:
				Toast.makeText(QualityActivity.this, ResUtil.getStringRES(QualityActivity.this, R.string.finish_no_data),
						300).show();
				// Ends the refresh animation even though no group was added.
				pull_refresh_expandable_list.onRefreshComplete();
				break;
			case 10:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				Util.getSysTheme(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this, R.string.network_error));
				break;
			case 11:
				Util.getSysTheme(QualityActivity.this, mType.getTypeName());
				break;
			case 12:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				error_network.setVisibility(View.VISIBLE);
				pull_refresh_expandable_list.setVisibility(View.GONE);
				Util.getSysTheme(QualityActivity.this,
						ResUtil.getStringRES(QualityActivity.this, R.string.network_error));
				break;
			case 13:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();

	}

}
