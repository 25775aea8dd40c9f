package com.dalvoto.honorstudy.huawei.bean;

/**
 * A hottest-book entry as the server sends it. status 1 shows the "new" label.
 */
public class BookFace {
    private long bookId;
    private String imageUrl;
    private String description;
    private int status;

    public long getBookId() {
        return bookId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
