/*
 * Holds the outcome of a wallet query: a return code, plus the wallet balance and the H-coin
 * balance.
 */
package com.huawei.walletapi.logic;

/**
 * 钱包查询结果类
 *
 */
public class ResponseResult
{
    /**
     * 返回码，"0"为成功
     */
    private String returnCode;
    
    /**
     * 钱包余额
     */
    private float balance;
    
    /**
     * H币余额
     */
    private float hCoin;
    
    /**
     * For replies that carry only a code, such as failures; balance and hCoin keep their default
     * of 0.
     */
    public ResponseResult(String returnCode)
    {
        this.returnCode = returnCode;
    }
    
    public ResponseResult(String returnCode, float balance, float hCoin)
    {
        this.returnCode = returnCode;
        this.balance = balance;
        this.hCoin = hCoin;
    }
    
    public String getReturnCode()
    {
        return returnCode;
    }
    
    public float getBalance()
    {
        return balance;
    }
    
    public float gethCoin()
    {
        return hCoin;
    }
}
