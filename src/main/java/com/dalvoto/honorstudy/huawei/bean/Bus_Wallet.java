package com.dalvoto.honorstudy.huawei.bean;

/**
 * Asks the Me tab to query the wallet of the given account.
 */
public class Bus_Wallet {
    private String accountId;

    public Bus_Wallet(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
