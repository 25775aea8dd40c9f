/*
 * Drives an expandable list of course units built from a CouserUnit list. Each group has one child
 * row holding a grid of BookShelf items backed by Video_Subject_Adapter2. Group 0 is laid out
 * differently from the rest. A grid click plays the item only when the course BookShelf's status
 * is 1 or the item belongs to group 0. In every other case a dialog appears, and its positive
 * button calls buyBook on the CourseDetailActivity passed to the constructor.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.CouserUnit;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.MyVideoPlayActivity;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class VideoandsoundItem_Expandable_GridView extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	ArrayList<CouserUnit> arrayListCourse;
	BookShelf mBookShelf;
	private String unit;
	/**
	 * The adapter from the latest getChildView call, replaced on each child bind.
	 */
	Video_Subject_Adapter2 video = null;
	private CourseDetailActivity mCourseDetailActivity;
	
	public VideoandsoundItem_Expandable_GridView(BookShelf bookShelf,Context c,
			ArrayList<CouserUnit> marrayListCourse,
			CourseDetailActivity courseDetailActivity) {
		mContext = c;
		inflater = LayoutInflater.from(c);
		this.arrayListCourse = marrayListCourse;
		this.mBookShelf = bookShelf;
		unit = mContext.getResources().getString(R.string.unit);
		// Kept so the purchase dialog's positive button can call back into the activity.
		mCourseDetailActivity = courseDetailActivity;
	}

	public int getGroupCount() {
		return arrayListCourse.size();
	}

	/**
	 * One child per group: the unit's whole BookShelf list is shown in one grid row.
	 */
	public int getChildrenCount(int groupPosition) {
		//返回该组子项的总数量
		return 1;
	}

	public Object getGroup(int groupPosition) {
		//返回一个基于自定义类的视图项数据。
		return arrayListCourse.get(groupPosition);
	}

	/**
	 * Returns the unit's entire BookShelf list as the single child's data.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		//返回子选项数据及视图项。
		return arrayListCourse.get(groupPosition).getCouserUnit();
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
		// Group 0 leaves the subtitle blank and puts its description where other groups show the
		// unit prefix and level; e.g. group 2 at level 2 shows the prefix followed by 2, with its
		// description as the subtitle.
		if (groupPosition == 0) {
			group_Holder.tv_group_title_sub.setText("");
			group_Holder.tv_group_child.setText(arrayListCourse.get(groupPosition).getUnitDescription());
		} else {
			group_Holder.tv_group_title_sub.setText(arrayListCourse.get(groupPosition).getUnitDescription());
			group_Holder.tv_group_child.setText(unit+arrayListCourse.get(groupPosition).getUnitLevel());
		}
		//当未展开时，当前listview列表伸缩时最后一条数据显示出来
		if(groupPosition==arrayListCourse.size()-1&&!isExpanded){  
			// The divider appears only under the last group while collapsed; the else branch
			// resets recycled views.
			group_Holder.bottom_line.setVisibility(View.VISIBLE);
		}else{
			group_Holder.bottom_line.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * 返回显示指定组的子项视图。
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A new grid layout and adapter are built on every call, with no convertView reuse.
		convertView = inflater.inflate(R.layout.gridview_item, null);
		MyGridView myGridView = (MyGridView) convertView.findViewById(R.id.hot_all_like_gv);
		// The listener and the adapter are built over the same list, so a grid position maps
		// straight to the BookShelf at that index.
		myGridView.setOnItemClickListener(new GridViewOnItemClickListener(mBookShelf,arrayListCourse.get(groupPosition).getCouserUnit(),groupPosition));
		video = new Video_Subject_Adapter2(arrayListCourse.get(groupPosition).getCouserUnit(),mContext);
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


	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	//item点击事件
	class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {
		List<BookShelf> gridView_list;
		BookShelf mBookShelf;
		private int mGroupPosition;

		public GridViewOnItemClickListener(BookShelf bookShelf,List<BookShelf> list, int groupPosition) {
			super();
			this.gridView_list = list;
			this.mGroupPosition = groupPosition;
			this.mBookShelf = bookShelf;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int groupPosition, long id) {
			// The third parameter is the clicked grid position, used as an index into the list
			// captured at construction.
			BookShelf bookshelf = gridView_list.get(groupPosition);
			ImageUtil.changeLight(ImageUtil.g_selectView, 0);
			// The rule is that course status 1, or any item in group 0, plays; e.g. status 0 with
			// an item in group 2 shows the purchase prompt instead. mGroupPosition is fixed at
			// construction, not taken from the click.
			if (mBookShelf.getStatus()==1||mGroupPosition==0) {
				int type = bookshelf.getResourceType();
				if (type == 1) { // 根据类型吗，判断是音频或者视频
					// Type 1 goes to Play_SDK with the item itself; other types open
					// MyVideoPlayActivity with id, title and URL extras.
					Play_SDK.setPlaySDK(bookshelf, mContext, mContext.getResources().getString(R.string.main_myec));
				} else {
					Intent i = new Intent(mContext,MyVideoPlayActivity.class);
					i.putExtra("videoid", bookshelf.getId()); 
					i.putExtra("title", mContext.getResources().getString(R.string.supportingmaterials));
					i.putExtra("videotitle", bookshelf.getTitle());
					i.putExtra("videourl", bookshelf.getVideoUrl());
					mContext.startActivity(i);
				}
				
			} else {
				showAlart();
			}
		}
	}
	/**
	 * Builds a two-button dialog from string resources: the negative button only dismisses it, and
	 * the positive one calls buyBook on the activity given to the constructor.
	 */
	private void showAlart(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.prompt));
		builder.setMessage(mContext.getResources().getString(R.string.prompt_pay_ok));
		builder.setNegativeButton(mContext.getResources().getString(R.string.ql_cacel), new DialogInterface.OnClickListener() {
			// An empty handler is enough here, because an AlertDialog closes itself after a button
			// press.
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setPositiveButton(mContext.getResources().getString(R.string.anon_pay), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mCourseDetailActivity.buyBook();
			}
		});
		builder.create();
		builder.show();
	}
}
