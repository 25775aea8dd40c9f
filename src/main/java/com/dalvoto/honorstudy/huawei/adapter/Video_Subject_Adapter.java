/*
 * Adapts a list of VideoWithTypeBo entries into cells of the video_item_bookshelf layout, each
 * with a picture in a MyImageView, a title, a subtitle and a status label. A null list, whether
 * given to the constructor or to notifyDataSetChanged(List), is replaced by an empty one, so
 * getCount is always backed by a list.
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
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class Video_Subject_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Never null after construction or a swap; a non-null argument is stored by reference, not
	 * copied.
	 */
	private List<VideoWithTypeBo> list_Subject;
	private Context context;

	public Video_Subject_Adapter(List<VideoWithTypeBo> list_Subject, Context context) {
		super();
		if (list_Subject != null) {
			this.list_Subject = list_Subject;
		} else {
			this.list_Subject = new ArrayList<VideoWithTypeBo>();
		}
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list_Subject.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Subject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only when no recycled view is passed in; otherwise the
		// tag's holder is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.video_item_bookshelf, null);
			holder.hot_item_bookshelf_iv = (MyImageView) view.findViewById(R.id.hot_item_bookshelf_iv);
			holder.hot_item_bookshelf_tv = (TextView) view.findViewById(R.id.hot_item_bookshelf_tv);
			holder.sub_item_bookshelf_tv = (TextView) view.findViewById(R.id.sub_item_bookshelf_tv);
			holder.iv_label = (ImageView) view.findViewById(R.id.iv_label);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each field is read through list_Subject.get(position), so all of them come from the same
		// entry of the current list.
		PicassoUtil.loadingNetImage(context, list_Subject.get(position).getPicUrl(), holder.hot_item_bookshelf_iv);
		holder.hot_item_bookshelf_tv.setText("" + list_Subject.get(position).getTitle());
		// The subtitle has no null check, so a null value is displayed as the text "null".
		holder.sub_item_bookshelf_tv.setText("" + list_Subject.get(position).getSubTitle());
		
		// 设置标签
		StringUtils.setLable(holder.iv_label, list_Subject.get(position).getStatus());
		return view;
	}

	/**
	 * Overload that swaps the list, turning null into an empty list, then calls the inherited
	 * notifyDataSetChanged to redraw.
	 */
	public void notifyDataSetChanged(List<VideoWithTypeBo> list) {
		if (list != null) {
			this.list_Subject = list;
		} else {
			this.list_Subject = new ArrayList<VideoWithTypeBo>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the four child views of a cell so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		private TextView hot_item_bookshelf_tv;
		private MyImageView hot_item_bookshelf_iv;
		private TextView sub_item_bookshelf_tv;
		private ImageView iv_label;
	}
}
