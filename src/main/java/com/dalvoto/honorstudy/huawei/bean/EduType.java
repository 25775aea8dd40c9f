package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

/**
 * A video category as the server sends it.
 */
public class EduType implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String typeName;

    public long getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }
}
