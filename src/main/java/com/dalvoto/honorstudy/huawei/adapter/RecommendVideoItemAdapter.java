/*
 * Adapts a list of VideoWithTypeBo entries into rows of the adapteritem layout, each with a
 * picture, main and sub titles, a running time and a play count. getView fills a holder kept in
 * the row's tag. It gives the last row a bottom background and every other row a middle one, so
 * the rows read as one block. The list passed to the constructor is kept by reference, and no
 * method here replaces it.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;

import java.util.ArrayList;

public class RecommendVideoItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Raw list; getView casts each element to VideoWithTypeBo.
	 */
	private ArrayList mItems;
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	/**
	 * Localized prefix read once in the constructor and placed before each play count.
	 */
	private String play;
	private Handler mHandler;
	private int lastPosition = 0;

	public RecommendVideoItemAdapter(Context context, ArrayList items) {
		mContext = context;
		mItems = items;
		play = mContext.getResources().getString(R.string.play);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoWithTypeBo bookshelf = (VideoWithTypeBo) mItems.get(position);
		HotViewHolder viewholder = null;
		// Inflation and view lookups happen only for new rows; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapteritem, null);
			viewholder.rl_view = (RelativeLayout) convertView.findViewById(R.id.rl_view);
			viewholder.tv_main_title = (TextView) convertView.findViewById(R.id.tv_main_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);

			viewholder.tv_child_title = (TextView) convertView.findViewById(R.id.tv_child_title);
			viewholder.tv_play_number = (TextView) convertView.findViewById(R.id.tv_play_number);
			viewholder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		PicassoUtil.loadingNetImage(mContext, bookshelf.getPicUrl(), viewholder.image_thumbnail);// 加载图片
		// A marquee ellipsize, if the layout uses one, scrolls only while the TextView is
		// selected, so both titles are selected on every bind.
		viewholder.tv_main_title.setSelected(true);
		viewholder.tv_child_title.setSelected(true);
		viewholder.tv_main_title.setText(bookshelf.getTitle());
		String sub_title = bookshelf.getSubTitle();
		// A null subtitle is mapped to an empty string, because "" + null would display the word
		// null.
		if (sub_title == null) {
			viewholder.tv_child_title.setText("");
		} else {
			viewholder.tv_child_title.setText("" + bookshelf.getSubTitle());
		}
		viewholder.tv_time_play.setText("" + bookshelf.getMovieTime());
		// The play prefix is joined directly to the count; with a count of 120, the text is the
		// prefix followed by 120, with no separator added here.
		viewholder.tv_play_number.setText(play + bookshelf.getVideoCount());
		// Both branches set a background so that a recycled view last drawn as the bottom row is
		// reset; with one item, position 0 is also the last row and gets the bottom background.
		if(position == (mItems.size()-1)){
			 viewholder.rl_view.setBackgroundResource(R.drawable.item_bg_bottom);
		}else{
			 viewholder.rl_view.setBackgroundResource(R.drawable.item_bg_middle);
		}
		return convertView;
	}

	private class HotViewHolder {
		private TextView tv_main_title;
		private ImageView image_thumbnail;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
		private RelativeLayout rl_view;
	}
}
