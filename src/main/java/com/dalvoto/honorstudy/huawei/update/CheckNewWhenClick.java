package com.dalvoto.honorstudy.huawei.update;

import android.content.Context;
import android.widget.Toast;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.view.CustomProgressDialog;

/**
 * 检查更新，用户在点击应用中的“检查更新”按钮时使用的更新类
 */
public class CheckNewWhenClick extends BaseUpdateCallback {

    private CustomProgressDialog pd_info;

	public CheckNewWhenClick(Context ctx){
		super(ctx);
	}
	
	@Override
	public void notifyCheckNewVersion(int arg0) {
        // The checking flag stays set only when a new version was found, whose dialog clears it;
        // the spinner is dismissed before the base class posts the result event.
        isChinking = CALL_BACK_SUCCESS == arg0;
		dismissDialog();
		super.notifyCheckNewVersion(arg0);
		if (CALL_BACK_NO_NEW_VERSION == arg0) { 
			Toast.makeText(mContext, ResUtil.getStringRES(mContext, R.string.no_new_version), Toast.LENGTH_SHORT).show();
		}
		else if(CALL_BACK_FAIL == arg0){
			Toast.makeText(mContext, ResUtil.getStringRES(mContext, R.string.check_failure), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void createDialog() {
		// Only one spinner exists at a time, so a second call while it is showing does nothing.
		if (pd_info == null) {
			pd_info = CustomProgressDialog.createDialog(mContext);
			pd_info.setMessage(mContext.getResources().getString(R.string.version_updating));
			pd_info.show();
		}
	}

	public void dismissDialog() {
		// Repeated calls are no-ops once the spinner has been cleared.
		if (pd_info != null) {
			pd_info.dismiss();
			pd_info = null;
		}
	}
}
