/*
 * Renders one section per TypeAndResourceBo. Each section has a heading with the type name, a
 * header area that opens Channel_Info for that type, and an inner grid of its videos driven by a
 * nested Video_Subject_Adapter. Row views are recycled, so each bind re-points the nested adapter
 * at the current row's videos and replaces both click listeners, which capture that bind's
 * position. Tapping a grid cell converts the chosen VideoWithTypeBo to a BookShelf and hands it to
 * Play_SDK with the type name.
 */
package com.dalvoto.honorstudy.huawei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.TypeAndResourceBo;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.ui.Channel_Info;
import com.dalvoto.honorstudy.huawei.util.ImageUtil;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;
import com.dalvoto.honorstudy.huawei.view.MyGridView;
import com.dalvoto.honorstudy.huawei.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class Hot_Type_Video_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<TypeAndResourceBo> list;

	public Hot_Type_Video_Adapter(Context context, List<TypeAndResourceBo> list) {
		this.context = context;
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<>();
		}
		this.mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.hot_type_video_item, null);

			holder.hot_type_video_tv = (TextView) v.findViewById(R.id.hot_type_video_tv);
			holder.hot_type_video_gv = (MyGridView) v.findViewById(R.id.hot_type_video_gv);
			holder.hot_rl_type_video = (RelativeLayout) v.findViewById(R.id.hot_rl_type_video);
			if (list.get(position).getVideos() != null && list.get(position).getVideos().size() > 0) {
				// The inner adapter is normally created when a view is first inflated. Recycled views
				// re-point it at the current row's videos below.
				holder.adapter = new Video_Subject_Adapter(list.get(position).getVideos(), context);
				holder.hot_type_video_gv.setAdapter(holder.adapter);
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.hot_type_video_tv.setText("" + list.get(position).getTypeName());
		// If the view was inflated for a row without videos, holder.adapter is created here.
		if (holder.adapter == null && list.get(position).getVideos() != null) {
			holder.adapter = new Video_Subject_Adapter(list.get(position).getVideos(), context);
			holder.hot_type_video_gv.setAdapter(holder.adapter);
		} else if (holder.adapter != null) {
			// Reuses the nested adapter from an earlier bind and feeds it this row's videos, so
			// the grid does not keep showing the previous row's items.
			holder.adapter.notifyDataSetChanged(list.get(position).getVideos());
		}
		// Set on every bind so a recycled header opens the type of the row it now shows. The
		// extras carry the title, the id and a fixed videoType of hotType.
		holder.hot_rl_type_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hotType = new Intent(context, Channel_Info.class);
				hotType.putExtra("title", list.get(position).getTypeName());
				hotType.putExtra("id", list.get(position).getTypeId());
				hotType.putExtra("videoType", "hotType");
				context.startActivity(hotType);
			}
		});

		// The grid index is read from this row's own videos list; for example, cell 2 in the third
		// section reads list.get(2).getVideos().get(2). Like the header listener, it is replaced
		// on each bind.
		holder.hot_type_video_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				VideoWithTypeBo curItem = list.get(position).getVideos().get(index);

				// The tapped cell's image, found by its hot_item_bookshelf_iv id, is passed to
				// ImageUtil.changeLight with 0 before playback is handed off.
				ImageUtil.changeLight((MyImageView) view.findViewById(R.id.hot_item_bookshelf_iv), 0);

				if (curItem != null) {
					BookShelf newItem = new BookShelf();
					newItem.fromTypeBo(curItem);
					Play_SDK.setPlaySDK(newItem, context, list.get(position).getTypeName());
				}
			}
		});
		return v;
	}

	private class ViewHolder {
		private TextView hot_type_video_tv;
		private MyGridView hot_type_video_gv;
		private Video_Subject_Adapter adapter;
		private RelativeLayout hot_rl_type_video;
	}

	/**
	 * Replaces the section list, turning null into an empty list, and redraws, so each visible row
	 * rebinds through getView.
	 */
	public void notifyDataSetChanged(List<TypeAndResourceBo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<>();
		}
		notifyDataSetChanged();
	}
}
