package com.dalvoto.honorstudy.huawei.bean;

/**
 * The HwID head picture URL after it changed.
 */
public class HW_Change {
    private String img;

    public HW_Change(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
