package com.dalvoto.honorstudy.huawei.bean;

/**
 * Clears the course categories' "new" labels: 1 the clicked one, others all.
 */
public class Eventbus_UpdataBookType_Red {
    private int tag;

    public Eventbus_UpdataBookType_Red(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
