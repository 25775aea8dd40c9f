package com.dalvoto.honorstudy.huawei.bean;

/**
 * The id of a subject whose push ("new" label) was deleted.
 */
public class EventBus_Push_Delete {
    private long id;

    public EventBus_Push_Delete(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
