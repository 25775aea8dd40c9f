/*
 * Shows one book's units as an expandable list: the unit list loads when the screen opens, and a
 * unit's videos load when its group is expanded. Each load first looks in a DB JSON cache under
 * the name "book_uint_buy", keyed by an int id: the book id for units, or book_id*10000+unit_level
 * for videos. A cached entry is used only if StringUtils.time_equals accepts its saved time
 * against the current time; otherwise it is deleted and refetched on the thread pool. Background
 * fetches store the response body in the cache and post a numbered message to handler. On that
 * message the handler dismisses the shared progress dialog, parses the JSON into unitList and
 * refreshes the adapter. The same unitList object is given to the adapter and is only ever cleared
 * and refilled, never reassigned.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.VideoandsoundItem_Expandable;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookUnit;
import com.dalvoto.honorstudy.huawei.bean.Json_Cache;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_BookShelfInfo extends com.galteren.android.core.newdesign.activity.BaseActivity {
    /**
     * Holds the book title once onSuccess has run, and is then used as the screen title through
     * Util.getSysTheme.
     */
    private String name = "";
    private long userId = 0;

    // 统一ProgressDialog
    private ProgressDialog pd_get;

    /**
     * Loading message, read in onSuccess before any progress dialog can be created.
     */
    private String my_loading;

    // BookShelf Info Entity
    private BookShelf mBookShelf;

    private ExpandableListView pull_refresh_expandable_list;
    private VideoandsoundItem_Expandable e_adapter;

    private TextView tv_title;
    private ImageView iv_break;

    private RelativeLayout rl_view;
    private RelativeLayout error_network;
    private Button btn_try_network;
    private LinearLayout ll_try_network;

    // NetWork View
    private View view_error_network = null;

    /**
     * Index of the single expanded group, or -1 before any group has been opened; used to collapse
     * the previous group and to reselect the group after data arrives.
     */
    private int group_Expended = -1;

    // Book Id
    private long mBookId = 0;

    /**
     * Used both to stamp cache entries and to format the current time for time_equals, so both
     * sides share the "yyyy-MM-dd HH:mm:ss" pattern; the background fetch methods also use it.
     */
    private SimpleDateFormat sdf;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // name is still its empty initial value here; onSuccess sets it from the book and calls
        // getSysTheme again.
        Util.getSysTheme(Activity_BookShelfInfo.this, name);
        setContentView(R.layout.activity_bookshelfinfo);

        onSuccess();
    }

    @Override
    public void onSuccess() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        my_loading = ResUtil.getStringRES(Activity_BookShelfInfo.this, R.string.my_loading);
        // 获取Book
        mBookShelf = (BookShelf) this.getIntent().getSerializableExtra("object");
        // The activity must be started with a BookShelf under the extra key "object"; its id keys
        // every cache lookup and request below.
        mBookId = mBookShelf.getId();
        name = mBookShelf.getTitle();

        // 获取控件
        findViewById();

        // With no connection, the error layout replaces rl_view and the title becomes the network
        // error string instead of the book name.
        boolean network_status = NetworkHelper.verifyConnection(Activity_BookShelfInfo.this);
        // 没有网络时显示错误页面
        if (!network_status) {
            // 设置无网络时在错误页面显示的提示消息
            error_network.setVisibility(View.VISIBLE);
            rl_view.setVisibility(View.GONE);
            Util.getSysTheme(Activity_BookShelfInfo.this,
                    getResources().getString(R.string.network_error));
        } else {
            error_network.setVisibility(View.GONE);
            rl_view.setVisibility(View.VISIBLE);
            Util.getSysTheme(Activity_BookShelfInfo.this, name);
        }

        // 有网络时验证缓存，否则提示没有网络
        boolean network_task_status = NetworkHelper.verifyConnection(Activity_BookShelfInfo.this);
        if (network_task_status) {
            // 验证缓存
            show_unit_cache(mBookId);
        } else {
            // 提示网络没有设置
            view_error_network = LayoutInflater.from(Activity_BookShelfInfo.this).inflate(R.layout.net_error, null);
            // Handler message 0 hides this view again with viewStatus(false); the view stays null
            // when connected, which is why the handler checks for null.
            ResUtil.viewStatus(true, view_error_network);//显示
            Button btn_try_network = (Button) view_error_network.findViewById(R.id.btn_try_network);
            btn_try_network.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                  Activity_BookShelfInfo.this.startActivity(i);
                }
            });
        }
        // 点击重新尝试
        ll_try_network.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retry re-checks the connection and, if it is up, switches the layouts back,
                // restores the title and runs the same cached unit load as at startup.
                if (!NetworkHelper.verifyConnection(Activity_BookShelfInfo.this)) {
                    Toast.makeText(Activity_BookShelfInfo.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
                } else {
                    error_network.setVisibility(View.GONE);
                    rl_view.setVisibility(View.VISIBLE);
                    Util.getSysTheme(Activity_BookShelfInfo.this, name);
                    show_unit_cache(mBookId);
                }
            }
        });

        // 监听ChildView
        pull_refresh_expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false reports the child click as not handled, leaving it to the list's
                // default handling.
                return false;
            }
        });
        // 监听组
        pull_refresh_expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                v.setBackgroundResource(R.drawable.expandablelist_group_click);
                boolean if_expended = false;
                // Clicking an already open group returns false, so the list's default handling
                // collapses it; group_Expended keeps its old value.
                if (parent.isGroupExpanded(groupPosition)) {
                    if_expended = false;
                } else {
                    // Before a new group opens, the previous one is collapsed so only one is open.
                    // The group is then expanded here and true is returned, so the default toggle
                    // does not act on it. Example: group 2 is open and group 5 is clicked, so 2
                    // collapses, 5 expands, group_Expended becomes 5, and videos load for
                    // unitList.get(5).getUnitLevel().
                    if (group_Expended != -1) {
                        pull_refresh_expandable_list.collapseGroup(group_Expended);
                    }
                    group_Expended = groupPosition;
                    parent.expandGroup(group_Expended);
                    // 查看缓存
                    show_cache(((int) mBookId), mBookId, unitList.get(groupPosition).getUnitLevel());
                    if_expended = true;
                }
                return if_expended;
            }
        });

        pull_refresh_expandable_list.setOnTouchListener(VIEW_TOUCH_DARK);
    }

    // 全局handler
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (view_error_network != null)
                        ResUtil.viewStatus(false, view_error_network);
                    break;
                case 1:// bookinfo_buy 获取数据成功
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    try {
                        // A parse failure only shows a toast; the adapter is still refreshed and
                        // the expanded group reselected.
                        parseBookJson((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    e_adapter.notifyDataSetChanged();
                    pull_refresh_expandable_list.setSelectedGroup(group_Expended);
                    break;
                case 2:
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:// unit 获取数据成功
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    // obj is null when show_data could not read the response body; parsing is then
                    // skipped but the list is still refreshed.
                    if (msg.obj != null) {
                        try {
                            parseUnitJson((String) msg.obj, msg.arg1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    e_adapter.notifyDataSetChanged();
                    pull_refresh_expandable_list.setSelectedGroup(group_Expended);
                    break;
                case 6:
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if (pd_get != null) {
                        pd_get.dismiss();
                        pd_get = null;
                    }
                    Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Overloads the Activity method with a no-argument version. The adapter is built here from
     * mBookShelf, so onSuccess must set mBookShelf before calling this.
     */
    private void findViewById() {
        pull_refresh_expandable_list = (ExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
        // Sets the group indicator's start position from the expand_list_indicator_padding
        // dimension.
        int start = getResources().getDimensionPixelSize(R.dimen.expand_list_indicator_padding);
        pull_refresh_expandable_list.setIndicatorBoundsRelative(start, 0);
        e_adapter = new VideoandsoundItem_Expandable(mBookShelf, this, unitList);
        pull_refresh_expandable_list.setAdapter(e_adapter);
        pull_refresh_expandable_list.setSelection(0);

        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        error_network = (RelativeLayout) findViewById(R.id.error_network);
        btn_try_network = (Button) findViewById(R.id.btn_try_network);
        ll_try_network = (LinearLayout) findViewById(R.id.ll_try_network);
    }

    /**
     * Holds the list's groups; parseBookJson refills it, and parseUnitJson fills one unit's video
     * list.
     */
    private ArrayList<BookUnit> unitList = new ArrayList<BookUnit>();

    // 每一个Book的信息缓存
    private void show_unit_cache(final long book_id) {
        // Only submitted to the pool when the cache entry is missing or stale.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getUnitInfo(book_id);
            }
        };
        // The unit list cache is keyed by the book id truncated to int.
        Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache("book_uint_buy", (int) book_id);
        if (json_cache == null) {
            // 显示ProgressDialog
            if (pd_get == null) {
                pd_get = new SafeProgressDialog(Activity_BookShelfInfo.this);
                pd_get.setMessage(my_loading);
                pd_get.setCancelable(true);
                pd_get.show();
            }
            ThreadPoolManager.getInstance().addTask(r); // 应用线程池
        } else {
            // 判断这个缓存是否成功
            String start_time = json_cache.getTime();
            String current_time = sdf.format(new Date());
            // The cached JSON is used only when time_equals returns true; it is then parsed right
            // here, with no dialog and no request.
            boolean is_update = StringUtils.time_equals(start_time,
                    current_time);
            if (is_update) {
                parseBookJson(json_cache.getJson());
                e_adapter.notifyDataSetChanged();
            } else { // 缓存保存的时间不是当前时间，删除缓存
                if (!is_update) {
                    if (pd_get == null) {
                        pd_get = new SafeProgressDialog(Activity_BookShelfInfo.this);
                        pd_get.setMessage(my_loading);
                        pd_get.setCancelable(true);
                        pd_get.show();
                    }

                    // The stale entry is removed before the refetch; getUnitInfo writes a new one
                    // with the current timestamp.
                    DBHelper.getInstance().delete_cache("book_uint_buy", (int) book_id);
                    ThreadPoolManager.getInstance().addTask(r);
                }
            }
        }
        // 清除Book中的not_buy缓存
        Json_Cache js_cache_not_buy = DBHelper.getInstance().query__bookinfo_json_cache("book_uint", (int) book_id);
        if (js_cache_not_buy != null)
            DBHelper.getInstance().delete_cache("book_uint", (int) book_id);
    }

    // 验证视频信息缓存
    private void show_cache(final int book_shelf, final long book_id,
                            final int unit_level) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                show_data(book_id, unit_level);
            }
        };
        // Video cache key example: book 12 with unit level 3 gives 12*10000+3 = 120003. The
        // product is computed as a long and cast to int, which keeps its low 32 bits.
        Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache("book_uint_buy", (int) (book_id * 10000 + unit_level));
        if (json_cache == null) {
            if (pd_get == null) {
                pd_get = new SafeProgressDialog(Activity_BookShelfInfo.this);
                pd_get.setMessage(my_loading);
                pd_get.setCancelable(true);
                pd_get.show();
            }
            ThreadPoolManager.getInstance().addTask(r);
        } else {
            // 判断这个缓存是否成功
            String start_time = json_cache.getTime();
            String current_time = sdf.format(new Date());
            boolean is_update = StringUtils.time_equals(start_time,
                    current_time);
            // A fresh cache entry is applied right away, and the expanded group is reselected just
            // as the handler does after a fetch.
            if (is_update) {
                parseUnitJson(json_cache.getJson(), unit_level);
                e_adapter.notifyDataSetChanged();
                pull_refresh_expandable_list.setSelectedGroup(group_Expended);
            }
            // 缓存保存的时间不是当前时间，删除缓存
            else if (!is_update) {
                // Unlike show_unit_cache, a stale video entry is refetched without showing a
                // progress dialog.
                DBHelper.getInstance().delete_cache("book_uint_buy", (int) (book_id * 10000 + unit_level));
                ThreadPoolManager.getInstance().addTask(r);
            }
        }

    }

    // 单元信息
    private void getUnitInfo(final long bookid) {
        // Runs on a pool thread; a GET for the book's units with the id as the bookId query
        // parameter.
        String strURL_Unit = "http://api.study.example:9080/rongyao/rest/resource/bookUnitInfo?bookId="
                + bookid;
        Request request = new Request.Builder().url(strURL_Unit).build();
        try {
            // Status 200 posts message 1 with the JSON, 204 posts 2 and 500 posts 4.
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200) {
                String json;
                try {
                    json = response.body().string();
                    // The cache is written before the message is sent, so a later open within the
                    // freshness window reads this JSON.
                    DBHelper.getInstance().update_json_cache("book_uint_buy", (int) bookid, json, sdf.format(new Date()));
                    final Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
            } else if (response.code() == 204) {// 没有视频
                final Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (response.code() == 500) {
                final Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
            // Non-200 bodies are closed here; on 200 the body was consumed by string().
            if (response.code() != 200) response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed request, is reported as message 4.
            handler.sendEmptyMessage(4);
        }
    }

    // 视频信息缓存
    private void show_data(final long book_id, final int unit_level) {
        // Same service as getUnitInfo, with the unit level added as the unitLevel query parameter.
        String strURL_Unit = "http://api.study.example:9080/rongyao/rest/resource/"
                + "book/bookunit?bookId=" + book_id
                + "&unitLevel=" + unit_level;

        Request request = new Request.Builder().url(strURL_Unit).build();
        try {
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200)// 数据成功 执行 解析 数据
            {
                // Starts as null, so a failed body read still sends message 5, with a null obj
                // that the handler skips.
                String json = null;
                try {
                    json = response.body().string();
                    // Uses the same book_id*10000+unit_level key that show_cache looks up.
                    DBHelper.getInstance().update_json_cache("book_uint_buy",(int) (book_id * 10000 + unit_level), json,sdf.format(new Date()));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final Message msg = handler.obtainMessage();
                msg.what = 5;
                msg.obj = json;
                // arg1 carries the unit level so the handler can find the matching unit.
                msg.arg1 = unit_level;
                handler.sendMessage(msg);

            } else if (response.code() == 204) {// 没有视频
                final Message msg = handler.obtainMessage();
                msg.what = 6;
                handler.sendMessage(msg);
            } else if (response.code() == 500) {
                final Message msg = handler.obtainMessage();
                msg.what = 7;
                handler.sendMessage(msg);
            }
            if (response.code() != 200) response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(7);
        }
    }

    // 处理获取书籍信息阶段
    private void parseBookJson(String strJson) {
        // Expects a JSON array of BookUnit and replaces unitList's contents in place.
        Gson gson = new Gson();
        List<BookUnit> mBookUnitList = gson.fromJson(strJson, new TypeToken<List<BookUnit>>() {
        }.getType());
        unitList.clear();
        unitList.addAll(mBookUnitList);
    }

    // 处理获取单元信息阶段
    private void parseUnitJson(String strJson, int unit_level)
    {
        // Replaces the video list of the first unit whose level equals unit_level; if no unit
        // matches, the parsed list is dropped. Example: with levels [1,2,3] and unit_level 2,
        // index 1 is updated and the loop stops.
        Gson gson = new Gson();
        List<VideoWithTypeBo> mVideoTypeList = gson.fromJson(strJson, new TypeToken<List<VideoWithTypeBo>>() {}.getType());

        for (int i = 0; i < unitList.size(); i++) {
            if (unitList.get(i).getUnitLevel() == unit_level) {
                unitList.get(i).getVideoList().clear();
                unitList.get(i).getVideoList().addAll(mVideoTypeList);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Touch Action
    public View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Move, up and cancel each call ImageUtil.changeLight with 0 on the shared
            // ImageUtil.g_selectView; down does nothing. Returning false leaves the list's own
            // scrolling and clicks in place.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                    break;
                case MotionEvent.ACTION_UP: // 手指离开屏幕
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                    break;
                case MotionEvent.ACTION_CANCEL: // 手势取消
                    ImageUtil.changeLight(ImageUtil.g_selectView, 0);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
