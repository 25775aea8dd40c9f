package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.os.Looper;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.ui.fragment.BookType_Fragment;
import com.dalvoto.honorstudy.huawei.ui.fragment.NewMian_Fragment_List;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.view.HonerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Job 1: with the permissions granted and the agreement accepted, the main screen shows its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class NewMainTest {

    @Test
    public void showsThreeTabsOverThePager() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferencesDB.getInstance().setAgreeTip("1");

        NewMain main = Robolectric.buildActivity(NewMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(main.getString(R.string.main_home), bar.getTabAt(0).getText());
        assertEquals(main.getString(R.string.main_myec), bar.getTabAt(1).getText());
        assertEquals(main.getString(R.string.main_my), bar.getTabAt(2).getText());
        HonerViewPager pager = (HonerViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((NewMain.MyFragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof NewMian_Fragment_List);
        assertTrue(((NewMain.MyFragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof BookType_Fragment);
        assertTrue(((NewMain.MyFragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof UserCenter_Fragment);

        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
    }
}
