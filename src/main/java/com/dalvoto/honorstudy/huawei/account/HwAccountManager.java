/*
 * Wraps the OpenHwID SDK to judge login state, start interactive or silent logins, and log out
 * while wiping local data. Account values live in hwid_config.pref in encrypted form.
 * persistAccountInfo, persistAccountInfos and getLocalAccountInfo share the static sPrefKs cache
 * of mapped keys, and encrypt and decrypt agree on a three-part underscore format.
 * getHwAccountLoginStatus combines the SDK's login answer with whether an access token is stored
 * locally. The singleton carries only the current AccountInfo; all other state is static.
 */
package com.dalvoto.honorstudy.huawei.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.Event_Account;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.IHwIDCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HwAccountManager {
	public final static String APP_ID = "YOUR_APP_ID";
	public final static String CLIENT_ID = "YOUR_CLIENT_ID";
	public final static String HWID_PKG = "com.huawei.hwid";
	public final static String APP_PREF = "xxx.pref";
	public final static String USER_ID = "userID";
	public final static String NICK_NAME = "nick_name";
	public final static String AT = "access_token";
	public final static String PIC_URL = "pic_url";
	public final static String H_COINS = "h_coins";
	public final static String BALANCE = "balance";
	public final static String PIC_PATH = "/pic";
	public final static String HWID_CONFIG_PREF = "hwid_config.pref";
	public final static String HWID_AT = "hwid_at";
	public final static String HWID_ACCOUNT = "hwid_account";
	public final static String HWID_NICKNAME = "hwid_nick";
	public static final int APP_HWACCOUNT_LOGIN = 0;
	public static final int APP_HWACCOUNT_LOGOUT = 1;
	public static final int SYSTEM_HWACCOUNT_LOGOUT = 2;
	private AccountInfo mAccountInfo;
	/**
	 * Maps a plain key to its AESUtil.toHex form, which is the name actually stored.
	 * getLocalAccountInfo drops an entry when nothing is stored under it.
	 */
	private static HashMap<String, String> sPrefKs = new HashMap<String, String>();
	private static HwAccountManager sIntance = null;
	/**
	 * Starts at -1 until hasHwID first queries the package manager, then stays 1 or 0 for the life
	 * of the process.
	 */
	private static int sHasHwID = -1;
	private static boolean mbIsLoging = false;
	

	private HwAccountManager() {
		mAccountInfo = new AccountInfo();
	}
	
	public static void setIsLoging(boolean b){
		mbIsLoging = b;
	}
	
	public static boolean getIsLoging(){
		return mbIsLoging;
	}
	
	public AccountInfo getCurrentAccountInfo(){
		return mAccountInfo;
	}
	
	/**
	 * Swaps in a fresh AccountInfo rather than clearing fields, so callers holding the old object
	 * still see the old values.
	 */
	public void restCurrentAccountInfo(){
		mAccountInfo = new AccountInfo();
	}
	
	public static HwAccountManager getIntance(){
		if(null==sIntance){
			sIntance = new HwAccountManager();
		}
		return sIntance;
	}
	
	/**
	 * Asks once whether any activity in the account package answers the main-settings action, and
	 * caches the answer in sHasHwID.
	 */
	public static boolean hasHwID(Context context) {
		if(sHasHwID==-1){
			Intent intent = new Intent("com.huawei.hwid.ACTION_MAIN_SETTINGS");
			intent.setPackage(HwAccountManager.HWID_PKG);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
			PackageManager.GET_ACTIVITIES);
			if(list!=null && list.size()>0){
				sHasHwID = 1;
			}else{
				sHasHwID = 0;
			}
		}
		if(sHasHwID == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns false without starting anything when the account app is missing. Otherwise it opens
	 * the app's settings screen with the showLogout extra set.
	 */
	public static boolean startAccountDetailActivity(Context context) {
		boolean ret = false;
		if (hasHwID(context)) {
			Intent intent = new Intent();
			intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
			intent.setPackage(HwAccountManager.HWID_PKG);
			intent.putExtra("showLogout", true);
			context.startActivity(intent);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 检查时候已经登入华为帐号。
	 */
	public static void loginHwAccount(Activity activity, IHwIDCallBack hwIDCallback, boolean isSilient) {
		// Offline, a silent call returns at once, while an interactive call shows a toast and
		// still goes on to the SDK. A silent call with no SDK login does a full logout; every
		// other case builds the login Bundle, with showLogin true only for interactive calls.
		boolean isNetWorkAvailable = Utils.isNetworkAvailable(activity);
		
		if(!isNetWorkAvailable&&isSilient){//后台执行没网络 直接返回
			return;
		}
		
		if(!isNetWorkAvailable){
			Toast.makeText(activity, activity.getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_LONG).show();
		}
		boolean hasLogin = OpenHwID.hasLoginAccount(activity);

		if(!hasLogin && isSilient){
			logoutHwAccount(activity, hwIDCallback);
		}else {
			Bundle param = new Bundle();
			param.putString("gameSubAcctBtn", "0");
			param.putBoolean("useSMSLogin", false);
			param.putInt("getNickName", 0);
			param.putInt("loginChannel",90000100);
			boolean isShowLogin = isSilient?false:true;
			param.putBoolean("showLogin", isShowLogin);
			param.putInt("forceLogin", 2);
			loginHwAccount(activity, hwIDCallback, param );
		}
	}
	public static void loginHwAccount(Activity activity, IHwIDCallBack hwIDCallback, Bundle param ) {
		// The login proxy is registered with the app id, callback and Bundle before OpenHwID.login
		// runs with that same Bundle.
		OpenHwID.setLoginProxy(activity, APP_ID, hwIDCallback, param );
		OpenHwID.login(param);
	}
	/**
	 * Steps run in this order: SDK logout, reset of the singleton's account, wipe of the encrypted
	 * preferences and head picture, the callback with type logout, blanking of the userinfo
	 * preferences, then an Event_Account post on the default EventBus.
	 */
	public static void logoutHwAccount(Context context, IHwIDCallBack hwIDCallback) {
		OpenHwID.logOut(context, APP_ID, null, null);
		HwAccountManager.getIntance().restCurrentAccountInfo();
		//清空缓存
		SharedPreferences prefs = ECApplication.instance().getSharedPreferences(HWID_CONFIG_PREF, Context.MODE_PRIVATE);
		// commit writes synchronously, so by the time the callback below runs no token is stored
		// and hasHwAccountLogan returns false.
		prefs.edit().clear().commit();
		deleteLocalHeadPic(context);
		
		if(null!=hwIDCallback){//通知上层
			HashMap<String, String> userInfo = new HashMap<String, String>();
			userInfo.put("type", "logout");
			hwIDCallback.onUserInfo(userInfo);
		}
		//清空之前保存的东西先
        SharedPreferences sPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The separate userinfo file is overwritten with zero and empty strings rather than
        // cleared.
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putLong("userId", 0);
        editor.putString("userID", "");
        editor.putString("headPictureURL", "");
        editor.putString("userName", "");
        editor.putString("nick", "");
        editor.commit();
        
        EventBus.getDefault().post(new Event_Account());
		
	}
	
	public static void deleteLocalHeadPic(Context context){
		// Any missing piece of the cache path makes this a no-op. Otherwise it deletes the entry
		// named pic under the cache directory if it exists.
		if(null==context ||null==context.getCacheDir() ||null ==context.getCacheDir().getAbsolutePath()){
			return;
		}
		StringBuilder sBuilder = new StringBuilder(context.getCacheDir().getAbsolutePath());
		sBuilder.append(HwAccountManager.PIC_PATH);
		String path = sBuilder.toString();
		if(path.equals("") || path == null){
			return;
		}
		
		//删除老图片
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static boolean hasHwAccountLogan(Context context) {
		int state = 0;
		// Only APP_HWACCOUNT_LOGIN counts as logged in; both logout states give false.
		state = getHwAccountLoginStatus(context);
		
		return state == APP_HWACCOUNT_LOGIN ? true : false;
	}
	public static int getHwAccountLoginStatus(Context context) {
		int ret = -1;
		// With the account app installed but no SDK login, the result is SYSTEM_HWACCOUNT_LOGOUT
		// whatever token is stored. In every other case, a stored token that is non-empty and
		// decrypts gives APP_HWACCOUNT_LOGIN, and anything else gives APP_HWACCOUNT_LOGOUT.
		if (hasHwID(context) && !OpenHwID.hasLoginAccount(context)) {
			ret = SYSTEM_HWACCOUNT_LOGOUT;
		} else {
			String at = getLocalAccountInfo(HwAccountManager.AT);
			if (at == null || "".equals(at)) {
				ret = APP_HWACCOUNT_LOGOUT;
			} else {
				ret = APP_HWACCOUNT_LOGIN;
			}
		}
		
		return ret;
	}
	public static void persistAccountInfo(String k,String v){
		String k1 = sPrefKs.get(k);
		if(null == k1){
			k1 = AESUtil.toHex(k);
			sPrefKs.put(k, k1);
		}
		// If encryption throws, v1 is null, and putString with a null value removes the key
		// instead of storing one.
		String v1 = encrypt(v);
		SharedPreferences prefs = ECApplication.instance().getSharedPreferences(HWID_CONFIG_PREF, Context.MODE_PRIVATE);
		prefs.edit().putString(k1, v1).commit();
	}
	/**
	 * Writes every entry through one editor and a single commit; an empty map commits no changes.
	 */
	public static void persistAccountInfos(HashMap<String, String> map){
		if(map.size() >= 0){
			SharedPreferences prefs = ECApplication.instance().getSharedPreferences(HWID_CONFIG_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			Iterator<String> iterator = map.keySet().iterator();
			while(iterator.hasNext()){
				String k= iterator.next();
				
				String k1 = sPrefKs.get(k);
				if(null == k1){
					k1 = AESUtil.toHex(k);
					sPrefKs.put(k, k1);
				}
				String v = map.get(k);
				String v1 = encrypt(v);
				edit.putString(k1, v1);
			}
			edit.commit();
		}
	}
	public static boolean isExistsLocalHeadPic(Activity activity){
		String path = activity.getCacheDir().getAbsolutePath();
		StringBuilder builder = new StringBuilder(path);
		builder.append(HwAccountManager.PIC_PATH);
		path = builder.toString();

		// Checks only that the cache path exists, not what it contains.
		File file = new File(path);
		if(!file.exists()){
			return false;
		}else{
			return true;
		}
	}
	public static String getLocalAccountInfo(String k){
		String value="";
		String k1 = sPrefKs.get(k);
		if(null == k1){
			k1 = AESUtil.toHex(k);
			sPrefKs.put(k, k1);
		}
		SharedPreferences prefs = 
				ECApplication.instance().getSharedPreferences(HwAccountManager.HWID_CONFIG_PREF, Context.MODE_PRIVATE);
		String value1 = prefs.getString(k1, "");
		// An empty stored string counts as absent: the cached key mapping is dropped and "" is
		// returned.
		if("".equals(value1)){
			sPrefKs.remove(k);
			value = "";
		}else {
			// Returns null when the stored text has fewer than three parts or decryption throws.
			value = decrypt(value1);
			sPrefKs.put(k, k1);
		}
		return value;
	}
	private static final String C_1="YOUR_CIPHER_PREFIX";
	/**
	 * Both encrypt and decrypt rebuild this secret from C_1 plus getFromConfig, so changing either
	 * part makes values stored earlier unreadable.
	 */
	private static String getCipher(){
		String t = getFromConfig();
		String cipher = C_1+t;
		return cipher;
	}
	
	private static String getFromConfig() {
		return "YOUR_CIPHER_SUFFIX";
	}
	/**
	 * The data key and IV both come from AESUtil.getIVSpec, and only the data key wrapped with the
	 * cipher bytes is kept. Output is data, wrapped key and hex IV joined by underscores, so the
	 * first two parts must contain no underscore for decrypt to split them back. Returns null if
	 * any step throws.
	 */
	public static String encrypt(String data){
		byte[] dKey = AESUtil.getIVSpec();
		byte[] iv = AESUtil.getIVSpec();
		String content = null;
		try {
			String eData = AESUtil.encrypt(data, dKey, iv);
			String cipher = getCipher();
			byte[] cByte = cipher.getBytes();
			String eKey = AESUtil.encryptKey(dKey, cByte, iv);
			content = eData+"_"+eKey+"_"+AESUtil.toHex(iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	public static String decrypt(String eDatas){
		String decrypted = null;
		if(eDatas != null){
			// Null input, or fewer than three parts after splitting, gives null. Parts after the
			// third are ignored.
			String[] datas = eDatas.split("_");
			if(datas.length >= 3){
				String eData = datas[0];
				String eKey = datas[1];
				byte[] iv = AESUtil.toByte(datas[2]);
				try {
					String cipher = getCipher();
					byte[] cByte = cipher.getBytes();
					byte[] dKey = AESUtil.decryptKey(eKey, cByte, iv);
					decrypted = AESUtil.decrypt(eData, dKey, iv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return decrypted;
	}
	
}
