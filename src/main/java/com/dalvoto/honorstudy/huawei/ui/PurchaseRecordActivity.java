/*
 * Shows the shelf entries held by UserInfoMgr whose status is 1 and opens Activity_BookShelfInfo
 * with the tapped entry. onCreate calls onSuccess, which reads the loading text, wires the list
 * and registers for EventBus events. If UserInfoMgr.mbGetBookShelf is already set, the list fills
 * at once; otherwise a progress dialog waits for a Bus_BookShelf event. Event id 0 refills the
 * list and closes the dialog, and id 1 closes it and shows a no-data toast. onDestroy drops the
 * registration and any open dialog.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.CourseItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;
import com.dalvoto.honorstudy.huawei.util.ProDialog;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PurchaseRecordActivity extends com.galteren.android.core.newdesign.activity.BaseActivity{
	
	private ListView mListView;
	private LinearLayout ll_view;
	private TextView tv_work;
	private LinearLayout layout_null;
	private CourseItemAdapter e_adapter;
	private Handler item_handler;
	private ProDialog prodialog;
	private long userId;
	private SimpleDateFormat sdf;
	private ProgressDialog mProgressDialog;
	private String my_loading = "";
	
	/** 所有数据 */
	private ArrayList<BookShelf> list_Purchase = new ArrayList<BookShelf>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getSysTheme(this,ResUtil.getStringRES(this, R.string.purch_info));
		setContentView(R.layout.activity_purchaserecord);
		onSuccess();
	}
	
	
	/**
	 * Called from onSuccess after my_loading is set, because the progress dialog created here
	 * shows that text.
	 */
	private void findViewById() {
		
		mListView = (ListView) findViewById(R.id.listview_history);
		layout_null = (LinearLayout) findViewById(R.id.layout_null);
		e_adapter = new CourseItemAdapter(this, list_Purchase, true);
		mListView.setAdapter(e_adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookShelf book = list_Purchase.get(position);
				Intent intent = new Intent(PurchaseRecordActivity.this,Activity_BookShelfInfo.class);
				intent.putExtra("object", book);
				startActivity(intent);
			}
			
		});
		// Registered once per activity and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		if(UserInfoMgr.getInstance().mbGetBookShelf)
		{
			refreshList();
		}
		else
		{
		    // The null check stops a second dialog from opening, and every dismiss sets the field
		    // back to null.
		    if (mProgressDialog == null) {
				mProgressDialog = new SafeProgressDialog(this);
				mProgressDialog.setMessage(my_loading);
				mProgressDialog.show();
		    }
		}
	}
	
	/**
	 * The MainThread suffix makes EventBus deliver on the UI thread, so views can be changed
	 * directly here. Ids other than 0 and 1 are ignored.
	 */
	public void onEventMainThread(Bus_BookShelf event) {
		if(event.getId() == 0)
		{
			refreshList();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		else if(event.getId() == 1)
		{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			Toast.makeText(this, ResUtil.getStringRES(this, R.string.no_data), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**刷新购买列表*/
	private void refreshList()
	{
		// The list is rebuilt from the cache each time. For example, cached statuses 1, 0, 1 give
		// two rows. When nothing matches, layout_null is shown over the empty list.
		list_Purchase.clear();
		ArrayList<BookShelf> curList = UserInfoMgr.getInstance().getAllBookShelf();
		
		for(int i = 0;i < curList.size();i++)
		{
			BookShelf curInfo = curList.get(i);
			if(curInfo.getStatus() == 1)
			{
				list_Purchase.add(curInfo);
			}
		}
		if(list_Purchase.size() == 0)
		{
			layout_null.setVisibility(View.VISIBLE);
		}
		else
			layout_null.setVisibility(View.GONE);
		e_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	};

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	
	@Override
	public void onSuccess() {
		// This must be read before findViewById, which may pass it to the progress dialog.
		my_loading = ResUtil.getStringRES(this, R.string.my_loading);
		findViewById();
		prodialog = new  ProDialog(this, item_handler);
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Falls back to 0 when nothing is stored under "userId" in the "userinfo" preferences.
		userId = sp.getLong("userId", 0);
	}
	
}
