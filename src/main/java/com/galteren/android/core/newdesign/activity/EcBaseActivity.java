/*
 * Base for the app's activities that ties each screen to the background SyncService, EventBus and
 * the permission check. onCreate sets orientation from Config, binds SyncService unless progress
 * sync or login is disabled, and applies the Theme.Emui style when it exists. Once connected, it
 * registers its own Messenger with the service as a client and asks it to start a sync. onResume
 * registers with EventBus and redirects to NewMain when checkPermission returns a non-empty array;
 * onPause unregisters and asks the service to preload user content metadata; onDestroy unbinds. A
 * finish-activity event clears the activity stack and relaunches NewMain.
 */
package com.galteren.android.core.newdesign.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EventBusFinishActivity;
import com.galteren.android.core.newdesign.util.ActivityContainer;
import com.galteren.android.core.newdesign.util.PermissionUtils;
import com.galteren.android.core.newdesign.util.Utils;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.newrelic.agent.android.NewRelic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class EcBaseActivity extends EcBaseTokenValidationActivity{

    /**
     * Uncaught-exception handler that ends the activity with RESULT_CANCELED so its caller sees a
     * failed result. The weak reference lets the activity be garbage-collected, and nothing is
     * done once it has been.
     */
    protected static class SdkCrashHandler implements Thread.UncaughtExceptionHandler {
        private WeakReference<Activity> activityRef;

        public SdkCrashHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // return failed result when sdk crashes
                Intent result = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, result);
                activity.finish();
            }
        }
    }

    /**
     * Local endpoint handed to SyncService as replyTo, so the service can send messages back to
     * IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler(this));
    /**
     * Set when the service connects and cleared on disconnect; while it is null, messages meant
     * for the service are dropped.
     */
    private Messenger serviceMessenger = null;
    /**
     * Holds bindService's result so onDestroy unbinds only a connection that was actually bound;
     * unbindService on an unbound connection throws IllegalArgumentException.
     */
    private boolean isSyncServiceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            Message msg;
            try {
                // REGISTER_CLIENT goes first and carries replyTo, so the service knows where to
                // reply before START_SYNC asks it to sync. If this first send throws, START_SYNC
                // is never sent.
                msg = Message.obtain(null, EcConstants.ServiceMessage.REGISTER_CLIENT.getValue());
                msg.replyTo = messenger;
                serviceMessenger.send(msg);
                msg = Message.obtain(null, EcConstants.ServiceMessage.START_SYNC.getValue());
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
        }
    };

    /**
     * Sends only while connected: before onServiceConnected or after a disconnect, the message is
     * discarded, and a RemoteException is printed rather than rethrown.
     */
    protected void sendMessageToSyncService(Message msg){
        if(serviceMessenger != null){
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, with a weak reference, so a queued message cannot keep a destroyed activity in
     * memory. Each message goes to the default Handler handling.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<EcBaseActivity> baseActivityRef = null;

        public IncomingHandler(EcBaseActivity baseActivity) {
            baseActivityRef = new WeakReference<EcBaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            EcBaseActivity activity = baseActivityRef.get();

            super.handleMessage(msg);
        }
    }

    /**
     * create option for image loader
     */
    public static DisplayImageOptions getCacheOptions(int resId){
        // Uses one drawable as the placeholder for loading, empty URI and failure. Images are
        // cached in memory and on disk, EXIF orientation is honoured, and decoding subsamples by a
        // whole-number factor into RGB_565, which takes 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnFail(resId)
                        .showImageForEmptyUri(resId)
                        .showImageOnLoading(resId)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .resetViewBeforeLoading(false)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * On a failed request, shows a dialog listing each denied permission that has a prompt string
     * (only phone state and external storage add a line). It offers to open the app's settings
     * page or to finish. A successful request needs no action here.
     */
    private PermissionUtils.PermissonListener mPermissonListener = new PermissionUtils.PermissonListener() {

        @Override
        public void onRequested(boolean requestSucc, String[] permission, int[] grantResults) {
            Log.e("newMain PermissonListener", requestSucc + "");
            if (!requestSucc) {
                StringBuilder sb = new StringBuilder();
                // grantResults and permission are read as parallel arrays, index i of one matching
                // index i of the other.
                for(int i=0;i<grantResults.length;i++){
                    if (grantResults[i] ==PackageManager.PERMISSION_DENIED){
                        if (permission[i].equals("android.permission.READ_PHONE_STATE")){
                            sb.append("\n"+getResources().getString(R.string.prompt_go_setting_permgrouplab_phoneCalls));
                        } else if (permission[i].equals("android.permission.READ_EXTERNAL_STORAGE")){
                            sb.append("\n" + getResources().getString(R.string.prompt_go_setting_permgrouplab_storage)) ;
                        }
                    }
                }
                AlertDialog.Builder agreementDialog = new AlertDialog.Builder(EcBaseActivity.this);
                agreementDialog.setTitle(getResources().getString(R.string.prompt));
                agreementDialog.setMessage(getResources().getString(R.string.prompt_coce_permisson_setting) + sb.toString());
                agreementDialog.setPositiveButton(getResources().getString(R.string.prompt_go_setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.showInstalledAppDetails(EcBaseActivity.this, "com.dalvoto.honorstudy.huawei");
                    }
                });
                agreementDialog.setNegativeButton(getResources().getString(R.string.ql_cacel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EcBaseActivity.this.finish();
                    }
                });
                // Not cancelable, so the user has to pick one of the two buttons.
                agreementDialog.setCancelable(false);
                agreementDialog.create();
                agreementDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NewRelic.setInteractionName(getClass().getSimpleName());
        setLanguage();

        // Portrait when Config says so, landscape in every other case.
        if (Config.isOrientationPortrait(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);

        // bind to SyncService to sync progress data with backend
        if (!Config.getDisableProgressSync(this) && !Config.getDisableLogin(this)) {
            // Binds only when both progress sync and login are enabled; BIND_AUTO_CREATE starts
            // the service if it is not already running.
            isSyncServiceBound = bindService(new Intent(this, SyncService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // getIdentifier returns 0 when no such resource exists, so the theme is applied only where
        // the device provides it.
        final int EMUI = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if(EMUI != 0)
            setTheme(EMUI);
    }

    private void setLanguage() {
        Locale.getDefault().toString();
    }

    /**
     * Replaces the default Locale and updates the base context's resource configuration, so later
     * resource lookups resolve in that language.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because greenrobot EventBus rejects registering the same subscriber twice;
        // paired with the unregister in onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        String[] mCheckPermission = PermissionUtils.checkPermission(this, PermissionUtils.sPermissions);

        Log.e("BaseFragmentActivity onCreate", "" + mCheckPermission);

        // A non-empty result from checkPermission sends the user to NewMain and closes this
        // screen.
        if (mCheckPermission != null && mCheckPermission.length >= 1) {
            Intent newMainIntent = new Intent();
            newMainIntent.setClassName(this, "com.dalvoto.honorstudy.huawei.ui.NewMain");
            newMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newMainIntent);
            finish();

        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread. Since only a resumed
     * activity is registered, the one in front clears the stack and relaunches NewMain.
     */
    public void onEventMainThread(EventBusFinishActivity mEventBusFinishActivity) {
        ActivityContainer.getInstance().cleanActivityStack();
        Intent newMainIntent = new Intent();
        newMainIntent.setClassName(this, "com.dalvoto.honorstudy.huawei.ui.NewMain");
        newMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newMainIntent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Sent on every pause, after unregistering from EventBus, and dropped if the service is
        // not connected.
        sendMessageToSyncService(Message.obtain(null, EcConstants.ServiceMessage.PRE_LOAD_USER_CONTENT_METADATA.getValue()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbind from SyncService
        if (isSyncServiceBound) {
            isSyncServiceBound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        String activityName = this.getClass().getSimpleName();

        // Reports low memory as an EcGaManager event tagged with the activity's class name, the
        // current connectivity type and a timestamp.
        EcGaManager.getInstance().sendGaEvent(activityName, "Application",
                "Memory",
                EcGaEventsUtil.getGaOnLowMemoryEvent(NetworkHelper.getConnectivityType(this)),
                EcGaEventsUtil.getGaEventTimeStamp());
    }

    /**
     * Shows a toast of the passed in message (in Default locale).
     *
     * @param message
     *            String message to show in toast
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
