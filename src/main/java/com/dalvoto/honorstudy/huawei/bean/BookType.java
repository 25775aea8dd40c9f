package com.dalvoto.honorstudy.huawei.bean;

/**
 * A course category of the courses tab, as the server's /book/bookType list gives it. A
 * label_status of 0 shows the "new" badge; the app sets it from the push list.
 */
public class BookType {
	private long id;
	private String name;
	private String iconUrl;
	private int label_status = -1;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getLabel_status() {
		return label_status;
	}

	public void setLabel_status(int label_status) {
		this.label_status = label_status;
	}
}
