/*
 * Shows the signed-in user's collected books in a pull-to-refresh list and lets the user
 * multi-select and delete them. Loading and deleting run as Runnables on named pools from
 * ThreadPoolManager, and each sends an asynchronous OkHttp request. The callbacks never touch
 * views directly: they post work or send a Message to the main-thread handler. The handler then
 * hides the progress dialog and switches the empty, error or list views. An edit mode, kept in
 * step between mbEditing and adapter.bEditing, decides whether a row tap toggles its selection or
 * opens the item. While editing, the bottom bar offers select-all, select-none and delete, and the
 * title shows a live count of selected rows.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.MyCollect_Adapter;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Eventbus_UpdataMyCollect;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.dalvoto.honorstudy.huawei.widget.DialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 收藏页面，用于管理用户收藏的数据
 */
public class MyCollect_Activity extends com.galteren.android.core.newdesign.activity.BaseActivity {
    private ActionBar      mActionBar;
    private RelativeLayout layout_title;
    private TextView       tv_title;
    private TextView       tv_num;
    private Button         btn_return;
    private LinearLayout   layout_del;
    private LinearLayout   layout_seleteall;
    private LinearLayout   layout_seletenoall;
    private LinearLayout   layout_de;
    private LinearLayout   layout_null;
    private TextView       iv_del;
    private TextView       iv_seleteall;
    private TextView       iv_seletenoall;
    private RelativeLayout error_network;
    private Button         btn_try_network;
    private LinearLayout   ll_loading;

    private MyListView mMyListView;
    
    private boolean mbNeedFresh;

    /**
     * Overwritten from the "userinfo" preferences at the start of every load and delete request,
     * on a pool thread rather than the main thread; it falls back to 0 when no id is stored.
     */
    private long userId         = 0;
    /**
     * Message code for "server confirmed the delete and the local list was trimmed"; codes 0, 1
     * and 3 are written as literals in the callbacks and the handler.
     */
    private static final int DELETE_COOLECT_TAG = 2;
    /**
     * Mirrors adapter.bEditing; every place that changes edit mode sets both so the rows and the
     * activity agree.
     */
    private boolean mbEditing = false;
    private MyCollect_Adapter adapter;

    /**
     * Passed to the adapter's constructor and used as the adapter's data, so it is only cleared,
     * filled or trimmed on the main thread, through handler.post or handler messages.
     */
    private List<BookShelf> list_BookShelf    = new ArrayList<>();
    /**
     * Non-null exactly while a progress dialog is showing; showDialog and hideDialog keep that
     * rule.
     */
    private ProgressDialog pdDialog;
    
    private PullScrollView mPullToRefreshView;
    private LinearLayout view_Subject;
    /**
     * Filled from resources in onSuccess, before any showDialog call uses it as the message.
     */
    private String my_loading = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycollect);
        // All setup (event registration, view lookup, listeners, first load) happens in onSuccess,
        // so the content view must already be set at this point.
        onSuccess();
    }
    
    /**
     * greenrobot EventBus delivers this on the main thread because of the method name, after the
     * registration in onSuccess; it reloads the list without showing the progress dialog.
     */
    public void onEventMainThread(Eventbus_UpdataMyCollect  event){
        ThreadPoolManager.getInstance().getAndCreateThreadPool("获取收藏数据线程").execute(new  MyLoadCollectData());
    }

    protected void showReturn(boolean bShow) {
        if (bShow) {
            btn_return.setVisibility(View.VISIBLE);
        } else {
            btn_return.setVisibility(View.GONE);
        }
    }

    /**
     * Enters or leaves edit mode: rows are redrawn with the new adapter flag, the bottom bar is
     * recomputed, and pull-to-refresh is turned off while editing so a drag can't fight with row
     * selection.
     */
    protected void switchStatus(boolean bEditing) {
        if (bEditing) {
            adapter.bEditing = true;
            mbEditing = true;
            adapter.notifyDataSetChanged();
            refreshDelBtnStatus();
            mPullToRefreshView.setCanPull(false);
        } else {
            mbEditing = false;
            adapter.bEditing = false;
            adapter.notifyDataSetChanged();
            refreshDelBtnStatus();
            mPullToRefreshView.setCanPull(true);
        }
        showHomeBtn(bEditing);
    }
    
    private void showHomeBtn(boolean bShow) {
        mActionBar.setDisplayHomeAsUpEnabled(bShow);
    }

    /**
     * Builds the custom action bar title, finds the views of the bottom bar, the empty view and
     * the error view, and attaches the adapter; mActionBar must already be set, as onSuccess does
     * before calling this.
     */
    private void findViewById() {
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        layout_title = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_record_title, new LinearLayout(this), false);
        tv_title = (TextView) layout_title.findViewById(R.id.titletextview);
        tv_num = (TextView) layout_title.findViewById(R.id.tv_num);
        btn_return = (Button) layout_title.findViewById(R.id.btn_return);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(layout_title, lp);

        tv_title.setText(ResUtil.getStringRES(this, R.string.my_collect));
        tv_num.setVisibility(View.GONE);
        // The same custom view and layout params are set a second time, after the title text is
        // filled and the counter is hidden.
        mActionBar.setCustomView(layout_title, lp);

        // getIdentifier returns 0 when the EMUI theme resource is absent, so a transparent action
        // bar is used only on devices without that theme.
        int themeID = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (themeID == 0) {
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_transparent));
        }

        // On newer EMUI SDK levels the title and counter use black text with alpha 0xd8, and the
        // return button and counter get EMUI-style drawables.
        if (Utils.getEMUISDKINT() >= 9) {
            btn_return.setBackgroundResource(R.drawable.btn_emui_close);
            tv_title.setTextColor(0xd8000000);
            tv_num.setTextColor(0xd8000000);
            tv_num.setBackgroundResource(R.drawable.theme2_pic_ab_number);
        }
        // The list is not placed in the layout directly; it is inflated separately and added as
        // the body of the pull view, with the load-more footer hidden.
        mPullToRefreshView = (PullScrollView) findViewById(R.id.history_pull_refresh_view);
        view_Subject = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.include_pullscrollview_record, null);
        mMyListView = (MyListView)view_Subject.findViewById(R.id.mujiListview);
        mPullToRefreshView.addBodyView(view_Subject);
        mPullToRefreshView.setfooterViewGone();

        layout_del = (LinearLayout) findViewById(R.id.layout_del);
        layout_de = (LinearLayout) findViewById(R.id.layout_de);
        layout_seleteall = (LinearLayout) findViewById(R.id.layout_seleteall);
        layout_seletenoall = (LinearLayout) findViewById(R.id.layout_seletenoall);
        layout_null = (LinearLayout) findViewById(R.id.layout_null);

        iv_del = (TextView) findViewById(R.id.iv_del);
        if (getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null) == 0) {
            iv_del.setPadding(0, 3, 0, 3);
        }
        // 全选
        iv_seleteall = (TextView) findViewById(R.id.iv_seleteall);
        iv_seletenoall = (TextView) findViewById(R.id.iv_seletenoall);
        layout_null.setVisibility(View.GONE);
        // A pull only resets the header and a load-more only hides the footer, so pulling does not
        // fetch the collection again.
        mPullToRefreshView.setOnPullListener(new PullScrollView.OnPullListener() {

            @Override
            public void refresh() {
                mPullToRefreshView.setheaderViewReset();
            }

            @Override
            public void loadMore() {
                mPullToRefreshView.setfooterViewGone();
            }
        });

        error_network = (RelativeLayout) findViewById(R.id.error_network);
        btn_try_network = (Button) findViewById(R.id.btn_try_network);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        // The error view's button opens the system settings screen, so the user can turn on
        // networking; it does not retry by itself.
        btn_try_network.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivity(i);
            }
        });

        // Tapping the loading area retries the fetch. The dialog appears only if none is showing
        // already, and the handler hides it when the reply arrives.
        ll_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(my_loading);
                ThreadPoolManager.getInstance().getAndCreateThreadPool("获取收藏数据线程").execute(new MyLoadCollectData());
            }
        });

        adapter = new MyCollect_Adapter(list_BookShelf, this);
        mMyListView.setAdapter(adapter);
    }

    /**
     * Fetches the user's collection with a GET request and hands the result to the handler: 1 when
     * a 200 body was parsed, 0 for 204 No Content, and 3 for a network failure or a non-2xx
     * status. Other 2xx codes send no message, so the dialog stays up.
     */
    private class MyLoadCollectData implements Runnable {

        @Override
        public void run() {

            SharedPreferences sf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            userId = sf.getLong("userId", 0);

            String url = "http://service.example:9080/rongyao/rest/book/getBookCollection?userId=" + userId;
            Request request = new Request.Builder().url(url).build();
            // OkHttp runs these callbacks off the main thread, so list changes are wrapped in
            // handler.post, and view updates are left to handleMessage.
            OkHttpUtil.enqueue(request, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            // The local name url holds the JSON body here. Gson turns it into a
                            // list using a TypeToken, because a plain List.class would lose the
                            // BookShelf element type.
                            String url = response.body().string();
                            Gson g = new Gson();
                            final List<BookShelf> list_BookShelfTemp = g.fromJson(url, new TypeToken<List<BookShelf>>() {
                            }.getType());
                            // The swap of the shared list and the message are done together in one
                            // main-thread Runnable, so the adapter never sees a half-filled list.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list_BookShelf.clear();
                                    list_BookShelf.addAll(list_BookShelfTemp);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            });
                        } else if (response.code() == 204) {
                            // A 204 reply has no content to parse; the body is closed so the
                            // connection can be released, and the list is emptied so the handler
                            // shows the empty view.
                            response.body().close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list_BookShelf.clear();
                                    Message msg = handler.obtainMessage();
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            });
                        }

                    } else {
                        // Non-2xx replies are treated the same as a network failure (code 3), and
                        // the list keeps its previous contents.
                        response.body().close();
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }

                }
            });
        }
    }

    /**
     * Sends one POST that removes every selected book from the collection. On a 200 reply the same
     * rows are then removed locally on the main thread, and any other outcome leaves the list and
     * the selection unchanged.
     */
    private class Delect_CollectData implements Runnable {

        @Override
        public void run() {
            String url_path = "http://service.example:9080/rongyao/rest/book/postCollection";
            FormEncodingBuilder formencoding = new FormEncodingBuilder();
            SharedPreferences sf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            userId = sf.getLong("userId", 0);

            // The form carries userId, action=2 and one repeated bookId field per selected row.
            // For example, a selection map {0:true, 1:false, 2:true} adds bookId=list[0].id and
            // bookId=list[2].id.
            formencoding.add("userId", userId + "").add("action", "2");

            // The adapter's selection map is keyed by row position, so each key is used as an
            // index into list_BookShelf; the list must not change between selecting and sending.
            Set<Map.Entry<Integer, Boolean>> entries = adapter.isSelected.entrySet();
            for(Map.Entry<Integer, Boolean> map:entries){

                boolean values = map.getValue();
                int key = map.getKey();

                if(values){

                    long bookid = list_BookShelf.get(key).getId();
                    formencoding.add("bookId", bookid+"");
                }
            }

            RequestBody formBody = formencoding.build();
            Request request = new Request.Builder().url(url_path).post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();

            OkHttpUtil.enqueue(request, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {

                    // The body is closed before the status is checked, because only the status
                    // code is used.
                    response.body().close();
                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Update_ListView_UI();
                            }
                        });
                    } else {
                        int responseCode = response.code();
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation before deleting. Only the positive button starts the delete request,
     * and the negative button just closes the dialog.
     */
    private void delAlert() {

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(ResUtil.getStringRES(this,R.string.if_delete_select));
        dialogBuilder.setPositiveButton(ResUtil.getStringRES(this,R.string.delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 数据删除
                        ThreadPoolManager.getInstance().getAndCreateThreadPool("删除收集线程").execute(new Delect_CollectData());
                    }
                });
        dialogBuilder.setNegativeButton(ResUtil.getStringRES(this,R.string.ql_cacel), null);
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Recomputes the delete button, the select-all/select-none toggle and the title counter from
     * the adapter's selection map. It is called after any change to the selection or to edit mode.
     */
    private void refreshDelBtnStatus() {

        // The counting branch runs unless the user is editing an empty list. In that case
        // everything is disabled and "select all" is shown.
        if (!mbEditing || list_BookShelf.size() != 0) {
            int nIndex = 0;
            boolean bFind = false;

            // nIndex counts the checked entries. For example, a map of 3 entries with 2 checked
            // gives nIndex 2, so delete is enabled, "select all" stays visible because 2 != 3, and
            // the counter reads "2".
            Iterator iter = adapter.isSelected.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                boolean bCHeck = (Boolean) val;
                if (bCHeck) {
                    bFind = true;
                    nIndex++;
                }
            }
            if (bFind) {
                iv_del.setEnabled(true);
                if (nIndex == adapter.isSelected.size()) {
                    layout_seleteall.setVisibility(View.GONE);
                    layout_seletenoall.setVisibility(View.VISIBLE);
                } else {
                    layout_seleteall.setVisibility(View.VISIBLE);
                    layout_seletenoall.setVisibility(View.GONE);
                }
            } else {
                // With nothing checked, nIndex is 0, so "select none" is shown only when the list
                // itself is empty.
                iv_del.setEnabled(false);
                if (nIndex == list_BookShelf.size()) {
                    layout_seleteall.setVisibility(View.GONE);
                    layout_seletenoall.setVisibility(View.VISIBLE);
                } else {
                    layout_seleteall.setVisibility(View.VISIBLE);
                    layout_seletenoall.setVisibility(View.GONE);
                }
            }
            if (nIndex > 0) {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(nIndex + "");
            } else {
                tv_num.setVisibility(View.GONE);
            }
        } else {
            iv_del.setEnabled(false);
            iv_seleteall.setEnabled(false);
            layout_seleteall.setVisibility(View.VISIBLE);
            layout_seletenoall.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the server confirmed the delete. It collects the ids of the selected rows first,
     * then removes rows by id, and then lets the handler refresh the views.
     */
    private void Update_ListView_UI() {
        // Ids are gathered in a separate pass because removing rows while scanning would shift the
        // positions that the selection map keys refer to.
        List<Long> delList = new ArrayList<Long>();
        for (int i = 0; i < list_BookShelf.size(); i++) {
            if (adapter.isSelected.get(i)) {
                BookShelf hisItem = list_BookShelf.get(i);
                delList.add(hisItem.getId());
            }
        }

        // Each id removes the first row that matches. For example, ids [10, 20, 30] with rows 0
        // and 2 selected give delList [10, 30], and the list becomes [20, 30] and then [20].
        BookShelf hisItem;
        for (int i = 0; i < delList.size(); ++i) {
            for (int j = 0; j < list_BookShelf.size(); ++j) {
                hisItem = list_BookShelf.get(j);
                if (hisItem.getId() == delList.get(i)) {
                    list_BookShelf.remove(j);
                    break;
                }
            }
        }

        Message msg = handler.obtainMessage();
        msg.what = DELETE_COOLECT_TAG;
        handler.sendMessage(msg);

    }

    /**
     * Runs for DELETE_COOLECT_TAG. It calls adapter.refreshMap on the trimmed list and redraws,
     * swaps in the empty view when nothing is left, and then leaves edit mode.
     */
    private void HandlerUI() {
        adapter.refreshMap();
        adapter.notifyDataSetChanged();
        if (list_BookShelf.size() == 0) {
            layout_del.setVisibility(View.GONE);
            layout_null.setVisibility(View.VISIBLE);

        } else {
            layout_null.setVisibility(View.GONE);
        }
        clickReturn();

    }

    /**
     * Leaves edit mode and resets the bottom bar and counter. Delete stays enabled only if rows
     * remain, because outside edit mode that button re-enters editing.
     */
    private void clickReturn() {
        showReturn(false);

        if (list_BookShelf.size() == 0) {
            iv_del.setEnabled(false);
        } else {
            iv_del.setEnabled(true);
        }
        mbEditing = false;
        adapter.refreshMap();
        adapter.bEditing = false;
        layout_seleteall.setVisibility(View.GONE);
        layout_seletenoall.setVisibility(View.GONE);
        tv_num.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one dialog at a time: if one is already showing, the call does nothing and the new
     * message is ignored.
     */
    private void showDialog(String message) {
        if (pdDialog == null) {
            pdDialog = new SafeProgressDialog(this);
            pdDialog.setMessage(message);
            pdDialog.setCancelable(true);
            pdDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showDialog create a fresh dialog.
     */
    private void hideDialog() {
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }
    
    /**
     * While editing, Back only leaves edit mode and consumes the key; otherwise the base activity
     * handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mbEditing) {
                clickReturn();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (!mbEditing) {
            if (mbNeedFresh) {
                mbNeedFresh = false;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages and posted Runnables are dropped so a late network reply can't update
        // views of a destroyed activity; then the pools are shut down and the EventBus
        // registration made in onSuccess is undone.
        handler.removeCallbacksAndMessages(null);
        ThreadPoolManager.getInstance().shutdownAll();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper,
     * and background callbacks can use it to reach the views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                //暂无数据
                case 0:
                    
                    // Code 0 (no data): the empty view replaces the delete bar, and delete is
                    // disabled.
                    hideDialog();
                    iv_del.setEnabled(false);        
                    layout_null.setVisibility(View.VISIBLE);
                    layout_del.setVisibility(View.GONE);
                    error_network.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged(list_BookShelf);
                    break;
                //网络错误
                case 3:              
                    // Code 3 (network error): the error view is shown, and the list and the other
                    // views keep their current state.
                    hideDialog(); 
                    error_network.setVisibility(View.VISIBLE);
                    break; 
                //有数据    
                case 1:                   
                    // Code 1 (data loaded): the error view is hidden. A non-empty list has
                    // adapter.refreshMap called on it before the list is handed to the adapter
                    // again, and an empty one shows the empty view.
                    hideDialog();                      
                    iv_del.setEnabled(true);
                    error_network.setVisibility(View.GONE);  
                    
                    if (list_BookShelf.size()>0) {
                        layout_null.setVisibility(View.GONE);      
                        adapter.refreshMap();
                        adapter.notifyDataSetChanged(list_BookShelf);
                    }else{
                        layout_null.setVisibility(View.VISIBLE);            
                    }  
                    
                    break;
                    
                // Sent by Update_ListView_UI once the rows removed on the server have also been
                // removed locally.
                case DELETE_COOLECT_TAG:    
                    HandlerUI();
                    break;
                }
            }     
        };    
    
    /**
     * The activity's real setup, called from onCreate after the content view is set. It registers
     * for reload events, wires the views and listeners, shows the loading dialog and starts the
     * first fetch.
     */
    @Override
    public void onSuccess() {
        EventBus.getDefault().register(this);
        mActionBar = getActionBar();
        my_loading = getResources().getString(R.string.my_loading);
        
        // Must come after mActionBar is set, since the method configures the action bar before it
        // looks up the views.
        findViewById();
        showDialog(my_loading);
        // 点击删除按钮
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button does two jobs: outside edit mode it enters editing, and inside
                // edit mode it asks to delete, but only when at least one row is checked, which
                // leaves the button enabled.
                if (mbEditing) {
                    if (iv_del.isEnabled()) {
                        delAlert();
                    }
                } else {
                    switchStatus(true);
                    showReturn(true);
                }
            }
        });
        // 点击ab返回
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same exit from edit mode as clickReturn.
                showReturn(false);
                if (list_BookShelf.size() == 0) {
                    iv_del.setEnabled(false);
                } else {
                    iv_del.setEnabled(true);
                }
                mbEditing = false;
                adapter.refreshMap();
                adapter.bEditing = false;
                layout_seleteall.setVisibility(View.GONE);
                layout_seletenoall.setVisibility(View.GONE);
                tv_num.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        // 全选
        iv_seleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects every row, then lets refreshDelBtnStatus set the delete state and the
                // counter from the updated map.
                layout_seleteall.setVisibility(View.GONE);
                layout_seletenoall.setVisibility(View.VISIBLE);
                adapter.selectAll(true);
                refreshDelBtnStatus();
                adapter.notifyDataSetChanged();
            }
        });
        // 全不选
        iv_seletenoall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection; refreshDelBtnStatus then disables delete and hides the
                // counter.
                layout_seleteall.setVisibility(View.VISIBLE);
                layout_seletenoall.setVisibility(View.GONE);
                adapter.selectAll(false);
                refreshDelBtnStatus();
                adapter.notifyDataSetChanged();
            }
        });

        mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the position before it is used as a selection key or list index.
                if (position <= list_BookShelf.size()) {
                    if (mbEditing) { // 判断是否处于编辑状态
                        // Reads the row's current flag from the position-keyed map and stores the
                        // opposite, so each tap in edit mode toggles the row; the bar and counter
                        // are then recomputed.
                        boolean check = adapter.isSelected.get(position);
                        if (check) {
                            check = false;
                        } else {
                            check = true;
                        }
                        if (adapter.isSelected.containsKey(position))
                            adapter.isSelected.remove(Integer.valueOf(position));
                        adapter.isSelected.put(position, check);
                        adapter.notifyDataSetChanged();
                        refreshDelBtnStatus();
                    } else {
                        // Outside edit mode the tapped book opens a detail screen: status 1 goes
                        // to the bookshelf info screen, anything else to the course detail screen,
                        // with the BookShelf passed under the "object" extra.
                        BookShelf b = list_BookShelf.get(position);
                        Intent i;
                        if (b.getStatus() == 1) {
                            i = new Intent(MyCollect_Activity.this, Activity_BookShelfInfo.class);
                        } else {
                            i = new Intent(MyCollect_Activity.this, CourseDetailActivity.class);
                        }
                        i.putExtra("object", b);
                        startActivity(i);
                    }
                }
            }
        });

        // First load. The dialog shown just above stays up until the handler receives one of the
        // codes 0, 1 or 3.
        ThreadPoolManager.getInstance().getAndCreateThreadPool("获取收藏数据线程").execute(new MyLoadCollectData());
    }    
        
}
