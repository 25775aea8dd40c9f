/*
 * Launches the main screen as the launcher would and checks the home tab: the banner header,
 * subjects, hottest books, category rows and the everyone-likes footer. It checks them first as
 * filled from the stub server and then, with the server stopped, from the json cache and bundled
 * assets. Each item is tapped and the intent it starts is read from the shadow; when a test goes
 * on to the target screen it builds it through open, which records the controller in started so
 * tearDown can destroy it. launch must run before any helper that reads main, header or footer.
 */
package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.wxapi.WXEntryActivity;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import android.webkit.WebView;

import stubserver.StubServer;

/** Jobs 8-13: the home tab as the app starts it, filled from the server (or, without it, from the cache and assets), and what its items open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by launch; header is the home list's first row view and footer its last, both built from
     * the adapter.
     */
    private NewMain main;
    private View header;
    private View footer;

    /**
     * Controllers of every activity built through open, in creation order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        ScreenTestSupport.startOnWifi();
    }

    /**
     * Ends the screens a test started, so their EventBus subscribers leave with them; first lets the replies still on
     * their way reach the screens that asked (a later one would reach a detached fragment in the next test).
     */
    @After
    public void tearDown() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep plus looper idling, about a second, let replies still in
        // flight land before the screens go.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks the list backwards so later screens are destroyed before the ones that opened
        // them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    /** NewMain from its launcher intent, the agreement given earlier; the home list's header and footer. */
    private ListView launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the agreement as already given before launch, so the app starts past it.
        PreferencesDB.getInstance().setAgreeTip("1");
        main = open(NewMain.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ListView list = main.findViewById(R.id.list_history);
        // Position 0 is the header and the last position the footer; tests keep these same view
        // objects and wait for them to change as data arrives.
        header = list.getAdapter().getView(0, null, list);
        footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return list;
    }

    /** Launches and waits until the home tab shows the server's data. */
    private void startHome() {
        ListView list = launch();
        // Ready means the footer grid has an adapter, the banner has three indicator dots, the
        // list has four rows and the subject info endpoint was called twice.
        ScreenTestSupport.waitFor(() -> grid(footer, R.id.hot_all_like_gv).getAdapter() != null
                && ((LinearLayout) header.findViewById(R.id.ll_focus_indicator_container)).getChildCount() == 3
                && list.getAdapter().getCount() == 4 && StubServer.requests("/subject/getSubjectInfo").size() == 2);
    }

    /**
     * The lookup is typed by the caller, so id must name an AdapterView or the cast fails at the
     * call.
     */
    private static AdapterView<?> grid(View parent, int id) {
        return parent.findViewById(id);
    }

    /** Taps item position of an adapter view, with the cell its adapter makes. */
    private static void tap(AdapterView<?> view, int position) {
        // Builds a cell from the adapter to pass as the clicked view, then idles the main looper
        // so work the click posted runs before the caller reads the next intent.
        View cell = view.getAdapter().getView(position, null, view);
        view.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent main started; each call consumes one, so tests read it right after the
     * tap that caused it.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Opens the channel screen that the intent starts and waits for its count videos. */
    private ListView channelVideos(Intent channel, int count) {
        ListView videos = open(Channel_Info.class, channel).findViewById(R.id.my_grid);
        ScreenTestSupport.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == count);
        // Asserting again after the wait turns a timeout into a failure that shows the count.
        assertEquals(count, videos.getAdapter().getCount());
        return videos;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerAdsPlayAVideoOpenAGameOrAPage() {
        startHome();
        AdapterView<?> banner = grid(header, R.id.banner_gallery);
        assertEquals("Play this month's game", text(header, R.id.hot_title));
        // Every 4 s the banner moves on to the next ad, and its title follows.
        ScreenTestSupport.waitWithClockFor(() -> banner.getSelectedItemPosition() == 2);
        assertEquals("Read about the new courses", text(header, R.id.hot_title));

        tap(banner, 0);
        Intent play = next();
        assertEquals(EcDialogDetailActivity_.class.getName(), play.getComponent().getClassName());
        // Ad 0 is a video: its dialog id and title go to the player as extras.
        assertEquals(1L, play.getLongExtra("dialogId", 0));
        assertEquals("Letters and sounds", play.getStringExtra("hwtitle"));

        // Ad 2 is a page: its title goes as an extra, and the web screen built from the intent
        // loads the page's address.
        tap(banner, 2);
        Intent page = next();
        assertEquals(WebShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Spring reading", page.getStringExtra("title"));
        WebShowActivity web = open(WebShowActivity.class, page);
        assertEquals("http://web.example:9080/page/spring.html",
                shadowOf((WebView) web.findViewById(R.id.webview_show)).getLastLoadedUrl());

        // The game is running (status 1): the signed-out user signs in first, then the game opens.
        tap(banner, 1);
        // The game opens only after the login request returns, so the test waits for a started
        // intent; peek leaves it queued for next to read.
        ScreenTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(1, StubServer.requests("/login").size());
        Intent game = next();
        assertEquals(Activity_Activity.class.getName(), game.getComponent().getClassName());
        assertEquals("Word hunt", ((Game) game.getSerializableExtra("gameObject")).getName());
    }

    @Test
    public void subjectsShowAndOpenTheirVideosAndTheAllTopicsList() {
        startHome();
        assertEquals("Animals", text(header, R.id.hot_tv_subject_tv));
        AdapterView<?> subjects = grid(header, R.id.hot_gv_subject);
        assertEquals(2, subjects.getAdapter().getCount());

        tap(subjects, 1);
        Intent channel = next();
        assertEquals(Channel_Info.class.getName(), channel.getComponent().getClassName());
        assertEquals("subject", channel.getStringExtra("videoType"));
        // The second subject has id 3; the channel screen gets both the kind of list and that id.
        assertEquals(3L, channel.getLongExtra("id", 0));
        ListView videos = channelVideos(channel, 2);
        assertEquals("The wheels on the bus", ((BookShelf) videos.getAdapter().getItem(0)).getTitle());

        header.findViewById(R.id.hot_rl_subject).performClick();
        Intent more = next();
        assertEquals(RecommendedTopicsMoreActivity.class.getName(), more.getComponent().getClassName());
        RecommendedTopicsMoreActivity all = open(RecommendedTopicsMoreActivity.class, more);
        ListView topics = all.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 3);
        assertEquals(3, topics.getAdapter().getCount());
    }

    @Test
    public void hottestBooksOpenTheirDetailAndTheCourseList() {
        startHome();
        assertEquals("Letters, sounds and first words.", text(header, R.id.hot_tv_books_tv));
        AdapterView<?> books = grid(header, R.id.hot_gv_books);
        assertEquals(1, books.getAdapter().getCount());

        header.findViewById(R.id.hot_mostbook_ll).performClick();
        Intent detail = next();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Phonics for starters", ((BookShelf) detail.getSerializableExtra("object")).getTitle());

        // The grid shows the books after the head one.
        tap(books, 0);
        Intent second = next();
        assertEquals("Everyday English", ((BookShelf) second.getSerializableExtra("object")).getTitle());
        CourseDetailActivity course = open(CourseDetailActivity.class, second);
        assertEquals("Everyday English", text(course.getWindow().getDecorView(), R.id.tv_title));

        header.findViewById(R.id.hot_rl_books).performClick();
        Intent more = next();
        assertEquals(MostFireBookShelfActivity.class.getName(), more.getComponent().getClassName());
        // The more screen receives the hottest book ids already in query-string form, one bookIds
        // parameter per book.
        assertEquals("&bookIds=1&bookIds=2", more.getStringExtra("bookIds"));
        MostFireBookShelfActivity list = open(MostFireBookShelfActivity.class, more);
        ListView rows = list.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aBoughtHottestBookOpensItsUnits() throws Exception {
        ScreenTestSupport.signedInOwnerOf(1);
        // Signed in on this device as that user: the account the app keeps and its id in userinfo.
        HashMap<String, String> account = new HashMap<>();
        account.put("userID", "10086001");
        HwAccountManager.persistAccountInfos(account);
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("userID", "10086001").commit();
        startHome();
        // With book 1 at status 1 on the shelf, the same tap that opens the course detail in the
        // hottest-books test opens the unit screen instead, so the test waits until the shelf
        // loaded from the server shows that status.
        ScreenTestSupport.waitFor(() -> UserInfoMgr.getInstance().getAllBookShelf().stream()
                .anyMatch(b -> b.getId() == 1 && b.getStatus() == 1));

        header.findViewById(R.id.hot_mostbook_ll).performClick();
        Intent opened = next();
        assertEquals(Activity_BookShelfInfo.class.getName(), opened.getComponent().getClassName());
        Activity_BookShelfInfo info = open(Activity_BookShelfInfo.class, opened);
        ExpandableListView units = info.findViewById(R.id.pull_refresh_expandable_list);
        ScreenTestSupport.waitFor(() -> units.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, units.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void categoryRowsOpenTheirTypeAndPlayTheirVideos() {
        startHome();
        ListView list = main.findViewById(R.id.list_history);
        // Row 1 is the first category row, right after the header at 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cartoons", text(row, R.id.hot_type_video_tv));

        row.findViewById(R.id.hot_rl_type_video).performClick();
        Intent channel = next();
        assertEquals(Channel_Info.class.getName(), channel.getComponent().getClassName());
        assertEquals("hotType", channel.getStringExtra("videoType"));
        // The category id, 11, goes to the channel screen with the type hotType, and its channel
        // lists four videos.
        assertEquals(11L, channel.getLongExtra("id", 0));
        channelVideos(channel, 4);

        AdapterView<?> grid = grid(row, R.id.hot_type_video_gv);
        tap(grid, 1);
        Intent play = next();
        assertEquals(EcDialogDetailActivity_.class.getName(), play.getComponent().getClassName());
        // The grid's second cell plays dialog 2.
        assertEquals(2L, play.getLongExtra("dialogId", 0));
    }

    @Test
    public void everyoneLikesPlaysAndTheActivitiesImageLeadsToTheGamePage() throws InterruptedException {
        startHome();
        AdapterView<?> likes = grid(footer, R.id.hot_all_like_gv);
        assertEquals(3, likes.getAdapter().getCount());
        tap(likes, 0);
        Intent play = next();
        assertEquals(EcDialogDetailActivity_.class.getName(), play.getComponent().getClassName());
        assertEquals(4L, play.getLongExtra("dialogId", 0));

        footer.findViewById(R.id.hot_rl_all_like).performClick();
        Intent channel = next();
        assertEquals("ourLike", channel.getStringExtra("videoType"));
        channelVideos(channel, 3);

        footer.findViewById(R.id.hot_doings_ll).performClick();
        Intent games = next();
        assertEquals(ActivityListActivity.class.getName(), games.getComponent().getClassName());
        ActivityListActivity list = open(ActivityListActivity.class, games);
        ListView rows = list.findViewById(R.id.mujiListview);
        ScreenTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());

        // A running game: the signed-out user signs in, then its page opens (here once the sign-in is stored).
        tap(rows, 0);
        // The game page starts before the sign-in is written to userinfo, so the stored user id is
        // awaited separately before it is read.
        ScreenTestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity_Activity.class.getName(), opened.getComponent().getClassName());
        ScreenTestSupport.waitFor(() -> list.getSharedPreferences("userinfo", 0).getLong("userId", 0) > 0);
        long userId = list.getSharedPreferences("userinfo", 0).getLong("userId", 0);
        Activity_Activity page = open(Activity_Activity.class, opened);
        WebView web = page.findViewById(R.id.webview);
        // The page address carries the stored user id as its first query parameter, with more
        // parameters after it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://web.example:9080/game/1.html?userId=" + userId + "&"));

        // The page's bridges: a stage plays its dialog; a share opens the share dialog.
        ((Activity_Activity.RunJavaScript) shadowOf(web).getJavascriptInterface("myjs"))
                .runOnAndroidJavaScript("5", "http://cdn.example:9080/img/video5.png", "2");
        // The bridge was called on the test thread; idling runs what it posted before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play2 = shadowOf(page).getNextStartedActivity();
        assertEquals(EcDialogDetailActivity_.class.getName(), play2.getComponent().getClassName());
        assertEquals(5L, play2.getLongExtra("dialogId", 0));
        Activity_Activity.Share_Activity shareBridge = (Activity_Activity.Share_Activity) shadowOf(web).getJavascriptInterface("copyjs");
        String game = "{\"link_url\":\"http://web.example:9080/game/1.html\",\"title\":\"Word hunt\",\"description\":\"Play\","
                + "\"pic_url\":\"http://cdn.example:9080/img/game1.png\",\"callback\":\"http://web.example:9080/rest/game/shared\"}";
        Thread bridgeThread = new Thread(() -> shareBridge.copyText(game)); // the WebView calls its bridges off the main thread
        bridgeThread.start();
        // join makes sure copyText has posted its work before the main looper is idled to show the
        // dialog.
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.ll_scenesession).performClick();
        // Tapping the session target stores the game's callback address, which the share reply
        // handler then uses.
        assertEquals("http://web.example:9080/rest/game/shared", PreferencesDB.getInstance().getShareActivityCallBack());

        // WeChat's answer to the share: the game page requests the callback once.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        // A fresh Resp has error code 0, the share SDK's success code, so the callback request is
        // sent and the share tag is cleared.
        ScreenTestSupport.waitFor(() -> !StubServer.requests("/game/shared").isEmpty());
        assertEquals(1, StubServer.requests("/game/shared").size());
        assertFalse(PreferencesDB.getInstance().getShareActivityTag());

        // A cancelled answer to the next share posts nothing, and clears the tag as well.
        shareBridge.copyText(game);
        // This time copyText runs on the test thread; the dialog still appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_scenesession).performClick();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(cancelled);
        // Only the cleared tag is checked here; the callback request count is not asserted for the
        // cancelled reply.
        assertFalse(PreferencesDB.getInstance().getShareActivityTag());
    }

    @Test
    public void withoutTheServerTheTabShowsCacheAndAssetsAndTheOfflinePanelRetries() {
        // Rows of an earlier day in the json cache: the subjects and the "everyone likes" list.
        DBHelper.getInstance().update_json_cache("hot_subject_json", 0,
                "[{\"id\":7,\"name\":\"Cached topic\",\"imageUrl\":\"\",\"status\":0}]", "2020-01-01 00:00:00");
        DBHelper.getInstance().update_json_cache("hot_history_subject_json", 0,
                "[{\"id\":8,\"name\":\"Cached child\",\"imageUrl\":\"\",\"status\":0}]", "2020-01-01 00:00:00");
        DBHelper.getInstance().update_json_cache("hot_all_like", 0,
                "[{\"id\":5,\"videoId\":5,\"typeId\":121,\"title\":\"Good morning\"}]", "2020-01-01 00:00:00");
        UserInfoMgr.getInstance().mbGetBookShelf = false;
        // Stopping the server makes every request fail; the finally block starts it again so later
        // tests still have it even when an assertion here fails.
        StubServer.stop();
        View panel;
        try {
            ListView list = launch();
            // The books grid is waited on too, since without the server it is filled from the
            // assets.
            ScreenTestSupport.waitFor(() -> grid(footer, R.id.hot_all_like_gv).getAdapter() != null
                    && grid(header, R.id.hot_gv_books).getAdapter() != null && list.getAdapter().getCount() == 4);

            // The cache where it has a row, else the bundled assets; the banner keeps its built-in item.
            assertEquals("Cached topic", text(header, R.id.hot_tv_subject_tv));
            assertEquals(1, grid(header, R.id.hot_gv_subject).getAdapter().getCount());
            assertEquals(1, grid(footer, R.id.hot_all_like_gv).getAdapter().getCount());
            assertEquals("Letters, sounds and first words.", text(header, R.id.hot_tv_books_tv));
            assertEquals("Cartoons", text(list.getAdapter().getView(1, null, list), R.id.hot_type_video_tv));
            // Position 0 of the banner holds its built-in item, kept when the ad list can't load.
            assertEquals("Making Cookies", ((BookShelf) grid(header, R.id.banner_gallery).getAdapter().getItem(0)).getVideoTitle());

            // Offline, a book can't be looked up: the offline panel takes the list's place.
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the book tap can't look the book up, so the home list is
            // hidden and the offline panel shown in its place.
            shadowOf(cm).setActiveNetworkInfo(null);
            header.findViewById(R.id.hot_mostbook_ll).performClick();
            ViewGroup panels = ((View) list.getParent()).findViewById(R.id.layout_type);
            panel = panels.getChildAt(0);
            assertEquals(View.GONE, list.getVisibility());
            assertTrue(panel.isShown());
            panel.findViewById(R.id.btn_try_network).performClick();
            // The retry button opens the system settings screen.
            assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        } finally {
            StubServer.start();
        }
        // Back online, a tap on the panel reloads the tab from the server.
        ScreenTestSupport.startOnWifi();
        // startOnWifi restored the network first; tapping the panel itself, not its button, shows
        // the list again and reloads the tab from the server.
        panel.performClick();
        ListView list = main.findViewById(R.id.list_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Both the subject title and the three banner dots must come from the server before the
        // tab counts as reloaded.
        ScreenTestSupport.waitFor(() -> "Animals".equals(text(header, R.id.hot_tv_subject_tv))
                && ((LinearLayout) header.findViewById(R.id.ll_focus_indicator_container)).getChildCount() == 3);
        assertEquals("Animals", text(header, R.id.hot_tv_subject_tv));
        assertEquals(3, ((LinearLayout) header.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
    }
}
