/*
 * Opens QualityActivity when a view is clicked: the constructor keeps the context and type, and
 * onClick passes the type as the "type" extra that QualityActivity reads.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvoto.honorstudy.huawei.bean.TypeAndResourceBo;

public class RecommendTitleListener implements View.OnClickListener {
    private Context mParentContext;
    private TypeAndResourceBo mType;

    public RecommendTitleListener(Context context, TypeAndResourceBo type) {
        mParentContext = context;
        mType = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mParentContext, QualityActivity.class);
        intent.putExtra("type", mType);
        mParentContext.startActivity(intent);
    }

}
