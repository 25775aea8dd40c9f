/*
 * Single shared entry point: queryWalletInfo checks the QueryParams and starts a QueryWalletThread
 * that reports through the callback, while the two launch methods pass the activity to the
 * DownloadManager singleton and open the balance or H-coin wallet screen. Both launch methods
 * share lastClickTime, so a tap on either within 300 ms of the previous tap on either is ignored.
 */
package com.huawei.walletapi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.walletapi.server.download.DownloadManager;
import com.huawei.walletapi.server.query.QueryWalletThread;

/**
 * 钱包SDK入口类
 *
 */
public class WalletManager
{
    /**
     * 用于定义Log的Tag
     */
    private static final String TAG = "WalletManager";
    /**
     * Time of the last launch attempt, accepted or not; 0 lets the first attempt pass.
     */
    private long lastClickTime = 0;
    
    /**
     * 无参数构造函数
     */
    WalletManager()
    {
        // 不允许外部构造函数
    }

    /**
     * 获取钱包管理类实例
     * @return 钱包管理类实例
     */
    public static WalletManager getInstance()
    {
        // Singletone is initialised once, lazily and thread-safely, on the first call.
        return Singletone.INSTANCE;
    }

    static final class Singletone
    {
        static final WalletManager INSTANCE = new WalletManager();
    }

    private boolean whetherResponeClick(){
        // 连续快速点击屏蔽
        long time = System.currentTimeMillis();
        // Taps at 1000 and 1150 ms give 150, below 300, so the second is dropped; since the time
        // is stored even then, taps every 200 ms stay ignored. abs keeps a backwards clock change
        // positive.
        long lastTime = Math.abs(time - lastClickTime);
        lastClickTime = time;
        if (lastTime < 300)
        {
            Log.i(TAG, "click last = " + lastTime + ", no need response click.");
            return false;
        } else {
            return true;
        }
    }

    public boolean checkAppInstallSlientPermission(Context context){
        // Result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process or its
        // caller.
        int checkPermission = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
        Log.i (TAG, "permisstionGranted is 0 ?:" + checkPermission);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询钱包接口
     * 
     * @param params 查询参数
     * @param callback 查询结果回调函数
     */
    public void queryWalletInfo(QueryParams params, IQueryCallback callback)
    {
        if (null == callback)
        {
            Log.e(TAG, "callback is null.");
            return;
        }
        // Any missing field answers "-3" on the caller's thread without starting a thread.
        if ((null == params) || TextUtils.isEmpty(params.getUserId())
                || TextUtils.isEmpty(params.getAccountId())
                || TextUtils.isEmpty(params.getAccessToken())
                || null == params.getContext())
        {
            Log.w(TAG, "params error.");
            callback.onQueryResult(new ResponseResult("-3"));
            return;
        }

        Log.i(TAG, "begin to query wallet info.");
        new QueryWalletThread(params, callback).start();
    }

    public void startBalanceActivity(Activity activity){
        if(activity == null){
            Log.w(TAG, "context is null.");
        } else {
            if (whetherResponeClick()){
                DownloadManager downloadManager = DownloadManager.getInstance();
                downloadManager.callbackActivity = activity;
                downloadManager.startWalletActivity(activity,downloadManager.balanceAction);
            }
        }
    }

    public void startHcoinActivity(Activity activity){
        if(activity == null){
            Log.w(TAG, "context is null.");
        } else {
            if (whetherResponeClick()){
                DownloadManager downloadManager = DownloadManager.getInstance();
                downloadManager.callbackActivity = activity;
                downloadManager.startWalletActivity(activity,downloadManager.hcoinAction);
            }
        }
    }
}
