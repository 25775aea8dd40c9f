/*
 * Wraps a QueryParams for one balance request; QueryWalletThread reads params directly and sends
 * through the inherited callService.
 */
package com.huawei.walletapi.server.query;

import com.huawei.walletapi.logic.QueryParams;
import com.huawei.walletapi.server.query.nsp.NspBaseBiz;

/**
 * 查询请求类
 * 
 */
public final class QueryRequest extends NspBaseBiz
{
    
    /**
     * 查询输入参数
     */
    QueryParams params;
    
    /**
     * 查询请求构造函数
     * 
     * @param params 请求参数
     */
    public QueryRequest(QueryParams params)
    {
        this.params = params;
    }
    
}
