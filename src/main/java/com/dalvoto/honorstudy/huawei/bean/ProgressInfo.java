/*
 * Holds a dialog id and three progress strings as public fields, with no methods.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class ProgressInfo {
	public int dialogId ;
	public String strProgressLearn;
	public String strProgressSpeak;
	public String strProgressWatch;
}
