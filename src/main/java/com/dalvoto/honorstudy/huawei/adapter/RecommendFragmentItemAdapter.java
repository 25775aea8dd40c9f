/*
 * Adapts a list of BookShelf items into cells of the recommend_adapter_item layout, each showing a
 * cover, a title and a label image. getView reuses a holder stored in each view's tag, and
 * notifyData replaces the list and redraws.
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

import java.util.ArrayList;

public class RecommendFragmentItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Raw list; getView casts each element to BookShelf, so it must hold only that type.
	 */
	private ArrayList mItems;

	public RecommendFragmentItemAdapter(Context context, ArrayList items) {
		mContext = context;
		mItems = items;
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
		HotViewHolder holder = null;
		BookShelf book = (BookShelf) mItems.get(position);
		// Views are inflated and looked up only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_adapter_item, null);
			holder.hot_item_bookshelf_iv = (ImageView) convertView.findViewById(R.id.hot_item_bookshelf_iv);
			holder.hot_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.hot_item_bookshelf_tv);
			holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(holder);
		} else {
			holder = (HotViewHolder) convertView.getTag();
		}
		PicassoUtil.loadingRecommendImage(mContext, book.getUnlockiconUrl(), holder.hot_item_bookshelf_iv);
		// Concatenating with "" means a null title appears as the text "null".
		holder.hot_item_bookshelf_tv.setText("" + book.getTitle());
		// The label image depends on both the item status and its label status, as passed to
		// StringUtils.setNewOrOwned.
		StringUtils.setNewOrOwned(holder.iv_label, book.getStatus(),book.getLabel_status());
		return convertView;
	}

	@SuppressWarnings("rawtypes")
	public void notifyData(ArrayList<BookShelf> list) {
		if (list != null) {
			mItems = list;
		} else {
			mItems = new ArrayList();
		}
		notifyDataSetChanged();
	}

	private class HotViewHolder {
		private ImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
		private ImageView iv_label;
	}
}
