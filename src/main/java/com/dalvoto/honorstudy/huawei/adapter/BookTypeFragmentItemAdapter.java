/*
 * Feeds a grid of BookType entries laid out three to a row, choosing a corner-specific background
 * for each cell from its position. Each cell shows an icon loaded from the entry's URL and the
 * entry's name. When label_status is 0, a drawable is shown to the right of the name. Views are
 * reused through a holder stored in the view tag, and notifyData replaces the backing list.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookType;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;

import java.util.ArrayList;

public class BookTypeFragmentItemAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements getView casts to BookType.
	 */
	private ArrayList mItems;
	private Context mContext;

	public BookTypeFragmentItemAdapter(Context context, ArrayList list) {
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
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.booktype_item, null);
			viewholder.hot_item_bookshelf_iv = (ImageView) convertView.findViewById(R.id.hot_item_bookshelf_iv);
			viewholder.hot_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.hot_item_bookshelf_tv);
			viewholder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The background choice assumes rows of three. nChuShu is the number of full rows and nMod
		// is the number of cells in a partial last row. For 7 items, nChuShu is 2 and nMod is 1,
		// so position 6 gets the bottom-left background. For 6 items, nMod is 0, so position 3 is
		// bottom-left and position 5 is bottom-right.
		int nChuShu = mItems.size() / 3;
		int nMod = mItems.size() % 3;
		// Branches are tested in order, so the top corners win. With 3 items, position 0 is
		// top-left and position 2 is top-right, even though they also match the bottom-left and
		// bottom-right tests. When the last row is partial, the bottom-right branch cannot match
		// because it requires nMod to be 0.
		if (position == 0) {
			viewholder.layout_item.setBackgroundResource(R.drawable.topleft_gridviewitem_bg);
		} else if (position == 2) {
			viewholder.layout_item.setBackgroundResource(R.drawable.topright_gridviewitem_bg);
		} else if (nMod == 0 && position == (nChuShu - 1) * 3) {
			viewholder.layout_item.setBackgroundResource(R.drawable.bottomleft_gridviewitem_bg);
		} else if (nMod != 0 && position == (nChuShu) * 3) {
			viewholder.layout_item.setBackgroundResource(R.drawable.bottomleft_gridviewitem_bg);
		} else if (nMod == 0 && position == mItems.size()-1) {
			viewholder.layout_item.setBackgroundResource(R.drawable.bottomright_gridviewitem_bg);
		} else
			viewholder.layout_item.setBackgroundResource(R.drawable.booktype_list_selector_new);
		PicassoUtil.loadingNetImage(mContext, book.getIconUrl(), viewholder.hot_item_bookshelf_iv);
		// With label_status 0, the drawable is given bounds at its minimum size, because
		// setCompoundDrawables draws nothing for a drawable without bounds. Any other value clears
		// the right drawable, which also removes one left on a recycled view.
		if (book.getLabel_status() == 0) {
			Drawable nav_up = mContext.getResources().getDrawable(R.drawable.xx);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			viewholder.hot_item_bookshelf_tv.setText("" + book.getName());
			viewholder.hot_item_bookshelf_tv.setCompoundDrawables(null, null, nav_up, null);
		} else {
			viewholder.hot_item_bookshelf_tv.setText("" + book.getName());
			viewholder.hot_item_bookshelf_tv.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}

	private class HotViewHolder {
		private ImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
		private LinearLayout layout_item;
		private ImageView iv_label;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing on null.
	 */
	public void notifyData(ArrayList<BookType> list) {
		if (list != null)
			mItems = list;
		else
			mItems = new ArrayList();
		notifyDataSetChanged();
	}

}
