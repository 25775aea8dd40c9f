/*
 * Receiver holding two account action strings, one for account removal and one for avatar change;
 * its onReceive takes no action on intents it is delivered.
 */
package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HuaWei_Account_Receiver extends BroadcastReceiver{
	
    /**
     * 删除账号ACTION
     */
    private static final String ACTION_HWID_ACCOUNT_REMOVE = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";

    /**
     * 头像更新ACTION
     */
    private static final String ACTION_HEAD_PIC_CHANGE = "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
