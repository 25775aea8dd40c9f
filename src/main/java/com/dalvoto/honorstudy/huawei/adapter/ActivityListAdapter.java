/*
 * Supplies rows to an Android list from a list of Game objects. Each row shows a placeholder
 * image, then an image loaded from the game's URL, and a title made of the game's month, a
 * localized month string and the game's name. Rows are recycled through a holder kept in the view
 * tag. notifyData swaps in a new list and asks the list to redraw.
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
import com.dalvoto.honorstudy.huawei.bean.Game;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;

import java.util.ArrayList;

/**
 * 专题活动列表
 */
public class ActivityListAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to Game; any other element type fails with
	 * ClassCastException when its row is drawn.
	 */
	private ArrayList mItems;
	private Context mContext;
	private String month;

	public ActivityListAdapter(Context context, ArrayList list) {
		super();
		mContext = context;
		mItems = list;
		// Localized string read once here and placed between the month number and the name in
		// every title, e.g. month 3, then this string, then the name.
		month = mContext.getResources().getString(R.string.month);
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
		Game game = (Game) mItems.get(position);
		HotViewHolder viewholder;
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, null);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The placeholder is set first so a recycled row does not keep showing the previous game's
		// image before the new load sets one.
		viewholder.image_thumbnail.setImageResource(R.drawable.activity);
		PicassoUtil.loadingSubjectActivity(mContext, game.getImageUrl(), viewholder.image_thumbnail);
		viewholder.tv_title.setText(game.getMonth() + month + game.getName());
		// Only the first row gets top padding and only the last gets bottom padding of 12, both
		// passed through dip2px. With a single item, position 0 matches first, so that row gets
		// top padding but no bottom padding.
		if (position == 0) {
			convertView.setPadding(ResUtil.dip2px(mContext, 8), ResUtil.dip2px(mContext, 8), ResUtil.dip2px(mContext, 8), ResUtil.dip2px(mContext, 0));
		} else if (position == mItems.size() - 1) {
			convertView.setPadding(ResUtil.dip2px(mContext, 8), 0, ResUtil.dip2px(mContext, 8), ResUtil.dip2px(mContext, 12));
		} else {
			convertView.setPadding(ResUtil.dip2px(mContext, 8), 0, ResUtil.dip2px(mContext, 8), ResUtil.dip2px(mContext, 0));
		}
		return convertView;
	}

	private class HotViewHolder {
		private TextView tv_title;
		private ImageView image_thumbnail;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing on null.
	 */
	public void notifyData(ArrayList<Game> list) {
		if (list != null)
			mItems = list;
		else
			mItems = new ArrayList();
		notifyDataSetChanged();
	}

}
