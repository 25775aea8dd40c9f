/*
 * Drives the launcher activity through the permission screen, the agreement dialog, the three-tab
 * pager and the double-back exit under Robolectric. launch() builds each NewMain from the
 * package's launch intent and records its controller, so tearDown can take down every screen a
 * test started, including second and third launches. answerPermissions plays the user's side of
 * the system dialog by building PermissionActivity from the intent NewMain started and sending one
 * result for all its permissions. assertExits turns System.exit into a SecurityException so the
 * test keeps running and can check the status.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.ui.fragment.BookType_Fragment;
import com.dalvoto.honorstudy.huawei.ui.fragment.NewMian_Fragment_List;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.view.HonerViewPager;
import com.galteren.android.core.newdesign.activity.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 7: the start through the permission gate and the agreement to the three tabs, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class NewMainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<NewMain>> started = new ArrayList<>();

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
        // Every launch starts at the gate unless a test grants NewMain.sPermissions first, as the
        // agreement and back-key tests do.
        shadowOf(app).denyPermissions(NewMain.sPermissions);
    }

    @After
    public void tearDown() {
        for (ActivityController<NewMain> c : started) {
            // Runs the lifecycle back down in order from the resumed state that setup() left.
            c.pause().stop().destroy();
        }
    }

    /** Android starts the launcher activity of the app. */
    private NewMain launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // gate or the dialog is already shown on return.
        ActivityController<NewMain> c = Robolectric.buildActivity(NewMain.class, launch).setup();
        started.add(c);
        return c.get();
    }

    /** The user answers the system's permission dialog that PermissionActivity opens. */
    private void answerPermissions(int answer) {
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // was started since the last one.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One answer for all: with three requested permissions and PERMISSION_DENIED the array is
        // {-1, -1, -1}.
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The results array alone does not change the package state; granting in the shadow
            // lets any later permission check pass too.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Robolectric does not answer a permission request by itself, so the callback is called
        // directly with the request's own code.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs r, which must end the process with System.exit(0) (a SecurityManager stops it). */
    private static void assertExits(Runnable r) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty check lets every other permission through; only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, so System.exit(0) surfaces as "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it.
            fail("no System.exit");
        } catch (RuntimeException e) {
            Throwable t = e;
            // Click handlers or the looper may wrap the exception; the walk stops at the first
            // SecurityException or at the root cause, where the message check then fails.
            while (!(t instanceof SecurityException) && t.getCause() != null) {
                t = t.getCause();
            }
            assertEquals("exit 0", t.getMessage());
        } finally {
            // Restored even on failure, so later tests run with the earlier manager.
            System.setSecurityManager(old);
        }
    }

    /** Job 1: granted permissions, the agreement accepted, then the three tabs on a pager that follows them. */
    @Test
    public void startGoesThroughTheGateAndAgreementToThreeTabs() {
        NewMain main = launch();
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.w_hw_study), shadowOf(agreement).getTitle().toString());
        // No adapter yet: the pager is filled only after the agreement is accepted.
        assertNull(((HonerViewPager) main.findViewById(R.id.viewpager)).getAdapter());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The box was not touched, so it starts ticked and the accepted agreement is stored as
        // "1".
        assertEquals("1", PreferencesDB.getInstance().getAgreeTip());
        // The account receiver is registered once, so each account change is handled once.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE")).stream()
                .filter(r -> r.getClass().getEnclosingClass() == NewMain.class).count());

        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(main.getString(R.string.main_home), bar.getTabAt(0).getText());
        assertEquals(main.getString(R.string.main_myec), bar.getTabAt(1).getText());
        assertEquals(main.getString(R.string.main_my), bar.getTabAt(2).getText());
        HonerViewPager pager = (HonerViewPager) main.findViewById(R.id.viewpager);
        NewMain.MyFragmentPagerAdapter pages = (NewMain.MyFragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof NewMian_Fragment_List);
        assertTrue(pages.getItem(1) instanceof BookType_Fragment);
        assertTrue(pages.getItem(2) instanceof UserCenter_Fragment);

        // The link works both ways: a tab moves the pager, and a page change moves the selected
        // tab.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1); // a swipe
        assertEquals(1, bar.getSelectedNavigationIndex());

        // The next start skips the agreement.
        ShadowAlertDialog.reset();
        // Permissions stay granted in the shadow and the tip is "1", so this start shows no dialog
        // at all.
        NewMain again = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, again.getActionBar().getTabCount());
    }

    /** Job 1: a refused permission shows the dialog; "go to settings" opens the app's details; both buttons finish. */
    @Test
    public void refusedPermissionShowsTheSettingsDialog() {
        NewMain main = launch();
        answerPermissions(PackageManager.PERMISSION_DENIED);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The message starts with the settings prompt and names the storage permission group.
        assertTrue(shadowOf(refused).getMessage().toString().startsWith(main.getString(R.string.prompt_coce_permisson_setting)));
        assertTrue(shadowOf(refused).getMessage().toString().contains(main.getString(R.string.prompt_go_setting_permgrouplab_storage)));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(main.isFinishing());
        // No tabs means the refused start never built the main screen.
        assertEquals(0, main.getActionBar().getTabCount());

        // A fresh launch asks again because setUp's denial is still in force.
        NewMain other = launch();
        answerPermissions(PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    /** Job 1: the agreement's links, its "don't ask again" box, and its cancel that ends the app. */
    @Test
    public void agreementLinksBoxAndCancel() {
        // Granted up front, so the first dialog is the agreement itself.
        shadowOf(app).grantPermissions(NewMain.sPermissions);
        NewMain main = launch();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();

        // Each keyword asks first, then opens the privacy page it names.
        TextView text = (TextView) agreement.findViewById(R.id.text_content4);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The expected titles follow the order getSpans returns the two spans.
        String[] titles = {"huawei", "muji"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            // Each link first opens a confirm dialog; its positive button leads on to the page.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Privacy_Web_Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
        }
        // Offline, a link only says so.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        links[0].onClick(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Null means confirming the link started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_network_chenk_setting), ShadowToast.getTextOfLatestToast());

        // Agreed with the box unticked: this start goes on, the next one asks again.
        ((CheckBox) agreement.findViewById(R.id.check_notip)).setChecked(false);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "0" is stored when the box is unticked, so the next start asks again.
        assertEquals("0", PreferencesDB.getInstance().getAgreeTip());
        assertEquals(3, main.getActionBar().getTabCount());

        // The third launch has tip "0", so the agreement shows again.
        launch();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        assertExits(() -> {
            // Cancelling the agreement must end the process with status 0.
            second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        });
    }

    /** Job 7: one back shows the hint and other keys go on to the system; a second back within 2 s ends the app and clears the "at home" mark. */
    @Test
    public void doubleBackExits() {
        shadowOf(app).grantPermissions(NewMain.sPermissions);
        // A stored tip of "1" skips the agreement, so keys go straight to the main screen.
        PreferencesDB.getInstance().setAgreeTip("1");
        NewMain main = launch();
        // Set after launch so the test can see the exit path clear it.
        PreferencesDB.getInstance().setAppIsHome(true);

        // True means the first back is consumed and does not close the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.finish_app), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesDB.getInstance().getAppIsHome());
        // Other keys, such as volume, go on to the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Sent straight after the first, well inside the 2 s window.
        assertExits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The mark is cleared before System.exit is reached, since the thrown exception stops
        // everything after it.
        assertFalse(PreferencesDB.getInstance().getAppIsHome());
        // The app ends through System.exit, not finish().
        assertFalse(main.isFinishing());
    }
}
