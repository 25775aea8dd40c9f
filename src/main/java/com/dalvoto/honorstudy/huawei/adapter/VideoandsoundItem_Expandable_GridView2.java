/*
 * Shows a book's units as an expandable list in which each group header is one unit and its single
 * child is a grid of that unit's videos. getGroupView fills the header from the unit, and
 * getChildView builds a fresh grid, an adapter over the unit's video list and a
 * GridViewOnItemClickListener bound to that list and group position. A tap plays the video only
 * when the book's status is 1 or the tap is in the first unit; otherwise showAlart offers a
 * purchase that calls back into the CourseDetailActivity passed to the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.BookUnit;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.ui.CourseDetailActivity;
import com.dalvoto.honorstudy.huawei.ui.MyVideoPlayActivity;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分组的可扩展listview适配器
 */
public class VideoandsoundItem_Expandable_GridView2 extends BaseExpandableListAdapter
{

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<BookUnit> mUnitList;
	/**
	 * Holds the grid adapter built by the most recent getChildView call; each call replaces it, so
	 * it refers only to the last grid built.
	 */
	Video_Subject_Adapter video = null;

	/**
	 * Localized prefix read once in the constructor; headers after the first show this prefix
	 * joined to the unit level.
	 */
	private String unit;
	/**
	 * Its status decides whether units other than the first can be played; the same object is
	 * handed to every click listener.
	 */
	BookShelf mBookShelf;
	/**
	 * Target of the purchase callback from the dialog's positive button.
	 */
	private CourseDetailActivity mCourseDetailActivity;

	public VideoandsoundItem_Expandable_GridView2(BookShelf bookShelf,
			Context mContext, ArrayList<BookUnit> UnitList,CourseDetailActivity courseDetailActivity)
	{
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(this.mContext);
		this.mUnitList = UnitList;
		this.mBookShelf = bookShelf;

		this.unit = this.mContext.getResources().getString(R.string.unit);
		mCourseDetailActivity = courseDetailActivity;
	}

	@Override
	public int getGroupCount()
	{
		return this.mUnitList.size();
	}

	/**
	 * Each unit shows all of its videos in a single grid child.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mUnitList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Since each group has one child, the list asks only for childPosition 0, which returns
		// the unit's first video.
		return this.mUnitList.get(groupPosition).getVideoList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they do not stay fixed if the unit list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		// header
		GroupViewHolder group_Holder = null;

		// A null convertView means nothing can be recycled: the header is inflated and its views
		// are cached in a holder tag, which later calls read back instead of searching the layout
		// again.
		if (convertView == null)
		{
			group_Holder = new GroupViewHolder();
			convertView = this.inflater.inflate(
					R.layout.course_video_expandable_title, null);
			group_Holder.tv_group_child = (TextView) convertView
					.findViewById(R.id.tv_group_child);
			group_Holder.tv_group_title_sub = (TextView) convertView
					.findViewById(R.id.tv_group_title_sub);
			group_Holder.bottom_line = convertView
					.findViewById(R.id.bottom_line);
			convertView.setTag(group_Holder);
		} else
		{
			group_Holder = (GroupViewHolder) convertView.getTag();
		}

		// The first unit uses its description as the main title with no subtitle; later units show
		// the prefix plus level as the title and the description below it, e.g. level 3 gives the
		// prefix followed by "3".
		if (groupPosition == 0)
		{
			// Cleared explicitly because a recycled header may still hold a subtitle from another
			// unit.
			group_Holder.tv_group_title_sub.setText("");
			group_Holder.tv_group_child.setText(this.mUnitList
					.get(groupPosition).getUnitDescription());
		} else
		{
			group_Holder.tv_group_title_sub.setText(this.mUnitList
					.get(groupPosition).getUnitDescription());
			group_Holder.tv_group_child.setText(this.unit
					+ this.mUnitList.get(groupPosition).getUnitLevel());
		}

		// Only the last group shows the bottom line; every other group sets GONE so recycled
		// headers do not keep a visible line.
		if (groupPosition == this.mUnitList.size() - 1)
		{
			group_Holder.bottom_line.setVisibility(View.VISIBLE);
		} else
		{
			group_Holder.bottom_line.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{

		// convertView is not reused here, so each call inflates a new grid layout.
		View view = this.inflater.inflate(R.layout.gridview_item, null);
		MyGridView myGridView = (MyGridView) view
				.findViewById(R.id.hot_all_like_gv);

		// The listener keeps the group position so the free-first-unit rule can be checked when an
		// item is tapped.
		myGridView.setOnItemClickListener(new GridViewOnItemClickListener(
				mBookShelf, this.mUnitList.get(groupPosition).getVideoList(),
				groupPosition));

		video = new Video_Subject_Adapter(this.mUnitList.get(groupPosition)
				.getVideoList(), this.mContext);
		myGridView.setAdapter(video);
		video.notifyDataSetChanged();

		return view;
	}

	private class ChildViewHolder
	{
		MyGridView myGridView;
		private RelativeLayout item_layout;
		private ImageView image_thumbnail;
		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_file_type;
		private TextView tv_time_play;
		private TextView tv_play_number;
	}

	private class GroupViewHolder
	{
		private ImageView iv_expandablelistviewselector;
		private TextView tv_group_title_sub;
		private TextView tv_group_child;
		private View bottom_line;
	}

	private void notifyAdapter(int groupPosition)
	{
		if (video != null)
			video.notifyDataSetChanged(this.mUnitList.get(groupPosition)
					.getVideoList());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Negative button only closes the dialog; positive button asks the activity to buy the book.
	 */
	private void showAlart()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.prompt));
		builder.setMessage(mContext.getResources().getString(
				R.string.prompt_pay_ok));
		builder.setNegativeButton(mContext.getResources().getString(
				R.string.ql_cacel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		builder.setPositiveButton(mContext.getResources().getString(
				R.string.anon_pay), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mCourseDetailActivity.buyBook();
			}
		});
		// show() creates the dialog again before displaying it, so the earlier create() result is
		// not used.
		builder.create();
		builder.show();
	}

	class GridViewOnItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * The same list instance the grid adapter shows, so a tapped position indexes the matching
		 * video.
		 */
		List<VideoWithTypeBo> gridView_list;
		private int mGroupPosition;
		BookShelf mBookShelf;

		public GridViewOnItemClickListener(BookShelf bookShelf,
				List<VideoWithTypeBo> gridView_list, int groupnumber)
		{
			this.gridView_list = gridView_list;
			this.mGroupPosition = groupnumber;
			mBookShelf = bookShelf;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int groupPosition,
				long arg3)
		{
			// The position argument is the tapped cell's index within the grid, not a group index.
			VideoWithTypeBo bookshelf = this.gridView_list.get(groupPosition);
			// Only the first unit is free; the rest need a purchased book
			if ((mBookShelf.getStatus() == 1) || (mGroupPosition == 0))
			{
				// Type 1 goes through Play_SDK with a BookShelf built from the video; every other
				// type opens MyVideoPlayActivity with the video's id, title and URL as extras.
				int type = bookshelf.getResourceType();
				if (type == 1)
				{
					BookShelf book_shelf = new BookShelf();
					book_shelf.fromTypeBo(bookshelf);
					Play_SDK.setPlaySDK(book_shelf, mContext, mContext
							.getResources().getString(R.string.main_myec));
				} else
				{
					Intent i = new Intent(mContext,
							MyVideoPlayActivity.class);
					i.putExtra("videoid", bookshelf.getId());
					i.putExtra("title", mContext.getResources().getString(
							R.string.supportingmaterials));
					i.putExtra("videotitle", bookshelf.getTitle());
					i.putExtra("videourl", bookshelf.getVideoUrl());
					mContext.startActivity(i);
				}
			}
			else
			{
				// Reached for units after the first while the book's status is anything other than
				// 1.
				showAlart();
			}
		}

	}
}
