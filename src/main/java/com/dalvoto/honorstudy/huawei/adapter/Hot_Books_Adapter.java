/*
 * Feeds up to four BookFace entries into the hot_item_bookshelf layout, each shown with its image,
 * its description text and a status label set through StringUtils.setLable. The constructor drops
 * the first entry. Because it keeps the same list reference, that removal also shortens the
 * caller's list. notifyDataSetChanged(List) replaces the list without dropping anything, and null
 * in either place becomes an empty list.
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
import com.dalvoto.honorstudy.huawei.bean.BookFace;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

// 热门课程列表
public class Hot_Books_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<BookFace> list_Subject;

    public Hot_Books_Adapter(List<BookFace> list_Subject, Context context) {
        if (list_Subject != null) {
            this.list_Subject = list_Subject;
            // The first entry is dropped from the list
            if (list_Subject.size() > 0) {
                list_Subject.remove(0);
            }
        } else {
            this.list_Subject = new ArrayList<>();
        }
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Caps the rows at four: six entries left after the drop show as four rows, and three show
        // as three.
        return (list_Subject.size() <= 4) ? list_Subject.size() : 4;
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
        // Child views are looked up once per inflated view and found again through the tag when
        // the view is recycled.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.hot_item_bookshelf, null);
            holder.hot_item_bookshelf_iv = (MyImageView) view.findViewById(R.id.hot_item_bookshelf_iv);
            holder.hot_item_bookshelf_tv = (TextView) view.findViewById(R.id.hot_item_bookshelf_tv);
            holder.iv_label = (ImageView) view.findViewById(R.id.iv_label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PicassoUtil.loadingSubjectNetImage(context, list_Subject.get(position).getImageUrl(),
                holder.hot_item_bookshelf_iv);
        // Concatenation with an empty string turns a null description into the text null instead
        // of throwing.
        holder.hot_item_bookshelf_tv.setText(""
                + list_Subject.get(position).getDescription());
        StringUtils.setLable(holder.iv_label, list_Subject.get(position).getStatus());
        return view;
    }

    private class ViewHolder {
        private MyImageView hot_item_bookshelf_iv;
        private TextView hot_item_bookshelf_tv;
        private ImageView iv_label;
    }

    /**
     * Unlike the constructor, this keeps the first entry, so a list passed here is shown from its
     * element 0.
     */
    public void notifyDataSetChanged(List<BookFace> list) {
        if (list != null) {
            list_Subject = list;
        } else {
            list_Subject = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
}
