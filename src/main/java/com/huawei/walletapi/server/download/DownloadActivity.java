/*
 * Drives the wallet download flow from the user's side. onCreate shows a prompt asking the user to
 * accept using mobile data, and onClick handles its buttons as well as those of the cancel prompt
 * that KeyBackListener builds. Accepting while the network is up swaps in a progress dialog, gives
 * the DownloadManager singleton a fresh DownloadTask whose listener posts to mHandler, and starts
 * SizeCheckThread. DownloadHandler and KeyBackListener read and dismiss the dialog fields, and
 * progressBar, progressText and sizeText exist only after the accept branch has run.
 */
package com.huawei.walletapi.server.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.walletapi.server.AppUtils;

@SuppressLint("InflateParams")
public class DownloadActivity extends Activity implements View.OnClickListener
{
    /**
     * Bound to the looper of the thread that constructs the activity, so messages posted from the
     * download threads are handled there and may touch the views.
     */
    Handler mHandler = new DownloadHandler(this);
    
    /**
     * Set only in the accept branch of onClick; DownloadHandler and the confirm-cancel branch
     * dismiss it, so they rely on that branch having run.
     */
    AlertDialog downloadDialog;
    
    /**
     * Built by KeyBackListener when Back is pressed during the download; null until then.
     */
    AlertDialog cancelDialog;
    
    AlertDialog useFlowDialog;
    
    ProgressBar progressBar;
    
    TextView progressText;
    
    TextView sizeText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        useFlowDialog = new AlertDialog.Builder(this).create();
        View useFlowDlgView = LayoutInflater.from(this).inflate(
            AppUtils.getLayoutId(this, "wallet_sdk_use_flow_dialog"), null);
        TextView use_flow_msg = (TextView)useFlowDlgView.findViewById(
            AppUtils.getViewId(this, "wallet_sdk_use_flow_message"));
        use_flow_msg.setText(getString(AppUtils.getStringId(this, 
            "wallet_sdk_use_flow_reminder")));
        View cancelBtn = useFlowDlgView.findViewById(AppUtils.getViewId(this,
            "wallet_sdk_cancel_use_flow"));
        cancelBtn.setOnClickListener(this);
        
        View sureBtn = useFlowDlgView.findViewById(AppUtils.getViewId(this,
            "wallet_sdk_sure_use_flow"));
        sureBtn.setOnClickListener(this);
        
        AppUtils.setDialogView(this, useFlowDialog, useFlowDlgView);
        // Back on this prompt dismisses it and finishes the activity; with outside touches
        // disabled, only Back or a button closes it.
        DialogInterface.OnKeyListener keyBackListener = new KeyBackListener(this);
        useFlowDialog.setOnKeyListener(keyBackListener);
        useFlowDialog.setCanceledOnTouchOutside(false);
        useFlowDialog.show();
    }
    
    @Override
    public void onClick(View btn)
    {
        // Ids are resolved by name on each click; the last two buttons belong to the cancel prompt
        // that KeyBackListener builds.
        if (btn.getId() == AppUtils.getViewId(this, "wallet_sdk_cancel_use_flow"))
        {
            useFlowDialog.dismiss();
            this.finish();
        }
        else if (btn.getId() == AppUtils.getViewId(this, 
            "wallet_sdk_sure_use_flow"))
        {
            // Without a network the prompt stays up, so the user can try again.
            if (!AppUtils.isNetworkAvailable(this))
            {
                Toast.makeText(this, AppUtils.getStringId(this, 
                    "wallet_sdk_network_error"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                useFlowDialog.dismiss();
                downloadDialog = new AlertDialog.Builder(this).create();
                View downloadDlgView = LayoutInflater.from(this).inflate(
                    AppUtils.getLayoutId(this, "wallet_sdk_download_dialog"), 
                    null);
                progressBar = (ProgressBar)downloadDlgView.findViewById(
                    AppUtils.getViewId(this, "wallet_sdk_download_progress"));
                progressText = (TextView)downloadDlgView.findViewById(
                    AppUtils.getViewId(this, 
                        "wallet_sdk_download_progress_text"));
                sizeText = (TextView)downloadDlgView.findViewById(
                    AppUtils.getViewId(this, "wallet_sdk_download_size_text"));
                AppUtils.setDialogView(this, downloadDialog, downloadDlgView);
                DialogInterface.OnKeyListener keyBackListener = new KeyBackListener(this);
                downloadDialog.setOnKeyListener(keyBackListener);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadDialog.show();
                // The starting texts are replaced once messages arrive: code 20004 rewrites the
                // size text, and code 20001 rewrites both.
                String string = getString(AppUtils.getStringId(this, 
                    "wallet_sdk_download_progress"), "0%");
                progressText.setText(string);
                sizeText.setText(AppUtils.getStringId(this, 
                    "wallet_sdk_getting_file_size"));
                DownloadManager dm = DownloadManager.getInstance();
                Context appContext = getApplicationContext();
                Handler handler = mHandler;
                // A new task on each accept replaces any earlier one in the singleton, so later
                // cancelDownload calls and handler lookups see this task.
                dm.task = new DownloadTask();
                DownloadTask task = dm.task;
                // The listener must be set before the size check starts, because SizeCheckThread
                // reports the size and progress through it.
                task.listener = new MessageDownloadListener(dm, handler);
                new SizeCheckThread(task, appContext).start();
            }
        }
        else if (btn.getId() == AppUtils.getViewId(this, 
            "wallet_sdk_sure_cancel"))
        {
            // Confirmed cancel resets the bar and closes both dialogs, then cancels the task so
            // FileDownloader stops after its next read.
            progressBar.setProgress(0);
            progressBar.setMax(0);
            progressText.setText("");
            cancelDialog.dismiss();
            downloadDialog.dismiss();
            DownloadManager dm = DownloadManager.getInstance();
            dm.cancelDownload();
            this.finish();
        }
        else if (btn.getId() == AppUtils.getViewId(this, 
            "wallet_sdk_no_cancel"))
        {
            cancelDialog.dismiss();
        }
        else
        {
            Log.i("WalletManager", "other case.");
        }
    }
}
