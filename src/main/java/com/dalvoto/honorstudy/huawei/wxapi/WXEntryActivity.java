package com.dalvoto.honorstudy.huawei.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalvoto.honorstudy.huawei.bean.Event_Share_Tag;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.galteren.android.core.util.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * WeChat hands its answer to a share here. After a successful share of a game page (PreferencesDB's
 * share tag set) it posts Event_Share_Tag with the stored callback. Every answer clears the tag.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareUtils.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && PreferencesDB.getInstance().getShareActivityTag()) {
			EventBus.getDefault().post(new Event_Share_Tag(PreferencesDB.getInstance().getShareActivityCallBack()));
		}
		PreferencesDB.getInstance().setShareActivityTag(false);
	}
}
