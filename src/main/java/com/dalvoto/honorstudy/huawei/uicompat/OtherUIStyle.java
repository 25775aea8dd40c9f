/*
 * Default tab styling tied to an Activity. notifyNewBadgeForTab marks or unmarks a tab as new by
 * swapping its custom view, while setActivity and enterActionMode do nothing.
 */
package com.dalvoto.honorstudy.huawei.uicompat;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvoto.honorstudy.huawei.R;

public class OtherUIStyle extends UIStyleCompat {

    /**
     * Context used to inflate badge views. The constructor sets it, and it never changes
     * afterwards because setActivity does nothing.
     */
    protected Activity mActivity;

    OtherUIStyle(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void notifyNewBadgeForTab(ActionBar actionBar, int pos, boolean hasNew, String text) {
        int count = actionBar.getTabCount();
        // Positions outside the current tab range are ignored without error.
        if (pos >= 0 && pos < count) {
            ActionBar.Tab tab = actionBar.getTabAt(pos);

            // A new badge inflates actionbar_tab with the text as the tab's custom view. Otherwise
            // the custom view is removed and the text becomes the plain tab label.
            if(hasNew) {
                View view  = LayoutInflater.from(mActivity).inflate(R.layout.actionbar_tab, null);
                TextView tv_tab = (TextView)view.findViewById(R.id.tv_tab);
                tv_tab.setText(text);
                tab.setCustomView(view);
            } else {
                tab.setCustomView(null);
                tab.setText(text);
            }
        }
    }

    @Override
    public void setActivity(Activity mActivity) {
        //do nothing
    }

    @Override
    public void enterActionMode() {
        //do nothing
    }
}
