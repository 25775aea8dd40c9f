/*
 * Holds the signed-in user's profile fields, access token and wallet. They are filled either from
 * the encrypted preference store through HwAccountManager.getLocalAccountInfo or from a map of
 * user attributes. Both fill paths only overwrite the fields they find a value for, so values set
 * earlier survive a partial refresh.
 */
package com.dalvoto.honorstudy.huawei.account;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.ui.ECApplication;

import java.util.HashMap;

public class AccountInfo {
	private WalletInfo walletInfo = new WalletInfo();
    private String headPictureURL;
    private String userID;
    private String accountName;
    private String nickName;
    
    /**
     * Read from the application resources when the object is built, so ECApplication.instance()
     * must already return the running application at that point.
     */
    private String desception = ECApplication.instance().getResources().getString(R.string.experience_more);
    
    private String accessToken;
    private int gender;
    private int userState;
    private int userTypeFlags;
    private int userValidStatus;
    private String languageCode;
    
    public String getDesception() {
		return desception;
	}

	public void setDesception(String desception) {
		this.desception = desception;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public WalletInfo getWalletInfo() {
		return walletInfo;
	}

	public void setWalletInfo(WalletInfo walletInfo) {
		this.walletInfo = walletInfo;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadPictureURL() {
        return headPictureURL;
    }

    public void setHeadPictureURL(String headPictureURL) {
        this.headPictureURL = headPictureURL;
    }

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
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
	 * Reads only four stored values; nickName, gender and the status fields keep whatever they
	 * held. A key with nothing stored comes back as an empty string. A stored value that cannot be
	 * decrypted comes back as null.
	 */
	public void parseAccountInfoFromLocal() {
		userID = HwAccountManager.getLocalAccountInfo(HwAccountManager.USER_ID);
		accessToken = HwAccountManager.getLocalAccountInfo(HwAccountManager.AT);
		headPictureURL = HwAccountManager.getLocalAccountInfo(HwAccountManager.PIC_URL);
		accountName = HwAccountManager.getLocalAccountInfo(HwAccountManager.HWID_ACCOUNT);
		
	}
	
	/**
	 * Copies each known key only when its value is non-null, so an absent key keeps the old field
	 * value. The map key userName feeds accountName, and the all-lower-case key accesstoken feeds
	 * accessToken. nickName and desception are never set here.
	 */
	public void parseAccountInfo(HashMap<String, Object> userInfo) {
		Object tempValu = userInfo.get("headPictureURL");
		if(null != tempValu) {
			headPictureURL = String.valueOf(tempValu);
		}
		
		tempValu = userInfo.get("languageCode");
		if(null != tempValu) {
			languageCode = String.valueOf(tempValu);
		}
		
		tempValu = userInfo.get("userID");
		if(null != tempValu) {
			userID = String.valueOf(tempValu);
		}
		
		tempValu = userInfo.get("userName");
		if(null != tempValu) {
			accountName = String.valueOf(tempValu);
		}

		tempValu = userInfo.get("userState");
		if(null != tempValu) {
			// Integer fields go through toString and Integer.valueOf, so either "1" or the Integer
			// 1 gives 1. A value such as "abc" throws NumberFormatException, and the keys after it
			// are then never read.
			userState = Integer.valueOf(tempValu.toString()).intValue();
		}
		
		tempValu = userInfo.get("gender");
		if(null != tempValu) {
			gender = Integer.valueOf(tempValu.toString()).intValue();
		}
		
		tempValu = userInfo.get("userTypeFlags");
		if(null != tempValu) {
			userTypeFlags = Integer.valueOf(tempValu.toString()).intValue();
		}
		
		tempValu = userInfo.get("userValidStatus");
		if(null != tempValu) {
			userValidStatus = Integer.valueOf(tempValu.toString()).intValue();
		}
		
		tempValu = userInfo.get("accesstoken");
		if(null != tempValu) {
			accessToken = String.valueOf(tempValu);
		}
	}
}
