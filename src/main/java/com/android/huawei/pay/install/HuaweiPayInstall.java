/*
 * Drives the download, signature check and install prompt for an APK, and reports the outcome to
 * the caller through Handler messages. Background threads fetch the APK URL from the trade server,
 * download the file, and post what 1 (ready) or 3 (failed) to messageHandler, which runs on the
 * main looper and shows the dialogs. Code 1 leads to a signature check of the archive and, if it
 * passes, an install intent; code 3 offers a retry; code 5 maps a Boolean to successWhat or
 * failWhat. Callers set apkPath, resultHandler and the what codes, and must show checkDialog or
 * downloadDialog before the matching message arrives.
 */
package com.android.huawei.pay.install;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.huawei.pay.util.DigestUtil;
import com.android.huawei.pay.util.PayLogger;
import com.huawei.walletapi.server.AppUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HuaweiPayInstall
{
  public String apkPath;
  public Context context;
  ProgressDialog downloadDialog;
  /**
   * failWhat and successWhat are caller-chosen what codes for resultHandler.
   */
  public int failWhat;
  /**
   * Receives only the what 4 illegal-APK message from sendIllegalApk; it is separate from
   * resultHandler.
   */
  private Handler callerHandler;
  public int reserved;
  /**
   * Optional: every send to it is guarded by a null check, so leaving it null drops results
   * silently.
   */
  public Handler resultHandler;
  public int successWhat;
  public String TAG = HuaweiPayInstall.class.getSimpleName();

  Handler messageHandler;
  /**
   * When true, the worker thread still queries the URL but does not download, and the existing
   * file at apkPath counts as ready. Code 1 then goes straight to the signature check and install,
   * without the confirm dialog.
   */
  public boolean skipDownload = false;
  /**
   * Dismissed by message 5; it must be showing before that message is posted.
   */
  ProgressDialog checkDialog;

  public HuaweiPayInstall(Context context, Handler handler)
  {
    this.context = context;
    this.callerHandler = handler;

    // Bound to the main looper so dialogs are built on the UI thread even though messages come
    // from worker threads.
    this.messageHandler = new Handler(this.context.getMainLooper())
    {
      public void handleMessage(Message message)
      {
        // Any exception is printed and swallowed so the main looper keeps running; this includes a
        // dialog that was never shown and is still null.
        try
        {
          switch (message.what)
          {
          // 5 carries an optional Boolean; a null obj dismisses the dialog but reports nothing.
          case 5:
            HuaweiPayInstall.this.checkDialog.dismiss();
            if (message.obj != null)
            {
              boolean bool = ((Boolean)message.obj).booleanValue();
              if (HuaweiPayInstall.this.resultHandler != null)
                HuaweiPayInstall.this.resultHandler.sendEmptyMessage(bool ? HuaweiPayInstall.this.successWhat : HuaweiPayInstall.this.failWhat);
            }
            break;
          // 1 means the APK is at message.obj, which replaces apkPath. Mode 644 makes the file
          // readable by other apps, so the system installer can open it.
          case 1:
            HuaweiPayInstall.this.downloadDialog.dismiss();
            HuaweiPayInstall.this.apkPath = ((String)message.obj);
            HuaweiPayInstall.chmod("644", HuaweiPayInstall.this.apkPath);
            AlertDialog.Builder builder = null;

            if (HuaweiPayInstall.this.skipDownload) {
              HuaweiPayInstall.chmod("644", HuaweiPayInstall.this.apkPath);
              // Parses the archive without installing it; a file that cannot be parsed yields
              // null, which isSignatureLegal rejects.
              PackageInfo packageInfo = HuaweiPayInstall.this.context.getPackageManager().getPackageArchiveInfo(HuaweiPayInstall.this.apkPath, 192);
              boolean flag = HuaweiPayInstall.this.isSignatureLegal(packageInfo);
                if (flag) {
                  Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(new StringBuilder("file://").append(HuaweiPayInstall.this.apkPath).toString()), "application/vnd.android.package-archive");
                    HuaweiPayInstall.this.context.startActivity(intent);
                  } else {
                    // A failed check is reported twice: the detail goes to the constructor's
                    // handler as what 4, and failWhat goes to resultHandler.
                    HuaweiPayInstall.this.sendIllegalApk();
                    if (HuaweiPayInstall.this.resultHandler != null)
                        HuaweiPayInstall.this.resultHandler.sendEmptyMessage(HuaweiPayInstall.this.failWhat);
                  }
              } else {
                  // Without skipDownload, the user confirms first. Confirming runs the same check
                  // and install as the branch above, while back or cancel reports failWhat.
                  Context context = HuaweiPayInstall.this.context;
                  builder = new AlertDialog.Builder(context);
                  builder.setTitle(AppUtils.getStringId(context, "huaweipay_install_tips_title"));
                  builder.setMessage(AppUtils.getStringId(context, "huaweipay_download_success"));
                  builder.setCancelable(true);
                  builder.setOnKeyListener(new DialogInterface.OnKeyListener()
                  {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        if (HuaweiPayInstall.this.resultHandler != null) {
                          HuaweiPayInstall.this.resultHandler.sendEmptyMessage(failWhat);
                        }
                        return true;
                      }
                      return false;
                    }
                  });
                  builder.setPositiveButton(AppUtils.getStringId(context, "huaweipay_affirm"), new DialogInterface.OnClickListener()
                  {
                    public void onClick(DialogInterface dialog, int which) {
                        // apkPath is read at click time, not when the dialog was built.
                        HuaweiPayInstall.chmod("644", apkPath);
                        Context context = HuaweiPayInstall.this.context;
                        String path = HuaweiPayInstall.this.apkPath;
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 192);
                        boolean flag = HuaweiPayInstall.this.isSignatureLegal(packageInfo);
                        if (flag) {
                          Intent intent = new Intent("android.intent.action.VIEW");
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          intent.setDataAndType(Uri.parse(new StringBuilder("file://").append(HuaweiPayInstall.this.apkPath).toString()), "application/vnd.android.package-archive");
                          HuaweiPayInstall.this.context.startActivity(intent);
                        } else {
                          HuaweiPayInstall.this.sendIllegalApk();
                          if (HuaweiPayInstall.this.resultHandler != null) {
                            HuaweiPayInstall.this.resultHandler.sendEmptyMessage(failWhat);
                          }
                        }
                    }
                  });
                  builder.setNegativeButton(AppUtils.getStringId(context, "huaweipay_bottom_cancle"), new DialogInterface.OnClickListener()
                  {
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      if (HuaweiPayInstall.this.resultHandler != null){
                        HuaweiPayInstall.this.resultHandler.sendEmptyMessage(failWhat);
                      }
                    }
                  });
                  builder.show();
              }
            break;
          // 3 means the download failed. The dialog offers a retry that repeats the whole fetch on
          // a new thread, or cancel, which reports failWhat.
          case 3:
            HuaweiPayInstall.this.downloadDialog.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HuaweiPayInstall.this.context);
            alertDialog.setTitle(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_note"));
            alertDialog.setMessage(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_download_error")).setPositiveButton(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_affirm"), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();

                //弹出信息框
                if (HuaweiPayInstall.this.skipDownload){
                  // Replaces downloadDialog, so the next 1 or 3 message dismisses this new
                  // progress dialog.
                  HuaweiPayInstall.this.downloadDialog = ProgressDialog.show(HuaweiPayInstall.this.context, "", HuaweiPayInstall.this.context.getString(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_loading")), true);
                }else{
                  HuaweiPayInstall.this.downloadDialog = ProgressDialog.show(HuaweiPayInstall.this.context, "", HuaweiPayInstall.this.context.getString(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_downloading_wait")), true);
                }

                //进行文件下载
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    // A fresh TradeServer per attempt; its constructor also resets the
                    // process-wide HTTPS defaults.
                    TradeServer tradeServer = new TradeServer();
                    // Stays empty if the query or JSON parse fails. downloadApk then gets an empty
                    // URL, new URL throws, and downloadFile returns false, so message 3 comes
                    // back.
                    String url = "";

                    try {
                      HttpPost post = new HttpPost("https://trade.example:443/TradeServer/dev/queryOtherinfo.action");
                      JSONObject requestBody = new JSONObject();
                      // Requests info type "0001" and expects a JSON reply with an apkUrl string
                      // field.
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

                    // With skipDownload, no download is attempted and the result counts as
                    // success; otherwise success needs downloadFile to return true.
                    boolean flag = !HuaweiPayInstall.this.skipDownload ? downloadApk(HuaweiPayInstall.this.context, url, HuaweiPayInstall.this.apkPath) : false;
                    Message msg = new Message();
                    msg.what = 3;
                    if ((HuaweiPayInstall.this.skipDownload) || (flag)) {
                      msg.what = 1;
                    }
                    msg.obj = HuaweiPayInstall.this.apkPath;
                    //通知下载结束
                    messageHandler.sendMessage(msg);
                  }
                }).start();
              }
            }).setNegativeButton(AppUtils.getStringId(HuaweiPayInstall.this.context, "huaweipay_bottom_cancle"), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
                if (HuaweiPayInstall.this.resultHandler != null)
                  HuaweiPayInstall.this.resultHandler.sendEmptyMessage(HuaweiPayInstall.this.failWhat);
              }
            });
            alertDialog.create().show();
            break;
          }
          super.handleMessage(message);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    };
  }

  /**
   * Returns the installed pay app's PackageInfo, or null when it is not installed. getPackageInfo
   * throws NameNotFoundException in that case, and the empty catch leaves null.
   */
  public static PackageInfo getPayInfo(Context context)
  {
    PackageInfo packageInfo = null;
    try
    {
      packageInfo = context.getPackageManager().getPackageInfo("com.huawei.android.hwpay", PackageManager.GET_SIGNATURES);

      if (packageInfo == null)
        packageInfo = null;
    }
    catch (Exception exception)
    {
      // pay app not installed
    }
    return packageInfo;
  }

  // runs the chmod command on the given path
  public static void chmod(String mode, String path)
  {
    // exec splits the command on whitespace and uses no shell, so path must not contain spaces.
    // The call returns without waiting for chmod to finish.
    try
    {
      String command = "chmod " + mode + " " + path;
      Runtime.getRuntime().exec(command);
      return;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
  }

  /**
   * Blocking wrapper for worker threads. Any exception from ApkDownloader's constructor or
   * downloadFile, checked or not, becomes false.
   */
  public static boolean downloadApk(Context context, String url, String path)
  {
    Object result = Boolean.valueOf(false);
    try
    {
      ApkDownloader apkDownloader = new ApkDownloader(context);
      boolean success = apkDownloader.downloadFile(url, path);
      result = Boolean.valueOf(success);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return ((Boolean)result).booleanValue();
  }

  /**
   * Posts what 4 with a JSON error body, returnCode 30099, to the constructor's handler; that
   * handler must not be null here.
   */
  public final void sendIllegalApk()
  {
      Message message = this.callerHandler.obtainMessage(4);
      message.obj = "{\"returnCode\":\"30099\",\"errMsg\":\"pay app or apk is illeagle\"}";
      this.callerHandler.sendMessage(message);
  }

  // compares the SHA-256 of the first signature with the expected value
  public final boolean isSignatureLegal(PackageInfo info){
    boolean flag = false;
    // A null PackageInfo, null signatures or an empty array all count as illegal.
    if (info != null && info.signatures != null && info.signatures.length > 0) {
      // Only the first signature is compared. Its toCharsString hex text is hashed, and the
      // lowercase SHA-256 hex must equal the stored constant exactly.
      String sig = info.signatures[0].toCharsString();
      if ((sig != null) && ("bbaac0aa51ee634b3a9115fc6eb0182d76bc06501eb112c136f4555d7aac384a".equals(DigestUtil.sha256Hex(sig)))) {
        flag = true;
      }
    }
    PayLogger.logError(TAG, "isSignatureLegal \u951b\u6c3e\u7d30"+DigestUtil.sha256Hex("bbaac0aa51ee634b3a9115fc6eb0182d76bc06501eb112c136f4555d7aac384a"));
    return flag;
  }

  /**
   * True if a package with this name is installed. getPackageInfo throws NameNotFoundException
   * otherwise, which maps to false.
   */
  public final boolean isPackageInstalled(String packageName){
    boolean flag = false;
    PackageInfo packageInfo;
    try{
      packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
      if(packageInfo != null)
        flag = true;
    } catch (Exception exception){
      flag = false;
    }
    return flag;
  }

  /**
   * Copies an asset to path, overwriting any existing file. Returns false if opening, creating or
   * writing fails.
   */
  public final boolean retrieveApkFromAssets(Context context, String fileName,
                                        String path) {
    boolean flag = true;


    InputStream is = null;
    FileOutputStream outputStream = null;
    try {
      is = context.getAssets().open(fileName);
      File file = new File(path);
      file.createNewFile();
      outputStream = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true) {
        int i = is.read(buffer);
        if (i <= 0) {
          break;
        }
        outputStream.write(buffer, 0, i);
      }

      // Closed here and again by closeQuietly in finally; the second close has no effect on these
      // streams.
      outputStream.close();
      is.close();

      return true;
    }catch(Exception exception){
      PayLogger.logError(TAG, "retrieveApkFromAssets ERROR");
      flag = false;
    } finally {
      closeQuietly(outputStream);
      closeQuietly(is);
    }
    return flag;
  }

  /**
   * Null-safe close that ignores IOException, so cleanup in finally cannot replace the method's
   * result with an exception.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

}
