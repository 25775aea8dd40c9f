package com.huawei.walletapi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

import com.huawei.walletapi.server.download.DownloadActivity;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletManagerTest {

    @Before
    public void startGateway() throws Exception {
        WalletGateway.start();
    }

    private static ResponseResult query(String accessToken) throws InterruptedException {
        BlockingQueue<ResponseResult> results = new LinkedBlockingQueue<ResponseResult>();
        QueryParams params = new QueryParams("YOUR_WALLET_USER_ID", accessToken, "account-1",
                RuntimeEnvironment.getApplication());
        WalletManager.getInstance().queryWalletInfo(params, results::add);
        ResponseResult result = results.poll(40, TimeUnit.SECONDS);
        assertNotNull("no answer from the wallet query", result);
        return result;
    }

    @Test
    public void queryReportsBalanceAndHCoinsFromTheGateway() throws Exception {
        ResponseResult result = query("wallet-token-alice");
        assertEquals("0", result.getReturnCode());
        assertEquals(123.45f, result.getBalance(), 0.001f);
        assertEquals(67.89f, result.gethCoin(), 0.001f);
    }

    @Test
    public void invalidTokenGivesMinusSix() throws Exception {
        assertEquals("-6", query("expired-token").getReturnCode());
    }

    @Test
    public void balanceWithoutWalletAppOpensDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletManager.getInstance().startBalanceActivity(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        // It opens on the data-usage prompt.
        Robolectric.buildActivity(DownloadActivity.class, started).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        TextView message = prompt.findViewById(R.id.wallet_sdk_use_flow_message);
        assertEquals(activity.getString(R.string.wallet_sdk_use_flow_reminder), message.getText().toString());
    }

    @Test
    public void downloadedWalletWithoutTheWalletSignatureIsRefused() throws Exception {
        StubServer.start();
        WalletGateway.registerDownload(StubServer.server());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wallet_sdk_sure_use_flow).performClick();
        for (int i = 0; i < 120 && !download.isFinishing(); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(download.isFinishing());
        assertEquals(download.getString(R.string.wallet_sdk_app_signature_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(download.getCacheDir(), "com.huawei.wallet.HwWallet.apk").exists());
    }
}
