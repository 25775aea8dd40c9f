/*
 * Fills a list or grid with one image per BookType entry, loading each entry's icon URL into a
 * recycled ImageView. No text is set on the rows. notifyData swaps the backing list, turning null
 * into an empty list, and triggers a redraw.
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
import com.dalvoto.honorstudy.huawei.bean.BookType;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;

import java.util.ArrayList;

public class BookTypeFragmentItemTopAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to BookType.
	 */
	private ArrayList mItems;
	private Context mContext;

	public BookTypeFragmentItemTopAdapter(Context context, ArrayList list) {
		super();
		mContext = context;
		mItems = list;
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
		BookType book = (BookType) mItems.get(position);
		HotViewHolder viewholder;
		// A new view is inflated only when no recycled one is passed in. The holder kept in its
		// tag saves repeating findViewById when the view is reused.
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.booktype_top_item, null);
			viewholder.hot_item_bookshelf_iv = (ImageView) convertView.findViewById(R.id.hot_item_bookshelf_top);
			viewholder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The icon is the only per-item binding, so a reused view changes only its picture.
		PicassoUtil.loadingNetImage(mContext, book.getIconUrl(), viewholder.hot_item_bookshelf_iv);
		return convertView;
	}

	private class HotViewHolder {
		private ImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
		private ImageView iv_label;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0.
	 */
	public void notifyData(ArrayList<BookType> list) {
		if (list != null)
			mItems = list;
		else
			mItems = new ArrayList();
		notifyDataSetChanged();
	}

}
