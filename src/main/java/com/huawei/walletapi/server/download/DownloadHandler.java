/*
 * Runs on the activity's looper and turns the codes posted by MessageDownloadListener into UI
 * changes. Code 20004 sets the bar maximum, 20001 updates the percent and megabyte texts, 20002
 * reports failure and closes the activity, and 20003 checks the downloaded archive and starts the
 * install. The check compares the archive's package name and first signature with
 * DownloadManager's stored hash, and a mismatch deletes the file and cancels. Code 1 closes the
 * dialog and notifies the caller activity that DownloadManager holds.
 */
package com.huawei.walletapi.server.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.walletapi.logic.IInstallCallback;
import com.huawei.walletapi.server.AppUtils;
import com.huawei.walletapi.server.install.WalletInstaller;

import java.io.File;

final class DownloadHandler extends Handler
{
    final DownloadActivity activity;
    
    DownloadHandler(DownloadActivity dActivity)
    {
        this.activity = dActivity;
    }
    
    /**
     * Returns true only when the archive's package name is the wallet's and the SHA-256 hex of its
     * first signature's char string equals WALLET_SIGNATURE_SHA256; an unreadable archive or one
     * without signatures yields false.
     */
    private static boolean hasLegalSignature(Context context, String filePath)
    {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
            filePath, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null 
            || info.signatures.length == 0
            || !"com.huawei.wallet".equals(info.packageName))
        {
            return false;
        }
        String str = info.signatures[0].toCharsString();
        return str != null && DownloadManager.WALLET_SIGNATURE_SHA256.equals(
            AppUtils.sha256Hex(str));
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 20001:
                // The byte count arrives boxed as an Integer, so toString and parseInt recover it;
                // a null obj shows as 0.
                int current_size = 0;
                if (msg.obj != null)
                {
                    current_size = Integer.parseInt(msg.obj.toString());
                }
                activity.progressBar.setProgress(current_size);
                // The percent comes from the bar after setProgress, which clamps the value to the
                // maximum set by code 20004: 3,000,000 of 12,000,000 gives 0.25 and then 25. While
                // the maximum is still 0 the bar holds 0, 0/0f is NaN, and the int cast gives 0.
                float progress = activity.progressBar.getProgress()
                    / (float)activity.progressBar.getMax();
                int intResult = (int)(progress * 100);
                activity.progressText.setText(activity.getString(AppUtils.
                    getStringId(activity, "wallet_sdk_download_progress"), 
                    intResult) + "%");
                // The total comes from the singleton's task, or 0 when no task is set.
                activity.sizeText.setText(AppUtils.formatMegabytes(
                    current_size) + "/" + 
                    AppUtils.formatMegabytes(DownloadManager.getInstance().
                        task == null ? 0 : 
                        DownloadManager.getInstance().task.totalSize));
                break;
            
            case 20002:
                Log.i("WalletManager", "download activity on download failed.");
                Toast.makeText(activity, AppUtils.getStringId(activity, 
                    "wallet_sdk_download_fail"), Toast.LENGTH_SHORT).show();
                // Failure closes things in order: dismiss the progress dialog, cancel the task so
                // any running downloader stops, then finish.
                activity.downloadDialog.dismiss();
                DownloadManager.getInstance().cancelDownload();
                activity.finish();
                break;
            
            case 20003:
                Context context = activity;
                Handler handler = activity.mHandler;
                String filePath = "";
                DownloadManager dm = DownloadManager.getInstance();
                // The path stays empty when there is no task or no file, which skips the signature
                // check and lands in the empty-path log branch below.
                filePath = dm.task == null ? filePath : 
                    dm.task.apkFile == null ? filePath : 
                        dm.task.apkFile.getPath();
                // On a signature mismatch the archive is deleted before cancelling, so the
                // rejected file does not stay in the cache directory.
                if (context != null && !TextUtils.isEmpty(filePath) 
                    && !hasLegalSignature(context, filePath))
                {
                    Log.e("WalletManager", "downloaded wallet signature is illegal.");
                    new File(filePath).delete();
                    Toast.makeText(activity, activity.getString(AppUtils.getStringId(
                        activity, "wallet_sdk_app_signature_illegal")), 
                        Toast.LENGTH_SHORT).show();
                    activity.downloadDialog.dismiss();
                    DownloadManager.getInstance().cancelDownload();
                    activity.finish();
                    break;
                }
                if (context == null)
                {
                    Log.i("WalletManager", "install error, context is null.");
                }
                else if (TextUtils.isEmpty(filePath))
                {
                    Log.i("WalletManager", "install error, install path is valid.");
                }
                else if (TextUtils.isEmpty("com.huawei.wallet"))
                {
                    Log.i("WalletManager", "install error, package name is null.");
                }
                else if (!WalletInstaller.changePermission("644", filePath))
                {
                    Log.i("WalletManager", "chmod permission fail.");
                }
                else if (WalletInstaller.hasInstallPermission(context))
                {
                    WalletInstaller.installApk(context, handler, 
                        filePath, "com.huawei.wallet");
                }
                else if (context == null)
                {
                    Log.i("WalletManager", "install error, context is null.");
                }
                else if (TextUtils.isEmpty(filePath))
                {
                    Log.i("WalletManager", "install error, install path is valid.");
                }
                else
                {
                    // Hand the downloaded APK to the system package installer
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(filePath);
                    // The intent is sent only for an existing, non-empty regular file; otherwise
                    // nothing is launched and the activity still closes below.
                    if (file.exists() && file.isFile() && file.length() > 0L)
                    {
                        Log.i("WalletManager", "execute installNormal. ");
                        intent.setDataAndType(Uri.parse("file://" + filePath), 
                            "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                // Whichever branch ran above, the dialog stays open with the installing text,
                // waiting for code 1, when install permission exists; otherwise the dialog and
                // activity close at once.
                if (!WalletInstaller.hasInstallPermission(activity))
                {
                    activity.downloadDialog.dismiss();
                    activity.finish();
                }
                else
                {
                    activity.progressText.setText(AppUtils.getStringId(activity, 
                        "wallet_sdk_installing"));
                }
                break;
            
            case 20004:
                // Unlike case 20001, this case needs obj to be set; the bar maximum becomes the
                // total byte count that later progress values are scaled against.
                int total_size = Integer.parseInt(msg.obj.toString());
                activity.progressBar.setMax(total_size);
                activity.sizeText.setText(AppUtils.formatMegabytes(0) 
                    + "/" + AppUtils.formatMegabytes(total_size));
                break;
            
            case 1:
                // Installation finished
                if (activity.downloadDialog != null)
                {
                    activity.downloadDialog.dismiss();
                }
                // callbackActivity is cast without a check, so it must implement IInstallCallback.
                if (DownloadManager.getInstance().callbackActivity != null)
                {
                    IInstallCallback callback = 
                        (IInstallCallback)DownloadManager.getInstance().
                            callbackActivity;
                    callback.onInstallCompleted();
                }
                activity.finish();
                break;
            
            default:
                break;
        }
    }
}
