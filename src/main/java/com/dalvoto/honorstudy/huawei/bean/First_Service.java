package com.dalvoto.honorstudy.huawei.bean;

/**
 * Posted by HW_Server when the first-start recommend list has been fetched: a tag and the reply.
 */
public class First_Service {
	private int tag;
	private String json;

	public First_Service(int tag, String json) {
		this.tag = tag;
		this.json = json;
	}
}
