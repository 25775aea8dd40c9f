package com.dalvoto.honorstudy.huawei.bean;

/**
 * Push badge state: 4 and 5 ask the main screen to count the pushes, 6 to 9 tell the tabs.
 */
public class EventBus_Push {
    private int id;

    public EventBus_Push(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
