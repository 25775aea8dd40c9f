package com.dalvoto.honorstudy.huawei.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of a bought book as the server sends it, with the unit's videos. The video list starts
 * empty, because it is filled later when the unit is opened.
 */
public class BookUnit {
    private int unitLevel;
    private String unitDescription;
    private List<VideoWithTypeBo> videoList = new ArrayList<VideoWithTypeBo>();

    public int getUnitLevel() {
        return unitLevel;
    }

    public String getUnitDescription() {
        return unitDescription;
    }

    public List<VideoWithTypeBo> getVideoList() {
        return videoList;
    }
}
