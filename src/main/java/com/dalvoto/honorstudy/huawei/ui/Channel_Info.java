/*
 * Shows a list of video items for one channel or topic, chosen by the intent extras "id", "title"
 * and "videoType". On start, show_cache checks the DBHelper JSON cache under the key "channel_"+id
 * against network state. A fresh entry is posted straight to the handler. A missing or stale
 * entry, when the device is online, shows a progress dialog and fetches the list on a pool thread
 * through show_Data and http_data. When offline, it shows the error view instead. Every result
 * reaches the UI as a handler message, which parses the JSON with Gson into BookShelf items,
 * rebinds the adapter and dismisses the shared dialog. Tapping an item passes it to Play_SDK, and
 * the retry area runs the cache-or-fetch decision again.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.VideoItemAdapter;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Channel_Info extends com.galteren.android.core.newdesign.activity.BaseActivity{

	private MyListView my_grid;
	private View view;
	Context mContext;
	private String title="";
	private String videoType="";
	/**
	 * Backing list for the adapter, and the source for the item-click lookup by position; only the
	 * handler adds to it.
	 */
	private ArrayList<BookShelf>mHotPointList=new ArrayList<BookShelf>();
	private RelativeLayout error_network;
	private Button btn_try_network;
	private LinearLayout ll_try_network;
	private String my_loading="";
	private VideoItemAdapter adapter;
	/**
	 * Shared by show_cache, the retry listener and the handler. Null means no dialog is showing,
	 * and each path creates one only when it is null, so repeated loads do not stack dialogs.
	 */
	private ProgressDialog pd;
	private SimpleDateFormat sdf;
	private BookShelf v_item;
	/**
	 * Used both in the cache key and as the query parameter in the request URLs.
	 */
	private long id;

	
	@Override
	public void onResume() {
		super.onResume();

	}


	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		title=getIntent().getStringExtra("title");
		// Falls back to 0 when the extra is absent, which gives the cache key "channel_0".
		id=getIntent().getLongExtra("id", 0L);
		Util.getSysTheme(this, title);
		view = LayoutInflater.from(this).inflate(R.layout.channel_info, null);
		setContentView(view);
		// Runs after setContentView, so the views that findViewById looks up already exist in the
		// inflated layout.
		onSuccess();   
	}



	@Override
	public void onSuccess() {
		// The same pattern is used when http_data writes the cache timestamp, so the stored and
		// current times compared later have one format; sdf must be set before show_cache runs
		// below.
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		my_loading=ResUtil.getStringRES(this, R.string.my_loading);
		// The intent must carry this extra: the click listener and http_data call equals on it.
		videoType=getIntent().getStringExtra("videoType");
		// Must run before show_cache, which changes the visibility of error_network.
		findViewById();
		show_cache("channel_"+id);
		my_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built from, so both stay
				// aligned.
				v_item=mHotPointList.get(position);
				// "channel" passes the main_recent label to the player; any other type passes the
				// topics label.
				if(videoType.equals("channel"))
				      Play_SDK.setPlaySDK(v_item, Channel_Info.this, ResUtil.getStringRES(Channel_Info.this, R.string.main_recent));
				   else
					  Play_SDK.setPlaySDK(v_item, Channel_Info.this, ResUtil.getStringRES(Channel_Info.this, R.string.topics));

			}
		});
		btn_try_network.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				startActivity(i);	
			}
		});
		ll_try_network.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Nothing happens when still offline; the error view stays visible.
				boolean network_status=NetworkHelper.verifyConnection(Channel_Info.this);
				if(network_status)
				{
					error_network.setVisibility(RelativeLayout.GONE);
					Message msg1 = handler.obtainMessage();
					msg1.what = 11;
					handler.sendMessage(msg1); 
					// Repeats the show_cache decision: a fresh entry is reused, while a missing or
					// stale one is refetched.
					Json_Cache json_cache=DBHelper.getInstance().query_json_cache("channel_"+id);
					if(json_cache ==null)
					{
					    if(pd == null) {
						pd = new SafeProgressDialog(Channel_Info.this);
						pd.setMessage(my_loading);
						pd.setCancelable(true);
						pd.show();
					    }
					    show_Data("channel_"+id);
					}
					else
					{
						String start_time=json_cache.getTime();
						String current_time=sdf.format(new Date());
						boolean is_update=StringUtils.time_equals(start_time,current_time);
						if(is_update)
						{
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj =json_cache.getJson();
							handler.sendMessage(msg); 
						}
						else if(!is_update)
						{
							DBHelper.getInstance().delete_cache("channel_"+id);
							if(pd == null) {
								pd = new SafeProgressDialog(Channel_Info.this);
								pd.setMessage(my_loading);
								pd.setCancelable(true);
								pd.show();
							}
							show_Data("channel_"+id);
						}
					}
				} 
			}
		});
	}
	  /**
	   * Appends "prefix:percent% " when progress is present and leaves the buffer unchanged on
	   * null; for example, progress 0.5 becomes 50.0, giving "P:50.0% " for prefix "P".
	   */
	  protected void setTextProgress(String prefix, EcActivityProgress speakProgress,
	            StringBuffer progress) {
	        if (speakProgress != null) {
	            double percentage = speakProgress.getProgress() * 100.0;
	            progress.append(prefix + ":");
	            progress.append(percentage);
	            progress.append("% ");
	        }
	  }
	private void findViewById()
	{
		my_grid=(MyListView)view.findViewById(R.id.my_grid);
		error_network=(RelativeLayout) view.findViewById(R.id.error_network);
		Util.getSysTheme(this, title);
		btn_try_network=(Button) view.findViewById(R.id.btn_try_network);
		ll_try_network=(LinearLayout) view.findViewById(R.id.ll_try_network);
	}


	/**
	 * Moves the network work off the calling thread onto the shared pool; the key is only used to
	 * store the response.
	 */
	private void  show_Data(final String id)
	{
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				http_data(id);
			}
		};
	    ThreadPoolManager.getInstance().addTask(r);
	
	}
	
	// fetches the video list for the current type and stores it in the cache
	 private void  http_data(final String cache_id)
	   {
		   // "ourLike" takes no id, "subject" sends the id as subjectId, and "hotType" and every
		   // other value use the type endpoint with typeId. For example, videoType "channel" with
		   // id 12 requests typeId=12.
		   String url="";
		   if(videoType.equals("ourLike"))
		   {
			    url="http://api.example:9080/rongyao/rest/resource/ourLike";
		   }
		   else if(videoType.equals("subject"))
		   {
			   // This is the long id field from the intent, not the cache_id parameter.
			   url="http://api.example:9080/rongyao/rest/subject/getSubjectResource?subjectId="+id;
		   }
		   else if(videoType.equals("hotType"))
		   {
			   url="http://api.example:9080/rongyao/rest/resource/type?typeId="+id;
		   }
		   else 
		   {
			   url="http://api.example:9080/rongyao/rest/resource/type?typeId="+id;
		   }
		   
			Request request = new Request.Builder().url(url).build();  
			try {
			// The request runs asynchronously, so this catch covers only exceptions thrown while
			// enqueueing, not network failures; those arrive in onFailure.
			OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
				@Override
				public void onFailure(Request arg0, IOException arg1) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg); 
					// the handler may already have dismissed and cleared the dialog
					ProgressDialog dialog = pd;
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onResponse(Response arg0) throws IOException {
						// Only HTTP 200 is parsed and cached; any other code just closes the body
						// and sends no message.
						if (arg0.code() == 200)
						{
							 String json=arg0.body().string();
							 // The cache is written before the message is posted, so a show_cache
							 // call right after this finds the new entry. The timestamp uses the
							 // same pattern as sdf.
							 DBHelper.getInstance().update_json_cache(cache_id, 0, json, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
							 Message msg = handler.obtainMessage();
							 msg.what = 1;
							 msg.obj=json;
							 handler.sendMessage(msg); 	
							 
						}
						else
						{
							arg0.body().close();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}	 
	}
		
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }	
	
   /**
    * With no entry, it fetches when online and shows the error view when offline. With an entry
    * that time_equals accepts, it posts the cached JSON as message 3. With a rejected entry, it
    * deletes the entry first and then follows the no-entry path.
    */
   public void show_cache(String id)
   {
	Json_Cache json_cache=DBHelper.getInstance().query_json_cache(id);
	boolean network_status=NetworkHelper.verifyConnection(this);
	if(json_cache ==null)
	{
		if(!network_status)
		{
			Message msg = handler.obtainMessage();
			msg.what = 10;
			handler.sendMessage(msg);     
			error_network.setVisibility(RelativeLayout.VISIBLE);
		}
		else
		{
			error_network.setVisibility(RelativeLayout.GONE);
			Message msg1 = handler.obtainMessage();
			msg1.what = 11;
			handler.sendMessage(msg1); 
			 if(pd == null) {
					pd = new SafeProgressDialog(this);
					pd.setMessage(my_loading);
					pd.setCancelable(true);
					pd.show();
				}
			 // The id here is already the full cache key string, so String.valueOf passes it
			 // unchanged.
			 show_Data(String.valueOf(id));
		}
	}
	else
	{
		String start_time=json_cache.getTime();
		String current_time=sdf.format(new Date());
		boolean is_update=StringUtils.time_equals(start_time,current_time);
		if(is_update)
		{
			error_network.setVisibility(RelativeLayout.GONE);
			Message msg1 = handler.obtainMessage();
			msg1.what = 11;
			handler.sendMessage(msg1); 
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj =json_cache.getJson();
			handler.sendMessage(msg); 
		}
		else if(!is_update)
		{
			DBHelper.getInstance().delete_cache(id);
			if(!network_status)
			{
				Message msg = handler.obtainMessage();
				msg.what = 10;
				handler.sendMessage(msg);   
				error_network.setVisibility(RelativeLayout.VISIBLE);
			}
			else
			{
				Message msg = handler.obtainMessage();
				msg.what = 11;
				handler.sendMessage(msg); 
				error_network.setVisibility(RelativeLayout.GONE);
				if(pd == null) {
					pd = new SafeProgressDialog(this);
					pd.setMessage(my_loading);
					pd.setCancelable(true);
					pd.show();
				}
				show_Data(String.valueOf(id));
			}
		}
	}
   }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that results arriving after destruction never touch this
		// activity's views.
		handler.removeCallbacksAndMessages(null);
	}
	
   private WeakRefHandler  handler= new WeakRefHandler(this) {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:  //from network
			String json=(String) msg.obj;

			// Network results replace the list rather than extend it.
			mHotPointList.clear();
			Gson g = new Gson();
			ArrayList<BookShelf>list = g.fromJson(json, new TypeToken<List<BookShelf>>(){}.getType());
			mHotPointList.addAll(list);
			// A new adapter is built for every result instead of updating the old one.
			adapter =new VideoItemAdapter(Channel_Info.this,mHotPointList);
			my_grid.setAdapter(adapter);
	
			adapter.notifyDataSetChanged();
			 if(pd != null) {
			    	pd.dismiss();
			    	// Clearing the field lets the next load create a new dialog.
			    	pd = null;
			} 
			
		  break;
		case 2: //failure
			Toast.makeText(Channel_Info.this, ResUtil.getStringRES(Channel_Info.this, R.string.no_data), 300).show();
			 if(pd != null) {
			    	pd.dismiss();
			    	pd = null;
			    }
		 break;
		case 3: //from cache
			String json_cache=(String) msg.obj;
			Gson g_cache = new Gson();
			ArrayList<BookShelf>cache_list = g_cache.fromJson(json_cache, new TypeToken<List<BookShelf>>(){}.getType());
			// Adds the cached items to whatever the list already holds. The dialog is not touched,
			// because the cache paths never create one.
			mHotPointList.addAll(cache_list);
			adapter =new VideoItemAdapter(Channel_Info.this,mHotPointList);
			my_grid.setAdapter(adapter);
			
			break;
		case 10:  //No internet
			Util.getSysTheme(Channel_Info.this, getResources().getString(R.string.network_error));
		 break;
		case 11:  //has internet
			Util.getSysTheme(Channel_Info.this, title);
		 break;	
		 
		default:
			break;
		}
	  }
	};	
	

}
