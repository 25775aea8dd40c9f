package com.galteren.android.core.data.db.content;

/**
 * The signed-in learner; account id 0 is a guest.
 */
public class EcLogin {

	private final long accountId;

	public EcLogin(long accountId) {
		this.accountId = accountId;
	}

	public long getAccountId() {
		return accountId;
	}
}
