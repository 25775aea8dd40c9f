/*
 * Parses a recommendation JSON response into a RecommendList. A nonzero "ret" records the code and
 * any "msg" and returns at once; otherwise each "tablist" element becomes a VideoGroup and only
 * groups with items are kept.
 */
package com.dalvoto.honorstudy.huawei.api;

import com.dalvoto.honorstudy.huawei.bean.VideoGroup;
import com.dalvoto.honorstudy.huawei.bean.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
	/**
	 * Adds one VideoItem for each element of "cover_info"; a missing or empty array leaves the
	 * group empty.
	 */
	private static VideoGroup parserRecommendVideoGroup(JSONObject jsonObj) throws JSONException{
		VideoGroup videoGroup = new VideoGroup();
		if(jsonObj.has("tabid")){
			int tabid = jsonObj.getInt("tabid");
		}
		if(jsonObj.has("cover_info")){
			JSONArray videoArray = jsonObj.getJSONArray("cover_info");
			int len = videoArray.length();
			if(len>0){
				for(int i=0; i<len; i++){
					VideoItem videoItem = new VideoItem();
					videoGroup.addVideoItem(videoItem);
				}
			}
		}
		return videoGroup;
	}
	
	public static RecommendList parserRecommendVideos(String content) throws JSONException{
		RecommendList recommendList = new RecommendList();
		JSONObject jsonObj = new JSONObject(content);
		// A missing "ret" is treated like success and parsing goes on to "tablist".
		if(jsonObj.has("ret")){
			int retCode = jsonObj.getInt("ret");
			recommendList.setRetCode(retCode);
			if(retCode!=0){
				if(jsonObj.has("msg")){
					String msg = jsonObj.getString("msg");
					recommendList.setErrMsg(msg);
				}
				// On error, "tablist" is not read, so the list carries only the code and message.
				return recommendList;
			}
		}
		if(jsonObj.has("tablist")){
			JSONArray tabArray = jsonObj.getJSONArray("tablist");
			int arrayLen = tabArray.length();
			for(int i=0; i<arrayLen; i++){
				VideoGroup videoGroup = parserRecommendVideoGroup(tabArray.getJSONObject(i));
				// For example, tabs whose "cover_info" has 3, 0 and 2 elements give a list of two
				// groups.
				if(videoGroup.getCount()>0){
					recommendList.addRecommendGroup(videoGroup);
				}
			}
		}
		return recommendList;
	}
}
