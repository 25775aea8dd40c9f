/*
 * Binds a list of HistoryInfo records to rows of the historyitem layout, with an optional
 * multi-select edit mode. Each row shows the current item's thumbnail, title, subtitle and play
 * time, plus a label derived from the record's level string. The row's card background depends on
 * whether it is the first, a middle or the last row. Edit mode is driven from outside through the
 * public bEditing flag and the position-keyed isSelected map, which refreshMap and selectAll
 * rebuild or fill.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryItemAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HistoryInfo> mItems;

    /**
     * Formats play times as month-day plus 24-hour time with seconds, and no year.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * While bEditing is true, getView unboxes the entry for every position it binds, so the map
     * needs a key for each index of mItems. The constructor and refreshMap provide those keys.
     */
    public Map<Integer, Boolean> isSelected;
    /**
     * When true, getView shows each row's check image and picks its on or off drawable from
     * isSelected. A change only appears after the list is redrawn.
     */
    public boolean bEditing = false;

    String main_myec;
    String main_home;
    String main_recent;
    String smallboby;
    String preschool;
    String smallschool;
    String juniorhighschool;
    String adultenglish;

    public HistoryItemAdapter(Context context, ArrayList<HistoryInfo> arraylist) {
        mContext = context;
        mItems = arraylist;

        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mItems.size(); i++) {
            isSelected.put(i, false);
        }

        // Label strings are read from resources once here. getView uses main_myec as the label for
        // records whose level is empty.
        main_myec = mContext.getResources().getString(R.string.main_myec);
        main_home = mContext.getResources().getString(R.string.main_home);
        main_recent = mContext.getResources().getString(R.string.main_recent);
        smallboby = mContext.getResources().getString(R.string.smallboby);
        preschool = mContext.getResources().getString(R.string.preschool);
        smallschool = mContext.getResources().getString(R.string.smallschool);
        juniorhighschool = mContext.getResources().getString(R.string.juniorhighschool);
        adultenglish = mContext.getResources().getString(R.string.adultenglish);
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

    /**
     * Rebuilds the map so every position of the current mItems is unselected, and drops keys
     * beyond that size. Unlike selectAll, it does not redraw the list.
     */
    public void refreshMap() {
        isSelected.clear();
        for (int i = 0; i < mItems.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Stores the same state under every position and redraws; for example, selectAll(true) on four
     * items puts true under keys 0 to 3.
     */
    public void selectAll(boolean bChecked) {
        for (int i = 0; i < mItems.size(); i++) {
            isSelected.put(i, bChecked);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryInfo info = mItems.get(position);

        HistoryViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new HistoryViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.historyitem, null);
            viewholder.content_layout = (RelativeLayout) convertView
                    .findViewById(R.id.content_layout);
            viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewholder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            viewholder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            viewholder.tv_playtime = (TextView) convertView.findViewById(R.id.tv_playtime);
            viewholder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            viewholder.tv_level = (TextView) convertView.findViewById(R.id.tv_level_one);
            viewholder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
            convertView.setTag(viewholder);
        } else {
            viewholder = (HistoryViewHolder) convertView.getTag();
        }

        String url = info.curItem.getPicUrl();
        PicassoUtil.loadingXuexiNetImage(mContext, url, viewholder.iv_video);
        // Padding and the bottom text are reset on every bind because a recycled view may have
        // been the first or last row, which change them below.
        viewholder.tv_bottom.setVisibility(View.GONE);
        convertView.setPadding(ResUtil.dip2px(mContext, 0), 0, 0, ResUtil.dip2px(mContext, 0));

        // The background follows the row's place in the list. With three items, position 0 gets
        // item_bg_top and 8dp top padding, 1 gets item_bg_middle, and 2 gets item_bg_bottom with
        // tv_bottom shown. A single item takes the first branch, so it gets channelitem_bg and its
        // tv_bottom stays hidden.
        if (position == 0) {
            convertView.setPadding(ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 8), 0,
                    ResUtil.dip2px(mContext, 0));
            if (mItems.size() == 1) {
                viewholder.content_layout.setBackgroundResource(R.drawable.channelitem_bg);
            } else {
                viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_top);
            }
        } else if (position == mItems.size() - 1) {
            viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_bottom);
            viewholder.tv_bottom.setVisibility(View.VISIBLE);
        } else {
            viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_middle);
        }

        viewholder.tv_title.setText(info.curItem.getTitle());

        viewholder.tv_subtitle.setText(info.curItem.getSubTitle());

        String strTemp = dateFormater.format(info.timePlay);
        viewholder.tv_playtime.setText(strTemp);


        // An empty level splits to [""], which is length 1 and shows main_myec. A level containing
        // "/" yields more parts and hides tv_level.
        String[] str = info.level.split("/");
        viewholder.tv_level.setVisibility(str.length == 1 ? View.VISIBLE : View.GONE);

        // Each known label is accepted in three spellings, which collapse to one displayed text
        // and background. Any other single-part level is shown as it stands with label_buy.
        if (str.length == 1) {
            if ("".equals(str[0]) || str[0] == null) {
                viewholder.tv_level.setText(main_myec);
                viewholder.tv_level.setBackgroundResource(R.drawable.label_book);
            } else if (str[0].equals("Topics") || str[0].equals("专题") || str[0].equals("專題")) {
                viewholder.tv_level.setText("专题");
                viewholder.tv_level.setBackgroundResource(R.drawable.label_channel);
            } else if (str[0].equals("Course") || str[0].equals("课程") || str[0].equals("課程")) {
                viewholder.tv_level.setText("课程");
                viewholder.tv_level.setBackgroundResource(R.drawable.label_book);
            } else if (str[0].equals("You may like") || str[0].equals("大家喜欢") || str[0].equals("大眾喜愛的")) {
                viewholder.tv_level.setText("大家喜欢");
                viewholder.tv_level.setBackgroundResource(R.drawable.label_buy);
            } else {
                viewholder.tv_level.setText(str[0]);
                viewholder.tv_level.setBackgroundResource(R.drawable.label_buy);
            }
        }

        // The check image is set on every bind because recycled views keep their last drawable and
        // visibility.
        if (bEditing) {
            viewholder.iv_check.setVisibility(View.VISIBLE);
            if (isSelected.get(position)) {
                viewholder.iv_check.setBackgroundResource(R.drawable.btn_check_on_emui);
            } else {
                viewholder.iv_check.setBackgroundResource(R.drawable.btn_check_off_emui);
            }
        } else {
            viewholder.iv_check.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated view.
     */
    public class HistoryViewHolder {
        RelativeLayout content_layout;
        public ImageView iv_check;
        ImageView iv_video;
        TextView tv_title;
        TextView tv_playtime;
        TextView tv_subtitle;
        TextView tv_level;
        TextView tv_bottom;
    }
}
