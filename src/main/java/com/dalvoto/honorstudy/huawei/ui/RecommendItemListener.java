/*
 * Click listener that turns the tapped VideoWithTypeBo into a BookShelf through fromTypeBo and
 * passes it to Play_SDK.setPlaySDK with the context and the source-page tag. onItemClick reads
 * mItems, which only the three-argument constructor sets.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.VideoWithTypeBo;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;

import java.util.ArrayList;

public class RecommendItemListener implements AdapterView.OnItemClickListener
{

	private Context mParentContext;

	/** 来源页面 */
	private String mStrType;
	private ArrayList<VideoWithTypeBo> mItems;
	
	private int mDialogId;
	
	public RecommendItemListener(Context context, int dialogId)
	{
		mParentContext = context;
		mDialogId = dialogId;
	}
	
    public RecommendItemListener(Context context, ArrayList<VideoWithTypeBo> curList,String strType)
    {
    	mParentContext = context;
		mItems = curList;
		mStrType = strType;
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
	{
		// pos indexes mItems directly, so the list must match the adapter's rows, and null entries
		// are skipped.
		VideoWithTypeBo curItem = mItems.get(pos);
		if(curItem != null)
		{
			BookShelf newItem = new BookShelf();
			newItem.fromTypeBo(curItem);
			Play_SDK.setPlaySDK(newItem,mParentContext,mStrType);
		}
	}

}
