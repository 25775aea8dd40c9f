/*
 * Adapts a list of Subject items into rows of the recommend_item layout, each with an activity
 * picture, a name and a status label. getView reuses a row holder kept in the view tag, and
 * notifyData swaps the backing list and redraws. The list is raw, so each element is cast to
 * Subject when its row is drawn.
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
import com.dalvoto.honorstudy.huawei.util.ResUtil;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Raw list; getView casts every element to Subject, so it must hold only Subject objects.
     */
    private ArrayList mItems;

    public RecommendAdapter(Context context, ArrayList items){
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
        // The id is the position, so it does not follow an item when the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subject subject = (Subject) mItems.get(position);
        HotViewHolder viewholder = null;
        // A new row is inflated and its child views cached in a holder only when nothing can be
        // recycled.
        if (convertView == null) {
            viewholder = new HotViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_item, null);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            viewholder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(viewholder);
        } else {
            viewholder = (HotViewHolder) convertView.getTag();
        }

        // Resetting to the stock drawable before the load keeps a recycled row from showing the
        // previous item's picture in the meantime.
        viewholder.image_thumbnail.setImageResource(R.drawable.activity);
        PicassoUtil.loadingSubjectActivity(mContext, subject.getImageUrl1(), viewholder.image_thumbnail);// 加载活动图片
        // Concatenating with "" means a null name is displayed as the text "null".
        viewholder.tv_title.setText("" + subject.getName());

        // 设置标签
        StringUtils.setLable(viewholder.iv_status, subject.getStatus());
        // Every row has 8dp of side padding; the first also gets 8dp on top and the last 12dp at
        // the bottom. With one item, only the top rule applies because position 0 is tested first.
        if(position == 0){
            convertView.setPadding(ResUtil.dip2px(mContext, 8f), ResUtil.dip2px(mContext, 8f), ResUtil.dip2px(mContext, 8f), ResUtil.dip2px(mContext, 0f));
        }else if(position == (mItems.size() - 1)){
            convertView.setPadding(ResUtil.dip2px(mContext, 8f), 0, ResUtil.dip2px(mContext, 8f), ResUtil.dip2px(mContext, 12f));
        }else{
            convertView.setPadding(ResUtil.dip2px(mContext, 8f), 0, ResUtil.dip2px(mContext, 8f), ResUtil.dip2px(mContext, 0f));
        }
        return convertView;
    }

    @SuppressWarnings("rawtypes")
    public void notifyData(ArrayList<Subject> list) {
        if (list != null) {
            mItems = list;
        } else {
            mItems = new ArrayList();
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views of a row so recycled rows skip findViewById.
     */
    private class HotViewHolder {
        private TextView tv_title;
        private ImageView image_thumbnail;
        private ImageView iv_status;
    }
}
