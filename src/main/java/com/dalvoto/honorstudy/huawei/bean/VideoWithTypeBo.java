package com.dalvoto.honorstudy.huawei.bean;

import java.io.Serializable;

/**
 * A video of a category as the server sends it. resourceType 1 is played by the dialog player,
 * others by URL; status 1 shows the "new" label.
 */
public class VideoWithTypeBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private long typeId;
    private long id;
    private String title;
    private String subTitle;
    private String videoUrl;
    private String picUrl;
    private String movieTime;
    private int videoId;
    private long videoCount;
    private int status;
    private int resourceType;

    public long getTypeId() {
        return typeId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getMovieTime() {
        return movieTime;
    }

    public int getVideoId() {
        return videoId;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public int getStatus() {
        return status;
    }

    public int getResourceType() {
        return resourceType;
    }
}
