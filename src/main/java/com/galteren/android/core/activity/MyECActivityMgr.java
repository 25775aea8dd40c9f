/*
 * Holds app-wide UI state: a lazily created shared instance carries the currently shown activity
 * and a URL, while the closed-caption and word-dialog flags are static and can be read or set
 * without the instance.
 */
package com.galteren.android.core.activity;

import android.app.Activity;

public class MyECActivityMgr {
    
    public Activity mCurShowActivity = null;
        
    private static MyECActivityMgr instance = null;
    
	private static boolean is_CloseCaption=false;
	
	private static boolean is_show_word_dialog = false;

	private String url="";
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MyECActivityMgr getInstance() {
        if(null == instance) {
            instance = new MyECActivityMgr();
        }
        return instance;
    }

	public static boolean isIs_CloseCaption() {
		return is_CloseCaption;
	}

	public static void setIs_CloseCaption(boolean is_CloseCaption) {
		MyECActivityMgr.is_CloseCaption = is_CloseCaption;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static boolean isIs_show_word_dialog() {
		return is_show_word_dialog;
	}

	public static void setIs_show_word_dialog(boolean is_show_word_dialog) {
		MyECActivityMgr.is_show_word_dialog = is_show_word_dialog;
	}
}
