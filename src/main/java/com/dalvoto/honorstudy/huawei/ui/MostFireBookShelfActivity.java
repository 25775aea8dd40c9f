/*
 * Shows a list of course shelves fetched from the server, either for the type name passed in the
 * intent or as the general list, and gives a "new" label to shelves that have matching locally
 * stored push records. onCreate inflates the layout and applies the theme, then onSuccess shows a
 * loading dialog, registers for EventBus, wires the views and starts a fetch on the thread pool.
 * The fetch callback parses the JSON, reconciles push records in upData_List, and posts the list
 * to the main thread, where the WeakRefHandler swaps handler_list contents and refreshes the
 * adapter. Push records in the shared application list are changed only while holding the
 * ECApplication.instance() lock, and the matching rows are deleted through the content provider.
 * User info from the OpenHwID callback is saved and sent to a login request, and the userId it
 * returns is used by later fetches.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.CourseItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.ui.fragment.UserCenter_Fragment;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push_refersh;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_UpdataBookType_Red;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Object_Chilk;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MostFireBookShelfActivity extends com.galteren.android.core.newdesign.activity.BaseActivity {
    /**
     * Backing list handed to the adapter; its contents are only replaced in place (clear, then
     * addAll) on the main thread, so the adapter keeps the same reference.
     */
    private ArrayList<BookShelf> handler_list = new ArrayList<BookShelf>();
    private CourseItemAdapter cover_flow_adapter;
    private MyListView fancyCoverFlow;
    private PullScrollView mPullToRefreshView;
    private RelativeLayout error_network;
    private Button btn_try_network;
    /**
     * pdLoad is the loading dialog from onSuccess; each handler case dismisses it and sets it to
     * null, so later messages skip it. pd is shown while MyTask runs.
     */
    private ProgressDialog pd, pdLoad;
    /**
     * Null when the intent has no "BookTypeName"; it picks the fetch endpoint and the theme title,
     * and it is the category name that push records are matched against.
     */
    String BookTypeName;
    private int totalPage;

    private LinearLayout view_Subject;
    /**
     * Appended directly after the userId value in the fetch URL; onCreate overwrites this default
     * with the intent extra "bookIds".
     */
    private String bookIds = "";
    /**
     * Last parsed server list, assigned on the OkHttp callback thread.
     */
    ArrayList<BookShelf> curList;
    private int pageSize = 10;
    private int currPage = 1;
    /**
     * Starts null for each new activity instance, so onCreate inflates it once; findViewById looks
     * up the error views through it.
     */
    private View rootView;     //root view
    /**
     * Shelves that currently carry the new label; once it is empty, an
     * Eventbus_UpdataBookType_Red(1) event is posted.
     */
    private ArrayList<BookShelf> bookShelfAddNewTag = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookTypeName = getIntent().getStringExtra("BookTypeName");
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.other_fragment_bookshelf, null);

        }
        // With no type name, the theme title falls back to a fixed label.
        if(BookTypeName!=null){
            Util.getSysTheme(this,BookTypeName);
        }else{
            Util.getSysTheme(this,"最火课程");
        }

        bookIds = getIntent().getStringExtra("bookIds");

        setContentView(rootView);
        // Must run after setContentView, because findViewById searches the activity content for
        // the pull view.
        onSuccess();
    }

    /**
     * Handles the user-info map from the OpenHwID callback. A "logout" type, or a missing name or
     * id, posts a logout Account event; otherwise the account is saved and compared with the
     * previous one.
     */
    private void updateInfo(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        if ("logout".equals(String.valueOf(map.get("type")))) {
            EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
        } else {
            String nickName = String.valueOf(map.get("userName"));
            String uid = String.valueOf(map.get("userID"));
            // String.valueOf on a missing key yields the text "null", which is why that text is
            // also rejected for nickName.
            if (Utils.isEmpty(nickName) || Utils.isEmpty(uid) || "null".equals(nickName)) {
                EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
                return;
            }

            // The old id, token and picture URL are read before persisting so the changes can be
            // detected below.
            AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
            String oldUID = info.getUserID();
            String oldAT = info.getAccessToken();
            String oldPicUrl = info.getHeadPictureURL();
            String at = String.valueOf(map.get("accesstoken"));
            String picUrl = String.valueOf(map.get("headPictureURL"));

            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("access_token", at);
            maps.put("nick_name", nickName);
            maps.put("hwid_account", nickName);
            maps.put("pic_url", picUrl);
            maps.put("userID", uid);
            HwAccountManager.persistAccountInfos(maps);
            info = HwAccountManager.getIntance().getCurrentAccountInfo();
            info.parseAccountInfo(map);
            StringBuffer str = new StringBuffer();
            str.append("userName:").append(nickName).append(" userID:").append(uid);
            String userValidStatus = String.valueOf(map.get("userValidStatus"));
            // A changed picture URL drops the locally cached head picture.
            if (!picUrl.equals(oldPicUrl)) {
                HwAccountManager.deleteLocalHeadPic(this);
            }
            // Only a new user id or access token leads to the wallet event and the server login; a
            // repeat of the same account stops here.
            if (!uid.equals(oldUID) || !at.equals(oldAT)) {
                EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_WALLET));
                // A status of 1 saves the profile in the "userinfo" preferences and runs MyTask to
                // exchange the uid for the server userId; any other value only shows a toast.
                if (((Integer) map.get("userValidStatus")) == 1) {//正常状态
                    SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("headPictureURL", picUrl.trim().replace(" ", ""));
                    editor.putString("userName", nickName);
                    editor.putString("userID", uid);
                    editor.commit();
                    MyTask task = new MyTask();
                    task.execute(uid);
                }else {
                    Toast.makeText(this, getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重新拉去更新的最新书架列表
     */
    public void onEventMainThread(EventBus_Push_refersh d) {
        // Refetches without re-posting the last clicked shelf.
        getListBookShelf_Thread(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onEventMainThread(Login_Bus login_b) {
        // Tag 1 refetches and re-posts the click event for the last tapped shelf; tag 2 refetches
        // quietly. The fetch itself reads the id from the "userinfo" preferences, not from this
        // field.
        if (login_b.getTag() == 1) {
            userId = login_b.getUserid();
            getListBookShelf_Thread(true);
        } else if (login_b.getTag() == 2) {
            userId = login_b.getUserid();
            getListBookShelf_Thread(false);
        }
    }


    /**
     * Puts the list inside the pull view's body, binds the adapter to handler_list, and shows the
     * error panel instead of the list when there is no connection at setup.
     */
    private void findViewById() {
        view_Subject = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_pullscrollview_recommend, null);
        fancyCoverFlow = (MyListView) view_Subject.findViewById(R.id.mujiListview);
        mPullToRefreshView = (PullScrollView) findViewById(R.id.history_pull_refresh_view);
        mPullToRefreshView.addBodyView(view_Subject);
        mPullToRefreshView.setfooterViewGone();

        error_network = (RelativeLayout) rootView.findViewById(R.id.error_network);
        btn_try_network = (Button) rootView.findViewById(R.id.btn_try_network);


        cover_flow_adapter = new CourseItemAdapter(this, handler_list, false);
        fancyCoverFlow.setAdapter(cover_flow_adapter);
        boolean network_status = NetworkHelper.verifyConnection(this);
        if (!network_status) {
            error_network.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
        }
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position modulo the list size picks the shelf; with 10 shelves, position
                // 3 maps to shelf 3.
                BookShelf b = handler_list.get(position % handler_list.size());
                //点击的情况，就保存下来，拉取网络书架列表之后再据此postevent
                PreferencesDB.getInstance().setClickBookShelfTitle(b.getTitle());

                Intent i;

                // Status 1, which the Buy_Item handler also sets after a purchase, opens the shelf
                // info screen; any other value opens course detail.
                if (b.getStatus() == 1) {
                    i = new Intent(MostFireBookShelfActivity.this, Activity_BookShelfInfo.class);
                } else {
                    i = new Intent(MostFireBookShelfActivity.this, CourseDetailActivity.class);
                }
                i.putExtra("object", b);
                // Label status 0 marks a new shelf. Tapping it drops it from tracking and deletes
                // its push records in the background; when no labelled shelves remain, the red-dot
                // clear event is posted.
                if (b.getLabel_status() == 0) {
                    long bookShelf_id = b.getId();
                    bookShelfAddNewTag.remove(b);
                    delete_BookShelf(bookShelf_id, position);
                    if (bookShelfAddNewTag.size() <= 0) {
                        EventBus.getDefault().post(new Eventbus_UpdataBookType_Red(1));
                    }
                }


                startActivity(i);

            }
        });


        mPullToRefreshView.setOnPullListener(new PullScrollView.OnPullListener() {
            @Override
            public void refresh() {
                // Pull to refresh only resets the header after one second and does not fetch.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setheaderViewReset();
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setfooterViewGone();
                        // Load more never fetches; message 3 just shows the "no more data" toast.
                        handler.sendEmptyMessage(3);
                    }
                }, 1000);
            }
        });
    }


    /**
     * 购买成功后，将对应书架标记为已购买并刷新
     */
    public void onEventMainThread(Buy_Item b) {
        // Marks the first shelf with the purchased id as status 1 and refreshes; an id that is not
        // in the list is ignored.
        for (int i = 0; i < handler_list.size(); i++) {
            if (b.getId() == handler_list.get(i).getId()) {
                handler_list.get(i).setStatus(1);
                cover_flow_adapter.notifyDataSetChanged();
                break;
            }
        }

    }


    /**
     * 分类书架展示以及不分类书架展示
     */
    public void show_view() {
        // The adapter is notified only when the list has entries.
        if (handler_list.size() == 0 || handler_list.size() < 0) {

        } else {
            cover_flow_adapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the main thread and, in every case, first closes the loading dialog. Case 1 clears
     * the new label at the row index sent by delete_BookShelf, case 2 refreshes with the current
     * list, case 3 follows a non-200 reply or a load-more pull, and case 4 follows a failed
     * request.
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //删除掉new标签
                case 1:
                    if (pdLoad != null) {
                        pdLoad.dismiss();
                        pdLoad = null;
                    }
                    int position = (int) msg.obj;
                    handler_list.get(position).setLabel_status(1);
                    cover_flow_adapter.notifyData(handler_list);

                    break;

                case 2:
                    if (pdLoad != null) {
                        pdLoad.dismiss();
                        pdLoad = null;
                    }
                    cover_flow_adapter.notifyData(handler_list);
                    break;
                case 3:
                    if (pdLoad != null) {
                        pdLoad.dismiss();
                        pdLoad = null;
                    }
                    Toast.makeText(MostFireBookShelfActivity.this, getResources().getString(R.string.finish_no_data), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (pdLoad != null) {
                        pdLoad.dismiss();
                        pdLoad = null;
                    }
                    error_network.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                    break;

            }
        }
    };


    /**
     * 回收时候绑定事件注销
     */
    @Override
    public void onDestroy() {
        OpenHwID.releaseResouce();
        super.onDestroy();
        // Unregistering and dropping every queued message and posted runnable keeps events and
        // replies that arrive after destruction from reaching this activity's views through those
        // queues.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        bookShelfAddNewTag.clear();

    }

    public void onEventMainThread(EventBus_Push push) {
        // Tag 6 refetches; tag 7 recomputes labels on the current list from the push records and
        // refreshes through message 2; any other tag is ignored.
        int tag = push.getId();

        if (tag == 6) {
            getListBookShelf_Thread(false);
        }
        else if (tag == 7) {
            upData_List(handler_list);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }

    }


    private long userId;

    /**
     * Login screen options built in onSuccess.
     */
    private Bundle mBundle;

    private IHwIDCallBack mHwIDCallback;

    private HWAccountHandler hwAccountHandler;

    /**
     * Text for the dialog MyTask shows.
     */
    private String account_info = "";


    private void getListBookShelf_Thread(final boolean isPostEvnet) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                // Until MyTask has stored an id, this reads the default 0.
                long userId = sp.getLong("userId", 0);
                getListBookShelf(userId, isPostEvnet);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }

    private void getListBookShelf(long userid, final boolean isPostEvnet) {
        String url;
        // A non-null type name selects the by-type endpoint; otherwise the general book endpoint
        // is used.
        if (BookTypeName != null) {
            url = "http://api.bookshelf.example:9080/rongyao/rest/book/getBookByType?userId=" + userid + bookIds;
        } else {
            url = "http://api.bookshelf.example:9080/rongyao/rest/resource/book?userId=" + userid + bookIds;
        }
        Request request = new Request.Builder().url(url).build();
        OkHttpUtil.enqueue(request, new Callback() {
            @Override
            public void onResponse(Response arg0) throws IOException {
                if (arg0.code() == 200) {
                    String json = arg0.body().string();
                    Gson g = new Gson();
                    // The reply is parsed as a JSON array of BookShelf objects.
                    curList = g.fromJson(json, new TypeToken<List<BookShelf>>() {
                    }.getType());

                    // A local reference for the posted runnable, because the curList field can be
                    // reassigned by another reply before the runnable runs.
                    final ArrayList<BookShelf> newList = curList;
                    // Labels are set on the shelf objects on this callback thread, before the main
                    // thread copies them into handler_list.
                    upData_List(newList);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler_list.clear();
                            handler_list.addAll(newList);
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });

                    // 找到之前点击的书架，重新发送事件
                    if (isPostEvnet) {
                        //拿到之前阅读的bookshelf_title
                        BookShelf bookShelf_Chilk = null;
                        // Picks the first shelf whose title equals the stored one. On a match the
                        // stored title is cleared and Object_Chilk is posted, so one stored title
                        // is posted at most once; with no match the title is kept for a later
                        // fetch.
                        String title_Click = PreferencesDB.getInstance().getClickBookShelfTitle();
                        if (!"".equals(title_Click)) {
                            for (BookShelf bookShelf : newList) {
                                if (bookShelf.getTitle().equals(title_Click)) {
                                    bookShelf_Chilk = bookShelf;
                                    break;
                                }
                            }
                            if (bookShelf_Chilk != null) {
                                PreferencesDB.getInstance().setClickBookShelfTitle("");
                                EventBus.getDefault().post(new Object_Chilk(bookShelf_Chilk));
                            }

                        }

                    }

                } else {
                    // Closing the unread body releases the connection before the error message is
                    // sent.
                    arg0.body().close();
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Request arg0, IOException arg1) {
                // Any request failure shows the network error panel through message 4.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Under the ECApplication lock, each push record with category 2 and a category name equal to
     * BookTypeName that matches a shelf id gives that shelf label status 0. Records of that
     * category whose shelf is absent are then deleted from the provider and from memory. For
     * example, with records for shelves 5 and 9 and only 5 listed, shelf 5 is labelled and record
     * 9 is removed. When BookTypeName is null, equals(null) is false, so nothing matches.
     */
    private void upData_List(ArrayList<BookShelf> curList) {
        synchronized (ECApplication.instance()) {
            bookShelfAddNewTag.clear();
            List<Push_Data> list = ECApplication.instance().getPushList();//数据库推送数据
            List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
            //给有推送数据的书架加上new标签
            for (int i = 0; i < list.size(); i++) {
                Push_Data push_Data = list.get(i);
                for (int j = 0; j < curList.size(); j++) {
                    if (push_Data.getBookshelf_id() == curList.get(j).getId() && push_Data.getCategory_id() == 2 && push_Data.getCategory_name().equals(BookTypeName)) {
                        push_Data_CacheList.add(push_Data);
                        curList.get(j).setLabel_status(0);
                        bookShelfAddNewTag.add(curList.get(j));
                        break;
                    }
                }
            }

            //用来去除一些来源于push的书架信息，有可能现在书已经没有了。这时候需要将数据库中的也做清除
            if (list.size() > 0) {
                Iterator<Push_Data> it = list.iterator();
                while (it.hasNext()) {
                    Push_Data data = it.next();
                    if (data.getCategory_id() == 2 && data.getCategory_name().equals(BookTypeName)) {
                        // The id list is rebuilt as boxed Longs for each record, so contains
                        // compares it with the record's int id widened to long.
                        List<Long> bookList = new ArrayList<Long>();
                        for (int i = 0; i < curList.size(); i++) {
                            bookList.add(curList.get(i).getId());
                        }
                        Long tempId = (long) data.getBookshelf_id();
                        if (!bookList.contains(tempId)) {
                            int bookShelf_id = data.getBookshelf_id();
                            final Uri uri = Uri.parse("content://" +
                                    PushContentProvider.AUTHORITY + "/delete");
                            getContentResolver().delete(uri, "bookshelf_id=? and category_id=? and category_name=?", new String[]{String.valueOf(bookShelf_id), "2", BookTypeName});
                            // Removing through the iterator keeps the in-memory list in step with
                            // the provider delete and avoids a concurrent modification error.
                            it.remove();
                        }
                        bookList.clear();
                    }
                }
            }

            // When no shelf got a label, the type's red dot is cleared.
            if (bookShelfAddNewTag.size() == 0) {
                EventBus.getDefault().post(new Eventbus_UpdataBookType_Red(1));
            }
            push_Data_CacheList.clear();
        }

    }


    /**
     * 删除书架的操作，只是把new标签去掉了
     */
    private void delete_BookShelf(final long bookShelf_id, final int position) {
        Runnable r = new Runnable() {
            @Override
            public void run() {

                synchronized (ECApplication.instance()) {
                List<Push_Data> list = ECApplication.instance().getPushList();
                Iterator<Push_Data> it = list.iterator();
                while (it.hasNext()) {
                    Push_Data data = it.next();
                    // The long id goes through String to an Integer so it can be compared with the
                    // int bookshelf_id.
                    if (data.getBookshelf_id() == Integer.valueOf(String.valueOf(bookShelf_id)) && data.getCategory_id() == 2 && data.getCategory_name().equals(BookTypeName)) {
                        final Uri uri = Uri.parse("content://" +
                                PushContentProvider.AUTHORITY + "/delete");
                        getContentResolver().delete(uri, "bookshelf_id=? and category_id=? and category_name=?", new String[]{String.valueOf(bookShelf_id), "2", BookTypeName});
                        it.remove();
                    }
                }
                }

                Message msg = handler.obtainMessage();
                msg.what = 1;
                // Same modulo mapping as the click handler, so the index points at the shelf that
                // was tapped.
                msg.obj = position % handler_list.size();
                handler.sendMessage(msg);
            }
        };

        ThreadPoolManager.getInstance().addTask(r);
    }

    @Override
    public void onSuccess() {
        // Stays visible until the first handler message after the fetch dismisses it.
        pdLoad = new SafeProgressDialog(this);
        pdLoad.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
        pdLoad.setCancelable(true);
        pdLoad.show();
        // Registered before the first fetch so fetch-related events are received from the start.
        EventBus.getDefault().register(this);
        hwAccountHandler = new HWAccountHandler(this);
        account_info = ResUtil.getStringRES(this, R.string.account_info);
        mHwIDCallback = new IHwIDCallBack() {
            @Override
            public void onUserInfo(HashMap userInfo) {
                updateInfo(userInfo);
            }
        };
        mBundle = new Bundle();
        //防止华为登录界面点击“管理小号”功能
        mBundle.putString("gameSubAcctBtn", "0");
        //防止华为登录界面出现手机登录
        mBundle.putBoolean("useSMSLogin", false);
        //防止华为登录界面“显示昵称”
        mBundle.putInt("getNickName", 0);
        // Views must exist before the click listeners below are attached to them.
        findViewById();
        btn_try_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system settings screen.
                Intent i = new Intent("android.settings.SETTINGS");
                startActivity(i);
            }
        });

        error_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rechecks the connection; if it is up, the list is shown again, and it is
                // refetched only when it is still empty.
                boolean network_status = NetworkHelper.verifyConnection(MostFireBookShelfActivity.this);
                if (!network_status) {
                    Toast.makeText(MostFireBookShelfActivity.this, getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
                } else {
                    error_network.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    if (handler_list.size() == 0) {
                        getListBookShelf_Thread(false);
                    }
                }
            }
        });
        bookShelfAddNewTag.clear();
        getListBookShelf_Thread(false);
    }

    /**
     * Exchanges the account uid for the server userId. doInBackground returns code 1 with the
     * body, 2 for a non-200 reply, or 3 for an exception, with the JSON left empty in the last two
     * cases.
     */
    private class MyTask extends AsyncTask<String, Void, Object[]> {  //String是传入的参数，Object[]是返回值类型

        @Override
        protected void onPreExecute() {
            pd = new SafeProgressDialog(MostFireBookShelfActivity.this);
            pd.setMessage(account_info);
            pd.setCancelable(true);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(String... arg0) {
            String url = "http://api.bookshelf.example:9080/rongyao/rest/login";
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // arg0[0] is the uid passed by updateInfo.
            RequestBody formBody = builder.add("huaweiId", arg0[0]).build();
            Request request = new Request.Builder().url(url).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
            int code;
            String json = "";
            try {
                Response response = OkHttpUtil.execute(request);
                if (response.code() == 200) {
                    code = 1;
                    json = response.body().string();
                } else {
                    code = 2;
                    response.body().close();
                }
            } catch (Exception e) {
                code = 3;
                e.printStackTrace();
            }
            return new Object[]{code, json};
        }

        @Override
        protected void onPostExecute(Object[] result) {   //result是doInBackground返回的Object数组
            super.onPostExecute(result);
            int code = (Integer) result[0];
            String json = (String) result[1];
            // Only code 1 stores the returned userId as a long in "userinfo", where
            // getListBookShelf_Thread reads it; a parse failure is logged and nothing is stored.
            if (code == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userId = jsonObject.getString("userId");
                    SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("userId", Long.valueOf(userId));
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed whatever the result code.
            pd.dismiss();
        }
    }

}
