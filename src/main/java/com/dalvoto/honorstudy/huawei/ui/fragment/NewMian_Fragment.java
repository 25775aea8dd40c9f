/*
 * Builds and fills a scrolling home screen of stacked sections: a self-scrolling banner, a
 * featured subject with a grid of sub-subjects, a hot-books section, a category video grid and a
 * grid of liked videos. Each section's data comes through Cache_Http_Util or a ThreadPoolManager
 * task, and each callback hands its result to the shared WeakRefHandler as a numbered message
 * whose case updates the views. The category and liked sections are inflated up front but attached
 * and loaded only as the user scrolls to the bottom, tracked by index. EventBus events and a push
 * content provider put a label on subjects and clear it once a subject is opened. A banner link
 * can also start a game after an account login and a server login call.
 */
package com.dalvoto.honorstudy.huawei.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.AccountInfo;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.adapter.HotVideoItemAdapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_All_Like_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Books_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Subject_Adapter;
import com.dalvoto.honorstudy.huawei.adapter.Hot_Type_Video_Adapter;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.Account;
import com.dalvoto.honorstudy.huawei.bean.BookFace;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.Buy_Item;
import com.dalvoto.honorstudy.huawei.bean.EduType;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push;
import com.dalvoto.honorstudy.huawei.bean.EventBus_Push_Delete;
import com.dalvoto.honorstudy.huawei.bean.Gallery_Fling;
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.bean.Hot_LoadData;
import com.dalvoto.honorstudy.huawei.bean.Hot_Push_Select;
import com.dalvoto.honorstudy.huawei.bean.Login_Bus;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.bean.Subject;
import com.dalvoto.honorstudy.huawei.bean.TypeAndResourceBo;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.contentObserverBase.PushContentProvider;
import com.dalvoto.honorstudy.huawei.ui.ActivityListActivity;
import com.dalvoto.honorstudy.huawei.ui.Activity_Activity;
import com.dalvoto.honorstudy.huawei.ui.Activity_BookShelfInfo;
import com.dalvoto.honorstudy.huawei.ui.Channel_Info;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;
import com.dalvoto.honorstudy.huawei.ui.MostFireBookShelfActivity;
import com.dalvoto.honorstudy.huawei.ui.NewMain;
import com.dalvoto.honorstudy.huawei.ui.RecommendedTopicsMoreActivity;
import com.dalvoto.honorstudy.huawei.ui.UserInfoMgr;
import com.dalvoto.honorstudy.huawei.ui.WebShowActivity;
import com.dalvoto.honorstudy.huawei.util.Cache_Http_Util;
import com.dalvoto.honorstudy.huawei.util.HWAccountHandler;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.ThreadPoolManager;
import com.dalvoto.honorstudy.huawei.util.Utils;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.BorderScrollView;
import com.dalvoto.honorstudy.huawei.view.MyGallery;
import com.dalvoto.honorstudy.huawei.view.MyGridView;
import com.dalvoto.honorstudy.huawei.view.MyImageView;
import com.dalvoto.honorstudy.huawei.view.TypeCustomScorllGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hwid.openapi.out.IHwIDCallBack;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * InflateParams is suppressed because the root view, every section and the error overlay are
 * inflated with a null parent and then placed into containers by hand.
 */
@SuppressLint("InflateParams")
public class NewMian_Fragment extends Fragment{
	private static final int LOAD_BOOKS = 0;
	private static final int LOAD_TYPE = 1;
	private static final int LOAD_ALL = 2;
	/**
	 * Base address used only by upLoading, which appends "/login"; the section requests build
	 * their own full addresses.
	 */
	private static final String PATH = "http://api.learnapp.example:9080/rongyao/rest";
	private static final int PUSH_SUBJECT = 1;
	private static final int PUSH_HISTORYSUBJECT = 2;
	/**
	 * Kept across onCreateView calls so the same inflated tree is reused; onDestroyView detaches
	 * it from its old parent so it can be attached again.
	 */
	private View rootView;
	private BorderScrollView bslv;
	/**
	 * Holds the sections in fixed slots: 0 banner, 1 featured subject, 2 hot books, 3 category
	 * videos, 4 liked videos. The addView indexes used throughout depend on this order.
	 */
	private LinearLayout sv_ll;
	private FrameLayout view_Ad;
    private LinearLayout view_Subject;
    private LinearLayout view_Books;
    private LinearLayout view_All_Like;
    private LinearLayout view_Type;
	private FrameLayout layout_type;
	private MyGallery banner_gallery;
	private TextView hot_title;
	/**
	 * Holds one dot per banner item; each dot's view id equals its item position, so
	 * onItemSelected can find it with findViewById(i).
	 */
	private LinearLayout ll_focus_indicator_container;
	
	private LinearLayout hot_subject_ll;
    private RelativeLayout hot_rl_subject;
    private ImageView hot_iv_subject_head;
    private TextView hot_tv_subject_tv;
    private MyGridView hot_gv_subject;
    private ImageView iv_subject_label;
    
    private LinearLayout hot_mostbook_ll;
    private RelativeLayout hot_rl_books;
    private ImageView hot_iv_books_head;
    private TextView hot_tv_books_tv;
    private MyGridView hot_gv_books;
    
    private TypeCustomScorllGridView hot_type_video_custom_gv;
    
    private MyGridView hot_all_like_gv;
    private RelativeLayout hot_rl_all_like;
    
    private HotVideoItemAdapter advert_Adapter;
    private Hot_Subject_Adapter hot_Subject_Adapter;
    private Hot_Books_Adapter hot_Books_Adapter;
    private Hot_Type_Video_Adapter hot_Type_Video_Adapter;
    private Hot_All_Like_Adapter hot_all_like_adapter;
    private Button btn_try_network;
    private RelativeLayout error_network;
    /**
     * True once the error overlay has been inflated into layout_type; onCreateView resets it so
     * the overlay is inflated again for a new view.
     */
    private boolean mInitErrorNetWork;
	/**
	 * Scroll stage read by onBottom: 1 means the category section is still detached, 2 means the
	 * liked section is still detached, and 3 or more means every section is attached, so further
	 * scrolling does nothing.
	 */
	private int index = 1;
	/**
	 * Banner items; show_Default_Data appends a placeholder item so the banner has something to
	 * show before the ad request returns.
	 */
	private List<BookShelf> list_Advert = new ArrayList<BookShelf>();
	/**
	 * View id of the dot that is currently highlighted, so the next selection can switch it back
	 * to the plain drawable.
	 */
	private int preSelImgIndex= 0;
	/**
	 * Featured subjects; item 0 fills the header card and is copied into subject by message 3.
	 */
	private List<Subject> list_main_Subject = new ArrayList<Subject>();
	/**
	 * Sub-subjects shown in hot_gv_subject; getHistorySubject replaces the whole list with each
	 * response.
	 */
	private List<Subject> list_child_Subject = new ArrayList<Subject>();
	private List<BookFace> list_Books = new ArrayList<BookFace>();
	private List<BookShelf> list_BookShelf = new ArrayList<BookShelf>();
	/**
	 * Per-request buckets, one TypeAndResourceBo per category, that getType_Video fills with
	 * videos before handing them to the handler.
	 */
	private List<TypeAndResourceBo> list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
	/**
	 * List backing hot_Type_Video_Adapter; message 9 replaces it and message 21 refills it in
	 * place.
	 */
	private List<TypeAndResourceBo> list_Http_Type_Video = new ArrayList<TypeAndResourceBo>();
	private List<VideoWithTypeBo> list_All_Like = new ArrayList<VideoWithTypeBo>();
	private LinearLayout hot_doings_ll;
	private MyImageView hot_tv_doings;
	
	// 华为账号回调
	private IHwIDCallBack hwIDCallback = null;
	private Bundle bundle_huawei = null;
	/**
	 * Games parsed from the last game list response; message 16 clears and refills it before
	 * searching for the linked game.
	 */
	private ArrayList<Game> handler_list = new ArrayList<Game>();
	private Context mContext;
	/**
	 * Game matched by id in message 16; message 18 opens it once the account step has finished.
	 */
	Game game;
	
	private HWAccountHandler hwAccountHandler;
	/**
	 * Shown while the game list loads; messages 16 and 17 dismiss it and set it to null.
	 */
	private ProgressDialog pd;
	/**
	 * Shown while upLoading registers the account; created only when null so repeated callbacks do
	 * not stack dialogs, and dismissed by message 18.
	 */
	private ProgressDialog pd_info;
	private SimpleDateFormat sdf;
	private boolean is_Subject = false;
	private boolean is_HistorySubject = false;
	private List<Integer> is_List = new ArrayList<Integer>();
	private List<Integer> tempList = new ArrayList<Integer>();
	private List<Hot_Push_Select> list_result = new ArrayList<Hot_Push_Select>();
	/**
	 * Header subject, null until message 3 arrives; the header click does nothing while it is
	 * null.
	 */
	private Subject subject;
	private BookFace bookFace;
	/**
	 * Query fragment of repeated "&bookIds=" pairs built by message 5 and passed to the hot-books
	 * list screen.
	 */
	private String bookIds;
	/**
	 * Server-side user id, read from the "userinfo" preferences by getUserInfo and overwritten
	 * after a successful login call.
	 */
	private long userId;
	/**
	 * Set when the ad request fails, so the next Hot_LoadData event reloads the banner, subject
	 * and books sections.
	 */
	private boolean is_onDefaultLoadData = false;
	/**
	 * Set when the category id request fails and cleared when it succeeds, so Hot_LoadData knows
	 * whether to reload the category and liked sections.
	 */
	private boolean is_getTypeData = false;
	/**
	 * Registers with EventBus here and unregisters in onDestroy, so the onEventMainThread methods
	 * keep receiving events for the fragment's whole life, even while its view is destroyed. The
	 * date format is shared by every Cache_Http_Util call, and getUserInfo loads the stored user
	 * id on a pool thread.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
		mContext = getActivity();
		sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
		getUserInfo();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.hot_main_fragment, null);
		}
		// Reset so a later network failure inflates a fresh overlay into this view's layout_type
		// rather than reusing one from an earlier view.
		mInitErrorNetWork = false;
		getLoadView();
		findViewById();
		show_Default_Data();
		viewOnClickListener();
		onDefauleLoadingViewData();
		// Both listeners return false, so they only reset the highlighted image's brightness and
		// leave scrolling and clicks to the normal touch handling.
		container.setOnTouchListener(VIEW_TOUCH_DARK_GROUP);
		bslv.setOnTouchListener(VIEW_TOUCH_DARK);
		return rootView;
	}
	/**
	 * Inflates the overlay once, wires its two listeners and adds it to layout_type; later calls
	 * only toggle its visibility between VISIBLE and GONE.
	 */
	private void showNetWorkStatu(boolean bShow) {
		if(!mInitErrorNetWork) {
			error_network = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.include_error_network, null);
			btn_try_network = (Button) error_network.findViewById(R.id.btn_try_network);
			error_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the overlay checks the connection again; with no network it only
					// shows a toast and keeps the overlay up.
					if (!NetworkHelper.verifyConnection(getActivity())) {
						Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting), Toast.LENGTH_SHORT).show();
					} else {
						// With a connection it hides the overlay, shows the scroll view again,
						// refreshes the bookshelf and requests the first three sections without
						// the push flag.
						showNetWorkStatu(false);
						bslv.setVisibility(View.VISIBLE);
						UserInfoMgr.getInstance().getBookShelfFromServer();
						show_Default_Data();
						getAD(false);
						getSubject(false);
						getHotBooks(false);
					}
				}
			});
			btn_try_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the system settings screen through the generic settings intent action.
					Intent i = new Intent("android.settings.SETTINGS");
					startActivity(i);
				}
			});
			mInitErrorNetWork = true;
			layout_type.addView(error_network);
		}
		if(bShow) {
			error_network.setVisibility(View.VISIBLE);
		} else {
			error_network.setVisibility(View.GONE);
		}
	}
	 /**
	  * Inflates every section view but attaches only the banner immediately; message 11 adds slots
	  * 1 and 2, and onBottom adds slots 3 and 4 later.
	  */
	 private void getLoadView() {
	    	/*-- 定义四重ViewGroup --*/
	    	bslv = (BorderScrollView) rootView.findViewById(R.id.bslv);
	        sv_ll = (LinearLayout) rootView.findViewById(R.id.sv_ll);
	        // A non-null view_Ad means an earlier onCreateView already filled the reused sv_ll, so
	        // the old sections are removed and index goes back to 1 before new ones are inflated
	        // and added.
	        if (view_Ad != null) {
	            sv_ll.removeView(view_Ad);
	            sv_ll.removeView(view_Subject);
	            sv_ll.removeView(view_Books);
	            sv_ll.removeView(view_Type);
	            sv_ll.removeView(view_All_Like);
	            index = 1;
	        }
	        /*-- 轮播图片 --*/
	        view_Ad = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_bulletin, null);
	        /*-- 进行时 --*/
	        view_Subject = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_subject_child, null);
	        // The banner takes slot 0 now; message 11 then adds the subject and books sections at
	        // slots 1 and 2 and loads the play icon of the liked section.
	        sv_ll.addView(view_Ad,0);
	        Message msg = handler.obtainMessage();
	        msg.what = 11;
			handler.sendMessage(msg);
	        /*-- 最热书架 --*/
	        view_Books = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_hotbook_child, null);
	        /*-- 分类 --*/
	        view_Type = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_type, null);
            /*-- 大家喜欢 --*/
            view_All_Like = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_all_like, null);
	 }
	    /**
	     * Must run after getLoadView because it searches inside the section views that method just
	     * inflated. Messages 21 and 22 later reassign some of these fields when they rebuild their
	     * sections.
	     */
	    private void findViewById() {
	    	//FrameLayout
	    	layout_type = (FrameLayout) rootView.findViewById(R.id.layout_type);
	    	//轮播图片
	    	banner_gallery = (MyGallery) view_Ad.findViewById(R.id.banner_gallery);
	    	hot_title = (TextView) view_Ad.findViewById(R.id.hot_title);
	    	ll_focus_indicator_container = (LinearLayout) view_Ad.findViewById(R.id.ll_focus_indicator_container);
	    	//最热进行时
	    	hot_subject_ll = (LinearLayout) view_Subject.findViewById(R.id.hot_subject_ll);
	        hot_rl_subject = (RelativeLayout) view_Subject.findViewById(R.id.hot_rl_subject);
	        hot_iv_subject_head = (ImageView) view_Subject.findViewById(R.id.hot_iv_subject_head);
	        hot_tv_subject_tv = (TextView) view_Subject.findViewById(R.id.hot_tv_subject_tv);
	        hot_gv_subject = (MyGridView) view_Subject.findViewById(R.id.hot_gv_subject);
            iv_subject_label = (ImageView) view_Subject.findViewById(R.id.iv_subject_label);
            //最热书架
	        hot_mostbook_ll = (LinearLayout) view_Books.findViewById(R.id.hot_mostbook_ll);
	        hot_rl_books = (RelativeLayout) view_Books.findViewById(R.id.hot_rl_books);
	        hot_iv_books_head = (ImageView) view_Books.findViewById(R.id.hot_iv_books_head);
	        hot_tv_books_tv = (TextView) view_Books.findViewById(R.id.hot_tv_books_tv);
	        hot_gv_books = (MyGridView) view_Books.findViewById(R.id.hot_gv_books);
            //分类视频模块
	        hot_type_video_custom_gv = (TypeCustomScorllGridView) view_Type.findViewById(R.id.hot_type_video_custom_gv);
            //大家喜欢
            hot_all_like_gv = (MyGridView) view_All_Like.findViewById(R.id.hot_all_like_gv);
            hot_rl_all_like = (RelativeLayout) view_All_Like.findViewById(R.id.hot_rl_all_like);
            hot_tv_doings = (MyImageView) view_All_Like.findViewById(R.id.hot_tv_doings);
            hot_doings_ll = (LinearLayout) view_All_Like.findViewById(R.id.hot_doings_ll);
	    }
	    private void viewOnClickListener() {
	    	bslv.setOnBorderListener(new BorderScrollView.OnBorderListener() {
				@Override
				public void onBottom() {
					// Trace from the start: index is 1, so the first bottom reached loads
					// categories and attaches view_Type at slot 3, making index 2; the next bottom
					// loads liked videos and attaches slot 4, making index 3; any later bottom
					// matches no case.
					switch (index) {
						case 0:
							index++;
							break;
						case 1:
							// The category data is requested the same way with or without a
							// connection; get_TypeID's error callback handles the offline case.
							boolean is_network = NetworkHelper.verifyConnection(getActivity());
							if (is_network) {
								onGetTypeData();
							} else {
								onGetTypeData();
							}
							// Slot 3 relies on message 11 having filled slots 1 and 2 before the
							// first scroll to the bottom.
							sv_ll.addView(view_Type, 3);
							index++;
							break;
                        case 2:
                            getAllLike(false);
                            sv_ll.addView(view_All_Like, 4);
                            index++;
                            break;
					}
				}
			});
	        //最热进行时
            hot_rl_subject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecommendedTopicsMoreActivity.class);
					startActivity(intent);
				}
			});
            hot_subject_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Brings the tapped image back to normal brightness before leaving the screen.
                    ImageUtil.changeLight((MyImageView)v.findViewById(R.id.hot_iv_subject_head), 0);
                    if(subject != null){
                        Intent iSubject = new Intent(getActivity(),Channel_Info.class);
                        iSubject.putExtra("title",subject.getName());
                        iSubject.putExtra("id",subject.getId());
                        iSubject.putExtra("videoType", "subject");
                        startActivity(iSubject);
                        // Status 1 marks a subject carrying a push label; position -1 tells
                        // delete_Status that the header, not a grid cell, should lose its label.
                        if(subject.getStatus() == 1){
                            long subject_id = subject.getId();
                            delete_Status(subject_id,-1);
                        }
                    }
				}
			});
            hot_gv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					ImageUtil.changeLight((MyImageView)view.findViewById(R.id.hot_item_bookshelf_iv), 0);
					// The position is reduced modulo the list size, so with 4 sub-subjects a tap
					// on position 6 opens item 2.
					Subject b = list_child_Subject.get(position % list_child_Subject.size());
                    Intent iSubject = new Intent(getActivity(),Channel_Info.class);
                    iSubject.putExtra("title", b.getName());
                    iSubject.putExtra("id", b.getId());
                    iSubject.putExtra("videoType", "subject");
                    startActivity(iSubject);
                    if(b.getStatus() == 1){
                        long subject_id = b.getId();
                        delete_Status(subject_id,position);
                    }
				}
			});
            //最热书架
            hot_rl_books.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Opens the full hot-books list only once message 5 has loaded at least one
					 // book, passing the bookIds fragment built there.
					 if (list_Books!=null&&list_Books.size() > 0) {
						 if (list_Books != null) {
                             Intent intent = new Intent(getActivity(), MostFireBookShelfActivity.class);
                             intent.putExtra("bookIds", bookIds);
                             startActivity(intent);
                         }
					 }
				}
			});
            hot_mostbook_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtil.changeLight((MyImageView)v.findViewById(R.id.hot_iv_books_head), 0);
					// bookFace is the first hot book, set by message 5; before that the header tap
					// does nothing.
					if(bookFace != null) {
                        startCourseDetailActivity(bookFace.getBookId());
                    }
				}
			});
           hot_gv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					ImageUtil.changeLight((MyImageView)view.findViewById(R.id.hot_item_bookshelf_iv), 0);
					// The position indexes list_Books directly, with no modulo, unlike the subject
					// grid.
					startCourseDetailActivity(list_Books.get(position).getBookId());
				}
			});
            //大家喜欢
        viewHotAllLikeOnclick();
        }
    /**
     * Wires the three click targets of the liked section; message 22 calls it again because it
     * replaces those views with freshly inflated ones.
     */
    private void viewHotAllLikeOnclick() {
        hot_rl_all_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" row opens Channel_Info with id 0 and videoType "ourLike", rather than
                // a subject id.
                Intent ourLike = new Intent(getActivity(), Channel_Info.class);
                ourLike.putExtra("title", "大家喜欢");
                ourLike.putExtra("id", (long)0);
                ourLike.putExtra("videoType", "ourLike");
                startActivity(ourLike);
            }
        });
		hot_doings_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageUtil.changeLight((MyImageView)v.findViewById(R.id.hot_tv_doings), 0);
				//大家喜欢正在进行时跳转页面
				startActivityToActivityList();
			}
		});
            hot_all_like_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageUtil.changeLight((MyImageView)view.findViewById(R.id.hot_all_liek_iv), 0);
                    // Each liked video is wrapped in a new BookShelf through fromTypeBo, because
                    // Play_SDK takes a BookShelf item.
                    VideoWithTypeBo curItem = list_All_Like.get(position);
                    if(curItem != null) {
                        //创建一个item用于播放视频课程的item
                        BookShelf newItem = new BookShelf();
                        newItem.fromTypeBo(curItem);
                        Play_SDK.setPlaySDK(newItem,getActivity(), ResUtil.getStringRES(getActivity(),R.string.hot_all_like));
                    }
                }
            });
        }

	/**
	 * Opens a book by id from UserInfoMgr's bookshelf: status 1 goes to Activity_BookShelfInfo and
	 * any other status to CourseDetailActivity, with the BookShelf passed as the "object" extra.
	 * If no shelf entry has that id, nothing opens.
	 */
	private void startCourseDetailActivity(long bookId) {
		// mbGetBookShelf tells whether the bookshelf has already been fetched; when it has, the
		// local copy is refreshed from getAllBookShelf before the search.
		if(UserInfoMgr.getInstance().mbGetBookShelf) {
			list_BookShelf.clear();
			list_BookShelf.addAll(UserInfoMgr.getInstance().getAllBookShelf());
			for (BookShelf book : list_BookShelf) {
                if (book.getId() == bookId) {
                    Intent i;
                    // Only this branch records the clicked book title in PreferencesDB before
                    // opening it.
                    PreferencesDB.getInstance().setClickBookShelfTitle(book.getTitle());
                    if (book.getStatus() == 1) {
                        i = new Intent(mContext, Activity_BookShelfInfo.class);
                    } else {
                        i = new Intent(mContext, CourseDetailActivity.class);
                    }
                    i.putExtra("object", book);
                    startActivity(i);
                    break;
                }
            }
        } else {
            // With no fetched shelf and no connection, the error overlay replaces the scroll view.
            if (!NetworkHelper.verifyConnection(getActivity())) {
                showNetWorkStatu(true);
                bslv.setVisibility(View.GONE);
            } else {
                // With a connection the shelf is requested from the server and the flag is checked
                // again straight after the call; if it is still unset, the tap opens nothing.
                UserInfoMgr.getInstance().getBookShelfFromServer();
                if(UserInfoMgr.getInstance().mbGetBookShelf) {
                    list_BookShelf.clear();
                    list_BookShelf.addAll(UserInfoMgr.getInstance().getAllBookShelf());
                    for (BookShelf book : list_BookShelf) {
                        if (book.getId() == bookId) {
                            Intent i;
                            if (book.getStatus() == 1) {
                                i = new Intent(mContext, Activity_BookShelfInfo.class);
                            } else {
                                i = new Intent(mContext, CourseDetailActivity.class);
                            }
                            i.putExtra("object", book);
                            startActivity(i);
                            break;
                        }
                    }
                }
            }
        }
    }

	private void startActivityToActivityList() {
		Intent intentActivity = new Intent(getActivity(), ActivityListActivity.class);
		startActivity(intentActivity);
	}

	/**
	 * Appends a placeholder item to list_Advert, attaches the banner adapter and sets the banner
	 * click handling. getAD's success path later clears the list and fills it from the response.
	 */
	private void show_Default_Data() {
        list_Advert.add(new BookShelf(1, 17381, "http://cdn.learnapp.example/dialogs/17381/demopicture_1168756_20120928193646.jpg"
     			, "", 0, "Making Cookies","Making Cookies","Making Cookies"));
    	advert_Adapter = new HotVideoItemAdapter(getActivity(),list_Advert,false);
		banner_gallery.setAdapter(advert_Adapter);
        banner_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list_Advert.size() > 0) {
                    // Gallery positions can go past the list length, so they are reduced modulo
                    // the list size; with 3 ads, position 7 opens item 1.
                    int nIndex = position % list_Advert.size();
                    BookShelf bookshelf = list_Advert.get(nIndex);
                    int video = bookshelf.getVideoId();
                    // A positive video id plays the item: the image, title and non-empty subtitle
                    // are copied into the fields Play_SDK reads.
                    if (video > 0) {
                        bookshelf.setPicUrl(bookshelf.getImgUrl());
                        bookshelf.setTitle(bookshelf.getVideoTitle());
                        String subtitle = bookshelf.getVideoSubTitle();
                        if (!"".equals(subtitle)) {
                            bookshelf.setSubTitle(bookshelf.getVideoSubTitle());
                        }
                        Play_SDK.setPlaySDK(bookshelf, getActivity(),getActivity().getResources().getString(R.string.main_home));
                    } else if (bookshelf.getLinkUrl().toString().contains("game")) {
                        // Split on "_", and message 16 parses element 1 as the game id: for a link
                        // "game_12" the parts are "game" and "12", so the game with id 12 is
                        // looked up.
                        gameslip = bookshelf.getLinkUrl().toString().split("_");
                        if (!NetworkHelper.verifyConnection(mContext)) {
                            Toast.makeText(mContext, getResources().getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
                        } else {
                            pd = new ProgressDialog(getActivity());
                            pd.setMessage(ResUtil.getStringRES(getActivity(), R.string.my_loading));
                            pd.setCancelable(true);
                            pd.show();
                            // huaweiLogin must run before message 16 arrives, because that case
                            // may pass hwIDCallback to the login call; getGame fetches the game
                            // list on a pool thread.
                            huaweiLogin();
                            getUserInfo();
                            getGame();
                        }
                    } else {
                        // Any other link opens in WebShowActivity with the item's title and link.
                        Intent intentAd = new Intent(getActivity(), WebShowActivity.class);
                        intentAd.putExtra("title", bookshelf.getTitle());
                        intentAd.putExtra("url", bookshelf.getLinkUrl());
                        startActivity(intentAd);
                    }
                }
            }
        });
    }
    /**
     * Fetches the banner list; a fresh response and a cached one both go to message 1 for parsing.
     */
    private void getAD(boolean is_push) {
        String url = "http://api.learnapp.example:9080/rongyao/rest/ad";
        Cache_Http_Util.thread_Method(getActivity(), url, "hot_ad", sdf, "", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = httpjson;
                handler.sendMessage(msg);
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                // Any error, whatever its tag, restores the single placeholder item, redraws it
                // through message 2 and sets is_onDefaultLoadData so Hot_LoadData retries the
                // first sections.
                list_Advert.clear();
                list_Advert.add(new BookShelf(1, 17381, "http://cdn.learnapp.example/dialogs/17381/demopicture_1168756_20120928193646.jpg"
                        , "", 0, "Making Cookies", "Making Cookies", "Making Cookies"));
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                is_onDefaultLoadData = true;
            }

            @Override
            public void showCahce(String cache_json) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = cache_json;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Handles every numbered message from the background callbacks in this class; each case either
     * parses data into the section lists or rebuilds part of a section. onDestroyView removes any
     * messages still queued.
     */
    private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			// Message 0 is sent by the section requests when an error's tag is not 1.
			case 0:
				Toast.makeText(getActivity(),ResUtil.getStringRES(getActivity(), R.string.no_connection_videos),Toast.LENGTH_SHORT).show();
				break;
			case 1://广告
				// Replaces the banner items with the parsed JSON list, then rebuilds the dots and
				// the selection listener for the new count.
				String adv_json = (String) msg.obj;
				list_Advert.clear();
				Gson g = new Gson();
				List<BookShelf> list = g.fromJson(adv_json, new TypeToken<List<BookShelf>>(){}.getType());
				list_Advert.addAll(list);
				advert_Adapter.notifyDataSetChanged(list_Advert);
				InitFocusIndicatorContainer();
			break;
			case 2://广告
				advert_Adapter.notifyDataSetChanged(list_Advert);
				InitFocusIndicatorContainer();
			break;
			case 3://最热进行时
                // Fills the header card from featured subject 0, then requests the sub-subjects,
                // passing the push flag on so message 4 can pick how labels are applied.
                PicassoUtil.loadingNetImage(getActivity(), list_main_Subject.get(0).getImageUrl(), hot_iv_subject_head);
                hot_tv_subject_tv.setText(list_main_Subject.get(0).getName()+"");
                subject = list_main_Subject.get(0);
                boolean is3_push = (boolean) msg.obj;
                getHistorySubject(is3_push);
			break;
			case 4:
                // A request not started by a push re-reads the push provider through
                // select_Push_Data; a push-started request uses the push list already held in
                // ECApplication.
                boolean is_first_push = (boolean) msg.obj;
				hot_Subject_Adapter = new Hot_Subject_Adapter(list_child_Subject,getActivity());
				hot_gv_subject.setAdapter(hot_Subject_Adapter);
                if(!is_first_push) {
                    select_Push_Data();
                } else {
                    for_push_lable();
                }
			break;
			case 5://最热书架
				// Builds the bookIds fragment from every book: books 5 and 8 give
				// "&bookIds=5&bookIds=8". The first book then fills the header card and the full
				// list backs the grid.
				list_Books = (List<BookFace>) msg.obj;
				StringBuilder sb = new StringBuilder();
				if (list_Books != null) {
					int size = list_Books.size();
					if (size > 0 && list_Books != null) {
						if (size > 0) {
							for (BookFace bookFace : list_Books) {
								sb.append("&bookIds=" + bookFace.getBookId());
							}
						}
						bookIds = sb.toString();
					}
				}
				PicassoUtil.loadingNetImage(getActivity(),list_Books.get(0).getImageUrl(),hot_iv_books_head);
				hot_tv_books_tv.setText(list_Books.get(0).getDescription()+"");
				bookFace = list_Books.get(0);
				hot_Books_Adapter = new Hot_Books_Adapter(list_Books,getActivity());
				hot_gv_books.setAdapter(hot_Books_Adapter);
			break;
			// Messages 7 and 20 carry the same bundle: the category list, the push flag and key.
			// Both pass them to getType_Video.
			case 7:
                Bundle bundle = msg.getData();
                List<EduType> list_EduType = (List<EduType>) bundle.getSerializable("list");
                boolean is_push = bundle.getBoolean("is_push");
                boolean key = bundle.getBoolean("key");
                getType_Video(list_EduType,is_push,key);
            break;
			case 9:
				// Message 9, from a cached or error response, swaps in a new adapter on the grid
				// already in slot 3.
				list_Http_Type_Video = (List<TypeAndResourceBo>) msg.obj;
				hot_Type_Video_Adapter = new Hot_Type_Video_Adapter(getActivity(), list_Http_Type_Video);
				hot_type_video_custom_gv.setAdapter(hot_Type_Video_Adapter);
				hot_Type_Video_Adapter.notifyDataSetChanged();
				break;
            case 10:
                if(msg.obj != null) {
                    list_All_Like = (List<VideoWithTypeBo>) msg.obj;
                    hot_all_like_adapter = new Hot_All_Like_Adapter(list_All_Like, getActivity());
                    hot_all_like_gv.setAdapter(hot_all_like_adapter);
                    hot_all_like_adapter.notifyDataSetChanged();
                }
            break;
			case 11:
				// Adds the subject and books sections after the banner, keeping the slot order
				// that onBottom's later inserts depend on.
				sv_ll.addView(view_Subject, 1);
				sv_ll.addView(view_Books, 2);
				PicassoUtil.loadingNetImage(getActivity(), "http://static.learnapp.example/play.png", hot_tv_doings);
			break;
			case 12://刷新分支进行时列表
				hot_Subject_Adapter.notifyDataSetChanged(list_child_Subject);
			break;
			case 13:
                // The position may still exceed the list length, so it is reduced modulo the size
                // again before the label is cleared.
                int position = (int) msg.obj;
                list_child_Subject.get(position % list_child_Subject.size()).setStatus(0);
                hot_Subject_Adapter.notifyDataSetChanged(list_child_Subject);
			break;
			case 14:
				iv_subject_label.setVisibility(View.GONE);
			break;
			case 15:
				// Message 15 puts the label on the header card; message 14 hides it.
				StringUtils.setLable(iv_subject_label, 1);
				iv_subject_label.setVisibility(View.VISIBLE);
			break;
			case 16:
				// Dismisses the loading dialog, parses the game list and searches it for the id
				// taken from the banner link.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				String json = (String) msg.obj;
				Gson gson = new Gson();
				handler_list.clear();
				ArrayList<Game> curList = gson.fromJson(json, new TypeToken<List<Game>>(){}.getType());
				if(curList != null && curList.size()>=1) {
					handler_list.addAll(curList);
					game = null;
					for(Game ga : handler_list) {
						if(ga.getId()==Integer.parseInt(gameslip[1])) {
							game = ga;
                            break;
						}
					}
                    // Only a game with status "1" opens. With a stored account user id it opens at
                    // once; otherwise the account login runs and the game opens later through
                    // message 18.
                    if(game != null && game.getStatus().equals("1")){
                        if (!Utils.isEmpty(HwAccountManager.getIntance().getCurrentAccountInfo().getUserID())) {
                            startActivity(game);
                        } else {
                            HwAccountManager.loginHwAccount((NewMain) getActivity(), hwIDCallback, false);
                        }
                    }
				}
			break;
			case 17:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			break;
			case 18:
				if (pd_info != null) {
					pd_info.dismiss();
					pd_info = null;
				}
				// Every path in upLoading ends by sending message 18, so the account dialog is
				// dismissed and the matched game opened whether or not the login call succeeded.
				startActivity(game);
			break;
			case 19:
				// Shows the error overlay in place of the scroll view.
				showNetWorkStatu(true);
				bslv.setVisibility(View.GONE);
			break;
			case 20:
				Bundle bundle_ok = msg.getData();
                List<EduType> list_EduType_ok = (List<EduType>) bundle_ok.getSerializable("list");
                boolean is_push_ok = bundle_ok.getBoolean("is_push");
                boolean key_ok = bundle_ok.getBoolean("key");
                getType_Video(list_EduType_ok,is_push_ok,key_ok);
			break;
			case 21:
				// Message 21, from a fresh category response, removes the old category section,
				// inflates a new one into slot 3 and refills list_Http_Type_Video in place.
				sv_ll.removeView(view_Type);
				view_Type = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_type, null);
				hot_type_video_custom_gv = (TypeCustomScorllGridView) view_Type.findViewById(R.id.hot_type_video_custom_gv);
				sv_ll.addView(view_Type, 3);
				list_Http_Type_Video.clear();
				list_Http_Type_Video.addAll((List<TypeAndResourceBo>) msg.obj);
				hot_Type_Video_Adapter = new Hot_Type_Video_Adapter(getActivity(), list_Http_Type_Video);
				hot_type_video_custom_gv.setAdapter(hot_Type_Video_Adapter);
				hot_Type_Video_Adapter.notifyDataSetChanged(list_Http_Type_Video);
			break;
            case 22:
                // Message 22 rebuilds the liked section at slot 4 the same way; the new views need
                // their play icon and click listeners set again, hence the last two calls.
                sv_ll.removeView(view_All_Like);
                view_All_Like = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hot_main_fragment_all_like, null);
                hot_all_like_gv = (MyGridView) view_All_Like.findViewById(R.id.hot_all_like_gv);
                hot_rl_all_like = (RelativeLayout) view_All_Like.findViewById(R.id.hot_rl_all_like);
                hot_tv_doings = (MyImageView) view_All_Like.findViewById(R.id.hot_tv_doings);
                hot_doings_ll = (LinearLayout) view_All_Like.findViewById(R.id.hot_doings_ll);
                sv_ll.addView(view_All_Like,4);
                if(msg.obj != null){
                    list_All_Like.clear();
                    list_All_Like.addAll((List<VideoWithTypeBo>) msg.obj);
                    hot_all_like_adapter = new Hot_All_Like_Adapter(list_All_Like, getActivity());
                    hot_all_like_gv.setAdapter(hot_all_like_adapter);
                    hot_all_like_adapter.notifyDataSetChanged(list_All_Like);
                }
                PicassoUtil.loadingNetImage(getActivity(), "http://static.learnapp.example/play.png", hot_tv_doings);
                viewHotAllLikeOnclick();
				break;
			}
		}
	};
	//广告轮播
	 private void InitFocusIndicatorContainer(){
         if (null != ll_focus_indicator_container) {
             ll_focus_indicator_container.removeAllViews();
             for (int i = 0; i < list_Advert.size(); i++) {
                 ImageView localImageView = new ImageView(getActivity());
                 // Dot ids equal positions, so the selection listener can find dot i with
                 // findViewById(i).
                 localImageView.setId(i);
                 localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                 LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(ResUtil.dip2px(mContext, 6), ResUtil.dip2px(mContext, 6));
                 localLayoutParams.setMargins(ResUtil.dip2px(mContext, 3), ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 0));
                 localImageView.setLayoutParams(localLayoutParams);
                 localImageView.setImageResource(R.drawable.ic_focus);
                 ll_focus_indicator_container.addView(localImageView);
                 ll_focus_indicator_container.setVisibility(View.VISIBLE);
             }
             banner_gallery.setFocusable(true);
             // Starts at the middle item: with 4 ads the selection is 4 / 2 = 2, so dot 2 is
             // highlighted first.
             banner_gallery.setSelection(list_Advert.size() / 2);
             banner_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                 @Override
                 public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
                     if (list_Advert.size() > 0) {
                         // The gallery position is reduced modulo the item count: with 4 ads,
                         // position 9 highlights dot 1 and shows item 1's subtitle.
                         int i = selIndex % list_Advert.size();
                         ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
                         // Skipped while detached from an activity, since the drawables and title
                         // are read through getActivity().
                         if(getActivity() != null) {
                             if (preSelImg != null) {
                                 preSelImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_focus));
                             }
                             ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
                             if (curSelImg != null) {
                                 curSelImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_focus_select));
                             }
                             preSelImgIndex = i;
                             hot_title.setText((list_Advert.get(i)).getVideoSubTitle());
                         }
                     }
                 }@Override
                 public void onNothingSelected(AdapterView<?> arg0) {
                 }
             });
             banner_gallery.startFling();
             // One item or none: the dots are hidden and auto-scrolling stopped, since there is
             // nothing to cycle through.
             if (list_Advert.size() <= 1) {
                 ll_focus_indicator_container.setVisibility(View.GONE);
                 banner_gallery.stopFling();
                 banner_gallery.setOnTouchEvent(true);
             }
        }
    }
    //最热进行时
	private void getSubject(boolean is_push) {
        String url = "http://api.learnapp.example:9080/rongyao/rest/subject/getSubjectInfo?typecode=1";
        Cache_Http_Util.thread_Method(getActivity(), url, "hot_subject_json", sdf, "main_subject.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                list_main_Subject = g.fromJson(httpjson, new TypeToken<List<Subject>>() {
                }.getType());
                if (list_main_Subject != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = is_push;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                // With tag 1 the error text is parsed as the subject JSON; any other tag only
                // triggers the no-connection toast.
                if (tag == 1) {
                    Gson g = new Gson();
                    list_main_Subject = g.fromJson(messageInfo, new TypeToken<List<Subject>>() {
                    }.getType());
                    if (list_main_Subject != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = is_push;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showCahce(String cache_json) {
                Gson g = new Gson();
                list_main_Subject = g.fromJson(cache_json, new TypeToken<List<Subject>>() {
                }.getType());
                if (list_main_Subject != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = is_push;
                    handler.sendMessage(msg);
                }
            }
        });
    }
	//最热分支进行时
	private void getHistorySubject(boolean is_push) {
        String url = "http://api.learnapp.example:9080/rongyao/rest/subject/getSubjectInfo?typecode=2";
        Cache_Http_Util.thread_Method(getActivity(), url, "hot_history_subject_json", sdf, "history_subject.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                list_child_Subject = g.fromJson(httpjson, new TypeToken<List<Subject>>() {
                }.getType());
                if (list_child_Subject.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = is_push;
                    handler.sendMessage(msg);
                    is_HistorySubject = true;
                }
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                is_HistorySubject = false;
                if (tag == 1) {
                    Gson g = new Gson();
                    list_child_Subject = g.fromJson(messageInfo, new TypeToken<List<Subject>>() {
                    }.getType());
                    if (list_child_Subject.size() > 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        msg.obj = is_push;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showCahce(String cache_json) {
                is_HistorySubject = false;
                Gson g = new Gson();
                list_child_Subject = g.fromJson(cache_json, new TypeToken<List<Subject>>() {
                }.getType());
                if (list_child_Subject.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = is_push;
                    handler.sendMessage(msg);
                }
            }
        });
    }
	//最热书架
	private void getHotBooks(boolean is_push) {
        String url = "http://api.learnapp.example:9080/rongyao/rest/book/bookface?typecode=1";
        Cache_Http_Util.thread_Method(getActivity(), url, "hot_most_bookshelf", sdf, "hotbooks.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                List<BookFace> list_Books_Msg = g.fromJson(httpjson, new TypeToken<List<BookFace>>() {
                }.getType());
                if (list_Books_Msg.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    msg.obj = list_Books_Msg;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                if (tag == 1) {
                    Gson g = new Gson();
                    List<BookFace> list_Books_Msg = g.fromJson(messageInfo, new TypeToken<List<BookFace>>() {
                    }.getType());
                    if (list_Books_Msg.size() > 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = list_Books_Msg;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showCahce(String cache_json) {
                Gson g = new Gson();
                List<BookFace> list_Books_Msg = g.fromJson(cache_json, new TypeToken<List<BookFace>>() {
                }.getType());
                if (list_Books_Msg.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    msg.obj = list_Books_Msg;
                    handler.sendMessage(msg);
                }
            }
        });
    }
	//分类视频
	private void get_TypeID(boolean is_push) {
        String url = "http://api.learnapp.example:9080/rongyao/rest/resource/getTypeByParentId?parentTypeId=1";
        Cache_Http_Util.thread_Method(getActivity(), url, "type_id", sdf, "newtype.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                List<EduType> list_EduType = g.fromJson(httpjson, new TypeToken<List<EduType>>() {
                }.getType());
                Message msg = handler.obtainMessage();
                msg.what = 20;
                Bundle b = new Bundle();
                b.putSerializable("list", (Serializable) list_EduType);
                b.putBoolean("is_push", is_push);
                b.putBoolean("key", true);
                msg.setData(b);
                handler.sendMessage(msg);
                is_getTypeData = false;
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                if (tag == 1) {
                    Gson g = new Gson();
                    List<EduType> list_EduType = g.fromJson(messageInfo, new TypeToken<List<EduType>>() {
                    }.getType());
                    Message message = handler.obtainMessage();
                    message.what = 7;
                    Bundle b = new Bundle();
                    b.putSerializable("list", (Serializable) list_EduType);
                    b.putBoolean("is_push", is_push);
                    b.putBoolean("key", false);
                    message.setData(b);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
                is_getTypeData = true;
            }

            @Override
            public void showCahce(String cache_json) {
                Gson g = new Gson();
                List<EduType> list_EduType = g.fromJson(cache_json, new TypeToken<List<EduType>>() {
                }.getType());
                Message msg = handler.obtainMessage();
                msg.what = 7;
                Bundle b = new Bundle();
                b.putSerializable("list", (Serializable) list_EduType);
                b.putBoolean("is_push", is_push);
                b.putBoolean("key", true);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
    }
    //合并分类视频的请求地址
    private void getType_Video(List<EduType> listTypeID,boolean is_push,boolean key){
        list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
    	String url = "http://api.learnapp.example:9080/rongyao/rest/resource/type?";
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        //获取TypeID
        for(EduType type:listTypeID){
            long id = type.getId();
            list_Type_Vdeio.add(new TypeAndResourceBo(id, type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
            // Each id adds "typeId=<id>&"; the trailing "&" is removed next, so ids 3 and 5 give
            // "type?typeId=3&typeId=5". With no categories the removed character is the "?".
            sb.append("typeId="+id+"&");
        }
        sb.deleteCharAt(sb.length()-1);
        Cache_Http_Util.thread_Method(getActivity(),sb.toString(), "type_video", sdf, "newtypevideo.json", is_push, key, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                List<VideoWithTypeBo> list_TypeVideo = g.fromJson(httpjson, new TypeToken<List<VideoWithTypeBo>>() {
                }.getType());
                // A video goes into the first bucket with its typeId; a video whose typeId matches
                // no bucket is dropped.
                for (VideoWithTypeBo videoBo : list_TypeVideo) {
                    for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
                        if (videoBo.getTypeId() == typeBo.getTypeId()) {
                            typeBo.add(videoBo);
                            break;
                        }
                    }
                }
                // A fresh response goes to message 21, which rebuilds the section; the cached and
                // tag 1 error paths go to message 9 instead.
                Message msg = handler.obtainMessage();
                msg.what = 21;
                msg.obj = list_Type_Vdeio;
                handler.sendMessage(msg);
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                if (tag == 1) {
                    // The error and cache paths build new empty buckets from listTypeID, so their
                    // videos never land on top of buckets that were already filled.
                    list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
                    for (EduType type : listTypeID) {
                        long id = type.getId();
                        list_Type_Vdeio.add(new TypeAndResourceBo(id, type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
                    }
                    Gson g = new Gson();
                    List<VideoWithTypeBo> list_TypeVideo = g.fromJson(messageInfo, new TypeToken<List<VideoWithTypeBo>>() {
                    }.getType());
                    for (VideoWithTypeBo videoBo : list_TypeVideo) {
                        for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
                            if (videoBo.getTypeId() == typeBo.getTypeId()) {
                                typeBo.add(videoBo);
                                break;
                            }
                        }
                    }
                    Message message = handler.obtainMessage();
                    message.what = 9;
                    message.obj = list_Type_Vdeio;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void showCahce(String cache_json) {
                list_Type_Vdeio = new ArrayList<TypeAndResourceBo>();
                for (EduType type : listTypeID) {
                    long id = type.getId();
                    list_Type_Vdeio.add(new TypeAndResourceBo(id, type.getTypeName(), new ArrayList<VideoWithTypeBo>()));
                }
                Gson g = new Gson();
                List<VideoWithTypeBo> list_TypeVideo = g.fromJson(cache_json, new TypeToken<List<VideoWithTypeBo>>() {
                }.getType());
                //将分类与视频综合在一起
                for (VideoWithTypeBo videoBo : list_TypeVideo) {
                    for (TypeAndResourceBo typeBo : list_Type_Vdeio) {
                        if (videoBo.getTypeId() == typeBo.getTypeId()) {
                            typeBo.add(videoBo);
                            break;
                        }
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = 9;
                msg.obj = list_Type_Vdeio;
                handler.sendMessage(msg);
            }
        });
    }

    //获取大家喜欢的视频
    private void getAllLike(boolean is_push){
        String url = "http://api.learnapp.example:9080/rongyao/rest/resource/ourLike";
        Cache_Http_Util.thread_Method(getActivity(), url, "hot_all_like", sdf, "alllike.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
            @Override
            public void showHttpJson(String httpjson) {
                Gson g = new Gson();
                List<VideoWithTypeBo> list_All_Like_Msg = g.fromJson(httpjson, new TypeToken<List<VideoWithTypeBo>>() {
                }.getType());
                if (list_All_Like_Msg.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 22;
                    msg.obj = list_All_Like_Msg;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void showErr(int tag, String messageInfo) {
                if (tag == 1) {
                    Gson g = new Gson();
                    List<VideoWithTypeBo> list_All_Like = g.fromJson(messageInfo, new TypeToken<List<VideoWithTypeBo>>() {
                    }.getType());
                    Message message = handler.obtainMessage();
                    message.what = 10;
                    message.obj = list_All_Like;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void showCahce(String cache_json) {
                Gson g = new Gson();
                List<VideoWithTypeBo> list_All_Like = g.fromJson(cache_json, new TypeToken<List<VideoWithTypeBo>>() {
                }.getType());
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = list_All_Like;
                handler.sendMessage(msg);
            }
        });
    }
	
	 /**
	  * Position 0 resumes auto-scrolling when there is more than one banner item; any other
	  * position stops it.
	  */
	 public void onEventMainThread(Gallery_Fling event) {
		 int Fling_id = event.getPosition();
		 if (Fling_id == 0) {
			 if (list_Advert.size() <= 1) {
				 banner_gallery.stopFling();
			 } else {
				 banner_gallery.startFling();
			 }
		 } else {
			 banner_gallery.stopFling();
		 }
	 }
	 /**
	  * Push id 8 reloads the subjects with the push flag set, so the labels come from the
	  * in-memory push list; id 9 reloads without it, so the push provider is queried again.
	  */
	 public void onEventMainThread(EventBus_Push push) {
		 int push_id = push.getId();
		 if(push_id == 8) {
			 //更新进行中的课程
			 getSubject(true);
		 } else if(push_id == 9) {
			 getSubject(false);
		 }
	 }
     /**
      * Clears the label from every subject with the deleted id; a header match hides the header
      * label (message 14) and a child match redraws the grid (message 12).
      */
     public void onEventMainThread(EventBus_Push_Delete event) {
         long id = event.getId();
         for(Subject s : list_main_Subject) {
             if(s.getId() == id) {
                 s.setStatus(0);
                 Message msg = handler.obtainMessage();
                 msg.what = 14;
                 handler.sendMessage(msg);
             }
         }
         for(Subject s : list_child_Subject) {
             if(s.getId() == id) {
                 s.setStatus(0);
                 Message msg = handler.obtainMessage();
                 msg.what = 12;
                 handler.sendMessage(msg);
             }
         }
     }
    //第一次查询推送的数据标签
    private void select_Push_Data() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(PushContentProvider.URI_QUERY);
                Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
                List<Push_Data> list = new ArrayList<Push_Data>();
                while (c != null && c.moveToNext()) {
                    // Each row gives a Push_Data built from its category id, video id, bookshelf
                    // id and category name.
                    list.add(new Push_Data(c.getInt(c.getColumnIndex("category_id")),c.getInt(c.getColumnIndex("video_id")),c.getInt(c.getColumnIndex("bookshelf_id")),c.getString(c.getColumnIndex("category_name"))));
                }
                if (c != null) {
                    c.close();
                }
                if(list == null || list.size() == 0) {
                } else {
                    ECApplication.instance().clearPushList();
                    ECApplication.instance().addPushListSize(list);
                    for_push_lable();
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
    //标签
    private void for_push_lable(){
        List<Push_Data> list_push = ECApplication.instance().getPushList();
        List<Push_Data> push_Data_CacheList = new ArrayList<Push_Data>();
        for(int j = 0;j < list_push.size();j++){
           Push_Data p = list_push.get(j);
           for(int i = 0;i < list_main_Subject.size();i++){
               // Only category 0 entries label subjects, and only the first subject with a
               // matching id is marked for each entry.
               if(p.getVideo_id() == list_main_Subject.get(i).getId() && p.getCategory_id() == 0) {
                   list_main_Subject.get(i).setStatus(1);
                   push_Data_CacheList.add(new Push_Data(0, (int) list_main_Subject.get(i).getId(), p.getBookshelf_id(), ResUtil.getStringRES(getActivity(), R.string.main_home)));
                   if (i == 0) {
                       Message msg_subject = handler.obtainMessage();
                       msg_subject.what = 15;
                       handler.sendMessage(msg_subject);
                   }
                   break;
               }
           }
            for(int i = 0;i < list_child_Subject.size();i++){
                if(p.getVideo_id() == list_child_Subject.get(i).getId() && p.getCategory_id() == 0){
                    push_Data_CacheList.add(p);
                    list_child_Subject.get(i).setStatus(1);
                    break;
                }
            }
        }
        Message msg_subject_child = handler.obtainMessage();
        msg_subject_child.what = 12;
        handler.sendMessage(msg_subject_child);
        push_Data_CacheList.clear();
        deletePush();
    }
    //将已经使用过的缓存清除
    private void deletePush(){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<Push_Data> list_push = ECApplication.instance().getPushList();
                Iterator<Push_Data> it = list_push.iterator();
                while(it.hasNext()){
                    Push_Data data = it.next();
                    if(data.getCategory_id() == 0 || data.getCategory_id() == 1 || data.getCategory_id() == 2){
                    } else {
                        int id = data.getCategory_id();
                        Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
                        getActivity().getContentResolver().delete(uri, "category_id=?", new String[]{String.valueOf(id)});
                        it.remove();
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    }
    /**
     * Auto-scrolling runs only with more than one banner item; onPause stops it whenever the
     * fragment leaves the foreground.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (list_Advert.size() <= 1) {
    		banner_gallery.stopFling();
    	} else {
    		banner_gallery.startFling();
    	}
    }
    /**
     * Retries what failed earlier: a failed banner request reloads the first three sections, and a
     * failed category request reloads categories and liked videos.
     */
    public void onEventMainThread(Hot_LoadData event){
        if(is_onDefaultLoadData){//有网络但初次加载，网络获取轮播数据失败
            onDefauleLoadingViewData();
        }
        if(is_getTypeData){//有网络但只获取到的分类标签数据
            onGetTypeData();
            getAllLike(false);
        }
		//全部一起加载完之后才可刷新数据
		if((!is_onDefaultLoadData)||(!is_getTypeData)){
			// Redraws the existing grids only on a wi-fi connection, and only for adapters that
			// have already been created.
			if(NetworkHelper.getConnectivityType(getActivity()).equals("wi-fi")) {
				if (hot_Subject_Adapter != null) {
					hot_Subject_Adapter.notifyDataSetInvalidated();
				}
				if (hot_Books_Adapter != null) {
					hot_Books_Adapter.notifyDataSetInvalidated();
				}
				if (hot_Type_Video_Adapter != null) {
					hot_Type_Video_Adapter.notifyDataSetInvalidated();
				}
				if (hot_all_like_adapter != null) {
					hot_all_like_adapter.notifyDataSetInvalidated();
				}
    		}
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	banner_gallery.stopFling();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    }
    
    /**
     * Queued messages are dropped so late background results do not reach views that are gone.
     * rootView is detached from its parent because the next onCreateView returns the same
     * instance.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	handler.removeCallbacksAndMessages(null);
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * Requests the banner, featured subjects and hot books, each without the push flag.
     */
    private void onDefauleLoadingViewData(){
		getAD(false);
		getSubject(false);
		getHotBooks(false);
	}
	
	private void onGetTypeData(){
		get_TypeID(false);
	}

    /**
     * On a pool thread, removes this subject's category 0 entries from the held push list and from
     * the provider, then clears the label on the main thread: position -1 hides the header label
     * (message 14), any other position resets that grid cell through message 13.
     */
    private void delete_Status(final long subject_id, final int position) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<Push_Data> list = ECApplication.instance().getPushList();
                Iterator<Push_Data> it = list.iterator();
                while (it.hasNext()) {
                    Push_Data data = it.next();
                    // The long id is converted to an Integer through its string form before being
                    // compared with the int video id.
                    if (data.getVideo_id() == Integer.valueOf(String.valueOf(subject_id)) && data.getCategory_id() == 0) {
                        it.remove();
                    }
                }
                Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
                getActivity().getContentResolver().delete(uri, "video_id=?  and category_id=?", new String[]{String.valueOf(subject_id), "0"});
                if (position == -1) {
                    Message msg = handler.obtainMessage();
                    msg.what = 14;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 13;
                    // The position is reduced modulo the list size: position 7 with 5 sub-subjects
                    // sends 2.
                    msg.obj = position % list_child_Subject.size();
                    handler.sendMessage(msg);
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
    //华为登录
    private void huaweiLogin(){
		hwAccountHandler = new HWAccountHandler(getActivity());
		hwIDCallback = new IHwIDCallBack() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onUserInfo(HashMap arg0) {
				updateInfo(arg0);
			}
		};
		bundle_huawei = new Bundle();
		bundle_huawei.putString("gameSubAcctBtn", "0");
		bundle_huawei.putBoolean("useSMSLogin", false);
		bundle_huawei.putInt("getNickName", 0);
	}
    @SuppressWarnings("rawtypes")
    private void updateInfo(HashMap<String, Object> map) {
        if (map != null) {
            if ("logout".equals(String.valueOf(map.get("type")))) {
                EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
            } else {
                String nickName = String.valueOf(map.get("userName"));
                String uid = String.valueOf(map.get("userID"));
                // String.valueOf turns a missing userName into "null", which is why that text is
                // rejected along with empty values.
                if (!Utils.isEmpty(nickName) && !Utils.isEmpty(uid) && !"null".equals(nickName)) {
                    String at = String.valueOf(map.get("accesstoken"));
                    String picUrl = String.valueOf(map.get("headPictureURL"));
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("access_token", at);
                    maps.put("nick_name", nickName);
                    maps.put("hwid_account", nickName);
                    maps.put("pic_url", picUrl);
                    maps.put("userID", uid);
                    AccountInfo info = HwAccountManager.getIntance().getCurrentAccountInfo();
                    // The previous user id, token and picture address are read before the new
                    // values are persisted, so the comparisons below are made against the old
                    // account.
                    String oldUID = info.getUserID();
                    String oldAT = info.getAccessToken();
                    String oldPicUrl = info.getHeadPictureURL();
                    HwAccountManager.persistAccountInfos(maps);
                    HwAccountManager.getIntance().getCurrentAccountInfo().parseAccountInfo(map);
                    EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_UPDATA));
                    new StringBuffer().append("userName:").append(nickName).append(" userID:").append(uid);
                    map.get("userValidStatus");

                    HwAccountManager.persistAccountInfos(maps);
                    info.parseAccountInfo(map);
                    // A changed picture address removes the locally stored head picture.
                    if (!picUrl.equals(oldPicUrl)) {
                        HwAccountManager.deleteLocalHeadPic(getActivity());
                    }
                    Message m = new Message();
                    m.what = 104;
                    if (uid.equals(oldUID) && at.equals(oldAT)) {
                        EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGAN));
                        // The status is cast straight to Integer, so the map must hold an Integer
                        // under "userValidStatus".
                        if (((Integer) map.get("userValidStatus")).intValue() == 1) {
                            SharedPreferences sf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sf.edit();
                            // Spaces are removed from the picture address before it is stored in
                            // the "userinfo" preferences.
                            editor.putString("headPictureURL", picUrl.trim().replace(" ",""));
                            editor.putString("userName", nickName);
                            editor.putString("userID", uid);
                            editor.commit();
                            if(pd_info == null) {
                                pd_info = new ProgressDialog(getActivity());
                                pd_info.setMessage(getResources().getString(R.string.account_info));
                                pd_info.setCancelable(false);
                                pd_info.show();
                            }
                            upLoadingId_Thread(uid);
                        } else {
                            // 用户账号状态无效，仅提示
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.nostatususer),Toast.LENGTH_SHORT).show();
                        }
                    } else {// 用户已切换
                        m.arg1 = 1;
                    }
                } else {
                    EventBus.getDefault().post(new Account(UserCenter_Fragment.MSG_ACCOUNT_LOGOUT));
                }
            }
        }
    }
    /**
     * Runs the blocking login call on a pool thread, keeping the network call off the thread that
     * delivered the callback.
     */
    private void upLoadingId_Thread(final String userid){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                upLoading(userid);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
    /**
     * Posts the account id as a form field "huaweiId" to the login address and keeps the server's
     * "userId" from the reply in preferences and in the userId field.
     */
    private void upLoading(String userid){
        String url = PATH+"/login";
		RequestBody formBody = new FormEncodingBuilder()
                .add("huaweiId", userid)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // Result code: 1 for HTTP 200 with the body read, 2 for any other status, and 3 when the
        // call throws.
        int code = 3;
        String json = "";
        try {
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200) {
                code = 1;
				json = response.body().string();
            } else {
                // Non-200 bodies are closed here because only a 200 response reads, and so
                // consumes, its body.
                response.body().close();
                code = 2;
            }
        } catch (Exception e) {
            code = 3;
            e.printStackTrace();
        }
		// On success the new id is announced through Buy_Item and Login_Bus events, and the login
		// flag in PreferencesDB is cleared.
		if (code == 1) {
			try {
				String userId_sf = new JSONObject(json).getString("userId");
				SharedPreferences sf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putLong("userId", Long.valueOf(userId_sf));
				editor.commit();
				userId = Long.valueOf(userId_sf);
				EventBus.getDefault().post(new Buy_Item(3000));
				EventBus.getDefault().post(new Login_Bus(1,Long.parseLong(userId_sf)));
				Message msg = handler.obtainMessage();
				msg.what = 18;
				handler.sendMessage(msg);
				PreferencesDB.getInstance().setLogin(false);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.what = 18;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 18;
			handler.sendMessage(msg);
		}
    }
    /**
     * Reads the stored server user id on a pool thread; it stays 0 until a login has saved one.
     */
    private void getUserInfo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				SharedPreferences sf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				userId = sf.getLong("userId",0);
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}

    /**
     * Parts of the last clicked game link split on "_"; message 16 parses element 1 as the game
     * id.
     */
    String[] gameslip;
    /**
     * Runs show_Data on a pool thread because OkHttpUtil.execute blocks.
     */
    public void getGame(){
		Runnable run = new Runnable() {
			@Override
			public void run() {
                show_Data(0, 10, 1);
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}
    //获取游戏列表
    private void show_Data(int typecode,int pageSize,int pageNum){
        String url = "http://api.learnapp.example:9080/rongyao/rest/game/gamelist";
        Request request = new Request.Builder()
                .url(url)
                .build();
        try{
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200) {
				String json = "";
				try{
					json = response.body().string();
				}catch (IOException e) {
					e.printStackTrace();
				}
                Message msg = handler.obtainMessage();
                msg.what = 16;
                msg.obj = json;
                handler.sendMessage(msg);
            } else if (response.code() == 204) {
                Message msg = handler.obtainMessage();
                msg.what = 17;
                handler.sendMessage(msg);
            }
            // The body is closed for every status except 200, whose body was already read.
            if (response.code() != 200) {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 17;
            handler.sendMessage(msg);
        }
    }
    /**
     * Opens Activity_Activity with the game passed as the "gameObject" extra.
     */
    private void startActivity(Game game) {
    	Intent intentGame = new Intent(mContext,Activity_Activity.class);
    	intentGame.putExtra("gameObject", game);
    	startActivity(intentGame);
    }
	//触摸抬起或移动时恢复选中视图的亮度
	public View.OnTouchListener VIEW_TOUCH_DARK_GROUP = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ImageUtil.changeLight(ImageUtil.g_selectView, 0);
					break;
				case MotionEvent.ACTION_MOVE:
					ImageUtil.changeLight(ImageUtil.g_selectView, 0);
					break;
			}
			return false;
		}
	};
	/**
	 * Same reset for the scroll view, with ACTION_CANCEL handled too, which arrives when a scroll
	 * takes over a touch that started on a child view.
	 */
	public View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ImageUtil.changeLight(ImageUtil.g_selectView, 0);
					break;
				case MotionEvent.ACTION_MOVE:
					ImageUtil.changeLight(ImageUtil.g_selectView, 0);
					break;
			}
			return false;
		}
	};
}
