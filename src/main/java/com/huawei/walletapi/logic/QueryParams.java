package com.huawei.walletapi.logic;

import android.content.Context;

/**
 * Wallet查询请求参数类
 *
 */
public class QueryParams
{
    /**
     * 用户ID
     */
    private String userId;
    
    /**
     * 用户授权码
     */
    private String accessToken;
    
    /**
     * Account ID App的账号ID
     */
    private String accountId;
    
    /**
     * 上下文信息
     */
    private Context context;
    
    /**
     * 无参数构造函数
     */
    public QueryParams()
    {
    }
    
    /**
     * 构造查询类输入参数
     * 
     * @param userId 用户ID
     * @param accessToken 用户授权码
     * @param accountId Account ID
     * @param context 上下文信息
     */
    public QueryParams(String userId, String accessToken, String accountId,
            Context context)
    {
        this.userId = userId;
        this.accessToken = accessToken;
        this.accountId = accountId;
        // Only the application context is kept, so these parameters never hold on to an Activity.
        // A null context leaves the field null, and queryWalletInfo rejects that.
        if (null != context)
        {
            this.context = context.getApplicationContext();
        }
    }
    
    /**
     * 获取 用户授权码
     * @return 用户授权码
     */
    public String getAccessToken()
    {
        return accessToken;
    }
    
    /**
     * 获取Account ID
     * @return Account ID
     */
    public String getAccountId()
    {
        return accountId;
    }
    
    /**
     * 获取 上下文信息
     * @return 上下文信息
     */
    public Context getContext()
    {
        return context;
    }
    
    /**
     * 获取 用户ID
     * @return 用户ID
     */
    public String getUserId()
    {
        return userId;
    }
    
    /**
     * 独立参数设置 用户授权码
     * @param accessToken 用户授权码
     */
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
    
    /**
     * 单独设置 Account ID
     * @param accountId Account ID
     */
    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }
    
    /**
     * 单独设置 上下文信息
     * @param context 上下文信息
     */
    public void setContext(Context context)
    {
        // A null argument is ignored and the earlier context stays, so this setter cannot clear
        // the context.
        if (null != context)
        {
            this.context = context.getApplicationContext();
        }
    }
    
    /**
     * 独立设置参数 用户ID
     * @param userId 用户ID
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
}
