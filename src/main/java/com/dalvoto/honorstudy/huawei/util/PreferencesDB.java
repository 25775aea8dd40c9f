/*
 * Lazily created singleton that gives each app setting a fixed key and default, storing everything
 * through PreferencesUtils static calls and holding no state of its own. It covers the mobile-data
 * prompt flags, data-collection consent, login, update-check details and a few UI flags. Readers
 * rely on the defaults: "agreenowifi" reads "0" when unset, and "agreecollect" reads "-1", which
 * getAgreeValue counts as consent.
 */
package com.dalvoto.honorstudy.huawei.util;

public class PreferencesDB {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
	 * other threads.
	 */
	private volatile static PreferencesDB instance = null;

	private PreferencesDB() {

	}

	/**
	 * Outer check skips the lock once the instance exists; the inner check stops two threads that
	 * both saw null from creating two instances.
	 */
	public static PreferencesDB getInstance() {

		if (instance == null) {
			synchronized (PreferencesDB.class) {
				if (instance == null) {
					instance = new PreferencesDB();

				}
			}
		}
		return instance;
	}

	// 设置是否已经提示过非wifi
	public void setAgreeTip(String agreetip) {
		PreferencesUtils.putString("agreeNew", agreetip);
	}

	// 设置是否已经提示过非wifi
	public String getAgreeTip() {
		// Returns "0" until setAgreeTip has stored something under "agreeNew".
		return PreferencesUtils.getString("agreeNew", "0");

	}

	// 设置是否已经提示过非wifi
	public void setAgreeNotWifi(String agreetip) {
		PreferencesUtils.putString("agreenowifi", agreetip);
	}

	// 设置是否已经提示过非wifi
	public String getAgreeNotWifi() {
		// Returns "0" until set, and Play_SDK treats any value other than "1" as "ask again".
		return PreferencesUtils.getString("agreenowifi", "0");

	}

	/**
	 * True for "1" and for "-1"; because "-1" is the unset default, a user who never answered
	 * counts as agreeing. Any other stored value, such as "0", gives false.
	 */
	public boolean getAgreeValue() {
		return (getAgreeCollect().equals("1") || getAgreeCollect().equals("-1"));
	}

	// 设置是否已经统意提交
	public String getAgreeCollect() {
		// Defaults to "-1", distinct from an explicit "1" or "0".
		return PreferencesUtils.getString("agreecollect", "-1");
	}

	// 设置是否已经同意升级数据的提交
	public void setAgreeCollect(String agreetip) {
		PreferencesUtils.putString("agreecollect", agreetip);
	}

	public void setFirstService(int flag) {
		PreferencesUtils.putInt("firstservice", flag);
	}

	/**
	 * Boxed Integer; 0 when never set.
	 */
	public Integer getFirstService() {
		return PreferencesUtils.getInt("firstservice", 0);

	}
	public void setClickBookShelfTitle(String title){
	    // The key is spelled "bookSherl_title", and both the setter and the getter must keep that
	    // exact spelling.
	    PreferencesUtils.putString("bookSherl_title", title);
	}
	
	public String getClickBookShelfTitle(){
	    return PreferencesUtils.getString("bookSherl_title", "");
	}

	// 设置登录
	public void setLogin(boolean login) {
		PreferencesUtils.putBoolean("login", login);

	}

	// 获取登录
	public boolean getLogin() {
		// Uses the one-argument getBoolean, so the value for a missing key comes from
		// PreferencesUtils.
		return PreferencesUtils.getBoolean("login");

	}

	// 更新计划任务使用
	public void setUpdata(boolean show) {
		PreferencesUtils.putBoolean("updata_show", show);
	}

	public boolean getUpdata() {
		return PreferencesUtils.getBoolean("updata_show", false);
	}

	/**
	 * /更新相关的begin*************
	 */

	// 设置服务器的版本号
	public void setNewVersionCode(int newVersionCode) {
		PreferencesUtils.putInt("newVersionCode", newVersionCode);
	}

	public Integer getNewVersionCode() {
		// 0 until a server version code has been stored.
		return PreferencesUtils.getInt("newVersionCode", 0);
	}

	// 服务器的版本名称
	public String getNewVersionName() {
		// Keys are case-sensitive, so "NewVersionName" and "newVersionCode" are separate entries.
		return PreferencesUtils.getString("NewVersionName", "");
	}

	public void setNewVersionName(String NewVersionName) {
		PreferencesUtils.putString("NewVersionName", NewVersionName);
	}

	// 服务器的版本大小
	public long getNewVersionSize() {
		return PreferencesUtils.getLong("NewVersionSize", 0);
	}

	public void setNewVersionSize(long NewVersionSize) {
		PreferencesUtils.putLong("NewVersionSize", NewVersionSize);
	}

	// 获取检测时间
	public long getCheckTime() {
		// 0 means no check time has been recorded.
		return PreferencesUtils.getLong("checkTime", 0);
	}

	public void setCheckTime(long checkTime) {
		PreferencesUtils.putLong("checkTime", checkTime);
	}

	// 获取检测时间更新提示用
	public long getCheckNotifyTime() {
		return PreferencesUtils.getLong("notifyTime", 0);
	}

	public void setCheckNotifyTime(long notifyTime) {
		PreferencesUtils.putLong("notifyTime", notifyTime);
	}

	// 服务器的版本描述
	public String getNewVersionDescreption() {
		return PreferencesUtils.getString("NewVersionDescreption", "");
	}

	public void setNewVersionDescreption(String NewVersionDescreption) {
		PreferencesUtils.putString("NewVersionDescreption",
				NewVersionDescreption);
	}

	// 服务器是否需要强制升级
	public void setIsForceUpdate(boolean isForceUpdate) {
		PreferencesUtils.putBoolean("isForceUpdate", isForceUpdate);
	}

	public boolean getIsForceUpdate() {
		return PreferencesUtils.getBoolean("isForceUpdate", false);
	}

	// 服务器获得升级信息后是否提示
	public void setIsNewVersionViewed(boolean newVersionViewed) {
		PreferencesUtils.putBoolean("newVersionViewed", newVersionViewed);
	}

	public boolean getIsNewVersionViewed() {
		// Defaults to false, so an unset flag reads as not viewed.
		return PreferencesUtils.getBoolean("newVersionViewed", false);
	}

	// 服务器上是否有升级信息
	public void setIsNewUPgradeInfoFromServer(boolean NewUPgradeInfoFromServer) {
		PreferencesUtils.putBoolean("NewUPgradeInfoFromServer",
				NewUPgradeInfoFromServer);
	}

	public boolean getIsNewUPgradeInfoFromServer() {
		return PreferencesUtils.getBoolean("NewUPgradeInfoFromServer", false);
	}

	public String getNewVersionId() {
		return PreferencesUtils.getString("newVersionID", "");
	}

	public void setNewVersionId(String newVersionID) {
		PreferencesUtils.putString("newVersionID", newVersionID);
	}

	// 服务器的版本下载地址
	public String getStoragePath() {
		// Empty string when no path has been saved.
		return PreferencesUtils.getString("storagePath", "");
	}

	public void setStoragePath(String storagePath) {
		PreferencesUtils.putString("storagePath", storagePath);
	}

	// 更新相关的***********end******
	// 视频帮助的怎样
	public void setVideoHelp(boolean help) {
		PreferencesUtils.putBoolean("video_help", help);
	}

	public boolean getVideoHelp() {
		return PreferencesUtils.getBoolean("video_help");
	}
	
	/**
	 * 设置目前进入狗app是否是从主界面进入的
	 * @param ishome
	 */
	public void setAppIsHome(boolean ishome){
	    PreferencesUtils.putBoolean("ishome", ishome);
	}
	
	public boolean getAppIsHome(){
         return PreferencesUtils.getBoolean("ishome");
    }	
	/***
	 * 设置 点击的活动的标记
	 * @param isshare
	 */
	public void setShareActivityTag(boolean isshare){
	    PreferencesUtils.putBoolean("isshare", isshare);
	}
	
	public boolean getShareActivityTag(){
         return PreferencesUtils.getBoolean("isshare");
    }	
	public void setShareActivityCallBack(String call_url){
	    PreferencesUtils.putString("call_url", call_url);
	}
	public String getShareActivityCallBack(){
        // One-argument getString, so the value for a missing key comes from PreferencesUtils.
        return PreferencesUtils.getString("call_url");
   }	

}
