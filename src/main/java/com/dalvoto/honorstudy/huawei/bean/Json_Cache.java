package com.dalvoto.honorstudy.huawei.bean;

/**
 * One row of the json_mycache table: a server reply kept under an id and a type, with the time
 * ("yyyy-MM-dd HH:mm:ss") it was stored.
 */
public class Json_Cache {
	private String id;
	private int type;
	private String json;
	private String time;

	public Json_Cache(String id, int type, String json, String time) {
		this.id = id;
		this.type = type;
		this.json = json;
		this.time = time;
	}

	public String getJson() {
		return json;
	}

	public String getTime() {
		return time;
	}
}
