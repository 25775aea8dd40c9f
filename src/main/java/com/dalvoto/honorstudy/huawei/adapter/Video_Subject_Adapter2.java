/*
 * Feeds a list of BookShelf entries to an Android list or grid, one item view per entry showing a
 * network-loaded cover image, a title, a subtitle and a status label. The list given at
 * construction, or later through notifyDataSetChanged(List), is held by reference and replaced as
 * a whole. A null list is turned into an empty one, so getCount and getView never see null. Item
 * views are recycled through a ViewHolder kept in each view's tag.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class Video_Subject_Adapter2 extends BaseAdapter {
	private List<BookShelf> list_Subject;
	private Context context;
	private LayoutInflater mInflater;
	
	public Video_Subject_Adapter2(List<BookShelf> list_Subject, Context context) {
		super();
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list_Subject!=null) {
			this.list_Subject = list_Subject;
		}else{
			this.list_Subject = new ArrayList<BookShelf>();
		}
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list_Subject.size();
	}

	public Object getItem(int position) {
		return list_Subject.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh view is inflated and searched; a recycled view already carries its holder
		// in its tag, so the findViewById calls run once per view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.video_item_bookshelf, null);
			holder.hot_item_bookshelf_iv = (MyImageView) convertView.findViewById(R.id.hot_item_bookshelf_iv);
			holder.hot_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.hot_item_bookshelf_tv);
			holder.sub_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.sub_item_bookshelf_tv);
			holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PicassoUtil.loadingNetImage(context, list_Subject.get(position).getPicUrl(), holder.hot_item_bookshelf_iv);
		// Concatenating with an empty string turns a null title into the text "null" rather than
		// passing null to setText; the subtitle below works the same way.
		holder.hot_item_bookshelf_tv.setText(""+list_Subject.get(position).getTitle());
		holder.sub_item_bookshelf_tv.setText(""+list_Subject.get(position).getSubTitle());
		// The entry's status value is handed to StringUtils.setLable together with the label
		// ImageView.
		StringUtils.setLable(holder.iv_label,list_Subject.get(position).getStatus());
		return convertView;
	}

	private class ViewHolder {
		private MyImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
		private TextView sub_item_bookshelf_tv;
		private ImageView iv_label;
	}
	/**
	 * Swaps in the new list, turning null into an empty list, and then calls the base refresh so
	 * the attached view redraws from it.
	 */
	public void notifyDataSetChanged(List<BookShelf> bookList) {
		if (bookList != null) {
			this.list_Subject = bookList;
		} else {
			this.list_Subject = new ArrayList<BookShelf>();
		}
		this.notifyDataSetChanged();
	}
	
	
}
