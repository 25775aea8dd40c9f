package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.update.BaseUpdateCallback;
import com.dalvoto.honorstudy.huawei.update.UpdateManager;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.huawei.walletapi.server.download.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Jobs 19-25 from the Me tab, the third tab of the main screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NewMain main;
    private View me;

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
        BaseUpdateCallback.isChinking = false;
        new File(FileUtils.SDPATH + FileUtils.APKNAME).delete();
        System.setProperty("update.data.file", "stubs/stubserver/update/update.properties");
    }

    @After
    public void tearDown() {
        ScreenTestSupport.finish();
        UpdateManager.getInstance(app).cleanCallbacks(); // it outlives the screens
        System.clearProperty("update.data.file");
        System.clearProperty("hwid.account.file");
        ECApplication.setIs_hw_feed(false);
    }

    /** Starts the main screen and opens its Me tab. */
    private void openMeTab() {
        main = ScreenTestSupport.main();
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        me = main.findViewById(R.id.login_layout).getRootView();
        ScreenTestSupport.waitFor(() -> false);
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        me.findViewById(id).performClick();
    }

    private void signIn() {
        ScreenTestSupport.signIn(main);
        // Picasso shows the loaded picture in a subclass of BitmapDrawable; the placeholder is a plain one.
        ScreenTestSupport.waitFor(() -> ((ImageView) me.findViewById(R.id.img_face)).getDrawable().getClass() != BitmapDrawable.class);
    }

    /** Job 19: the header signs in, logs in to the server, shows name and avatar; the next start keeps it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerSignsInAndAccountRemovalSignsOut() {
        openMeTab();
        assertEquals(main.getString(R.string.click_login), text(R.id.textview_username));
        signIn();

        assertEquals("10086001", StubServer.requests("/login").get(0).param("huaweiId"));
        assertEquals(1, ScreenTestSupport.userId());
        assertEquals("Test User", text(R.id.textview_username));
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) me.findViewById(R.id.img_face)).getDrawable();
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.head_pic_size), avatar.getBitmap().getWidth());
        int middle = avatar.getBitmap().getWidth() / 2; // the stand-in serves the account's picture in one colour
        assertEquals(0xff000000 | ("/head/10086001.png".hashCode() & 0xffffff), avatar.getBitmap().getPixel(middle, middle));
        String stored = app.getSharedPreferences(HwAccountManager.HWID_CONFIG_PREF, Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("Test User") || stored.contains("stub-access-token"));

        // The next start restores the stored account.
        openMeTab();
        assertEquals("Test User", text(R.id.textview_username));

        // The HUAWEI ID app tells that the account is removed: the app signs out.
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"));
        ScreenTestSupport.waitFor(() -> ScreenTestSupport.userId() == 0);
        assertEquals(0, ScreenTestSupport.userId());
        assertEquals(main.getString(R.string.click_login), text(R.id.textview_username));
    }

    /** Job 20: signed in, the balance and H-coins show; with no wallet app both rows open the download, which refuses an unsigned wallet. */
    @Test
    public void walletShowsBalanceAndRowsOpenTheDownload() throws Exception {
        openMeTab();
        signIn();
        for (int i = 0; i < 8 && !text(R.id.tv_wallet_money).equals("¥20.50"); i++) { // the TLS query is slow
            ScreenTestSupport.waitFor(() -> text(R.id.tv_wallet_money).equals("¥20.50"));
        }

        assertEquals(View.VISIBLE, me.findViewById(R.id.ll_wallet).getVisibility());
        assertEquals("¥20.50", text(R.id.tv_wallet_money));
        assertEquals("12.00", text(R.id.tv_wallet_spend));
        tap(R.id.ll_wallet_banlance);
        assertEquals(DownloadActivity.class.getName(), ScreenTestSupport.nextStarted(main).getComponent().getClassName());
        Thread.sleep(300); // the wallet API drops taps closer together
        tap(R.id.ll_wallet_hcoin);
        Intent started = ScreenTestSupport.nextStarted(main);
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());

        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wallet_sdk_sure_use_flow).performClick(); // the data-usage prompt
        ScreenTestSupport.waitFor(download::isFinishing);
        assertEquals(download.getString(R.string.wallet_sdk_app_signature_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(download.getCacheDir(), "com.huawei.wallet.HwWallet.apk").exists());
    }

    /** Job 20: when the gateway refuses the account's token, the app says so and signs out. */
    @Test
    public void refusedWalletTokenSignsOut() throws Exception {
        File account = File.createTempFile("account", ".properties");
        Files.write(account.toPath(), ("userID=10086002\nuserName=Other User\naccesstoken=expired-token\n"
                + "headPictureURL=http://static.example/head/10086002.png\nuserValidStatus=1\n").getBytes("UTF-8"));
        System.setProperty("hwid.account.file", account.getPath());
        openMeTab();
        tap(R.id.login_layout);
        String refused = main.getString(R.string.account_invalid_again_login);
        for (int i = 0; i < 8 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) { // the TLS query is slow
            ScreenTestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.click_login), text(R.id.textview_username));
        assertEquals(View.GONE, me.findViewById(R.id.ll_wallet).getVisibility());
    }

    /** Job 23: with the system feedback app present, the feedback row goes there (else to Activity_FeedBack). */
    @Test
    public void feedbackRowOpensTheSystemFeedbackApp() {
        openMeTab();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.huawei.phoneservice", "Feedback"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.huawei.phoneservice", "Feedback"),
                new IntentFilter("com.huawei.phoneservice.FEEDBACK"));
        ((ECApplication) app).find_HW();
        tap(R.id.feedback_layout);
        Intent feedback = ScreenTestSupport.nextStarted(main);
        assertEquals("com.huawei.phoneservice.FEEDBACK", feedback.getAction());
        assertEquals(21, feedback.getIntExtra("appId", 0));
    }

    /** Job 25: the check at start finds a newer version (dialog, red dot), Update downloads and installs it. */
    @Test
    public void startupCheckOffersTheNewVersionAndUpdateInstallsIt() throws Exception {
        System.setProperty("update.data.file", "stubs/stubserver/update/update-new.properties");
        PreferencesDB.getInstance().setAppIsHome(true); // as a run left it that ended without the back key
        ((ECApplication) app).onCreate(); // the next start of the process
        openMeTab();
        ScreenTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_updata).getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_available), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(FileUtils.SDPATH + FileUtils.APKNAME);
        ScreenTestSupport.waitFor(() -> apk.exists() && !BaseUpdateCallback.isDownLoading);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("stubs/stubserver/update/study-1.1.apk").length(), new File(install.getData().getPath()).length());
    }

    /** Job 25: each tap on the update row with no newer version on the server says so. */
    @Test
    public void updateTapWithNoNewVersionSaysSo() {
        openMeTab();
        for (int taps = 1; taps <= 2; taps++) {
            tap(R.id.rl_updata);
            int shown = taps;
            ScreenTestSupport.waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals(shown, ShadowToast.shownToastCount());
            assertEquals(main.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, me.findViewById(R.id.iv_updata).getVisibility());
    }
}
