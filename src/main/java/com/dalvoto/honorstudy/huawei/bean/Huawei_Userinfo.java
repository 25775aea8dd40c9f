/*
 * Holds eight account values: user id, state, gender, name, language code, access token, type
 * flags and validity status, each with a getter and setter. Only the eight-argument constructor is
 * declared, so every instance starts with all eight values supplied; the setters can replace them
 * afterwards.
 */
package com.dalvoto.honorstudy.huawei.bean;

public class Huawei_Userinfo {

    private String userID;
    private int userState;
    private int gender;
    private String userName;
    private String languageCode;
    /**
     * Kept as a plain String and returned unchanged by getAccesstoken; no other method reads it.
     */
    private String accesstoken;
    private int userTypeFlags;
    private int userValidStatus;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public int getUserTypeFlags() {
        return userTypeFlags;
    }

    public void setUserTypeFlags(int userTypeFlags) {
        this.userTypeFlags = userTypeFlags;
    }

    public int getUserValidStatus() {
        return userValidStatus;
    }

    public void setUserValidStatus(int userValidStatus) {
        this.userValidStatus = userValidStatus;
    }

    /**
     * Stores each argument as given: the int values are not range-checked, and null Strings are
     * accepted. The order matters because six of the parameters share types, so two swapped
     * Strings or ints still compile.
     */
    public Huawei_Userinfo(String userID, int userState, int gender, String userName, String languageCode, String accesstoken, int userTypeFlags, int userValidStatus) {
        this.userID = userID;
        this.userState = userState;
        this.gender = gender;
        this.userName = userName;
        this.languageCode = languageCode;
        this.accesstoken = accesstoken;
        this.userTypeFlags = userTypeFlags;
        this.userValidStatus = userValidStatus;
    }
}
