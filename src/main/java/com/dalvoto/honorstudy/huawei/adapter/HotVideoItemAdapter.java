/*
 * Supplies banner pages that cycle through a list of BookShelf entries, each showing only the
 * entry's image. The reported count is a large multiple of the list size. getItem and getView
 * reduce every position modulo that size, so scrolling keeps wrapping around. The constructor flag
 * picks the layout for every view, and notifyDataSetChanged(List) swaps the list, turning null
 * into an empty list.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;

import java.util.ArrayList;
import java.util.List;

public class HotVideoItemAdapter extends BaseAdapter {

    public boolean mbShowStatus = false;
    public boolean mbShowCategory = false;
    private Context mContext;
    private List<BookShelf> mItems;

    /**
     * Fixed at construction, so every view this adapter inflates comes from the same layout, and a
     * recycled view always carries a HotViewHolder tag.
     */
    private boolean isCourseBananer = false;

    public HotVideoItemAdapter(Context context, List<BookShelf> arraylist, boolean courseBananer) {
        mContext = context;
        if (arraylist != null) {
            mItems = arraylist;
        } else {
            mItems = new ArrayList<>();
        }
        isCourseBananer = courseBananer;
    }

    /**
     * With three items, Integer.MAX_VALUE / 3 is 715827882, and times 3 gives 2147483646. That
     * fits in an int and is an exact multiple of the size, so position % size cycles 0, 1, 2
     * evenly to the end. An empty list returns 0 early, which also avoids dividing by zero.
     */
    @Override
    public int getCount() {
        if (mItems.isEmpty()) {
            return 0;
        }
        // Nearly endless count so the banner can scroll around indefinitely
        return mItems.size() * (Integer.MAX_VALUE / mItems.size());
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position % mItems.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookShelf bookshelf = mItems.get(position % mItems.size());

        HotViewHolder viewholder;
        if (isCourseBananer) {
            if (null == convertView) {
                viewholder = new HotViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.hotview_course_item, null);
                viewholder.mImageView = (ImageView) convertView.findViewById(R.id.image_thumbnail);
                convertView.setTag(viewholder);
            } else {
                viewholder = (HotViewHolder) convertView.getTag();
            }
        } else {
            if (null == convertView) {
                viewholder = new HotViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.hotviewitem, null);
                viewholder.mImageView = (ImageView) convertView.findViewById(R.id.image_thumbnail);
                convertView.setTag(viewholder);
            } else {
                viewholder = (HotViewHolder) convertView.getTag();
            }
        }
        PicassoUtil.loadingNetImage(mContext, bookshelf.getImgUrl(), viewholder.mImageView);
        return convertView;
    }

    public void notifyDataSetChanged(List<BookShelf> listUpdata) {
        if (listUpdata != null) {
            mItems = listUpdata;
        } else {
            mItems = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    private class HotViewHolder {
        ImageView mImageView;
    }

}
