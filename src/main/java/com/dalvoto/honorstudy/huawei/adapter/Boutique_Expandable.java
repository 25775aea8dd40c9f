/*
 * Backs an expandable list in which each group is a title string and its children are BookShelf
 * items. map_group and map_child run in parallel, so child list i belongs to group title i. Group
 * rows show only the title, with the subtitle view hidden. Child rows show a thumbnail, title,
 * subtitle, duration and a play-count label, and the last child of a group gets the bottom
 * background. Tapping a child passes that item, the context and the constructor's type string to
 * Play_SDK.setPlaySDK.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;

import java.util.LinkedList;
import java.util.List;

public class Boutique_Expandable extends BaseExpandableListAdapter {

	private LinkedList<String> map_group;// 组列表
	/**
	 * Must hold a list for every title in map_group. For a group without one, getChildrenCount and
	 * getChild throw IndexOutOfBoundsException.
	 */
	private List<List<BookShelf>> map_child;// 每组child列表
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Used only as the type argument forwarded to Play_SDK on each child click.
	 */
	private String mStrType = "";
	private String play;

	public Boutique_Expandable(String strType, Context context, LinkedList<String> group, List<List<BookShelf>> child) {
		mContext = context;
		mStrType = strType;
		this.inflater = LayoutInflater.from(context);
		this.map_group = group;
		this.map_child = child;
		// Localized prefix placed before each child's video count, e.g. this string followed by
		// 120.
		play = mContext.getResources().getString(R.string.play);
	}

	@Override
	public int getGroupCount() {
		return map_group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return map_child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return map_group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map_child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so they are not unique across groups.
		// hasStableIds returns false, which tells the list not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_expandable_title, null);
			groupHolder = new GroupViewHolder();
			groupHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_group_child);
			groupHolder.tv_group_title_sub = (TextView) convertView.findViewById(R.id.tv_group_title_sub);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The subtitle is hidden on every group row, so each group row shows only its title text.
		groupHolder.tv_group_title_sub.setVisibility(View.GONE);
		groupHolder.tv_title.setText("" + map_group.get(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can capture the item bound to this
		// row.
		final BookShelf bookshelf = map_child.get(groupPosition).get(childPosition);
		ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.videoandsoundadapteritem, null);
			childHolder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			childHolder.tv_main_title = (TextView) convertView.findViewById(R.id.tv_main_title);
			childHolder.tv_child_title = (TextView) convertView.findViewById(R.id.tv_child_title);
			childHolder.tv_play_number = (TextView) convertView.findViewById(R.id.tv_play_number);
			childHolder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);
			childHolder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// The else branch resets a recycled view that was the last child in an earlier use back to
		// the middle background.
		if (isLastChild) {
			childHolder.item_layout.setBackgroundResource((R.drawable.item_bg_bottom));
		} else {
			childHolder.item_layout.setBackgroundResource((R.drawable.item_bg_middle));
		}
		PicassoUtil.loadingNetImage(mContext, map_child.get(groupPosition).get(childPosition).getPicUrl(), childHolder.image_thumbnail);
		childHolder.tv_main_title.setText(map_child.get(groupPosition).get(childPosition).getTitle());
		String sub_title = map_child.get(groupPosition).get(childPosition).getSubTitle();
		// A null subtitle is shown as empty text. Without this check, the string concatenation
		// below would display the word null.
		if (sub_title == null) {
			childHolder.tv_child_title.setText("");
		} else {
			childHolder.tv_child_title.setText("" + map_child.get(groupPosition).get(childPosition).getSubTitle());
		}
		childHolder.tv_time_play.setText("" + map_child.get(groupPosition).get(childPosition).getMovieTime());
		// Prefix and count are joined directly, so a count of 5 shows as the play string
		// immediately followed by 5.
		childHolder.tv_play_number.setText(play + map_child.get(groupPosition).get(childPosition).getVideoCount());
		// A new listener is set on every bind, replacing the one a recycled view held. A click
		// therefore reaches the item currently shown, not the one the view first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Play_SDK.setPlaySDK(bookshelf, mContext, mStrType);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {
		private ImageView image_thumbnail;
		private TextView tv_main_title;
		private TextView tv_child_title;
		public TextView tv_play_number;
		public TextView tv_time_play;
		private RelativeLayout item_layout;
	}

	private class GroupViewHolder {
		private TextView tv_title;
		private TextView tv_group_title_sub;
	}

}
