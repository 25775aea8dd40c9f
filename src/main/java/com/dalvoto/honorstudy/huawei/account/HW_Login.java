/*
 * Decides what an account action does. With the account app installed, it opens the settings
 * screen when logged in and starts an interactive login otherwise. Without the app, it logs in
 * only when no local token is stored.
 */
package com.dalvoto.honorstudy.huawei.account;

import android.app.Activity;

import com.huawei.hwid.openapi.out.IHwIDCallBack;

public class HW_Login {
	public static void hw_login(Activity activity, IHwIDCallBack mHwIDCallback){
		if(!HwAccountManager.hasHwID(activity)){
			if(!HwAccountManager.hasHwAccountLogan(activity)){
				HwAccountManager.loginHwAccount(activity, mHwIDCallback, false);				
			}
		}else{
			if(HwAccountManager.hasHwAccountLogan(activity)){
				HwAccountManager.startAccountDetailActivity(activity);
			}else{
				HwAccountManager.loginHwAccount(activity, mHwIDCallback, false);
			}
		}
	}
}
