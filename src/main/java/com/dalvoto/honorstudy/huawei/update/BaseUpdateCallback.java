/*
 * Implements the update callbacks that drive the in-app upgrade flow. A successful check posts a
 * Bus_Update event, and a fetched change log can open the update dialog. Accepting the dialog
 * either installs an APK that is already complete or starts a download with a progress dialog and
 * a status-bar notification; a successful download then launches the installer. The static flags
 * isChinking and isDownLoading are shared by every instance and mark whether an update dialog flow
 * or a download is active. downloadProgress must run before notifyProgress has any effect, because
 * it creates pd_download, the dialog views and the notification that progress updates write into.
 */
package com.dalvoto.honorstudy.huawei.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.Bus_Update;
import com.dalvoto.honorstudy.huawei.ui.NewMain;
import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.huawei.android.selfupdate.info.AppDownloadInfo;

import de.greenrobot.event.EventBus;

/**
 * 提供了应用升级时的回调接口的具体实现
 * 在启动时检查，与点击“关于”中的升级按钮所需的检查更新需求不一样
 * 此基类提供了一 些公用的方法实现，子类可进行选择的覆盖
 */
public class BaseUpdateCallback implements IUpdateCallBack {

	// 是否正在下载新版本
	public static boolean isDownLoading = false;
	// 是否正处于检查更新流程中
	public static boolean isChinking = false;

	// 下载时的提示进度对话框
    protected  View alert_dialog_progress;

    // 上下文对象，由构造方法传入
	protected  Context mContext;
    
    private String currentversionName = "";
    
    private NotificationManager updateNotificationManager = null;

	private Notification updateNotification = null;

	/**
	 * Shared ID used to post, update and cancel the single download notification.
	 */
	private int NOTIFICATION_ID_UPDATE = 110;

	private Intent updateIntent = null;

	private PendingIntent updatePendingIntent = null;

	private Notification.Builder builder = null;

	/**
	 * Previous traffic sample for getRxSpeedKb; a time of 0 means no sample has been taken yet.
	 */
	private long lastRxBytes = 0;

	private long lastRxTime = 0;
    

	public BaseUpdateCallback(Context context){
		this.mContext = context;
	}

	public void notifyCheckNewVersion(int status) {
		//更新检测完成回调通知
        if (status == CALL_BACK_SUCCESS) { 
        	// Only a successful check posts the event; failure and no-new-version results are left
        	// to subclasses such as the click-driven checker.
        	EventBus.getDefault().post(new Bus_Update(10L));
        }
	}

	public void notifyPullChangeLog(int resultCode) {
      //更新日志拉取完成回调通知
        isChinking = false;
        // The checking flag was cleared above and is set again only when a dialog will actually be
        // shown, because the dialog's button and cancel listeners are what clear it afterwards.
        if (resultCode == CALL_BACK_SUCCESS) {
            // 判断是否需要显示更新对话框
            if (needShowUpdateDialog()) {
                isChinking = true;
                String notifyInfo = PreferencesDB.getInstance().getNewVersionDescreption();
                // A missing description falls back to an empty string, so showUpdateDialog can
                // call isEmpty without a null check.
                if (notifyInfo != null) {
                    showUpdateDialog(notifyInfo);
                }else{
                    showUpdateDialog("");
                }
            }
        }
        if (resultCode == CALL_BACK_FAIL) {
            Toast.makeText(mContext, ResUtil.getStringRES(mContext,R.string.fail_get_change_log), Toast.LENGTH_SHORT).show();
        }

        // Runs for every result code, so the server-sent upgrade-info flag read by the startup
        // check is consumed after this callback whatever the outcome.
        PreferencesDB.getInstance().setIsNewUPgradeInfoFromServer(false);
	}
	
	/**
	 * 是否需要显示更新对话框,子类可覆盖本方法
	 * 默认总是显示
	 * @return 是否需要显示提示对话框
	 */
	protected boolean needShowUpdateDialog() {
		return true;
	}
	
	public void notifyProgress(AppDownloadInfo info) {
		// 下载进度回调通知
        if(pd_download!=null){
            // Progress is applied only while the download dialog exists, since pd_download, the
            // dialog views and updateNotification are all created together in downloadProgress;
            // once notifyDownload clears pd_download, late callbacks are ignored.
            isDownLoading = true;
            // Multiplying by 100L before dividing keeps integer precision in long arithmetic:
            // 5,242,880 of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50.
            int proInt = (int) ((info.CURRENTPROGRESS * 100L ) / info.TOTALSIZE);
            // Byte counts are divided twice by 1024 to get megabytes, so the same example becomes
            // 5.0 and 10.0 before rounding, joined as current M/total M.
            setDownLoadMessage(ResUtil.getStringRES(mContext,R.string.downloading) + proInt+"%",
                               proInt,UpdateManager.rounding(info.CURRENTPROGRESS/1024.0/1024.0,1)+
                                "M/"+
                                UpdateManager.rounding(info.TOTALSIZE/1024.0/1024.0,1)+"M");

            updateNotification.contentView.setTextViewText(R.id.notice_app_name, ResUtil.getStringRES(mContext,R.string.app_name));
            updateNotification.contentView.setProgressBar(R.id.notice_progress, 100, proInt, false);
            updateNotification.contentView.setTextViewText(R.id.notice_download_pro,  UpdateManager.rounding(info.CURRENTPROGRESS/1024.0/1024.0,1)+
                    "M/"+
                    UpdateManager.rounding(info.TOTALSIZE/1024.0/1024.0,1)+"M");
            // Reposting under the same ID replaces the existing status-bar entry instead of adding
            // a new one.
            updateNotificationManager.notify(NOTIFICATION_ID_UPDATE, updateNotification);
            // The speed is sampled once per progress callback, so its window is the gap between
            // two callbacks.
            String total_data = getRxSpeedKb()+"K/s";
            updateNotification.contentView.setTextViewText(R.id.notice_net_bytes, total_data);
        }
	}

	/**
	 * Received kilobytes per second since the previous call; 0 on the first call.
	 */
	private long getRxSpeedKb(){
		// This is the device-wide receive counter, so traffic from other apps is included in the
		// speed.
		long nowBytes = TrafficStats.getTotalRxBytes();
		long nowTime = System.currentTimeMillis();
		long speed = 0;
		// Returns 0 on the first call, when no time has passed, or when the counter went
		// backwards. Example: 2,048,000 bytes in 1,000 ms gives 2,048,000*1000/(1000*1024) = 2000
		// KB/s.
		if (lastRxTime > 0 && nowTime > lastRxTime && lastRxBytes >= 0 && nowBytes >= lastRxBytes) {
			speed = (nowBytes - lastRxBytes) * 1000 / ((nowTime - lastRxTime) * 1024);
		}
		// The sample is stored even when the speed was 0, so the next call measures from this
		// point.
		lastRxBytes = nowBytes;
		lastRxTime = nowTime;
		return speed;
	}

	public long getUidRxBytes(){
		long allBytes = 0;
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo("com.dalvoto.honorstudy.huawei", 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The per-uid counter serves only as a support test; the value returned is computed from
		// the device-wide total.
		if(TrafficStats.getUidRxBytes(ai.uid)==TrafficStats.UNSUPPORTED){
			return 0;
		}else{
			allBytes = (TrafficStats.getTotalRxBytes())/1024000;
		}
		return allBytes;
	}

	public void notifyDownload(int resultCode) {
      //下载完成回调通知
        isDownLoading = false;
        // Dismissing and clearing pd_download first turns any later notifyProgress calls into
        // no-ops.
        if (pd_download != null){
            pd_download.dismiss();
            pd_download = null;
        }

        if (resultCode == CALL_BACK_SUCCESS) {
            // The notification is removed only on success; on failure it stays with its last
            // progress.
            updateNotificationManager.cancel(NOTIFICATION_ID_UPDATE);
            // 如果文件下载完成了，直接调用安装程式去安装
            UpdateManager.getInstance(mContext).startInstallApk(mContext, FileUtils.SDPATH+FileUtils.APKNAME, "com.dalvoto.honorstudy.huawei");
            PreferencesDB.getInstance().setUpdata(false);
        }
        else if (CALL_BACK_FAIL == resultCode) {
            Toast.makeText(mContext, ResUtil.getStringRES(mContext,R.string.fail_to_download_apk), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * 
	 * 功能描述：显示更新对话框
     * 当点击“更新”按钮的时候，开始下载或安装新版本；
     * 弹出对话框时会记录此次弹出的时间。
	 */
	protected void showUpdateDialog(String updateLog) {
		View longinDialogView;

		longinDialogView = LayoutInflater.from(mContext).inflate(R.layout.update_progresst, null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int nPadding = ResUtil.dip2px(mContext, 20.0F);
			longinDialogView.setPadding(nPadding, 0, nPadding, 0);
		}

		TextView tv = (TextView) longinDialogView.findViewById(R.id.text_content);
		if (tv != null)
		{
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (tv != null)
		{
			// A non-empty log drops its last character; an empty log is shown as is, which also
			// avoids calling substring(0, -1).
			tv.setText(updateLog.isEmpty() ? updateLog : updateLog.substring(0, updateLog.length() - 1)); // 去掉最后的\n
		}

		TextView apkSize = (TextView) longinDialogView.findViewById(R.id.apk_size);
		if (apkSize != null)
		{
			apkSize.setText(ResUtil.getStringRES(mContext, R.string.apk_size)+UpdateManager.getNewVersionSize());
		}

		TextView apkVersion = (TextView) longinDialogView.findViewById(R.id.apk_version);
		if (apkVersion != null)
		{
			apkVersion.setText(ResUtil.getStringRES(mContext, R.string.apk_version)+PreferencesDB.getInstance().getNewVersionName());
		}

        AlertDialog.Builder agreementDialog = new AlertDialog.Builder(mContext);
        agreementDialog.setTitle(ResUtil.getStringRES(mContext,R.string.update_available));
        agreementDialog.setView(longinDialogView);
        // Forced updates get no negative button, and cancelling with the back key ends the
        // process, so the user can only update or quit.
        if (PreferencesDB.getInstance().getIsForceUpdate())
        {
            agreementDialog.setPositiveButton(ResUtil.getStringRES(mContext,R.string.must_update), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    isChinking = false;
                    startDownloadApp();
                }
            });
            agreementDialog.setCancelable(true);
            agreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    isChinking = false;
                    arg0.dismiss();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
        else
        {
            agreementDialog.setPositiveButton(ResUtil.getStringRES(mContext,R.string.must_update), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    isChinking = false;
                    startDownloadApp();
                }
            });

            agreementDialog.setNegativeButton(ResUtil.getStringRES(mContext,R.string.later_talking), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    isChinking = false;
                    dialog.dismiss();
                }
            });
            agreementDialog.setCancelable(true);
            agreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    isChinking = false;
                }
            });
        }
        agreementDialog.create();
        agreementDialog.show();
        // The show time is saved after every display, whichever branch built the dialog.
        PreferencesDB.getInstance().setCheckNotifyTime(System.currentTimeMillis());
	}

	private void startDownloadApp() {
        // A complete file is installed directly without a progress dialog. Otherwise the dialog
        // and notification are set up before the download is requested, so the first progress
        // callback finds them.
        if (UpdateManager.getInstance(mContext).isFileDownloadComplete()){
            UpdateManager.getInstance(mContext).startInstallApk(mContext, FileUtils.SDPATH+FileUtils.APKNAME, "com.dalvoto.honorstudy.huawei");
        }else{
            // 开始更新时，弹出下载进度对话框
            downloadProgress();
            UpdateManager.getInstance(mContext).startDownloadApp(false);
        }
    }

	/**
	 * Set by downloadProgress and cleared by notifyDownload; its non-null state gates every
	 * progress update.
	 */
	protected Dialog pd_download;
    TextView tvMsg,tvDownLoadSize;
    ProgressBar pdDownLoad;

    /**
	 * 
	 * 功能描述：显示下载进度对话框及通知栏进度
	 */
	protected void downloadProgress() {
        // The EMUI level chooses between two layouts. Both need the message, progress_download and
        // tv_download_size ids, or the matching field stays null and setDownLoadMessage skips it.
        if(Utils.getEMUISDKINT() < 8){
            alert_dialog_progress = View.inflate(mContext, R.layout.xh_alert_dialog_progress_3, null);
        }else{
            alert_dialog_progress = View.inflate(mContext, R.layout.xh_alert_dialog_progress, null);
        }
		AlertDialog.Builder builde = new AlertDialog.Builder(mContext);
		builde.setView(alert_dialog_progress);
        tvMsg = (TextView)alert_dialog_progress.findViewById(R.id.message);
        pdDownLoad = (ProgressBar)alert_dialog_progress.findViewById(R.id.progress_download);
        tvDownLoadSize = (TextView)alert_dialog_progress.findViewById(R.id.tv_download_size);
        // " MB" in the total size is rewritten to "M" to match the format that notifyProgress uses
        // later.
        setDownLoadMessage(ResUtil.getStringRES(mContext,R.string.downloading)+ "0%",0,
                "0M/"+UpdateManager.getNewVersionSize().replace(" MB","M"));
		pd_download = builde.create();
		pd_download.show();


		pd_download.setCanceledOnTouchOutside(true);
		// The dialog can be cancelled while the download continues; notifyProgress keeps updating
		// it because pd_download stays set.
		pd_download.setCancelable(true);

        updateNotificationManager =  (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        updateIntent = new Intent(mContext, NewMain.class);
        // Tapping the notification opens NewMain.
        updatePendingIntent = PendingIntent.getActivity(mContext, 0, updateIntent, 0);
        builder = new Notification.Builder(mContext);
        builder.setContentIntent(updatePendingIntent)
                .setSmallIcon(R.drawable.my_logo)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(ResUtil.getStringRES(mContext,R.string.app_name))
                .setContentText(ResUtil.getStringRES(mContext, R.string.app_name));
        updateNotification = builder.build();
        // The first post uses the builder's standard content; the custom RemoteViews assigned
        // below is what later notifyProgress calls fill and repost.
        updateNotificationManager.notify(NOTIFICATION_ID_UPDATE, updateNotification);
        if(Utils.getEMUISDKINT() < 8){
            updateNotification.contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.xh_notice_download_pro3_0);
        }else{
            updateNotification.contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.xh_notice_download_pro);
        }
        updateNotification.contentIntent = updatePendingIntent;
	}

    private void setDownLoadMessage(String strMessage, int progress,String text) {
        // Each view is checked because the chosen layout may lack an id, and a call before
        // downloadProgress finds no views at all.
        if (alert_dialog_progress != null) {
            if (tvMsg != null) {
                tvMsg.setText(strMessage);
            }

            if (pdDownLoad != null) {
                pdDownLoad.setProgress(progress);
            }

            if (tvDownLoadSize != null) {
                tvDownLoadSize.setText(text);
            }

        }
    }
}
