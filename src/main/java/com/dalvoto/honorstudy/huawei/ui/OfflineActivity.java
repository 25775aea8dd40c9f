/*
 * Shows the history records stored in the local database for the user id kept in preferences, as a
 * list that loads more pages when pulled, and lets the user open a record or enter an edit mode to
 * select and delete records. onCreate registers a broadcast receiver and calls onSuccess, which
 * caches the action bar and looks up an optional action-bar method by reflection. onSuccess then
 * runs init to build the title bar, list and listeners before initHistoryList loads page 0. That
 * order is required because initHistoryList uses the adapter and views that init creates. Edit
 * state is kept in mbEditing, copied into the adapter's bEditing, and row selection lives in the
 * adapter's isSelected map, keyed by list position.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.adapter.HistoryItemAdapter;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.broadCastReceiver.MessageReceiver;
import com.dalvoto.honorstudy.huawei.broadCastReceiver.OnMyReceive;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.MyListView;
import com.dalvoto.honorstudy.huawei.view.MyScrollView;
import com.dalvoto.honorstudy.huawei.view.PullScrollView;
import com.dalvoto.honorstudy.huawei.widget.DialogBuilder;
import com.hianalytics.android.v1.HiAnalytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity is its own click, long-click and broadcast callback, so onClick branches on the
 * view id and onReceive branches on the intent action.
 */
public class OfflineActivity extends com.galteren.android.core.newdesign.activity.BaseActivity implements OnClickListener, OnItemLongClickListener, OnMyReceive{

	/**是否需要刷新**/
	private boolean mbNeedFresh;

	/**自定义ActionBar**/
    private RelativeLayout layout_title ;
    /**title文字**/
    private TextView tv_title;
    /**选中数量**/
    private TextView tv_num;
    /**返回按钮**/
    private Button btn_return;
	
	/**
	 * Rows currently shown, in database page order. The list is passed to the adapter when it is
	 * built, and every change to it here is followed by refreshMap and notifyDataSetChanged.
	 */
	private  ArrayList<HistoryInfo> mCurVideoList=new ArrayList<HistoryInfo>();;
	/**
	 * Index of the last page loaded. initHistoryList resets it to 0, and loadMore increments it
	 * before each query.
	 */
	private  int curPage=0;
	
	/**
	 * Set in onSuccess before init runs, because init configures it straight away.
	 */
	private ActionBar mActionBar;
	private Menu mMenu;
	/**广播接收**/
	private MessageReceiver mMessageReceiver;
	
	private TextView iv_seleteall;
	private TextView iv_seletenoall;
	/**全选删除操作布局时候显示**/
	private LinearLayout layout_del;
	/**全选删除操作布局时候显示**/
	private LinearLayout layout_seleteall;
	private LinearLayout layout_seletenoall;
	/**空数据时候显示**/
	private LinearLayout layout_null;
	private Drawable backgroundDrawable;
	private OnClickListener mReturnListen;
	/**判断编辑状态**/
	private boolean mbEditing=false;
	private boolean mbSelectAll=false;
	 
	private MyScrollView scrollview;
	private PullScrollView mPullToRefreshView;

	private LinearLayout view_Subject;

	private MyListView mListView;

	private HistoryItemAdapter mHistoryAdapter;

	private TextView iv_del;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        // The receiver is registered before any views exist, and onDestroy unregisters it.
        initReceiver();
        // All view setup and the first data load happen inside onSuccess.
        onSuccess();
	}

	@Override
	public void onDestroy() {//销毁，解除注册
		// Pairs with register in initReceiver.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**获取用户id**/
	public long getUserId_2(){
		// Reads the id from the private userinfo preferences, and returns 0 when no id has been
		// stored.
		SharedPreferences sp=this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		long userId=sp.getLong("userId",0);
		return userId;
	}

	/**获取是否显示返回**/
	private void showReturn(boolean bShow){
		if(bShow){
			btn_return.setVisibility(View.VISIBLE);
		}else{
			btn_return.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only clears the flag that is set after a record is opened, and reloads nothing. While
		// editing, the flag is left set.
		if(!mbEditing && mbNeedFresh){
			mbNeedFresh=false;
		}
		
	}
	
	private void initHistoryList() {

		// Reloads from scratch: the rows are cleared and paging restarts at page 0, so any later
		// pages that were loaded are dropped.
		mCurVideoList.clear();
		curPage=0;
		// The user id is narrowed to int for the query, and the result is cast to ArrayList.
		ArrayList<HistoryInfo> tempList=(ArrayList<HistoryInfo>)DBHelper.getInstance().getHistoryList((int)getUserId_2(),0);
		mCurVideoList.addAll(tempList);
		// refreshMap runs before every redraw after the row list changes, so the adapter's
		// per-position state follows the new positions.
		mHistoryAdapter.refreshMap();
		mHistoryAdapter.notifyDataSetChanged();
		//判断编辑按钮是否可用
		if(mCurVideoList.size()==0){
			//无数据时不能编辑
			iv_del.setEnabled(false);
			// With no rows, the delete bar and the list are hidden and the empty view is shown.
			layout_del.setVisibility(View.GONE);
			layout_null.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		}else{
			iv_del.setEnabled(true);
			layout_null.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE) ;
		}
	
	}
	
	private void initReceiver() {
		// This is the only action subscribed, and onReceive compares against the same string.
		String[] arrayOfString = { "com.meilian.action.message.refreshhistory"}; 
		// The null check stops a second call from registering another receiver.
		if(mMessageReceiver == null)
		{
			mMessageReceiver = new MessageReceiver(this, 200, arrayOfString);//使用广播
			mMessageReceiver.register(this);
		}
	}
	
	private void init(){
		mbNeedFresh=false;
		//自定义标题栏
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, so the home
		// icon and title stay hidden whatever the setters above did.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutParams lp = new LayoutParams(
		          LayoutParams.MATCH_PARENT,
		           LayoutParams.MATCH_PARENT);
		// A temporary LinearLayout supplies layout params without attaching the view, because the
		// inflated view is handed to the action bar instead.
		layout_title=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.layout_record_title, new LinearLayout(this), false);
		tv_title =(TextView)  layout_title.findViewById(R.id.titletextview);
		tv_num =(TextView)  layout_title.findViewById(R.id.tv_num);
		btn_return=(Button)layout_title.findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		tv_title.setText(ResUtil.getStringRES(this, R.string.tabspec_offline));
		tv_num.setVisibility(View.GONE);
        mActionBar.setCustomView(layout_title,lp);
        // getIdentifier returns 0 when the named theme resource does not exist. Only in that case
        // is the transparent action-bar background applied.
        int themeID=getResources().getIdentifier("androidhwext:style/Theme.Emui",null, null);
        if(themeID==0){
        	mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_transparent));
        }

		iv_del =  (TextView)  findViewById(R.id.iv_del);
		// The same resource check: without that theme, the delete button gets 3 px of top and
		// bottom padding.
		if(getResources().getIdentifier("androidhwext:style/Theme.Emui",null, null)==0){
			iv_del.setPadding(0, 3, 0, 3);
		}
		iv_seleteall =  (TextView)  findViewById(R.id.iv_seleteall);
		iv_seletenoall =  (TextView)  findViewById(R.id.iv_seletenoall);
		layout_del =  (LinearLayout)  findViewById(R.id.layout_del);
		layout_seleteall =  (LinearLayout)  findViewById(R.id.layout_seleteall);
		layout_seletenoall =  (LinearLayout)  findViewById(R.id.layout_seletenoall);
		layout_null = (LinearLayout) findViewById(R.id.layout_null);
		//EMUI 9 及以上使用新的标题栏样式
		if(Utils.getEMUISDKINT()>=9){
			btn_return.setBackgroundResource(R.drawable.btn_emui_close);
			tv_title.setTextColor(0xD8000000);
			tv_num.setTextColor(0xD8000000);
			tv_num.setBackgroundResource(R.drawable.theme2_pic_ab_number);
		}
		//添加listView
		mPullToRefreshView =(PullScrollView) findViewById(R.id.history_pull_refresh_view);
		
		// The list is inflated into its own body layout and given to the pull view through
		// addBodyView, rather than placed in the activity layout.
		view_Subject = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_pullscrollview_record, null);
		mListView =  (MyListView)  view_Subject.findViewById(R.id.mujiListview);
		//设置adapter
		mHistoryAdapter = new HistoryItemAdapter(this,mCurVideoList);
		mListView.setAdapter(mHistoryAdapter);
		
		mPullToRefreshView.addBodyView(view_Subject);
		//默认关闭footerview
		mPullToRefreshView.setfooterViewGone();

		//设置长按
		mListView.setOnItemLongClickListener(this);
		iv_del.setOnClickListener(this);
		iv_seleteall.setOnClickListener(this);
		iv_seletenoall.setOnClickListener(this);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				if(position>mCurVideoList.size()){
					return;
				}
	
				// In edit mode, a tap flips this position in isSelected. Removing before put keeps
				// one entry per key, and the delete bar and count badge are then recomputed.
				if(mbEditing){//编辑状态
					HistoryItemAdapter.HistoryViewHolder tag=(HistoryItemAdapter.HistoryViewHolder)view.getTag();
					boolean check=mHistoryAdapter.isSelected.get(position);
					check=check?false:true;
					if(mHistoryAdapter.isSelected.containsKey(position)){
						mHistoryAdapter.isSelected.remove(position);
					}
					mHistoryAdapter.isSelected.put(position, check);
					mHistoryAdapter.notifyDataSetChanged();
					refreshDelBtnStatus();
				}else{//非编辑状态，可点击
					// Outside edit mode, a tap starts playback of the row's item at the row's
					// level.
					HistoryInfo v_item =mCurVideoList.get(position);
					// The analytics event is sent only when the stored agreement flag is true,
					// with the title and video id formatted into the event string.
					if(PreferencesDB.getInstance().getAgreeValue()){
						String strUpload= String.format("{key:studyrecord_click, title:%s, vedioid:%d}", v_item.curItem.getTitle(),v_item.curItem.getVideoId() );
						HiAnalytics.onEvent(OfflineActivity.this, "video_click", strUpload);
					}
					Play_SDK.setPlaySDK(v_item.curItem,OfflineActivity.this, v_item.level);
					// Marks the list as stale and reloads it at once, which resets paging to page
					// 0.
					mbNeedFresh=true;
					int dialogId = v_item.dialogId;
					initHistoryList();
				}
			}
		});
	    
	    //设置刷新事件
	    mPullToRefreshView.setOnPullListener(new PullScrollView.OnPullListener() {
			
			// Pulling down only resets the header view, and no data is reloaded.
			@Override
			public void refresh() {
				//重置头部视图
				mPullToRefreshView.setheaderViewReset();
			}
			
			// curPage goes up even when the query comes back empty, so the next pull asks for the
			// page after that one.
			@Override
			public void loadMore() {
				//加载下一页记录
				curPage++;
				ArrayList<HistoryInfo> tempList=(ArrayList<HistoryInfo>)DBHelper.getInstance().getHistoryList((int)getUserId_2(),curPage);
				// A non-empty page is appended, and message 1 just hides the footer. An empty page
				// sends message 2, which also shows the no-more-data toast.
				if(tempList.size()>0){
					mCurVideoList.addAll(tempList);
					mHistoryAdapter.refreshMap();
					mHistoryAdapter.notifyDataSetChanged();
					 Message msg=handler.obtainMessage();
					 msg.what = 1;
				        handler.sendMessage(msg);

				}else{
					Message msg=handler.obtainMessage();
					 msg.what = 2;
				        handler.sendMessage(msg);
				}
			}
		});
	}
	
	
	/**
	 * Works out the delete button, the select-all or deselect-all toggle and the title badge from
	 * isSelected. For example, 5 entries with 3 true gives nIndex 3, delete enabled, select-all
	 * shown and badge 3; with all 5 true, deselect-all is shown instead.
	 */
	private void refreshDelBtnStatus() {
		// While editing with no rows, delete and select-all are disabled and select-all stays
		// visible.
		if(mbEditing && mCurVideoList.size()==0){
			iv_del.setEnabled(false);
			iv_seleteall.setEnabled(false);
			layout_seleteall.setVisibility(View.VISIBLE);
			layout_seletenoall.setVisibility(View.GONE);
		}else{
			Iterator<?> iter = mHistoryAdapter.isSelected.entrySet().iterator();
			boolean bFind=false;
			int nIndex=0;
	        for (;iter.hasNext();) {
	            Map.Entry entry = (Map.Entry) iter.next();
	            Object key = entry.getKey();
	            Object val = entry.getValue();
	            boolean bCHeck=(Boolean)val;
	            if (bCHeck) {
	            	bFind=true;
	            	nIndex++;
	            }
	        }
	        if(bFind){
	        	iv_del.setEnabled(true);
	        	// "All selected" is measured against the map's size, not the row count.
	        	if(nIndex==mHistoryAdapter.isSelected.size()){
	        		layout_seleteall.setVisibility(View.GONE);
					layout_seletenoall.setVisibility(View.VISIBLE);
	        	}else{
	        		layout_seleteall.setVisibility(View.VISIBLE);
					layout_seletenoall.setVisibility(View.GONE);
	        	}
	        }else{
				iv_del.setEnabled(false);
				// nIndex is always 0 in this branch, so deselect-all shows only when there are no
				// rows.
				if(nIndex==mCurVideoList.size()){
					layout_seleteall.setVisibility(View.GONE);
					layout_seletenoall.setVisibility(View.VISIBLE);
	        	}else{
	        		layout_seleteall.setVisibility(View.VISIBLE);
					layout_seletenoall.setVisibility(View.GONE);
	        	}
	        }
	        // The title badge shows the number of selected rows and is hidden at zero.
	        if(nIndex>0){
		    	tv_num.setVisibility(View.VISIBLE);
		    	tv_num.setText(""+nIndex);
		    	
		    }else{
		    	tv_num.setVisibility(View.GONE);
		    }
		}
	}
	
	/**
	 * Keeps mbEditing and the adapter's bEditing in step, redraws the rows and recomputes the bar.
	 * Pull-to-load is switched off while editing and back on afterwards.
	 */
	private void switchStatus(boolean bEditing){
		if(bEditing){
			mHistoryAdapter.bEditing=true;
			mbEditing=true;
			mHistoryAdapter.notifyDataSetChanged();
			/**是否可删除**/
			refreshDelBtnStatus();
			mPullToRefreshView.setCanPull(false);
		}else{
			mbEditing=false;
			mHistoryAdapter.bEditing=false;
			mHistoryAdapter.notifyDataSetChanged();
			/**是否可删除**/
			refreshDelBtnStatus();
			mPullToRefreshView.setCanPull(true);
		}
		showHomeBtn(bEditing);
	}
	
	private void showHomeBtn(boolean bShow){
	}
	
	
	/**
	 * Leaves edit mode: hides the return button, resets the adapter's map and edit flag, hides the
	 * toggles and the badge, and turns pulling back on. Delete stays enabled only while rows
	 * remain, because the same button re-enters edit mode.
	 */
	private void clickReturn(){
		showReturn(false);
		
		/**是否可删除**/
		if(mCurVideoList.size()==0){
			iv_del.setEnabled(false);
		}else {
			iv_del.setEnabled(true);
		}
		
		mbEditing=false;
		mHistoryAdapter.refreshMap();
		mHistoryAdapter.bEditing=false;
		layout_seleteall.setVisibility(View.GONE);
		layout_seletenoall.setVisibility(View.GONE);
		tv_num.setVisibility(View.GONE);
		mHistoryAdapter.notifyDataSetChanged();
		mPullToRefreshView.setCanPull(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag=true;
	     // Back while editing only leaves edit mode and consumes the key. Otherwise the default
	     // handling runs.
	     if (keyCode == KeyEvent.KEYCODE_BACK && mbEditing) {
	    	 clickReturn();
	      }else flag=super.onKeyDown(keyCode, event);
	      return flag;
	 }

	@Override
	public void onClick(View v) {
		int nCurId=v.getId();
		if(nCurId==R.id.btn_return){
			clickReturn();
		}else if(nCurId==R.id.iv_del){
			// iv_del serves two roles: outside edit mode it enters editing, and inside edit mode
			// it asks for confirmation before deleting, but only when it is enabled.
			if(mbEditing){
				if(iv_del.isEnabled()){
					//删除选定
					delAlert();
				}
			}else{//进入编辑状态
				switchStatus(true);
				showReturn(true);
			}
		}else if(nCurId==R.id.iv_seleteall){
			// Select-all swaps the toggle to deselect-all, marks every row in the adapter and
			// recomputes the bar. The deselect branch below does the reverse.
			layout_seleteall.setVisibility(View.GONE);
			layout_seletenoall.setVisibility(View.VISIBLE);
			mHistoryAdapter.selectAll(true);
			mbSelectAll=true;
			/**是否可删除**/
			refreshDelBtnStatus();
			mHistoryAdapter.notifyDataSetChanged();
		}else if(nCurId==R.id.iv_seletenoall){
			layout_seleteall.setVisibility(View.VISIBLE);
			layout_seletenoall.setVisibility(View.GONE);
			mHistoryAdapter.selectAll(false);
			mbSelectAll=false;
			/**是否可删除**/
			refreshDelBtnStatus();
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions out of range are consumed with no action. Returning true stops a normal click
		// from following the long press.
		if(position<0 || position>=mCurVideoList.size()){
			return true;
		}
		HistoryInfo info = mCurVideoList.get(position);
		// A long press outside edit mode enters editing with that row preselected, and in edit
		// mode it does nothing. This path does not call switchStatus, so pulling is left as it
		// was.
		if(!mbEditing){
			mbEditing=true;
			mHistoryAdapter.bEditing=true;
			if(mHistoryAdapter.isSelected.containsKey(position)){
				mHistoryAdapter.isSelected.remove(position);
			}
			mHistoryAdapter.isSelected.put(position, true);
			mHistoryAdapter.notifyDataSetChanged();
			/**是否可删除**/
			refreshDelBtnStatus();
			showReturn(true);
		}
		return true;
	}

	public final void onReceive(Intent paramIntent){//广播接收事件
		String action = paramIntent.getAction();

		// Compares the action against the one registered in initReceiver.
		if("com.meilian.action.message.refreshhistory".equals(action)){
			if(mMenu!=null){
			}
		}
	}
	
	/**
	 * Asks for confirmation. Only the positive button runs delHisory, and the negative button gets
	 * no listener.
	 */
	private void delAlert(){
		final DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder.setTitle(ResUtil.getStringRES(this, R.string.if_delete_select));
		dialogBuilder.setPositiveButton(ResUtil.getStringRES(this, R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delHisory();
			}
		});
		dialogBuilder.setNegativeButton(ResUtil.getStringRES(this, R.string.ql_cacel), null);
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	/**
	 * Works in two passes. The first collects the dialogId of each selected position and deletes
	 * it from the database while positions still match isSelected. The second removes those ids
	 * from the list, because removing rows inside the first loop would shift later positions. For
	 * example, ids 7, 8, 9 with positions 0 and 2 selected give delList [7, 9], and the list ends
	 * as [8].
	 */
	private void delHisory(){
		ArrayList<Integer> delList=new ArrayList<Integer>();
		int i;
		for(i=0;i<mCurVideoList.size();i++){
				if(mHistoryAdapter.isSelected.get(i)){//如果有选中
					HistoryInfo hisItem=mCurVideoList.get(i);
					delList.add(Integer.valueOf(hisItem.dialogId));
					DBHelper.getInstance().deleteHistoryById(hisItem.dialogId);
				}
			}
		
		int j;
		for(i=0;i<delList.size();i++){
			for(j=0;j<mCurVideoList.size();j++){
				HistoryInfo hisItem=mCurVideoList.get(j);
				if(hisItem.dialogId==delList.get(i).intValue()){
					mCurVideoList.remove(j);
					break;
				}
			}
		}
		
		mHistoryAdapter.refreshMap();
		mHistoryAdapter.notifyDataSetChanged();
		
		// Switches to the empty view once every row has been deleted.
		if(mCurVideoList.size()==0){
			layout_del.setVisibility(View.GONE);
			layout_null.setVisibility(View.VISIBLE);

		}else{
			layout_null.setVisibility(View.GONE);
		}
		
		// Ends edit mode, which also resets the adapter map and the delete button's state.
		clickReturn();
	}
	
	@Override
	public void onSuccess() {
		
        // Must be set before init, which configures the action bar.
        mActionBar = this.getActionBar();
        // 返回按钮
		
		backgroundDrawable = getResources().getDrawable(
				R.drawable.ico_close);
		// Resets edit mode without touching pulling or the badge. The listener is stored in
		// mReturnListen.
		mReturnListen = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showReturn(false);
				iv_del.setEnabled(true);
				mbEditing=false;
				mHistoryAdapter.bEditing=false;
				layout_seleteall.setVisibility(View.GONE);
				layout_seletenoall.setVisibility(View.GONE);
				mHistoryAdapter.notifyDataSetChanged();
			}
		};

		// Looks up setStartIcon on ActionBarEx by reflection. If the class or the method is
		// missing, the stack trace is printed and mSetStartIconMethod stays null.
		try {
			Class<?> ActionBarEx = Class.forName("com.huawei.android.app.ActionBarEx");
			try {
				mSetStartIconMethod = ActionBarEx.getMethod("setStartIcon",ActionBar.class, boolean.class, Drawable.class, OnClickListener.class);
			} catch (NoSuchMethodException e) {
				// 设置 start icon发生异常
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			// 获取 ActionBarEx 类发生异常
			e.printStackTrace();
		}

		// init has to run before initHistoryList, which uses the adapter and layouts that init
		// creates.
		init();
		initHistoryList();
	}
	
	/**
	 * Stays null when the reflection lookup in onSuccess fails.
	 */
	private Method mSetStartIconMethod;
	
	/**
	 * Receives the loadMore results: what 1 hides the footer after a page has been appended, and
	 * what 2 also shows the no-more-data toast. Other codes are ignored.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
            case 1:
            	mPullToRefreshView.setfooterViewGone();
                break;
            case 2:
            	mPullToRefreshView.setfooterViewGone();
            	 Toast.makeText(OfflineActivity.this, getResources().getString(R.string.finish_no_data), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

}
