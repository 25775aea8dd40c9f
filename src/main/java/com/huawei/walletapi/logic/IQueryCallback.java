package com.huawei.walletapi.logic;

/**
 * 钱包查询结果回调
 *
 */
public interface IQueryCallback
{
    /**
     * 查询结果回调，可能在查询线程中调用
     * 
     * @param result 查询结果
     */
    void onQueryResult(ResponseResult result);
}
