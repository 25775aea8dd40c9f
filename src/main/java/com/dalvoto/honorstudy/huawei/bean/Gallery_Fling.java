package com.dalvoto.honorstudy.huawei.bean;

/**
 * The page shown on the main screen; the banner flings only on page 0.
 */
public class Gallery_Fling {
    private int position;

    public Gallery_Fling(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
