package com.dalvoto.honorstudy.huawei.update;

import com.huawei.android.selfupdate.info.AppDownloadInfo;

/**
 * 应用升级回调接口
 */
public interface IUpdateCallBack {

	/**
	 * These codes are shared by every callback: 0 means success and negative values mean outcomes
	 * that are not success.
	 */
	public static final int CALL_BACK_SUCCESS = 0; // 成功
    public static final int CALL_BACK_FAIL = -1; // 检查发生错误
    public static final int CALL_BACK_NO_NEW_VERSION = -2; // 没有新版本


    /**
	 * 功能描述：检查服务端是否有新版本调用的回调接口
	 * 
	 * @param status 请求升级的结果
	 */
	public void notifyCheckNewVersion(int status);

	/**
	 * This uses the same codes. The base implementation shows the update dialog on success and a
	 * toast on failure.
	 */
	public void notifyPullChangeLog(int status);
	
	/**
	 * 功能描述：下载进度通知
	 * 
	 * @param info
	 */
	public void notifyProgress(AppDownloadInfo info);
	
	/**
	 * 功能描述：下载结果回调
	 * 
	 * @param resultCode
	 */
	public void notifyDownload(int resultCode);
}
