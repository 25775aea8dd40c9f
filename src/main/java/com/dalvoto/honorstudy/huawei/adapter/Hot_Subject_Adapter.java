/*
 * Shows up to four Subject entries in the hot_item_bookshelf layout, each with its image, name and
 * status label. The constructor keeps the given list as it is, or an empty one for null.
 * notifyDataSetChanged(List) and notifyDataSetChangedAllData(List) both replace the list the same
 * way and redraw. The four-row cap in getCount applies whichever one is used.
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
import com.dalvoto.honorstudy.huawei.bean.Subject;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class Hot_Subject_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Subject> list_Subject;

    public Hot_Subject_Adapter(List<Subject> list_Subject, Context context) {
        if (list_Subject != null) {
            this.list_Subject = list_Subject;
        } else {
            this.list_Subject = new ArrayList<>();
        }
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only the first four entries are ever shown; with ten subjects, positions 0 to 3 are
        // bound and the rest are never requested.
        return (list_Subject.size() <= 4 ? list_Subject.size() : 4);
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
            holder.hot_item_bookshelf_iv = (MyImageView) view
                    .findViewById(R.id.hot_item_bookshelf_iv);
            holder.hot_item_bookshelf_tv = (TextView) view
                    .findViewById(R.id.hot_item_bookshelf_tv);
            holder.iv_label = (ImageView) view.findViewById(R.id.iv_label);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PicassoUtil.loadingSubjectNetImage(context, list_Subject.get(position).getImageUrl(),
                holder.hot_item_bookshelf_iv);
        // Concatenation with an empty string turns a null name into the text null instead of
        // throwing.
        holder.hot_item_bookshelf_tv.setText(""
                + list_Subject.get(position).getName());
        StringUtils.setLable(holder.iv_label, list_Subject.get(position).getStatus());
        return view;
    }

    private class ViewHolder {
        private MyImageView hot_item_bookshelf_iv;
        private TextView hot_item_bookshelf_tv;
        private ImageView iv_label;
    }

    public void notifyDataSetChanged(List<Subject> list) {
        if (list != null) {
            list_Subject = list;
        } else {
            list_Subject = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Works the same as notifyDataSetChanged(List), so a longer list still shows at most four
     * rows.
     */
    public void notifyDataSetChangedAllData(List<Subject> list) {
        if (list != null) {
            list_Subject = list;
        } else {
            list_Subject = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
}
