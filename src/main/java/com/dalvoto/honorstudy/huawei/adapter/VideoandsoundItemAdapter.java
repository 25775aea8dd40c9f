/*
 * Supplies item views for a list of BookShelf entries held in an untyped ArrayList. Each row shows
 * a marquee-capable title and unit description, a play time, a play-count line and a thumbnail.
 * The play prefix text is read from resources once, in the constructor, and reused for every row.
 * getView casts each element to BookShelf, so the list must hold only BookShelf objects. The list
 * is used exactly as passed, with no null check.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;

import java.util.ArrayList;

public class VideoandsoundItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList mItems;
	private String play;
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	private Handler mHandler;

	public int getCount() {
		return this.mItems.size();
	}

	public Object getItem(int position) {
		return this.mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public VideoandsoundItemAdapter(Context context, ArrayList arraylist) {
		this.mContext = context;
		this.mItems = arraylist;
		// Read once here so getView does not query resources for every row; it is joined with the
		// video count, e.g. the prefix followed by 12.
		play = mContext.getResources().getString(R.string.play);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BookShelf hi = (BookShelf) mItems.get(position);
		HotViewHolder viewholder;
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.videoandsoundadapteritem, null);
			viewholder.tv_main_title = (TextView) convertView.findViewById(R.id.tv_main_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			viewholder.tv_child_title = (TextView) convertView.findViewById(R.id.tv_child_title);
			viewholder.tv_play_number = (TextView) convertView.findViewById(R.id.tv_play_number);
			viewholder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The selected state lets a TextView with marquee ellipsizing scroll long text; it is set
		// on every bind so recycled rows keep it.
		viewholder.tv_main_title.setSelected(true);
		viewholder.tv_child_title.setSelected(true);
		viewholder.tv_main_title.setText(hi.getTitle());
		viewholder.tv_child_title.setText(""+hi.getUnitDescription());
		String time = hi.getMovieTime();
		// A null play time clears the field, so a recycled row does not keep the previous item's
		// time.
		if(time==null){
			viewholder.tv_time_play.setText("");
		}else{
			viewholder.tv_time_play.setText(""+hi.getMovieTime());
		}
		viewholder.tv_play_number.setText(play+hi.getVideoCount());
		int resourceType = hi.getResourceType();  //判断类型。如果是音频，取出指定图片
		// Type 1 always loads the network image. Any other type falls back to the built-in
		// pic_voice drawable when the URL is null or empty, e.g. type 2 with "" shows pic_voice.
		if(resourceType==1){
			PicassoUtil.loadingNetImage(mContext, hi.getPicUrl(), viewholder.image_thumbnail);
		}else{
			String url = hi.getPicUrl();
			if ((url !=null) && !(url.equals(""))) {
				PicassoUtil.loadingNetImage(mContext, url, viewholder.image_thumbnail);
			} else {
				viewholder.image_thumbnail.setImageResource(R.drawable.pic_voice);
			}
		}
		hi.getFileType();

		return convertView;

	}

	private class HotViewHolder {
		private TextView tv_main_title;
		private ImageView image_thumbnail;
		private TextView tv_time_play;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_file_type;
	}
}
