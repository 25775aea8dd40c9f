/*
 * Drives an expandable list of course units: each group row shows a unit's level and description,
 * and each group has exactly one child row holding a grid of that unit's videos. getChildView
 * builds a new grid view and a new Video_Subject_Adapter over the unit's video list on every call,
 * keeps the latest adapter in the video field, and attaches a click listener bound to that same
 * list. Clicking a grid item takes one of two paths: the item is turned into a BookShelf and
 * passed to Play_SDK, or MyVideoPlayActivity is started with the item's id, titles and URL.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookUnit;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.MyVideoPlayActivity;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频里面从横向adapter
 * 
 * 
 */
public class VideoandsoundItem_Expandable extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<BookUnit> mUnitList;
	private String unit;
	BookShelf mBookShelf;

	/**
	 * Holds only the adapter created by the most recent getChildView call; notifyAdapter refreshes
	 * that one.
	 */
	Video_Subject_Adapter video = null;
	private CourseDetailActivity mCourseDetailActivity;
	public VideoandsoundItem_Expandable(BookShelf bookShelf,Context c, ArrayList<BookUnit> unitList) {
		mContext = c;
		inflater = LayoutInflater.from(c);
		this.mUnitList = unitList;
		this.mBookShelf = bookShelf;
		// Unit prefix read once and put in front of each group's unit level, e.g. the prefix
		// followed by 3.
		unit = mContext.getResources().getString(R.string.unit);
	}

	public int getGroupCount() {
		return mUnitList.size();
	}

	/**
	 * Each unit's whole video list lives in a single grid row, so every group has one child.
	 */
	public int getChildrenCount(int groupPosition) {
		//返回该组子项的总数量
		return 1;
	}

	public Object getGroup(int groupPosition) {
		//返回一个基于自定义类的视图项数据。
		return mUnitList.get(groupPosition);
	}

	/**
	 * Indexes the unit's video list directly with childPosition; with one child per group this is
	 * index 0, the first video.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		//返回子选项数据及视图项。
		return mUnitList.get(groupPosition).getVideoList().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 返回显示指定组的视图。
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder group_Holder;
		if (convertView == null) {
			group_Holder = new GroupViewHolder();
			//映射可拓展分组的xml布局
			convertView = inflater.inflate(R.layout.course_video_expandable_title, null);
			
			group_Holder.tv_group_child = (TextView) convertView.findViewById(R.id.tv_group_child);
			group_Holder.tv_group_title_sub = (TextView) convertView.findViewById(R.id.tv_group_title_sub);
			group_Holder.bottom_line = convertView
					.findViewById(R.id.bottom_line);
			convertView.setTag(group_Holder);
		} else {
			group_Holder = (GroupViewHolder) convertView.getTag();
		}
		//当未展开时，当前listview列表伸缩时最后一条数据显示出来
		if(groupPosition==mUnitList.size()-1&&!isExpanded){  
			// The divider shows only under the last group while it is collapsed. For example, with
			// 4 units, group 3 collapsed shows it, while group 3 expanded or any other group hides
			// it. The else branch resets recycled views.
			group_Holder.bottom_line.setVisibility(View.VISIBLE);
		}else{
			group_Holder.bottom_line.setVisibility(View.GONE);
		}
		group_Holder.tv_group_title_sub.setText(mUnitList.get(groupPosition).getUnitDescription());
		group_Holder.tv_group_child.setText(unit+mUnitList.get(groupPosition).getUnitLevel());

		return convertView;
	}

	/**
	 * 返回显示指定组的子项视图。
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// No convertView reuse: a new grid layout, adapter and listener are built each time the
		// child row is shown, so the grid reflects the unit's current video list.
		convertView = inflater.inflate(R.layout.gridview_item, null);
		MyGridView myGridView = (MyGridView) convertView.findViewById(R.id.hot_all_like_gv);
		myGridView.setOnItemClickListener(new GridViewOnItemClickListener(mBookShelf,mUnitList.get(groupPosition).getVideoList(),groupPosition));
		video = new Video_Subject_Adapter(mUnitList.get(groupPosition).getVideoList(),mContext);
		myGridView.setAdapter(video);
		video.notifyDataSetChanged();
		return convertView;
	}

	//布局父类
	private class GroupViewHolder {
		private TextView tv_group_title_sub;
		private TextView tv_group_child;
		private ImageView iv_expandablelistviewselector;
		private View bottom_line;
	}

	//布局子类
	private class ChildViewHolder {
		private TextView tv_main_title;
		private ImageView image_thumbnail;
		private TextView tv_time_play;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_file_type;
		private RelativeLayout item_layout;
		MyGridView myGridView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//通知
	private void notifyAdapter(int groupPosition){
		// Does nothing until a child view has been built; otherwise it refreshes only the
		// last-built grid adapter with the given group's list.
		if(video!=null){
			video.notifyDataSetChanged(mUnitList.get(groupPosition).getVideoList());
		}
	}
	//item点击事件
	class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {
		List<VideoWithTypeBo> gridView_list;
		BookShelf mBookShelf;
		private int mGroupPosition;

		public GridViewOnItemClickListener(BookShelf bookShelf,List<VideoWithTypeBo> list, int groupPosition) {
			super();
			this.gridView_list = list;
			this.mGroupPosition = groupPosition;
			this.mBookShelf = bookShelf;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int groupPosition, long id) {
			// The third parameter is the clicked grid position, not a group index; it indexes the
			// video list captured at construction.
			VideoWithTypeBo bookshelf = gridView_list.get(groupPosition);
			// Passes ImageUtil's shared selected view to changeLight with 0 before the click is
			// handled.
			ImageUtil.changeLight(ImageUtil.g_selectView, 0);
			if (bookshelf.getResourceType()==1) { // 根据类型吗，判断是音频或者视频
				// Play_SDK takes a BookShelf, so the VideoWithTypeBo is converted into a new one
				// through fromTypeBo.
				BookShelf sh = new BookShelf();
				sh.fromTypeBo(bookshelf);
				Play_SDK.setPlaySDK(sh, mContext, mContext.getResources().getString(R.string.main_myec));
			} else {
				// Other types open the in-app player with the video's id, title and URL, plus a
				// fixed page title from resources.
				Intent i = new Intent(mContext,MyVideoPlayActivity.class);
				i.putExtra("videoid", bookshelf.getId()); 
				i.putExtra("title", mContext.getResources().getString(R.string.supportingmaterials));
				i.putExtra("videotitle", bookshelf.getTitle());
				i.putExtra("videourl", bookshelf.getVideoUrl());
				mContext.startActivity(i);
			}
		}
	}
}
