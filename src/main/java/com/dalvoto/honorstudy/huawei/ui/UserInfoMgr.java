/*
 * Holds app-wide login flags, the course shelf, the book-type list and the type-group list,
 * loading them from HTTP, the local database cache and bundled assets. Init must run first: it
 * stores the context, builds the message handler and starts the book-type, shelf and recommend
 * loads. Network work runs on ThreadPoolManager or plain threads and reports back by sending
 * numbered messages to the handler, which updates lists and posts EventBus events to the screens.
 * Two loading flags keep a second shelf or book-type request from starting while one is still
 * running. Shared preferences "userinfo" supply the userId used in shelf requests, and "angli"
 * keeps the first-run marker.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import android.util.Log;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookType;
import com.dalvoto.honorstudy.huawei.bean.Bus_BookShelf;
import com.dalvoto.honorstudy.huawei.bean.EventBus_CourseDetail;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.bean.TypeGroup;
import com.dalvoto.honorstudy.huawei.bean.UserInfo;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoMgr {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static UserInfoMgr             gUserInfoMgr; 
	
	/**
	 * Set by Init; asset reads, preferences and the content resolver all go through it, so those
	 * methods need Init to have run.
	 */
	private Context                        mParentContext;

	public boolean                         mbLoginsucceed = false;
	public boolean                         mbShowSplash = false;
	public boolean                         mLoginECSucceed=false;
	/**
	 * Set true after a 200 shelf response once its body read completes or fails with IOException;
	 * a JSON parse failure goes to the outer catch first and leaves it unchanged.
	 */
	public boolean                         mbGetBookShelf=false;
	/**
	 * Set true when a 200 book-type response has been read; this class does not set it back to
	 * false.
	 */
	public boolean                         bookTypeFragmentListIsloading=false;
	public UserInfo                        mUserInfo = new UserInfo();
	public int                             mOpenDetailCount=0;

	private WeakRefHandler handler;
	/**
	 * Filled from preferences by getUserInfo; 0 when no user is stored.
	 */
	private long userId=0;
	/**
	 * Guards getBookShelfFromServer so only one shelf request runs at a time; cleared at the end
	 * of show_Data or by setIsloading.
	 */
	private boolean mbIsloading = false;
	/**
	 * Same guard for the book-type request, cleared at the end of getBookTypeFragmentList.
	 */
	private boolean mBookTypeFragmentListIsloading = false;
	private SimpleDateFormat sdf;
	/**
	 * Recommend cache row, written on the thread started by getRecommend.
	 */
	Json_Cache json_recommend=null;
	
	/**
	 * Type groups parsed by paseTypeGroupData and filtered by getSubType.
	 */
	private ArrayList<TypeGroup> mTypeList=new ArrayList<TypeGroup>();
	/**
	 * Shelf entries; getAllBookShelf returns this same list, so callers see later refills.
	 */
	private ArrayList<BookShelf> handler_list=new ArrayList<BookShelf>();
	private ArrayList<BookType>  bookTypeFragmentList=new ArrayList<BookType>();
	
	/**
	 * True only once the book-type data has at least one entry; reset to false each time a new
	 * book-type fetch starts.
	 */
	private boolean  is_loadingDataOk=false;
	public boolean isIs_loadingDataOk() {
		return is_loadingDataOk;
	}

	public void setIs_loadingDataOk(boolean is_loadingDataOk) {
		this.is_loadingDataOk=is_loadingDataOk;
	}
	
	public static UserInfoMgr getInstance()
	{
		if(gUserInfoMgr == null)
			gUserInfoMgr = new UserInfoMgr();
		
		return gUserInfoMgr;
	}
	public void Init(Context context)
	{
		mParentContext = context;
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The handler is built before the loads below because their workers send their results
		// through it.
		handler=new WeakRefHandler(context){
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 means the shelf loaded (HTTP 200), 2 means the shelf came back
				// empty (HTTP 204) or failed, 3 carries the book-type JSON in obj, and 4 means book
				// types are empty or failed.
				switch (msg.what) {
				case 1:
					// && binds tighter than ||, so this is true when the list is null or has size
					// 0.
					if (handler_list == null || handler_list.size() == 0
					&& handler_list.size() <= 0){
						//课程列表数据加载失败
						Log.w("HiStudy","获取课程列表数据失败");
						
					}else{
						// Push rows are queried only after the shelf holds at least one entry.
						select_push();/* 得到推送内容 */
						
						//课程列表数据加载完成
						EventBus.getDefault().post(new Bus_BookShelf(0));
						EventBus.getDefault().post(new EventBus_CourseDetail(handler_list));
					}
					break;
				case 2:
					EventBus.getDefault().post(new Bus_BookShelf(1));
					break;
				case 3:
					// 更新界面
					String bookTypeJson=(String) msg.obj;
					Gson bookTypeGson = new Gson();
					// Cleared before parsing so old entries go even when the new JSON parses to
					// null.
					bookTypeFragmentList.clear();
					ArrayList<BookType> bookTypeList = bookTypeGson.fromJson(bookTypeJson,
							new TypeToken<List<BookType>>(){}.getType());
					if(bookTypeList!=null){
						bookTypeFragmentList.addAll(bookTypeList);
					}
					// Gson returns null for an empty body, so an empty "" message leaves the flag
					// false.
					if(bookTypeList!=null&&bookTypeList.size()>0){
						setIs_loadingDataOk(true);
					}
					EventBus.getDefault().post(new Bus_BookShelf(3));
					break;
				case 4:
					//分类数据为空或加载失败
					EventBus.getDefault().post(new Bus_BookShelf(4));
					break;
				}
				
			}
		};
		getBookTypeFragmentListFromServer();
		getBookShelfFromServer();
		getRecommend();
	}
	
	/**
	 * Reads the cached recommend JSON on a new thread; when no row exists, seeds the cache from
	 * the bundled asset.
	 */
	private void getRecommend(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				json_recommend=DBHelper.getInstance().query_json_cache("RECOMMEND_JSON");
				if(json_recommend==null){
					getLocalRecommend();
				};
			}
		}).start();
	}
	
	/**
	 * Copies recommend.json in 1024-byte chunks, decodes it as UTF-8 and stores it under
	 * RECOMMEND_JSON with the current time; an IOException is logged and the cache is left
	 * unchanged.
	 */
	private void getLocalRecommend() {
		// 本地没有推荐数据
		InputStream is = null;
		try {
			is = mParentContext.getAssets().open("recommend.json");
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			String json = baos.toString("UTF-8");
			// 将获取的json数据插入到数据库中
			DBHelper.getInstance().update_json_cache("RECOMMEND_JSON", 0, json,
					sdf.format(new Date()));
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Same chunked asset read as getLocalRecommend, but the type-group JSON is parsed into
	 * mTypeList and not cached.
	 */
	private void getLocalType() {
		// 本地没有分类数据
		InputStream is = null;
		try {
			is = mParentContext.getAssets().open("typegroup.json");
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			String json = baos.toString("UTF-8");
			// 解析获取的json数据
			paseTypeGroupData(json);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * With no cached row, loads the asset data and starts a fetch; otherwise
	 * StringUtils.time_equals decides whether to reuse the cached JSON or to delete it and fetch
	 * again.
	 */
	private void getTypeGroup(){
		Json_Cache json_typegroup=DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON");
		if(json_typegroup==null){
			//本地没有分类数据
			getLocalType();
			MyGetTypeTask task = new MyGetTypeTask();
			task.execute("");
		}else{
			//有数据检查是否需要更新
			String start_time=json_typegroup.getTime();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String current_time=sdf.format(new Date());

			boolean is_update=StringUtils.time_equals(start_time,current_time);
			if(is_update){
				//更新分类数据
				paseTypeGroupData(json_typegroup.getJson());
			}else if(!is_update){
				//尝试从以前更新
				DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
				MyGetTypeTask curTask = new MyGetTypeTask();
				curTask.execute("");
			}
		}
	}
	public void setSplashShow(boolean bshow)
	{
		mbShowSplash = bshow;
	}
	
	public boolean getSplashShow()
	{
		return mbShowSplash;
	}
	
	public void setLogin(boolean blogin)
	{
		mbLoginsucceed = blogin;
	}

	/**
	 * Only the stored userId counts here; mbLoginsucceed is not read.
	 */
	public boolean isLogin(){
		SharedPreferences sharedPreferences=mParentContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		long userId=sharedPreferences.getLong("userId", 0);
		if(userId!=0){
			return true;
		}else{
			return false;
		}
	}
	
	public void setFirstRun(String firstRun)
	{
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("angli", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("firstrun", firstRun);
		// commit writes the preferences synchronously on the calling thread.
		editor.commit();//提交修改
	
	}
	
	public String getFirstRun()
	{
		SharedPreferences sharedPreferences=mParentContext.getSharedPreferences("angli", Context.MODE_PRIVATE); 
		// Returns "1" when no value has been saved yet.
		String firstRun=sharedPreferences.getString("firstrun", "1");
		return firstRun;
	}
	
	public ArrayList<BookShelf> getAllBookShelf()
	{
		return handler_list;
	}
	
	/**
	 * Sets every shelf entry to status 2, while refreshBookStatus sets a single entry to 1.
	 */
	public void clearBookStatus(){
		for(BookShelf bookShelf:handler_list){
			bookShelf.setStatus(2);
		}
	}
	public ArrayList<BookType> getBookTypeFragmentData()
	{
		return bookTypeFragmentList;
	}
	
	/**
	 * Linear scan that returns the first entry with a matching id, or null when none matches.
	 */
	public BookShelf getBookShelfById(long nId)
	{
		for(int i=0;i<handler_list.size();i++)
		{
			BookShelf curInfo = handler_list.get(i);
			if(curInfo.getId() == nId)
				return curInfo;
		}
		return null;
	}
	private void getUserInfo(){
		SharedPreferences sharedPreferences=mParentContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId=sharedPreferences.getLong("userId", 0);
	}
	
	public void refreshBookStatus(long bookid)
	{
		for(int i=0;i<handler_list.size();i++)
		{
			if(bookid == handler_list.get(i).getId())
			{
				handler_list.get(i).setStatus(1);
				return;
			}
		}
	}
	
	/**
	 * The userId is read from preferences on the worker thread, just before the request.
	 */
	public void getBookShelfFromServer()
	{
		if(mbIsloading == false)
		{
			mbIsloading =true;
			Runnable run = new Runnable()
			{

				@Override
				public void run() {
					getUserInfo();
					show_Data(userId);
				}
				
			};

			ThreadPoolManager.getInstance().addTask(run);
		}
	}
	public void getBookTypeFragmentListFromServer()
	{
		if(mBookTypeFragmentListIsloading == false)
		{
			setIs_loadingDataOk(false);
			mBookTypeFragmentListIsloading =true;
			Runnable run = new Runnable()
			{

				@Override
				public void run() {
					getBookTypeFragmentList();
				}
			};

			ThreadPoolManager.getInstance().addTask(run);
		}
	}
	
	/**
	 * Requests the shelf for userid, which is 0 when no user is stored. A 200 replaces
	 * handler_list and sends 1, a 204 sends 2, any other status sends nothing, and an exception
	 * sends 2.
	 */
	private void show_Data(long userid) {
		
		String url="http://api.example:9080/rongyao/rest/resource/book?userId="+userid;
				
        Request request = new Request.Builder().url(url).build();
        Response response;
		try {
			response = OkHttpUtil.execute(request);
			if(response.code()==200){
				String json="";
				try {
					json=response.body().string();
					Gson g=new Gson();
					ArrayList<BookShelf> curList=g.fromJson(json, new TypeToken<List<BookShelf>>(){}.getType() );
					// A null parse result, as from an empty body, keeps the previous shelf
					// contents.
					if(curList!=null)
					{
						handler_list.clear();
						handler_list.addAll(curList);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				mbGetBookShelf = true;
				Message msg=handler.obtainMessage();
				msg.what=1;
				msg.obj=json;
				handler.sendMessage(msg);
				
			}else if(response.code()==204){
				Message msg=handler.obtainMessage();
				msg.what=2;
				handler.sendMessage(msg);
			}
			// Only the 200 path reads the body, so every other response closes it here.
			if(response.code()!=200){
				response.body().close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg=handler.obtainMessage();
			msg.what=2;
			handler.sendMessage(msg);
		}
		// Reached after every outcome the catch above handles, so the guard does not stay set
		// after a failure.
		mbIsloading=false;
	}
	/**
	 * Lets callers clear the shelf guard so that a later getBookShelfFromServer can start a new
	 * request.
	 */
	public void setIsloading()
	{
		mbIsloading = false;
	}
	/**
	 * Unlike show_Data, passes the raw JSON to the handler, which parses it on the handler thread
	 * and sends 3; a 204 or an exception sends 4.
	 */
	private void getBookTypeFragmentList() {

		String url = "http://api.example:9080/rongyao/rest/book/bookType";

		Request request = new Request.Builder().url(url).build();
		Response response;
		try {
			response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bookTypeFragmentListIsloading = true;
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = json;
				handler.sendMessage(msg);

			} else if (response.code() == 204) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
			if (response.code() != 200) {
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg=handler.obtainMessage();
			msg.what=4;
			handler.sendMessage(msg);
		}
		mBookTypeFragmentListIsloading = false;
	}
	
	
	/**
	 * Returns a new list of groups whose parentId equals parentType, which is empty when none
	 * match or nothing has been parsed yet.
	 */
	public ArrayList<TypeGroup> getSubType(int parentType){
		ArrayList<TypeGroup> curList=new ArrayList<TypeGroup>();
		for(int i=0;i<mTypeList.size();i++){
			if(mTypeList.get(i).parentId==parentType){
				curList.add(mTypeList.get(i));
			}
		}
		return curList;
	}
	
	private void paseTypeGroupData(String json){
		Gson g=new Gson();
		List<TypeGroup> list=g.fromJson(json, new TypeToken<List<TypeGroup>>(){}.getType());
		mTypeList.clear();
		mTypeList.addAll(list);
	}
	
	/**
	 * Runs the same cache check as getTypeGroup in the background; a missing row loads the asset
	 * and then fetches, and a stale row fetches without deleting first, because ex_Doinbackgroud
	 * replaces the row itself.
	 */
	private class MyGetTypeTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params){
			String json="";
			Json_Cache json_typegroup=DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON");
			if(json_typegroup==null){
				//本地没有分类数据
				getLocalType();
				json=ex_Doinbackgroud();
			}else{
				//有数据检查是否需要更新
				String start_time=json_typegroup.getTime();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String current_time=sdf.format(new Date());

				boolean is_update=StringUtils.time_equals(start_time,current_time);
				if(is_update){
					//更新分类数据
					paseTypeGroupData(json_typegroup.getJson());
				}else{
					//尝试从以前更新
					json=ex_Doinbackgroud();
				}
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result){
			if(!result.equals("")){
				if(result.equals(null)){
					
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * On a 200 it replaces the TYPEGROUP_JSON cache row with the body and a fresh timestamp,
	 * parses it into mTypeList and returns "succeed"; any other status or an exception returns "".
	 */
	private String ex_Doinbackgroud(){
		String url="http://api.example:9080/rongyao/rest/resource/edutype";
		Request request = new Request.Builder().url(url).build();
		String json="";
		try {
			Response response=OkHttpUtil.execute(request);
			if(response.code()==200){
				json=response.body().string();
				// 将获取的json数据插入到数据库中
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
				DBHelper.getInstance().update_json_cache("TYPEGROUP_JSON", 0, json, sdf.format(new Date()));
				paseTypeGroupData(json);
				json="succeed";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * On a pool thread, reads each push row into a Push_Data from four columns. Only when there is
	 * at least one row does it replace the application's push list and post EventBus_Push(5).
	 */
	private void select_push(){
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				Uri uri=Uri.parse(PushContentProvider.URI_QUERY);
				Cursor c=mParentContext.getContentResolver().query(uri, null, null, null, null);
				List<Push_Data> list=new ArrayList<Push_Data>();
				// The null check covers a provider that returns no cursor; the list then stays
				// empty.
				while(c!=null&&c.moveToNext()){
					list.add(new Push_Data(c.getInt(c.getColumnIndex("category_id")),
							c.getInt(c.getColumnIndex("video_id")),
							c.getInt(c.getColumnIndex("bookshelf_id")),
							c.getString(c.getColumnIndex("category_name")))
							);
				}
				if(c!=null){
					c.close();	
				}
				if(list==null||list.size()==0){
					
				}else{
					ECApplication.instance().clearPushList();
					ECApplication.instance().addPushListSize(list);
					EventBus.getDefault().post(new EventBus_Push(5));
				}
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}
	
}
