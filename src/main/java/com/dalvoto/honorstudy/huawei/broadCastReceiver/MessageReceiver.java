/*
 * Receiver that registers itself at construction for one or more action names, with an optional
 * priority, using the context stored by BaseReceiver. It does not override onReceive, so each
 * delivery goes through BaseReceiver to the callback set with register(OnMyReceive). The public
 * constants are the action strings passed to these constructors. The receiver stays registered
 * with that context until it is unregistered.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.Context;
import android.content.IntentFilter;

public class MessageReceiver extends BaseReceiver {

	/**
	 * Action names for the filters. change_net is the platform connectivity-change action, and
	 * huawei_account equals the account-removal action held in HuaWei_Account_Receiver.
	 */
	public static final String autojump = "com.meilian.action.message.jump";
	public static final String autojumpoffline = "com.meilian.action.message.autojumpoffline";
	public static final String autojumphome = "com.meilian.action.message.autojumphome";
	public static final String change_net = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String getbookinfo = "com.meilian.action.message.getbookinfo";
	public static final String getcourse = "com.meilian.action.message.getcourse";
	public static final String getpreview = "com.meilian.action.message.getpreview";
	public static final String gotopreview = "com.meilian.action.message.gotopreview";
	public static final String loginSuccees = "com.meilian.action.message.loginsuccees";
	public static final String loginFailed = "com.meilian.action.message.loginfailed";
	public static final String emeloginSuccees = "com.meilian.action.message.emeloginSuccees";
	public static final String emeloginFailed = "com.meilian.action.message.emeloginFailed";
	public static final String getMobileCode = "com.meilian.action.message.getMobileCode";
	public static final String getMobileCodeError = "com.meilian.action.message.getMobileCodeError";
	public static final String mobileloginSucceed = "com.meilian.action.message.mobileloginSucceed";
	public static final String unionloginSuccees = "com.meilian.action.message.unionloginsuccees";
	public static final String unionloginFailed = "com.meilian.action.message.unionloginfailed";
	public static final String refreshProgress = "com.meilian.action.message.refreshprogress";
	public static final String refreshHistory = "com.meilian.action.message.refreshhistory";
	public static final String registResult = "com.meilian.action.message.registResult";
	public static final String getcontract = "com.meilian.action.message.getcontract";
	public static final String getprogress = "com.gear.action.message.getprogress";
	public static final String moduserinfoResult = "com.meilian.action.message.moduserinfoResult";
	public static final String unionloginResult = "com.meilian.action.message.unionloginResult";
	public static final String bindoldResult = "com.meilian.action.message.bindoldResult";
	public static final String getSpeakScore = "com.meilian.action.message.getSpeakScore";
	public static final String getRankDetail = "com.meilian.action.message.getRankDetail";
	public static final String refreshRank = "com.meilian.action.message.refreshRank";
	public static final String getCurRank = "com.meilian.action.message.getCurRank";
	public static final String jumpbytype = "com.meilian.action.message.jumpbytype";
	public static final String checkUpdate = "com.meilian.action.message.checkUpdate";
	public static final String getshare = "com.gear.action.message.getshare";
	OnMyReceive receive;
	public static final String huawei_account = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

	/**
	 * Registers for a single action straight away. A priority of -1 leaves the filter's default
	 * priority. Any other value, for example 100, goes to setPriority, which sets where this
	 * receiver falls in the delivery order of ordered broadcasts.
	 */
	public MessageReceiver(Context context, int priority, String actionName) {
		// super(context) only stores the context, which the register call below needs;
		// BaseReceiver's action-name constructor takes no priority, so the filter is built here.
		super(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(actionName);
		if (priority != -1) {
			filter.setPriority(priority);
		}
		register(filter);
	}

	/**
	 * Same as the single-action form for many actions. An empty array gives a filter with no
	 * actions, which matches no broadcast.
	 */
	public MessageReceiver(Context context, int priority, String[] actionName) {
		super(context);
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < actionName.length; i++) {
			filter.addAction(actionName[i]);
		}
		if (priority != -1) {
			filter.setPriority(priority);
		}
		// Until a callback is set with register(OnMyReceive), intents delivered after this call
		// reach only the no-op default.
		register(filter);
	}

}
