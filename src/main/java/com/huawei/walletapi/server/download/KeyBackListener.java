/*
 * Handles the Back key for the activity's dialogs, choosing by which dialog is showing. Back on
 * the data prompt dismisses it and finishes the activity, and Back on the cancel prompt dismisses
 * only that prompt. Back during the download builds and shows the cancel prompt, whose buttons go
 * to the activity's onClick. Each dialog it creates gets a new instance of this listener.
 */
package com.huawei.walletapi.server.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.walletapi.server.AppUtils;

final class KeyBackListener implements DialogInterface.OnKeyListener
{
    final DownloadActivity activity;
    
    KeyBackListener(DownloadActivity dActivity)
    {
        this.activity = dActivity;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Acting only on key-down keeps one press from running a branch twice.
        if (keyCode == KeyEvent.KEYCODE_BACK 
            && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (activity.useFlowDialog != null 
                && activity.useFlowDialog.isShowing())
            {
                Log.i("WalletManager", "click key back, use flow dialog dismiss.");
                activity.useFlowDialog.dismiss();
                activity.finish();
            }
            else if (activity.cancelDialog != null && 
                activity.cancelDialog.isShowing())
            {
                Log.i("WalletManager", "click key back, cancel down dialog dismiss.");
                activity.cancelDialog.dismiss();
            }
            else if (activity.downloadDialog != null && 
                activity.downloadDialog.isShowing())
            {
                Log.i("WalletManager", "click key back, down dialog dismiss.");
                // A fresh cancel prompt is built on each press, replacing the dialog held in the
                // field.
                activity.cancelDialog = new AlertDialog.Builder(
                    activity).create();
                View cancelDlgView = LayoutInflater.from(activity).inflate(
                    AppUtils.getLayoutId(activity, "wallet_sdk_cancel_download_dialog"), 
                    null);
                View sureBtn = cancelDlgView.findViewById(
                    AppUtils.getViewId(activity, 
                    "wallet_sdk_sure_cancel"));
                sureBtn.setOnClickListener(activity);
                View cancelBtn = cancelDlgView.findViewById(
                    AppUtils.getViewId(activity, 
                    "wallet_sdk_no_cancel"));
                cancelBtn.setOnClickListener(activity);
                AppUtils.setDialogView(activity, 
                    activity.cancelDialog, cancelDlgView);
                DialogInterface.OnKeyListener keyBackListener = new KeyBackListener(activity);
                activity.cancelDialog.setOnKeyListener(keyBackListener);
                activity.cancelDialog.setCanceledOnTouchOutside(false);
                activity.cancelDialog.show();
            }
            else
            {
                Log.i("WalletManager", "click key back, other case.");
                // Returning false lets the dialog apply its default Back handling.
                return false;
            }
            return true;
        }
        return false;
    }
}
