/*
 * Item-click listener that passes the tapped BookShelf, the context and the type string to
 * Play_SDK.setPlaySDK.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.Play_SDK;

import java.util.ArrayList;

public class VideoItemListener
  implements AdapterView.OnItemClickListener
{
  private Context  mParentContext;
  private int      mDialogId;
  private ArrayList<BookShelf> mItems;
  private String   mStrType;
  
  public VideoItemListener(Context context, int paramInt)
  {
    this.mParentContext = context;
    this.mDialogId = paramInt;
  }
  //课程节点数据
  public VideoItemListener(Context context, ArrayList<BookShelf> curList, String strType)
  {
    this.mParentContext = context;
    this.mItems = curList;
    this.mStrType = strType;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    // The position indexes mItems directly, so this list must be in the same order as the
    // adapter's items.
    BookShelf curItem=mItems.get(paramInt);
    if(curItem!=null){
    	Play_SDK.setPlaySDK(curItem, mParentContext,mStrType);
    }
  }
 
}
