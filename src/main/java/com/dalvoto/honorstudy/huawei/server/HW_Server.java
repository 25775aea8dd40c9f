/*
 * Runs background jobs chosen by an integer "TAG" extra. IntentService handles the intents one at
 * a time on its worker thread. Tag 1 requests the account's user info through OpenHwID, and the
 * nested handler stores the returned head picture URL. Tag 0 clears the stored user and wallet
 * preferences. Tag 3 fetches recommendation JSON once and caches it in the database. Tags 4 and 5
 * parse a push list, from the intent or from a bundled asset, keep categories 0 to 2, write them
 * through the push content provider and refresh the app-wide push list and badge. Every outcome
 * reaches listeners as an EventBus post.
 */
package com.dalvoto.honorstudy.huawei.server;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.AccountInfoChange;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.Event_Account;
import com.dalvoto.honorstudy.huawei.bean.First_Service;
import com.dalvoto.honorstudy.huawei.bean.HW_Change;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.ResReqHandler;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HW_Server extends IntentService{
	
	/**
	 * Holds the TAG of the intent being handled; it is overwritten by each intent.
	 */
	private int tag = 0;
	/**
	 * One handler is reused for every user-info request; as an inner class it can write this
	 * service's preferences.
	 */
	private Head_ResReqHandler head_Handler = new Head_ResReqHandler();
	/**
	 * Formats the timestamp stored with the cached recommendation JSON.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public HW_Server() {
		// The name is passed to IntentService, which uses it for its worker thread.
		super("HW_Server");
	}

	@Override
	protected void onHandleIntent(Intent intent) {	
		// An intent without a "TAG" extra reads as 0, so it takes the branch that clears the
		// account data.
		tag = intent.getIntExtra("TAG", 0);
		if(tag == 1){
			String accessToken = OpenHwID.getAccessToken(this, "YOUR_HUAWEI_APP_ID", null, null);
			// The reply reaches head_Handler.onComplete, which stores the picture URL and posts
			// HW_Change.
			OpenHwID.userInfoRequest(this, head_Handler, accessToken, 0, null);
			// Posted as soon as the request call returns, whatever onComplete later stores.
			EventBus.getDefault().post(new AccountInfoChange("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE"));
		}
		else if(tag == 0){
			// Each key is reset to 0 or "" rather than removed, so readers that default to 0 treat
			// the user as absent, as AboutActivity's long-press does.
			SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
			editor.putLong("userId", 0);
			editor.putString("userID", "");
			editor.putString("headPictureURL", "");
			editor.putString("userName", "");
			editor.putString("nick", "");
			// commit writes synchronously, so subscribers that read preferences on the event see
			// the cleared values.
			editor.commit();
			EventBus.getDefault().post(new AccountInfoChange("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"));
			// The wallet values live in a separate preferences file and are zeroed before
			// Event_Account is posted.
			SharedPreferences.Editor editor3 = getSharedPreferences("wellet", MODE_PRIVATE).edit();
			editor3.putFloat("hcoin", 0);
			editor3.putFloat("banlance", 0);
			editor3.commit();
			EventBus.getDefault().post(new Event_Account());
		}else if(tag == 3){
			// A flag of 0 means the recommendation has not been fetched. It is set to 1 once the
			// call returns, whatever the outcome, because show_Recommend_json catches its own
			// exceptions.
			int flag = PreferencesDB.getInstance().getFirstService();
			if(flag == 0){//首次启动
				show_Recommend_json();
				PreferencesDB.getInstance().setFirstService(1);
			}
		}else if(tag == 4){//use server json
			// Expects an object with a "push" array. A null or malformed string, or a missing key,
			// throws into the catch, and nothing is stored.
			String json = intent.getStringExtra("json");
	        try {
	        	JSONObject jb = new JSONObject(json);
	        	String push = jb.getString("push");
	        	Gson gson = new Gson();
	            List<Push_Data> list_push = gson.fromJson(push, new TypeToken<List<Push_Data>>(){}.getType());	    
	            Iterator<Push_Data> iterator = list_push.iterator();
	            while(iterator.hasNext()){
	            	Push_Data data = iterator.next();
	            	// Keeps only categories 0, 1 and 2. For example, ids [1, 5, 2] leave [1, 2].
	            	if(data.getCategory_id() == 1 || data.getCategory_id() == 2 || data.getCategory_id() == 0){
	            		
	            	}else{
	            		iterator.remove();
	            	}
	            }
	      
	            // The provider's delete URI is called with no selection before any insert, so this
	            // branch replaces earlier rows instead of adding to them.
	            Uri uri_delete = Uri.parse(PushContentProvider.URI_DELETE);
	            ContentResolver resolver_delete = getContentResolver();
	            resolver_delete.delete(uri_delete, null, null);
	            
    			for(Push_Data data : list_push){ 
    				add_Push_Date(data);
	        	}
    			
    			// The in-memory list is emptied before refilling, so the badge count equals the
    			// size of this list.
    			ECApplication.instance().clearPushList();
    			ECApplication.instance().addPushListSize(list_push);
    			StringUtils.setRedbadge(this, ECApplication.instance().getPushListSize());
    			EventBus.getDefault().post(new EventBus_Push(4));
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		}else if(tag == 5){//use local json
			// getLocalRecommend returns "" when the asset can't be read; JSONObject then throws
			// and the catch skips the whole branch.
			String json = getLocalRecommend(this, "push1.json");
	        try {
	        	JSONObject jb = new JSONObject(json);
	        	String push = jb.getString("push");
	        	Gson gson = new Gson();
	            List<Push_Data> list_push = gson.fromJson(push, new TypeToken<List<Push_Data>>(){}.getType());	    
	            Iterator<Push_Data> iterator = list_push.iterator();
	            //过滤掉主题外的推送数据
	            while(iterator.hasNext()){
	            	Push_Data data = iterator.next();
	            	if(data.getCategory_id() == 1 || data.getCategory_id() == 2 || data.getCategory_id() == 0){
	            		
	            	}else{
	            		iterator.remove();
	            	}
	            }
	            //获取已插入的数据
	    		List<Push_Data> list_sql = StringUtils.select_Push_Data(this);
	    		//去掉重复的数据
	    		for(Push_Data data : list_sql){
	    			// Matching depends on Push_Data's equality. Removing from list_push is allowed
	    			// because the loop walks list_sql, not list_push.
	    			if(list_push.contains(data)){
	    				list_push.remove(data);
	    			}
	    		}
    			for(Push_Data data : list_push){ 
    				add_Push_Date(data);
	        	}
    			//将数据插入set
    			ECApplication.instance().clearPushList();
    			// Both the new and the already-stored items go into the app list, so the badge
    			// counts them all.
    			ECApplication.instance().addPushListSize(list_push);
    			ECApplication.instance().addPushListSize(list_sql);
    			StringUtils.setRedbadge(this, ECApplication.instance().getPushListSize());
    			EventBus.getDefault().post(new EventBus_Push(4));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//require HW account info ( headpicture url)
	private class Head_ResReqHandler extends ResReqHandler{

		@SuppressLint("NewApi")
		@Override
		public void onComplete(Bundle bundle) {
			// A missing "res_content" gives "", so JSONObject throws and url stays "".
			String info = bundle.getString("res_content", "");
			String url = "";
			try {
				JSONObject jb = new JSONObject(info);
				// Trims the URL and strips any inner spaces.
				url = jb.getString("headPictureURL").trim().replace(" ", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored even when empty, which replaces any earlier picture URL with "".
			SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
			editor.putString("headPictureURL", url);
			editor.commit();
			EventBus.getDefault().post(new HW_Change(url));
		}
		
	}
	
	/**
	 * Reads the named asset in 1024-byte chunks and decodes the bytes as UTF-8. On an IOException
	 * it returns "", because json is assigned only after the loop. The stream is closed in finally
	 * whether or not reading failed.
	 */
	private static String getLocalRecommend(Context context, String name){
		String json = "";
		InputStream ips = null;
		try {
			ips = context.getAssets().open(name); 
			byte[] bs = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			int len = ips.read(bs);
			while(len != -1){
				baos.write(bs, 0, len);
				len = ips.read(bs);
			}
			json = baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(ips != null){
				try {
					ips.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
	
	/**
	 * Copies four fields into columns of the same names and inserts one row through the push
	 * provider's insert URI.
	 */
	public void add_Push_Date(Push_Data data1){
		//insert
		ContentValues values = new ContentValues();  
	    values.put("category_id", data1.getCategory_id());  
	    values.put("video_id", data1.getVideo_id());  
	    values.put("bookshelf_id", data1.getBookshelf_id());  
	    values.put("category_name", data1.getCategory_name()); 
	    
	    Uri uri_insert = Uri.parse(PushContentProvider.URI_INSERT);
        ContentResolver resolver = getContentResolver();
        resolver.insert(uri_insert, values);	
	}
	
	/**
	 * Only a 200 reply is used. The old "RECOMMEND_JSON" cache row is deleted, the body is stored
	 * with the current timestamp, and First_Service(1, body) is posted. Any exception is printed
	 * and swallowed.
	 */
	private void show_Recommend_json(){
        String url = "http://hw.company.example:9080/rongyao/rest/resource/introduce";
    	com.squareup.okhttp.Request request_recommend_json = new Request.Builder().url(url).build();
    	try {
			Response response_json = OkHttpUtil.execute(request_recommend_json);
			if(response_json.code() == 200){
				   String result_push = response_json.body().string();
				   //清除数据库本地缓存 + 添加数据库本地缓存
				   DBHelper.getInstance().delete_cache("RECOMMEND_JSON");
				   DBHelper.getInstance().update_json_cache("RECOMMEND_JSON", 0, result_push, sdf.format(new Date()));
				   EventBus.getDefault().post(new First_Service(1, result_push));
			}else{
				   // The unread body is closed here; on the success path, string() consumes it.
				   response_json.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
