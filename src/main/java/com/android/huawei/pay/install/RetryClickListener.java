/*
 * Retry button listener. It shows a progress dialog on the installer, then a new thread asks the
 * trade server for the APK URL and downloads it unless skipDownload is set. The thread posts what
 * 1 (ready) or 3 (failed), with apkPath, to the installer's messageHandler, which dismisses the
 * downloadDialog stored here. The flow matches the retry built inside the installer's handler,
 * except for the initial chmod.
 */
package com.android.huawei.pay.install;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.huawei.pay.util.PayLogger;
import com.huawei.walletapi.server.AppUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import android.os.Message;

public class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final HuaweiPayInstall payInstall;

  public RetryClickListener(HuaweiPayInstall payInstall)
  {
    this.payInstall = payInstall;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // At this point only a file already at apkPath is affected; a fresh download gets chmod again
    // when message 1 is handled.
    HuaweiPayInstall.chmod("644", this.payInstall.apkPath);

    //弹出信息框
    if (this.payInstall.skipDownload){
      // The dialog is shown before the thread starts, so it exists when messageHandler dismisses
      // it.
      this.payInstall.downloadDialog = ProgressDialog.show(this.payInstall.context, "", this.payInstall.context.getString(AppUtils.getStringId(this.payInstall.context, "huaweipay_loading")), true);
    }else{
      this.payInstall.downloadDialog = ProgressDialog.show(this.payInstall.context, "", this.payInstall.context.getString(AppUtils.getStringId(this.payInstall.context, "huaweipay_downloading_wait")), true);
    }

    //进行apk下载
    new Thread(new Runnable() {
      public void run() {
        TradeServer tradeServer = new TradeServer();
        // Stays empty if the query fails; downloadFile then fails on the empty URL and returns
        // false, so code 3 is sent.
        String url = "";
        try {
          HttpPost post = new HttpPost("https://trade.example:443/TradeServer/dev/queryOtherinfo.action");
          JSONObject requestBody = new JSONObject();
          requestBody.put("infoType", "0001");
          StringEntity strEntity = new StringEntity(requestBody.toString(), "UTF-8");
          post.setEntity(strEntity);
          String responseBody = tradeServer.sendPost(post);
          PayLogger.logError("HuaweiPayInstall", responseBody);
          url = new JSONObject(responseBody).getString("apkUrl");
          PayLogger.logError("HuaweiPayInstall", url);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // skipDownload bypasses the download, and the result counts as success.
        boolean flag = !RetryClickListener.this.payInstall.skipDownload ? HuaweiPayInstall.downloadApk(RetryClickListener.this.payInstall.context, url, RetryClickListener.this.payInstall.apkPath) : false;

        //文件下载结束之后，发送数据更新
        Message message = new Message();
        message.what = 3;
        if ((RetryClickListener.this.payInstall.skipDownload) || (flag)){
          message.what = 1;
        }
        // On code 1, messageHandler copies obj into apkPath; here obj is that same path.
        message.obj = RetryClickListener.this.payInstall.apkPath;
        RetryClickListener.this.payInstall.messageHandler.sendMessage(message);
      }
    }).start();
  }
}
