/*
 * Pairs an int tag with a long user id. The no-argument constructor leaves both zero, and the
 * two-argument one sets them together.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class Login_Bus {
    private int tag;
    private long userid;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public Login_Bus(int tag, long userid) {
        this.tag = tag;
        this.userid = userid;
    }

    public Login_Bus() {
    }
}
