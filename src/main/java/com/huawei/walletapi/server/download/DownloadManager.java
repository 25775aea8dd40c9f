/*
 * Holds the process-wide download state and decides how to open the wallet. startWalletActivity
 * opens DownloadActivity when the wallet package is missing or below the minimum version code.
 * Otherwise it checks the SHA-256 of the package's first signature and launches the requested
 * action inside that package. The single instance carries the current DownloadTask, which
 * DownloadActivity sets and DownloadHandler and cancelDownload read, and callbackActivity, which
 * receives toasts and the install callback.
 */
package com.huawei.walletapi.server.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;
import android.widget.Toast;

import com.huawei.walletapi.server.AppUtils;

@SuppressLint("InflateParams")
public final class DownloadManager
{
    /**
     * Compared, here and in DownloadHandler, against AppUtils.sha256Hex of the first signature's
     * char string.
     */
    static final String WALLET_SIGNATURE_SHA256 = 
        "bbaac0aa51ee634b3a9115fc6eb0182d76bc06501eb112c136f4555d7aac384a";
    
    /**
     * Created on the first getInstance call; nothing in the shown code resets it.
     */
    private static DownloadManager instance;
    
    /**
     * Replaced each time a download starts; it is null before the first start, and cancelDownload
     * and DownloadHandler check for that.
     */
    DownloadTask task;
    
    /**
     * Public so callers can set it; it is used for the signature toast here and cast to
     * IInstallCallback by DownloadHandler.
     */
    public Activity callbackActivity;

    /**
     * In startWalletActivity these strings only choose the log text; the action actually launched
     * is the argument passed in.
     */
    public String balanceAction = "com.huawei.pay.intent.action.BALANCE";

    public String hcoinAction = "com.huawei.pay.intent.action.HCOIN";
    
    private DownloadManager()
    {
    }
    
    /**
     * GET_UNINSTALLED_PACKAGES also finds a package removed with its data kept, which counts as
     * installed here; NameNotFoundException means the package is absent.
     */
    private static boolean isWalletInstalled(Context context)
    {
        boolean result = false;
        try 
        {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo("com.huawei.wallet", PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null)
            {
               result = true;
            }
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            Log.i("WalletManager", "wallet is not install, need to download.");
        }
        return result;
    }
    
    /**
     * A missing package leaves packageInfo null, which counts as incompatible; an installed one
     * needs a versionCode of at least 1020205.
     */
    private static boolean hasCompatibleVersion(Context context)
    {
        boolean result = false;
        PackageInfo packageInfo = null;
        try 
        {
            packageInfo = context.getPackageManager().getPackageInfo("com.huawei.wallet", 0);
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            Log.w("WalletManager", "name not found exception");
        }
        if (packageInfo != null 
            && packageInfo.versionCode >= 1020205)
        {
            result = true;
        }
        return result;
    }
    
    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    /**
     * Does nothing when no task exists; otherwise cancel raises the flags on the task and its
     * downloader.
     */
    public final void cancelDownload()
    {
        if (this.task != null)
        {
            this.task.cancel();
        }
    }
    
    /**
     * The missing and too-old cases both open DownloadActivity to fetch and install a fresh copy;
     * the action only changes the log text.
     */
    public final void startWalletActivity(Context context, String action)
    {
        if (!isWalletInstalled(context))
        {
            if (balanceAction.equals(action))
            {
                Log.i("WalletManager", 
                    "start balance activity, but wallet is not exist.");
            }
            else
            {
                Log.i("WalletManager", 
                    "start hcoin activity, but wallet is not exist.");
            }
            Intent intent = new Intent(context, DownloadActivity.class);
            context.startActivity(intent);
        }
        else if (!hasCompatibleVersion(context))
        {
            if (balanceAction.equals(action))
            {
                Log.i("WalletManager", 
                    "start balance activity, but wallet version code is not standard.");
            }
            else
            {
                Log.i("WalletManager", 
                    "start hcoin activity, but wallet version code is not standard.");
            }
            Intent intent = new Intent(context, DownloadActivity.class);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent();
            // Setting the package limits the intent to the wallet app, so only its components can
            // take the action.
            intent.setPackage("com.huawei.wallet");
            PackageInfo pkgInfo = null;
            try 
            {
                pkgInfo = context.getPackageManager().getPackageInfo("com.huawei.wallet", 
                    PackageManager.GET_SIGNATURES);
            }
            catch (PackageManager.NameNotFoundException exception)
            {
                exception.printStackTrace();
            }
            boolean isLegalSignature = false;
            if (pkgInfo != null 
                && pkgInfo.signatures != null 
                && pkgInfo.signatures.length > 0)
            {
                Signature sig = pkgInfo.signatures[0];
                String str = sig.toCharsString();
                if (str != null)
                {
                    String sha256Str = AppUtils.sha256Hex(str);
                    if (WALLET_SIGNATURE_SHA256.equals(sha256Str))
                    {
                        isLegalSignature = true;
                    }
                }
            }
            // The signature is only checked when the package info could be read
            if (pkgInfo != null && !isLegalSignature)
            {
                Log.e("WalletManager", "wallet signature is illegal.");
                // A mismatch returns without launching; the toast needs callbackActivity, so when
                // none is set the refusal is only logged.
                if (this.callbackActivity != null)
                {
                    Toast.makeText(this.callbackActivity, 
                        this.callbackActivity.getString(AppUtils.getStringId(this.callbackActivity, 
                        "wallet_sdk_app_signature_illegal")), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            intent.setAction(action);
            context.startActivity(intent);
        }
    }
}
