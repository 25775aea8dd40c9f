/*
 * Holds one user's account fields, with the int id starting at 0 and every string starting empty
 * rather than null.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class UserInfo{
	public int UserId;
	public String UserName;
	public String Passwd;
	public String Mobile;
	public String Email;
	public String LearnObjective;
	public String FromSys;
	public String ThirdUserId;
	
	public UserInfo(){
		UserId = 0;
		UserName = "";
		Passwd = "";
		Mobile = "";
		Email = "";
		LearnObjective = "";
		FromSys = "";
		ThirdUserId = "";
	}
}
