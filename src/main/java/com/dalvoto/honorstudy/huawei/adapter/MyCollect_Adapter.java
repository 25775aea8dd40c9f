/*
 * Adapts a list of BookShelf entries into rows of the collect_item layout, with a multi-select
 * mode for editing. getView fills a recycled row holder with the cover, title, both prices,
 * subtitle and purchased badge, and while bEditing is set it also shows a check mark read from
 * isSelected. isSelected is keyed by row position and shared with callers, who toggle bEditing,
 * call selectAll or refreshMap, and swap the data through notifyDataSetChanged(List). The map only
 * covers the positions present when it was last filled, so refreshMap or selectAll has to run
 * after the list changes and before rows are drawn in editing mode.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PicassoUtil;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollect_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BookShelf> list;
    /**
     * Label strings read once in the constructor: price labels rows without a discount, priceHw
     * labels rows that show one.
     */
    private String price, priceHw;
    // 记录grideview的checkbox状态
    public Map<Integer, Boolean> isSelected;
    /**
     * When true, each row shows its check image; when false the check image is INVISIBLE, so it
     * still keeps its space in the row.
     */
    public boolean bEditing = false;

    public MyCollect_Adapter(List<BookShelf> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        price = context.getResources().getString(R.string.price);
        priceHw = context.getResources().getString(R.string.priceHW);
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化，每项都不选
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder holder = null;
        // Only a freshly inflated row looks up its child views; the holder stored as the tag lets
        // recycled rows skip those lookups.
        if (convertView == null) {
            holder = new holder();
            convertView = inflater.inflate(R.layout.collect_item, null);
            holder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);// 图片
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);// 购买标签
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 标题
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);// 价格
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);// 副标题
            holder.tv_discont_price = (TextView) convertView.findViewById(R.id.tv_discont_price);// 折扣前的价格
            holder.tv_price_show = (TextView) convertView.findViewById(R.id.tv_price_show);// 标签
            holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            holder = (holder) convertView.getTag();
        }

        BookShelf bookshelf = list.get(position);
        PicassoUtil.loadingBookShelflist(context, bookshelf.getUnlockiconUrl(), holder.image_thumbnail);// 加载图片
        holder.tv_title.setText("" + bookshelf.getTitle());
        String discourtPrice = bookshelf.getDiscourtPrice();
        // A discount is shown only when the value is non-null, non-empty and not "0"; a value of
        // "0" takes the else branch and hides the second price.
        if (discourtPrice != null && !"".equals(discourtPrice) && !"0".equals(discourtPrice)) {
            holder.tv_price_show.setText(priceHw);
            holder.tv_discont_price.setVisibility(View.VISIBLE);
            holder.tv_discont_price.setText("\u00A5" + bookshelf.getDiscourtPrice());
            // 加中划线
            holder.tv_discont_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // setFlags replaces every paint flag with the strike-through flag, which drops
            // anti-aliasing, so anti-aliasing is switched back on here.
            holder.tv_discont_price.getPaint().setAntiAlias(true);
        } else {
            holder.tv_price_show.setText(price);
            // Cleared and hidden so that a recycled row that last showed a discount does not keep
            // showing it.
            holder.tv_discont_price.setText("");
            holder.tv_discont_price.setVisibility(View.GONE);
        }

        holder.tv_price.setText("¥" + bookshelf.getPrice());
        holder.tv_desc.setText("" + bookshelf.getName());

        if (bEditing) {
            holder.iv_check.setVisibility(View.VISIBLE);
            if (isSelected.get(position)) {
                // The check background is set on both branches because a recycled row may come
                // from a position with the other state.
                holder.iv_check.setBackgroundResource(R.drawable.btn_check_on_emui);
            } else {
                holder.iv_check.setBackgroundResource(R.drawable.btn_check_off_emui);
            }
        } else {
            holder.iv_check.setVisibility(View.INVISIBLE);
        }

        // Picks the badge image by country code: "us" and "cn" have their own drawables, and any
        // other code uses buy_zh_hk.
        String lang = Util.getCountryCode();
        if (lang.equals("us")) {
            holder.iv_status.setImageResource(R.drawable.buy_us);
        } else if (lang.equals("cn")) {
            holder.iv_status.setImageResource(R.drawable.buy_zh_cn);
        } else {
            holder.iv_status.setImageResource(R.drawable.buy_zh_hk);
        }

        // The badge is visible only when status equals 1; any other value hides it.
        if (bookshelf.getStatus() == 1) {
            holder.iv_status.setVisibility(View.VISIBLE);
        } else {
            holder.iv_status.setVisibility(View.GONE);
        }
        // The first row gets 8dp of top padding, the last gets 12dp of bottom padding, and all
        // others get none; with a single item, position 0 is tested first, so only the top padding
        // applies.
        if (position == 0) {
            convertView.setPadding(ResUtil.dip2px(context, 0f), ResUtil.dip2px(context, 8f), ResUtil.dip2px(context, 0f), ResUtil.dip2px(context, 0f));
        } else if (position == list.size() - 1) {
            convertView.setPadding(ResUtil.dip2px(context, 0f), 0, ResUtil.dip2px(context, 0f), ResUtil.dip2px(context, 12f));
        } else {
            convertView.setPadding(ResUtil.dip2px(context, 0f), 0, ResUtil.dip2px(context, 0f), ResUtil.dip2px(context, 0f));
        }
        return convertView;
    }

    /**
     * Replaces the backing list by reference, turning null into an empty list so getCount returns
     * 0, then redraws; isSelected is not touched.
     */
    public void notifyDataSetChanged(List<BookShelf> updataList) {
        if (updataList != null) {
            list = updataList;
        } else {
            list = new ArrayList<BookShelf>();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets each position of the current list to false without redrawing, so visible check marks
     * change only on the next redraw.
     */
    public void refreshMap() {
        isSelected.clear();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Sets each current position to bChecked and redraws; with 3 items, keys 0, 1 and 2 all get
     * the same value.
     */
    public void selectAll(boolean bChecked) {
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, bChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once per inflation and reused when the row is recycled.
     */
    public class holder {
        private ImageView image_thumbnail;
        private TextView tv_title;
        private TextView tv_price;
        private TextView tv_desc;
        private TextView tv_price_show;
        private TextView tv_discont_price;
        private ImageView iv_status;
        private ImageView iv_label;
        private ImageView iv_check;
    }
}
