/*
 * Lists BookShelf courses with a thumbnail, title, name and price. When a discount value is
 * present, the row also shows a struck-through second price and uses a different price caption.
 * Unless the adapter was built for owned items, each row's label image is set from the item's
 * status and label_status through StringUtils.setNewOrOwned. Rows are recycled through a holder in
 * the view tag and padded so that only the first row has top space and only the last has bottom
 * space. notifyData swaps the backing list.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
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
import com.dalvoto.honorstudy.huawei.util.ResUtil;

import java.util.ArrayList;

public class CourseItemAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to BookShelf.
	 */
	private ArrayList mItems;
	private Context mContext;
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	/**
	 * Localized captions read once in the constructor: price for rows without a discount value,
	 * priceHw for rows with one.
	 */
	String price;
	String priceHw;
	private Handler mHandler;
	/**
	 * Fixed at construction. When true, getView does not touch the label images.
	 */
	private boolean isOwned = false;

	public CourseItemAdapter(Context context, ArrayList list,boolean owned) {
		super();
		mContext = context;
		mItems = list;
		price = mContext.getResources().getString(R.string.price);
		priceHw = mContext.getResources().getString(R.string.priceHW);
		isOwned = owned;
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
	
	boolean isFirstTop = true;
	boolean isFirstBottom = true;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookShelf bookshelf = (BookShelf) mItems.get(position);
		HotViewHolder viewholder;
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.courseitem, null);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			viewholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewholder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			viewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewholder.tv_discont_price = (TextView) convertView.findViewById(R.id.tv_discont_price);
			viewholder.tv_price_show = (TextView) convertView.findViewById(R.id.tv_price_show);
			viewholder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		viewholder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
		PicassoUtil.loadingBookShelflist(mContext, bookshelf.getUnlockiconUrl(), viewholder.image_thumbnail);
		viewholder.tv_title.setText("" + bookshelf.getTitle());
		/**
		 * 判断是否有课程折扣价
		 */
		String discourtPrice = bookshelf.getDiscourtPrice();
		// A discount value counts only if it is non-null, not empty and not the string 0. A value
		// of "0" or "" falls through to the plain-price branch.
		if (discourtPrice != null && !"".equals(discourtPrice) && !"0".equals(discourtPrice)) {
			viewholder.tv_price_show.setText(priceHw);
			viewholder.tv_discont_price.setVisibility(View.VISIBLE);
			viewholder.tv_discont_price.setText("\u00A5" +bookshelf.getDiscourtPrice());
			// setFlags replaces every paint flag with strike-through alone, which is why
			// anti-aliasing has to be switched back on in the next step.
			viewholder.tv_discont_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewholder.tv_discont_price.getPaint().setAntiAlias(true);// 抗锯齿
		} else {
			// The discount view is cleared and hidden here because a recycled row may still hold
			// the previous row's discount text.
			viewholder.tv_price_show.setText(price);
			viewholder.tv_discont_price.setText("");
			viewholder.tv_discont_price.setVisibility(View.GONE);
		}
		viewholder.tv_price.setText("\u00A5" +bookshelf.getPrice());

		viewholder.tv_desc.setText("" + bookshelf.getName());
		// When isOwned is true this call is skipped, and the label keeps whatever state the layout
		// or an earlier bind gave it.
		if (!isOwned) {
			StringUtils.setNewOrOwned(viewholder.iv_label, bookshelf.getStatus(), bookshelf.getLabel_status());
		}
		// Position 0 gets top padding and the last position gets bottom padding of 12, both
		// through dip2px. A single-item list takes the first branch, so that row gets top padding
		// but no bottom padding.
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
		public TextView tv_price;
		public TextView tv_desc;
		public TextView tv_status;
		private TextView tv_discont_price;
		private TextView tv_price_show;
		private ImageView iv_label;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing on null.
	 */
	public void notifyData(ArrayList<BookShelf> list) {
		if (list != null)
			mItems = list;
		else
			mItems = new ArrayList();
		notifyDataSetChanged();
	}

}
