/*
 * Runs the app's self-update cycle through the HwSelfUpdate library: it checks for a newer
 * version, pulls its change log, downloads and installs the package, and reports each stage back
 * to the update service. The public start methods hand work to the library under asyncLock, and a
 * single status field stops a check or change-log pull from starting while another operation is
 * marked as running. Library callbacks reset that status and post messages to mHandler. mHandler
 * stores results in PreferencesDB and passes them to the registered IUpdateCallBack listeners. A
 * successful check starts the change-log pull. getInstance must set the shared context before the
 * singleton is first built.
 */
package com.dalvoto.honorstudy.huawei.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.huawei.android.selfupdate.info.AppDownloadInfo;
import com.huawei.android.selfupdate.info.AppNewVersionInfo;
import com.huawei.android.selfupdate.main.HwSelfUpdate;
import com.huawei.android.selfupdate.pojo.UpdateDetailItem;
import com.huawei.android.selfupdate.thread.AppCheckNewVersionHandler;
import com.huawei.android.selfupdate.thread.AppDownloadHandler;
import com.huawei.android.selfupdate.thread.AppPullChangeLogHandler;
import com.huawei.android.selfupdate.util.HwSelfUpdateUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * [升级数据管理<br/>
 * ]
 *
 */

public class UpdateManager {

    
    // 检查间隔时间
    private static final long CHECK_TIME_SPAN_24 = 24 * 60 * 60 * 1000;
    /**
     * Both spans are in milliseconds: 24 h = 86,400,000 and 72 h = 259,200,000. The int product
     * 72*60*60*1000 still fits in an int before it is widened to long.
     */
    private static final long CHECK_TIME_SPAN_72 = 72 * 60 * 60 * 1000;
 
    // 升级上下文
    private static volatile Context mContext = null;
    /**
     * Library entry point for check, change log, download, install and report calls; every call
     * except the download start and progress path goes through asyncLock.
     */
    private HwSelfUpdate mHwSelfUpdate = null;

    /**
     * Installed version code, read once in the constructor and compared with the server and stored
     * codes; it stays -1 only before construction.
     */
    private int localVersionCode = -1;

    /**
     * While true, DOWNLOADING_APK messages are dropped, so listeners get no progress for a
     * background download.
     */
    private boolean mIsDownloadBg = false;// 是否是后台下载
    /**
     * Compared with the server's FORCEREMIND value to set the stored force-update flag.
     */
    private static final int FORCE_UPDATE_TAG = 1;

    /**
     * Evaluated during construction from the static mContext. getInstance assigns mContext before
     * it first touches SingletoneHolder, which is what lets this read succeed.
     */
    private final String packageName = mContext.getPackageName();

    // 当前升级状态
    private int mCurStatus = STATUS_INIT;
    // 当前状态：初始状态
    private static final int STATUS_INIT = 0;
    // 当前状态：开始检查新版本
    private static final int STATUS_CHECK_NEW_VERSION = 1;

    // 当前状态：开始拉取更新日志
    private static final int STATUS_PULL_CHANGE_LOG = 2;

    // 当前状态：开始下载
    private static final int STATUS_DOWNLOAD_APP = 3;

    // 华为检查新版本回调接口
    private AppCheckNewVersionHandler mAppCheckNewVersionhandler;
    // 华为拉取版本更新日志回调接口
    private AppPullChangeLogHandler mAppPullChangeLogHandler;
    // 华为下载回调接口
    private AppDownloadHandler mApkDownloadHandler;

    /**
     * The check endpoint is set on the utility just before each check; the report endpoint is set
     * once in the constructor.
     */
    private static final String URL_FOR_HWSTUDY_UPDATE = "http://query.hicloud.com/study/v2/CheckEx.action";
    private static final String URL_FOR_HWSTUDY_UPDATE_REPORT = "http://query.hicloud.com/study/v2/UpdateReport.action";

    // 线程同步对象
    private byte[] asyncLock = new byte[0];

    // 注册的回调队列
    private List<IUpdateCallBack> mUpdateCallBackList = null;

    // 消息 HANDLER
    Handler mHandler = new Handler() {
        // The only place where check, change-log and download results are written to preferences
        // and passed to listeners; it runs on the looper of the thread that first built the
        // singleton, which serializes these writes.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS_TO_CHECK_APK_UPDATE:
                if (msg.obj != null) {
                    AppNewVersionInfo appNewVersionInfo = (AppNewVersionInfo) msg.obj;
                    // Recording the time here makes the 24 h and 72 h intervals count from the
                    // last answer that carried a version.
                    mPreferencesDb.setCheckTime(System.currentTimeMillis());

                    // handleCheckSuccess already parsed this code before posting, so by this point
                    // it is numeric.
                    int versionCode = Integer
                            .parseInt(appNewVersionInfo.VERSION_CODE);
                    int lastVersionCode = mPreferencesDb.getNewVersionCode();

                    // Stored info is replaced only by a strictly newer code. For example, stored
                    // 120 and server 121 stores 121, blanks the description until the change log
                    // arrives and marks the version unviewed; a second answer of 121 resets
                    // nothing.
                    if (versionCode > lastVersionCode) {
                        mPreferencesDb.setNewVersionCode(versionCode);
                        mPreferencesDb
                                .setNewVersionName(appNewVersionInfo.VERSION_NAME);
                        mPreferencesDb.setNewVersionSize(appNewVersionInfo.BYTESIZE);
                        mPreferencesDb.setNewVersionDescreption("");
                        mPreferencesDb.setIsNewVersionViewed(false);

                        // Set only when an earlier pending update was already stored: local 100,
                        // stored 110, new 120 sets the flag; local 100, stored 100 does not.
                        if (lastVersionCode > localVersionCode) {
                            mPreferencesDb.setIsNewUPgradeInfoFromServer(true);
                        }
                    }

                    // Recomputed on every success, even when the version code did not change;
                    // handleCheckSuccess cleared it just before posting.
                    mPreferencesDb.setIsForceUpdate(appNewVersionInfo.FORCEREMIND == FORCE_UPDATE_TAG ? true
                            : false);

                    // Kept in memory for updateReport and also persisted, so the constructor can
                    // restore it after a restart.
                    mNewVersionId = appNewVersionInfo.VERSION_ID;
                    mPreferencesDb.setNewVersionId(appNewVersionInfo.VERSION_ID);

                    // 拉取升级信息
                    startPullChangeLog();
                    // Listeners hear of success before the change log arrives. The description
                    // follows later through notifyPullChangeLog. The pull could start because the
                    // check callback had already reset the status to STATUS_INIT.
                    notifyCheckNewVersion(IUpdateCallBack.CALL_BACK_SUCCESS);
                }
                break;

            // Sets the stored code back to the installed code, so hasNewVersion returns false
            // until a later check finds a newer version.
            case FAILED_TO_CHECK_REASON_NOTFOUND:
                mPreferencesDb.setCheckTime(System.currentTimeMillis());
                mPreferencesDb.setNewVersionCode(localVersionCode);
                notifyCheckNewVersion(FAILED_TO_CHECK_REASON_OTHERS);
                break;

            // The check time is not updated here, so the next checkUpdateLogicStart call will
            // query the server again.
            case FAILED_TO_CHECK_REASON_OTHERS:
                notifyCheckNewVersion(FAILED_TO_CHECK_REASON_NOTFOUND);
                break;

            // Stores the size and storage path reported by the library, then sends upload report
            // type 2.
            case SUCCESS_TO_DOWNLOAD_APK:
                if (msg.obj != null) {
                    AppDownloadInfo downloadInfo = (AppDownloadInfo) msg.obj;
                    mPreferencesDb.setNewVersionSize(downloadInfo.TOTALSIZE);
                    mPreferencesDb.setStoragePath(downloadInfo.STORAGEPATH);
                    updateReport(2,
                            "download success");
                    notifyDownload(IUpdateCallBack.CALL_BACK_SUCCESS);
                }
                break;

            // Progress reaches listeners only for a foreground download.
            case DOWNLOADING_APK:
                if (msg.obj != null && !mIsDownloadBg) {
                    AppDownloadInfo downloadInfo = (AppDownloadInfo) msg.obj;
                    notifyProgress(downloadInfo);
                }
                break;

            // Listeners are notified first, then failure report type 4 is sent.
            case FAILED_TO_DOWNLOAD_APK:
                notifyDownload(IUpdateCallBack.CALL_BACK_FAIL);
                updateReport(4,
                        "fail to download apk");
                break;

            // Replaces the blank description written when the newer version was recorded.
            case SUCCESS_TO_PULL_CHANGE_LOG:
                if (msg.obj != null) {
                    String description = (String) msg.obj;
                    mPreferencesDb.setNewVersionDescreption(description);
                    notifyPullChangeLog(IUpdateCallBack.CALL_BACK_SUCCESS);
                }
                break;

            case FAILED_TO_PULL_CHANGE_Log:
                notifyPullChangeLog(IUpdateCallBack.CALL_BACK_FAIL);
                updateReport(4,
                        "fail to pull change log");
                break;
            default:
                break;
            }
        }
    };

    // 成功检查新版本
    private static final int SUCCESS_TO_CHECK_APK_UPDATE = 1;
    // 新版本检查失败
    private static final int FAILED_TO_CHECK_REASON_NOTFOUND = -1;
    // 新版本其他原因检查失败
    private static final int FAILED_TO_CHECK_REASON_OTHERS = -2;
    // 成功下载APK
    private static final int SUCCESS_TO_DOWNLOAD_APK = 2;
    // 下载中
    private static final int DOWNLOADING_APK = 3;
    // APK下载失败
    private static final int FAILED_TO_DOWNLOAD_APK = -3;
    // 成功拉取更新日志
    private static final int SUCCESS_TO_PULL_CHANGE_LOG = 4;
    // 拉取更新日志失败
    private static final int FAILED_TO_PULL_CHANGE_Log = -4;

    /**
     * Version id sent with every update report; the constructor restores it from preferences.
     */
    private String mNewVersionId;

    /**
     * Persisted update state: check time, stored new version, force flag, description, size and
     * storage path.
     */
    PreferencesDB mPreferencesDb;

    /**
     * Lazy holder: INSTANCE is built on the first read of this class, which happens inside
     * getInstance after mContext is set, and JVM class initialization builds it only once.
     */
    private static class SingletoneHolder {
        static final UpdateManager INSTANCE = new UpdateManager();

    }

    /**
     * 获取对象实例<br/>
     *
     * @param context 传入的上下文
     * @return 工具对象实例
     */
    public static UpdateManager getInstance(Context context) {

        // Only the first call sets the context; later calls ignore their argument. The application
        // context is stored instead of the caller's, and a null argument falls back to
        // ECApplication.
        if (null == mContext) {

            if (null != context) {
                mContext = context.getApplicationContext();
            } else {
                mContext = ECApplication.instance().getApplicationContext();
            }

        }
        return SingletoneHolder.INSTANCE;
    }

    /**
     *
     * [构造函数]
     *
     */
    private UpdateManager() {
        // The handler fields and the version read need mContext, which is why construction must
        // follow the context assignment in getInstance.
        mUpdateCallBackList = new ArrayList<IUpdateCallBack>();

        mAppCheckNewVersionhandler = new MyAppCheckNewVersionHandler();
        mAppPullChangeLogHandler = new MyAppPullChangeLogHandler();
        mApkDownloadHandler = new MyAppDownloadHandler();
        mHwSelfUpdate = new HwSelfUpdate();

        localVersionCode = StringUtils.getVersionName(mContext);
        HwSelfUpdateUtility.setReportUrl(URL_FOR_HWSTUDY_UPDATE_REPORT);

        if (mPreferencesDb == null) {
            mPreferencesDb = PreferencesDB.getInstance();
        }

        // Restoring the id lets reports sent after a restart still carry the version they belong
        // to.
        mNewVersionId = mPreferencesDb.getNewVersionId();
    }

    /**
     *
     * [注册升级回调接口]
     *
     * @param updateCallback 回调指针
     * @return 0成功，其他失败
     */
    public int registerCallback(IUpdateCallBack updateCallback) {
        // A null listener is rejected with -1; an existing listener is not added twice, so each
        // event reaches it once.
        if (null == updateCallback) {
            return -1;
        }

        // Registration and removal are synchronized on the list itself.
        synchronized (mUpdateCallBackList) {
            if (!mUpdateCallBackList.contains(updateCallback)) {
                mUpdateCallBackList.add(updateCallback);
            }
        }

        return 0;
    }

    /**
     *
     * [取消升级回调接口]
     *
     * @param updateCallback 回调指针
     * @return 0成功，其他失败
     */
    public int unRegisterCallback(IUpdateCallBack updateCallback) {
        if (null == updateCallback) {
            return -1;
        }

        synchronized (mUpdateCallBackList) {
            if (mUpdateCallBackList.contains(updateCallback)) {
                mUpdateCallBackList.remove(updateCallback);
            }
        }

        return 0;
    }

    /**
     *
     * [清理回调接口]
     *
     */
    public void cleanCallbacks() {
        // Removes every listener; later events reach nobody until a listener registers again.
        synchronized (mUpdateCallBackList) {
            mUpdateCallBackList.clear();
        }
    }

    /**
     *
     * [进度回调]
     *
     * @param downloadInfo 下载信息
     * @return 0成功，其他失败
     */
    private int notifyProgress(AppDownloadInfo downloadInfo) {
        // The notify helpers call listeners in registration order, skip null entries and always
        // return 0.
        for (IUpdateCallBack cb : mUpdateCallBackList) {
            if (null != cb) {
                cb.notifyProgress(downloadInfo);
            }
        }
        return 0;
    }

    /**
     *
     * [APP下载完成回调]
     *
     * @param resCode 下载结果
     * @return 0成功，其他失败
     */
    private int notifyDownload(int resCode) {
        for (IUpdateCallBack cb : mUpdateCallBackList) {
            if (null != cb) {
                cb.notifyDownload(resCode);
            }
        }
        return 0;
    }

    /**
     *
     * [拉去更新日志完成回调]
     *
     * @param resCode 回调结果
     * @return 0成功，其他失败
     */
    private int notifyPullChangeLog(int resCode) {
        for (IUpdateCallBack cb : mUpdateCallBackList) {
            if (null != cb) {
                cb.notifyPullChangeLog(resCode);
            }
        }
        return 0;
    }

    /**
     *
     * [检查新版本完成回调]
     *
     * @param resCode 结果
     * @return 0成功，其他失败
     */
    private int notifyCheckNewVersion(int resCode) {
        for (IUpdateCallBack cb : mUpdateCallBackList) {
            if (null != cb) {
                cb.notifyCheckNewVersion(resCode);
            }
        }
        return 0;
    }

    /**
     *
     * [保留指定的小数位数]
     *
     * @param num 待修改数值
     * @param places 小数位的位数
     * @return 返回修改后的值
     */
    public static double rounding(double num, int places) {
        // BigDecimal(double) takes the exact binary value, then HALF_UP rounds it to the given
        // places; rounding(2.25, 1) gives 2.3.
        return new BigDecimal(num).setScale(places, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     *
     * [获取新版本的大小信息]
     *
     * @return 返回新版本的大小
     */
    public static String getNewVersionSize() {
        long size = PreferencesDB.getInstance().getNewVersionSize();

        // Bytes become megabytes with one decimal: 5,767,168 bytes is 5.5, giving "5.5 MB"; a size
        // of 0 gives "0.0 MB".
        return rounding(((size / 1024d) / 1024d), 1) + " MB";
    }

    /**
     *
     * [是否有新版本的更新，如果有新版本就显示，没有新版本就不显示]
     *
     * @return 返回结果， true表示有新版本，false表示没有
     */
    public boolean hasNewVersion() {
        // The stored code comes from the last successful check, or is reset to the local code when
        // the server reports no newer version.
        int newVersionCode = mPreferencesDb.getNewVersionCode();

        if (newVersionCode > localVersionCode) {
            return true;
        }
        return false;
    }

    /**
     *
     * [每次打开查看是否现在处于需要检查新版本的时间]
     *
     * @return 返回结果， true表示可以检查新版本，false表示不可以
     */
    public boolean checkUpdateTime() {
        boolean result = false;

        // A pending forced update skips the interval entirely.
        if (PreferencesDB.getInstance().getIsForceUpdate()) {
            return true;
        }

        long timeLast = mPreferencesDb.getCheckTime();

        long timeNow = System.currentTimeMillis();

        // For example, a last check 25 h ago gives 90,000,000 ≥ 86,400,000, so the method returns
        // true.
        if ((timeNow - timeLast) >= CHECK_TIME_SPAN_24) {
            result = true;
        }

        return result;
    }

    /**
     *
     * [检车版本更新逻辑启动]
     *
     */
    public boolean checkUpdateLogicStart() {

        // With force set, it checks and returns false. At 72 h or more it checks and returns true.
        // Strictly between 24 h and 72 h it checks and returns false. At 24 h or less, including
        // exactly 24 h, it makes no request and answers from stored state.
        boolean isNeed = false;

        long timeLast = mPreferencesDb.getCheckTime();
        long timeNow = System.currentTimeMillis();
        long time = timeNow - timeLast;

        if (PreferencesDB.getInstance().getIsForceUpdate()) {
            startCheckNewVersion();
        } else if (time >= CHECK_TIME_SPAN_72) {

            Log.i("Log", "time >= CHECK_TIME_SPAN_24");
            startCheckNewVersion();
            isNeed = true;
        } else if (time > CHECK_TIME_SPAN_24 && time < CHECK_TIME_SPAN_72) {
            startCheckNewVersion();
        } else {

            Log.i("Log", "time <= CHECK_TIME_SPAN_24");
            // This cached answer uses the version code stored by earlier checks.
            if (hasNewVersion()) {
                notifyCheckNewVersion(IUpdateCallBack.CALL_BACK_SUCCESS);
            } else {
                notifyCheckNewVersion(FAILED_TO_CHECK_REASON_OTHERS);
            }

        }

        return isNeed;
    }

    /**
     *
     * [开始系统检查新版本方法]
     *
     */
    public void startCheckNewVersion() {
        // A check starts only from STATUS_INIT; while a check, change-log pull or download is
        // marked as running, the call is silently ignored.
        synchronized (asyncLock) {
            if (mCurStatus == STATUS_INIT) {
                mCurStatus = STATUS_CHECK_NEW_VERSION;
                HwSelfUpdateUtility.setCheckUrl(URL_FOR_HWSTUDY_UPDATE);
                mHwSelfUpdate.startCheckNewVersion(packageName, mContext,
                        mAppCheckNewVersionhandler);
            }
        }
    }

    /**
     *
     * [开始拉去新版本更新日志方法]
     *
     */
    public void startPullChangeLog() {
        synchronized (asyncLock) {
            // Called by the handler after a successful check; if a download is marked as running
            // at that point, no change log is pulled.
            if (mCurStatus == STATUS_INIT) {
                mCurStatus = STATUS_PULL_CHANGE_LOG;
                mHwSelfUpdate.startPullChangeLog(mContext,
                        mAppPullChangeLogHandler);
            }
        }
    }

    /**
     *
     * [再次确认是否已经下载完成了最新的更新包文件]
     *
     * @return 返回下载结果，true表示下载完成，false表示没有
     */
    public boolean isFileDownloadComplete() {
        // Looks at the copy placed by doDownloadSuccess. A missing or unreadable archive gives
        // null and false; an archive with a version code equal to or above the stored code counts
        // as complete.
        String archiveFilePath = FileUtils.SDPATH + FileUtils.APKNAME;

        PackageManager pm = mContext.getPackageManager();

        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);

        if (null != info
                && info.versionCode >= PreferencesDB.getInstance()
                        .getNewVersionCode()) {
            return true;
        }

        return false;
    }

    /**
     *
     * [开始下载APP方法]
     *
     * @param isDownloadBg 是否是后台后台升级更新
     * @return 是否成功
     */
    public boolean startDownloadApp(boolean isDownloadBg) {
        // A new download may start from any status except an active download; it then sends report
        // type 1.
        boolean res = true;

        synchronized (asyncLock) {
            if (STATUS_DOWNLOAD_APP != mCurStatus) {
                mCurStatus = STATUS_DOWNLOAD_APP;
                mIsDownloadBg = isDownloadBg;

                mHwSelfUpdate.startDownloadApp(mContext, mApkDownloadHandler);

                updateReport(1, "start to download");
            } else {
                // A repeated call returns false. A foreground request moves a running background
                // download to foreground so progress starts flowing, but a background request
                // never hides a foreground one.
                if (!isDownloadBg) {
                    mIsDownloadBg = isDownloadBg;
                }
                res = false;
            }
        }

        return res;
    }

    /**
     *
     * [开始安装APK方法]
     *
     * @param context 安装的上下文
     * @param path 安装的路径
     * @param packageName 包完整的名称
     */
    public void startInstallApk(Context context, String path,
            String packageName) {
        // Missing arguments send failure report type 4 and skip installation.
        if (context == null || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(packageName)) {
            updateReport(4, "update fail");
            return;
        }

        synchronized (asyncLock) {
            mHwSelfUpdate.startInstallApk(context, path, packageName);
            // Report type 3 is sent as soon as the installer has been started.
            updateReport(3, "update success");
        }
    }

    /**
     *
     * [向升级平台上报更新结果]
     *
     * @param type 更新类型：1开始下载，2下载成功，3安装，4失败
     * @param des 描述信息
     */
    private void updateReport(int type, String des) {
        // Only types 1 to 4 are reported; any other value is ignored. Each report carries
        // mNewVersionId and this app's package name.
        if (2 == type || 1 == type
                || 3 == type
                || 4 == type) {
            synchronized (asyncLock) {
                mHwSelfUpdate.startReportAppUpdateLog(mContext, type, mNewVersionId,
                        des, packageName);
            }
        }

    }

    /**
     *
     * [查看是否已到需要再次提示新版本的时间]
     *
     * @return 返回结果， true表示可以提示，false表示不可以
     */
    public boolean checkNotifyTime() {
        // Uses the 72 h span against a separate reminder timestamp, which nothing in this class
        // sets.
        boolean result = false;

        long timeLast = mPreferencesDb.getCheckNotifyTime();

        long timeNow = System.currentTimeMillis();

        if ((timeNow - timeLast) >= CHECK_TIME_SPAN_72) {
            result = true;
        }

        return result;
    }

    /**
     * Each callback resets the status before posting, so the handler's follow-up
     * startPullChangeLog can run.
     */
    public class MyAppCheckNewVersionHandler extends AppCheckNewVersionHandler {

        @Override
        public void handleCheckFailed(int statusCode) {

            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }

            // Status 0 means no newer version and 1 to 3 are other failures; any other code posts
            // nothing, so listeners are not told.
            switch (statusCode) {
            case 0:
                mHandler.sendEmptyMessage(FAILED_TO_CHECK_REASON_NOTFOUND);
                break;

            case 1:
            case 2:
            case 3:
                mHandler.sendEmptyMessage(FAILED_TO_CHECK_REASON_OTHERS);
                break;

            default:
                break;
            }
        }

        @Override
        public void handleCheckSuccess(AppNewVersionInfo newVersionInfo) {
            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }
            // A missing version code is treated as no newer version.
            if (newVersionInfo.VERSION_CODE == null) {
                mHandler.sendEmptyMessage(FAILED_TO_CHECK_REASON_NOTFOUND);
            } else {
                // Clears the force flag before comparing; the handler sets it again from
                // FORCEREMIND only when a newer version is posted.
                mPreferencesDb.setIsForceUpdate(false);
                // Local 120 with server "120" counts as no update, while "121" is posted as
                // success; a non-numeric code throws NumberFormatException from this callback.
                if (localVersionCode >= Integer
                        .parseInt(newVersionInfo.VERSION_CODE)) {
                    mHandler.sendEmptyMessage(FAILED_TO_CHECK_REASON_NOTFOUND);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            SUCCESS_TO_CHECK_APK_UPDATE, newVersionInfo));
                }
            }
        }
    }

    public class MyAppPullChangeLogHandler extends AppPullChangeLogHandler {

        @Override
        public void pullChangeLogSuccess(List<UpdateDetailItem> updateDetails) {
            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }
            // Item contents are joined with no separator; a null list still posts success with an
            // empty string.
            StringBuilder features = new StringBuilder("");
            if (updateDetails != null) {
                for (UpdateDetailItem updateDetailItem : updateDetails) {
                    features.append(updateDetailItem.getContent());
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(
                    SUCCESS_TO_PULL_CHANGE_LOG, features.toString()));
        }

        @Override
        public void pullChangeLogFailed() {
            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }
            mHandler.sendEmptyMessage(FAILED_TO_PULL_CHANGE_Log);
        }

    }

    public class MyAppDownloadHandler extends AppDownloadHandler {
        @Override
        public void doInDownloadProgress(AppDownloadInfo downloadInfo) {

            // Progress messages leave the status unchanged, so the download stays marked as
            // running.
            Message msg = new Message();
            msg.obj = downloadInfo;
            msg.what = DOWNLOADING_APK;
            mHandler.sendMessage(msg);
        }

        @Override
        public void doDownloadFailed(int statusCode) {
            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }
            // Codes 1 to 6 post a failure; any other code only resets the status and notifies no
            // one.
            switch (statusCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                mHandler.sendEmptyMessage(FAILED_TO_DOWNLOAD_APK);
                break;
            default:
                break;
            }
        }

        @Override
        public void doDownloadSuccess(AppDownloadInfo downloadInfo) {
            synchronized (asyncLock) {
                mCurStatus = STATUS_INIT;
            }
            // The package is copied to the fixed path that isFileDownloadComplete reads, the
            // library's file is deleted, and only then is success posted.
            String targetApkStorePath = FileUtils.SDPATH;
            // 拷贝文件
            FileUtils.CopySdcardFile(downloadInfo.STORAGEPATH, targetApkStorePath,
                    FileUtils.APKNAME);
            // 删除原文件
            FileUtils.delFile(downloadInfo.STORAGEPATH);

            mHandler.sendMessage(mHandler.obtainMessage(
                    SUCCESS_TO_DOWNLOAD_APK, downloadInfo));
        }

    }

}
