/*
 * Feeds a list of VideoWithTypeBo to an adapter view, one hot_all_like_item row per video, with
 * the picture loaded by PicassoUtil and the title shown. Rows are recycled through a ViewHolder
 * kept in the view's tag, and notifyDataSetChanged(List) swaps the list and redraws.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's "everyone likes" grid: a picture and a title per video.
 */
public class Hot_All_Like_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<VideoWithTypeBo> list_All_Like;
	private Context context;

	public Hot_All_Like_Adapter(List<VideoWithTypeBo> list_All_Like, Context context) {
		super();
		// A null list becomes an empty one, so getCount and getView never meet null.
		if (list_All_Like != null) {
			this.list_All_Like = list_All_Like;
		} else {
			this.list_All_Like = new ArrayList<VideoWithTypeBo>();
		}
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list_All_Like.size();
	}

	@Override
	public Object getItem(int position) {
		return list_All_Like.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order, not the video.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when none is recycled; a recycled row's tag holds its ViewHolder
		// and saves the lookups.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.hot_all_like_item, null);
			holder.hot_all_liek_iv = (MyImageView) view.findViewById(R.id.hot_all_liek_iv);
			holder.hot_all_like_tv = (TextView) view.findViewById(R.id.hot_all_like_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Picture and title are set on every call, because a recycled row still shows its last
		// video.
		PicassoUtil.loadingNetImage(context, list_All_Like.get(position).getPicUrl(), holder.hot_all_liek_iv);
		// Concatenation with "" turns a null title into the text "null".
		holder.hot_all_like_tv.setText("" + list_All_Like.get(position).getTitle());
		return view;
	}

	/**
	 * Null again becomes empty before the base notifyDataSetChanged asks for fresh rows.
	 */
	public void notifyDataSetChanged(List<VideoWithTypeBo> list) {
		if (list != null) {
			this.list_All_Like = list;
		} else {
			this.list_All_Like = new ArrayList<VideoWithTypeBo>();
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private MyImageView hot_all_liek_iv;
		private TextView hot_all_like_tv;
	}
}
