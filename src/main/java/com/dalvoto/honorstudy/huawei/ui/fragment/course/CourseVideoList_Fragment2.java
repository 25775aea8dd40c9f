/*
 * Builds the expandable unit list for one course inside CourseDetailActivity, grouping BookShelf
 * items into CouserUnit groups by unit level. onCreateView wires the list and, when online, starts
 * a pool-thread request for free videos. Their JSON is parsed on the main thread into one group at
 * level -1, then message 10 expands group 0 and calls show_unit_cache. That method parses cached
 * unit JSON from DBHelper or fetches it on the pool; the fetch stores the JSON and sends message 1
 * to parse it. Background work reaches the UI only through the handler's message codes.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment.course;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.VideoandsoundItem_Expandable_GridView;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.CouserUnit;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.ui.BaseFragment;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.CustomExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

//课程单元字节点列表
public class CourseVideoList_Fragment2 extends BaseFragment {

    /**
     * The host activity, set in onCreateView; used for toasts, connection checks and the adapter.
     */
    private Context mContext;

    private View rootView;

    /**
     * Request parameter and cache key for both fetches; replaced by the BookShelf id in the
     * constructor and again in onCreateView under a CourseDetailActivity host.
     */
    private long mBookId = 13;

    BookShelf mBookShelf;
    CourseDetailActivity mCourseDetailActivity;

    /**
     * Created in onCreateView, so show_unit_cache and getUnitInfo need onCreateView to have run
     * first; it formats the cache timestamps that show_unit_cache compares.
     */
    private SimpleDateFormat sdf;

    private CustomExpandableListView pull_refresh_expandable_list;

    private VideoandsoundItem_Expandable_GridView e_adapter;

    /**
     * Index of the single open group, or -1 after a collapse. It starts at 0, matching the
     * expandGroup(0) done on message 10.
     */
    private int group_Expended = 0;

    /**
     * Pixel height of a group header, refreshed from the clicked header on every group click;
     * message 15 multiplies it by group_Expended to get the scroll offset.
     */
    private int group_height = 143;

    /**
     * Shared with the adapter by reference: parsers append to it on the main thread and the
     * handler then calls notifyDataSetChanged. Only findViewById clears it, just before a new
     * free-video fetch.
     */
    private ArrayList<CouserUnit> arrayListCourse = new ArrayList<CouserUnit>();

    public CourseVideoList_Fragment2() {
    }

    public CourseVideoList_Fragment2(BookShelf bookShelf, CourseDetailActivity courseDetailActivity) {
        mBookShelf = bookShelf;
        mBookId = bookShelf.getId();
        mCourseDetailActivity = courseDetailActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Activity activity = getActivity();
        // A CourseDetailActivity host's book overrides the constructor argument; the following
        // cast is unconditional, so this fragment needs that activity as its host.
        if (activity instanceof CourseDetailActivity) {
            mBookShelf = ((CourseDetailActivity) activity).getBookShelf();
            mBookId = mBookShelf.getId();
        }
        mCourseDetailActivity = (CourseDetailActivity) activity;
        // The root view is inflated once and reused, but the adapter and listeners are rebuilt on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookshelfinfo, null);

        }
        findViewById();
        // The adapter wraps arrayListCourse itself, so later parses show up after
        // notifyDataSetChanged without a new adapter.
        e_adapter = new VideoandsoundItem_Expandable_GridView(mBookShelf, mContext, arrayListCourse, mCourseDetailActivity);
        pull_refresh_expandable_list.setAdapter(e_adapter);
        pull_refresh_expandable_list.setSelection(0);
        pull_refresh_expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // Returning true suppresses ExpandableListView's own toggle, so this listener alone opens
        // and closes groups and keeps at most one open. Expanding needs a connection, otherwise
        // only a toast is shown. Group 0 then sends 13 and any other group sends 4; both resize
        // the pager and scroll 100 ms later, and 4 also refreshes the adapter.
        pull_refresh_expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                group_height = v.getHeight();
                if (parent.isGroupExpanded(groupPosition)) {
                    group_Expended = -1;
                    parent.collapseGroup(groupPosition);
                    // Message 16 only resizes the pager to the shorter list and does not scroll.
                    handler.sendEmptyMessage(16);
                } else {
                    if (group_Expended != -1) {
                        pull_refresh_expandable_list.collapseGroup(group_Expended);
                    }
                    if (!NetworkHelper.verifyConnection(mContext)) {
                        Toast.makeText(mContext, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
                    } else {
                        group_Expended = groupPosition;
                        parent.expandGroup(group_Expended);
                        if (groupPosition != 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(13);
                        }
                    }
                }
                return true;
            }
        });
        rootView.setOnTouchListener(VIEW_TOUCH_DARK);
        return rootView;
    }

    /**
     * Main-thread handler for this screen. Codes: 1 unit JSON arrived, 2 no data, 4 and 13 after
     * an expand, 10 free videos parsed, 15 scroll to the open group, 16 after a collapse.
     */
    private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the JSON sent by getUnitInfo here on the main thread, so arrayListCourse
                // changes on the adapter's thread.
                case 1:
                    final String json = msg.obj.toString();
                    parseBookShelf(json);
                    e_adapter.notifyDataSetChanged();
                    Activity activity1 = getActivity();
                    if (activity1 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity1).resetViewPagerHeight(1);
                    }
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                case 11:
                    e_adapter.notifyDataSetChanged();
                    Activity activity11 = getActivity();
                    if (activity11 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity11).resetViewPagerHeight(1);
                        // The pager resize is requested first and the scroll to the open group is
                        // sent 100 ms later.
                        pull_refresh_expandable_list.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(15);
                            }
                        }, 100);
                    }
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                case 12:
                    e_adapter.notifyDataSetChanged();
                    Activity activity12 = getActivity();
                    if (activity12 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity12).mCustomScrollViewScrollTo(0, 0);
                        ((CourseDetailActivity) activity12).resetViewPagerHeight(1);
                    }
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                case 13:
                    Activity activity13 = getActivity();
                    if (activity13 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity13).resetViewPagerHeight(1);
                        pull_refresh_expandable_list.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(15);
                            }
                        }, 100);
                    }
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                // Scrolls the host to the open group's header. For example, group 3 with 143 px
                // headers gives y = 3 × 143 = 429. This holds only while earlier groups are
                // collapsed, which the one-open-group rule keeps.
                case 15:
                    Activity activity15 = getActivity();
                    if (activity15 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity15).mCustomScrollViewScrollTo(0, group_Expended * group_height);
                    }
                    break;
                case 16:
                    Activity activity16 = getActivity();
                    if (activity16 instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity16).resetViewPagerHeight(1);
                    }
                    break;
                case 2:
                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                // Also sent by getFreeDate on HTTP 500, when group_Expended is still 0, so the
                // later scroll goes to the top.
                case 4:
                    Activity activity = getActivity();
                    if (activity instanceof CourseDetailActivity) {
                        ((CourseDetailActivity) activity).resetViewPagerHeight(1);
                        pull_refresh_expandable_list.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(15);
                            }
                        }, 100);
                    }
                    e_adapter.notifyDataSetChanged();
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                case 5:
                    String message = (String) msg.obj;
                    break;
                case 6:
                    e_adapter.notifyDataSetChanged();
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
                case 7:
                    Toast.makeText(mContext, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    break;
                // Reached after the free videos are parsed or after the free request throws. It
                // opens group 0, which is the free-experience group when one was parsed, then
                // starts loading the units.
                case 10:
                    e_adapter.notifyDataSetChanged();
                    pull_refresh_expandable_list.expandGroup(0);
                    show_unit_cache(mBookId);
                    pull_refresh_expandable_list.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Loads the unit JSON either from the cache table or from the network, using the same key that
     * getUnitInfo writes.
     */
    private void show_unit_cache(final long bookid) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getUnitInfo(bookid);
            }
        };
        Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache("book_uint", (int) bookid);
        if (json_cache == null) {
            ThreadPoolManager.getInstance().addTask(r);
        } else {
            String start_time = json_cache.getTime();
            String current_time = sdf.format(new Date());
            boolean is_update = StringUtils.time_equals(start_time, current_time);
            // When StringUtils.time_equals accepts the stored time against now, the cached JSON is
            // parsed here on the main thread. Otherwise the row is deleted and the units are
            // fetched again on the pool.
            if (is_update) {
                parseBookShelf(json_cache.getJson());
                e_adapter.notifyDataSetChanged();
            } else if (!is_update) {
                DBHelper.getInstance().delete_cache("book_uint", (int) bookid);
                ThreadPoolManager.getInstance().addTask(r);
            }
        }
    }

    private void getFreeDateThread(final long courceId) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getFreeDate(courceId);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }

    /**
     * Besides binding the list, this starts the first fetch; without a connection the list keeps
     * its contents and no load begins.
     */
    private void findViewById() {
        pull_refresh_expandable_list = (CustomExpandableListView) rootView.findViewById(R.id.pull_refresh_expandable_list);
        int start = getResources().getDimensionPixelSize(R.dimen.expand_list_indicator_padding);
        pull_refresh_expandable_list.setIndicatorBoundsRelative(start, 0);
        if (NetworkHelper.verifyConnection(mContext)) {
            arrayListCourse.clear();
            getFreeDateThread(mBookId);
        }
    }

    //获取每本书的结构信息
    private void getUnitInfo(long bookid) {
        // Runs on a pool thread. On 200 the JSON is cached with the current time before message 1
        // is sent, so the next show_unit_cache can reuse it. A 204 or 500 sends 2, any other
        // status sends nothing, and exceptions are only printed.
        String url = "http://api.example:9080/study/rest/resource/book/resource?bookId=" + bookid;
        Request request = new Request.Builder().url(url).build();

        try {
            Response response = OkHttpUtil.execute(request);
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    String json = response.body().string();
                    DBHelper.getInstance().update_json_cache("book_uint", (int) bookid, json, sdf.format(new Date()));
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            // The body is closed whichever status came back.
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread. A 200 posts the parse to the main thread, 204 sends 2 and 500 sends
     * 4. An exception sends 10, so the units still load without a free group.
     */
    private void getFreeDate(long courceId) {
        String url = "http://api.example:9080/study/rest/resource/freevideo?courceId=" + courceId;
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = OkHttpUtil.execute(request);
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    final String json = response.body().string();
                    // The units list backs the adapter, so it is filled on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseFreeBookShelf(json);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Every free item is forced to level -1, so all of them collect under one group titled with
     * the free_experience string. The list is first sorted by BookShelf's own ordering. Message 10
     * follows even when the list is empty.
     */
    private void parseFreeBookShelf(String strJson) {
        Gson g = new Gson();
        List<BookShelf> list = g.fromJson(strJson, new TypeToken<List<BookShelf>>() {
        }.getType());
        Collections.sort(list);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BookShelf book = list.get(i);
                book.setUnitLevel(-1L);
                boolean bFind = false;
                for (int j = 0; j < arrayListCourse.size(); j++) {
                    CouserUnit course = arrayListCourse.get(j);
                    // An item joins an existing group with the same level; otherwise a new group
                    // is appended after the loop.
                    if (course.getUnitLevel() == book.getUnitLevel()) {
                        course.getCouserUnit().add(book);
                        bFind = true;
                    }
                }
                if (!bFind) {
                    ArrayList<BookShelf> couserUnitFirst = new ArrayList<>();
                    CouserUnit courseUnit = new CouserUnit();
                    couserUnitFirst.add(book);
                    courseUnit.setCouserUnit(couserUnitFirst);
                    courseUnit.setUnitLevel(book.getUnitLevel());
                    courseUnit.setUnitDescription(getResources().getString(R.string.free_experience));
                    arrayListCourse.add(courseUnit);
                }
            }
        }
        handler.sendEmptyMessage(10);
    }

    /**
     * Uses the same grouping but keeps each item's own level and takes the group title from the
     * first item seen at that level. It sends no message, so callers refresh the adapter. For
     * example, sorted levels [1, 1, 2] give two groups, the first holding two items.
     */
    private void parseBookShelf(String strJson) {
        Gson g = new Gson();

        List<BookShelf> list = g.fromJson(strJson, new TypeToken<List<BookShelf>>() {
        }.getType());
        Collections.sort(list);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BookShelf book = list.get(i);
                boolean bFind = false;
                for (int j = 0; j < arrayListCourse.size(); j++) {
                    CouserUnit course = arrayListCourse.get(j);
                    if (course.getUnitLevel() == book.getUnitLevel()) {
                        course.getCouserUnit().add(book);
                        bFind = true;
                    }
                }
                if (!bFind) {
                    ArrayList<BookShelf> couserUnitFirst = new ArrayList<>();
                    CouserUnit courseUnit = new CouserUnit();
                    couserUnitFirst.add(book);
                    courseUnit.setCouserUnit(couserUnitFirst);
                    courseUnit.setUnitLevel(book.getUnitLevel());
                    courseUnit.setUnitDescription(book.getUnitDescription());
                    arrayListCourse.add(courseUnit);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending messages and handler-posted parses so none touch the list after the view
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**********************************************************************************
     * 说明：对音效与图片所需的变暗操作
     ***********************************************************************************/
    public View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {

        // Resets the brightness of ImageUtil.g_selectView on up, move and cancel. It returns false
        // so the touch still reaches other handlers.
        @Override
        public boolean onTouch(View view, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                default:
                    break;
            }
            return false;
        }

    };
}
