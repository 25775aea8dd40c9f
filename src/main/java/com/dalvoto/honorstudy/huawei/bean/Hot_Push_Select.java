/*
 * Pairs an int id with a boolean flag, read through isIs_ok. The no-argument constructor leaves
 * them 0 and false, and the two-argument one sets both.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class Hot_Push_Select {
    private int id;
    private boolean is_ok;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIs_ok() {
        return is_ok;
    }

    public void setIs_ok(boolean is_ok) {
        this.is_ok = is_ok;
    }

    public Hot_Push_Select() {
    }

    public Hot_Push_Select(int id, boolean is_ok) {
        this.id = id;
        this.is_ok = is_ok;
    }
}
