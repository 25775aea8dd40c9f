/*
 * Exercises HwAccountManager's sign-in, silent sign-in and sign-out against a Robolectric
 * activity. A callback records every answer map in order and keeps any map that carries a userID,
 * both through persistAccountInfos and in the current AccountInfo. The test checks the in-memory
 * account, the login status and the account read back from local storage. It also checks that the
 * user id never appears in plain text in the HWID preferences. The order of calls matters, because
 * the later assertions index the recorded answers by position.
 */
package com.dalvoto.honorstudy.huawei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.huawei.hwid.openapi.out.IHwIDCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwAccountManagerTest {

    /**
     * Answers arrive in call order: index 0 is the first sign-in, 1 the silent sign-in and 2 the
     * sign-out.
     */
    private final List<HashMap> answers = new ArrayList<HashMap>();

    /** Keeps the account as the screens' callbacks do (UserCenter_Fragment.updateInfo). */
    private final IHwIDCallBack callBack = new IHwIDCallBack() {
        @Override
        public void onUserInfo(HashMap map) {
            answers.add(map);
            // Maps without a userID are recorded but not kept, which is how the sign-out answer
            // passes through.
            if (map.get("userID") != null) {
                HashMap<String, String> keep = new HashMap<String, String>();
                keep.put(HwAccountManager.USER_ID, (String) map.get("userID"));
                keep.put(HwAccountManager.AT, (String) map.get("accesstoken"));
                HwAccountManager.persistAccountInfos(keep);
                HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfo(map);
            }
        }
    };

    @Test
    public void signInKeepsTheAccountEncryptedAndSignOutDropsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        HwAccountManager.loginHwAccount(activity, callBack, false);
        // Idling the main looper lets the sign-in callback run before the account is read.
        shadowOf(Looper.getMainLooper()).idle();

        AccountInfo current = HwAccountManager.getIntance().getCurrentAccountInfo();
        assertEquals("10086001", current.getUserID());
        assertEquals("Test User", current.getAccountName());
        assertEquals(1, current.getUserValidStatus());
        assertEquals(HwAccountManager.APP_HWACCOUNT_LOGIN, HwAccountManager.getHwAccountLoginStatus(activity));
        // A fresh AccountInfo filled from local storage shows the account was written out, not
        // just held in memory.
        AccountInfo stored = new AccountInfo();
        stored.parseAccountInfoFromLocal();
        assertEquals("10086001", stored.getUserID());
        // The stored user id must not appear in the raw preference values, so the data is kept in
        // an encoded form.
        assertFalse(activity.getSharedPreferences(HwAccountManager.HWID_CONFIG_PREF, Context.MODE_PRIVATE)
                .getAll().toString().contains("10086001"));

        // A silent sign-in later in the run gets the same account.
        HwAccountManager.loginHwAccount(activity, callBack, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The silent sign-in, passed true, gives the second answer with the same user.
        assertEquals("10086001", answers.get(1).get("userID"));

        HwAccountManager.logoutHwAccount(activity, callBack);
        assertEquals("logout", answers.get(2).get("type"));
        assertEquals(HwAccountManager.APP_HWACCOUNT_LOGOUT, HwAccountManager.getHwAccountLoginStatus(activity));
        // After sign-out the current account has no user id.
        assertEquals(null, HwAccountManager.getIntance().getCurrentAccountInfo().getUserID());
    }
}
