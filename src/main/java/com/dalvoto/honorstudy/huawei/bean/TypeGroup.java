package com.dalvoto.honorstudy.huawei.bean;

/**
 * One entry of the server's flat type tree (/resource/edutype); parentId links a type to its
 * parent type.
 */
public class TypeGroup {
	private long id;
	private String typeName;
	public int parentId;

	public long getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}
}
