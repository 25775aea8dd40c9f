/*
 * Runs one wallet balance query off the caller's thread: run builds a JSON body from the
 * QueryParams, tags it with a time-plus-random stamp, sends it with the access token through
 * QueryRequest.callService and hands the reply to parseResult. parseResult maps the returnCode and
 * the two account balances to a ResponseResult. Timeouts, I/O and JSON failures become "-2", "-5"
 * and "-4". The callback is therefore invoked on this worker thread, not the one that called
 * queryWalletInfo.
 */
package com.huawei.walletapi.server.query;

import android.util.Log;

import com.huawei.walletapi.logic.IQueryCallback;
import com.huawei.walletapi.logic.QueryParams;
import com.huawei.walletapi.logic.ResponseResult;
import com.huawei.walletapi.server.query.nsp.NspBaseBiz;

import java.io.IOException;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询钱包线程类
 *
 */
public final class QueryWalletThread extends Thread
{
    
    private static final String TAG = "QueryWalletThread";
    
    /**
     * 查询钱包请求参数
     */
    QueryParams params;
    
    /**
     * 回调函数
     */
    IQueryCallback callback;
    
    /**
     * 有参构造函数
     * @param params 查询参数
     * @param callback 回调函数
     */
    public QueryWalletThread(QueryParams params, IQueryCallback callback)
    {
        this.params = params;
        this.callback = callback;
    }
    
    /**
     * 解析查询结果
     * 
     * @param result 服务器返回结果
     * @param callback 回调函数
     * @throws IOException IO异常
     * @throws JSONException json格式对象异常
     */
    private static void parseResult(String result, IQueryCallback callback)
            throws IOException, JSONException
    {
        JSONObject jsonObject = null;
        try
        {
            // Parsed directly first; only on a syntax error is the text unescaped with
            // NspBaseBiz.unescapeJson and parsed again, and a second failure propagates to run,
            // which reports "-4".
            jsonObject = new JSONObject(result);
        }
        catch (JSONException e)
        {
            Log.i(TAG, "parseResult wrong json");
            StringWriter writer = new StringWriter(2 * result.length());
            NspBaseBiz.unescapeJson(writer, result);
            jsonObject = new JSONObject(writer.toString());
        }

        // 获取解析的错误码
        String returnCode = jsonObject.getString("returnCode");
        Log.i(TAG,"parseResult returnCode = " + returnCode);
        
        // A missing returnCode has already thrown JSONException; with a null callback the reply is
        // parsed but only logged.
        if (null != callback)
        {
            if ("0".equals(returnCode))
            {
                // Both start at -1 so a missing entry is detectable; success needs both a "0000"
                // and a "2000" entry, and with total 0 or either entry absent the caller gets
                // "-1". Repeated types keep the last value.
                long balanceRMB = -1L;
                long balanceHCoin = -1L;
                long total = jsonObject.optLong("total");
                if (total > 0)
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("accInfo");
                    if (null != jsonArray) {
                        if(jsonArray.length()>0)
                        {
                            for (int iLoop = 0; iLoop < jsonArray.length(); ++iLoop)
                            {
                                JSONObject oneJsonObject = jsonArray.getJSONObject(iLoop);
                                String type = oneJsonObject.getString("type");
                                if ("0000".equals(type))
                                {
                                    // 钱包余额
                                    balanceRMB = oneJsonObject.getLong("balance");
                                }
                                else if ("2000".equals(type))
                                {
                                    // 获取H币余额
                                    balanceHCoin = oneJsonObject.getLong("balance");
                                }
                            }
                        }

                    }
                }
                if (balanceRMB < 0 || balanceHCoin < 0)
                {
                    callback.onQueryResult(new ResponseResult("-1"));
                } else
                {
                    // Balances arrive as integer hundredths: 12345 becomes 123.45 before narrowing
                    // to float.
                    callback.onQueryResult(new ResponseResult("0",
                            (float) (balanceRMB / 100.0),
                            (float) (balanceHCoin / 100.0)));
                }

            }
            else
            {
                // 获取错误码
                String errCode = "-1";
                // Only "1" and "900200" have their own codes ("-3", "-6"); any other non-zero
                // returnCode reports "-1".
                if ("1".equals(returnCode))
                {
                    // 参数错误
                    errCode = "-3";
                } else if("900200".equals(returnCode)){
                    errCode = "-6";
                }
                callback.onQueryResult(new ResponseResult(errCode));
            }
        }
        else
        {
            Log.e(TAG, "callback is null.");
        }
    }

    @Override
    public final void run()
    {
        QueryRequest queryRequest = new QueryRequest(params);
        String error = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", queryRequest.params.getUserId());
            jsonObject.put("clientID", queryRequest.params.getAccountId());
            jsonObject.put("startTime", "2013-05-01");
            // Asks for one record on the first page.
            jsonObject.put("pageNo", 1);
            jsonObject.put("pageSize", 1);
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("inforFlag", "1000000100");

            // 生成六位的随机数
            int noisetamp = new SecureRandom().nextInt(1000000);
            // nextInt gives 0 to 999999, which this modulo leaves unchanged; lifting values below
            // 100000 by 100000 makes six digits, e.g. 4321 becomes 104321 and the stamp reads
            // <millis>_104321.
            noisetamp = (noisetamp + 1000000) % 1000000;
            if (noisetamp < 100000)
            {
                noisetamp += 100000;
            }
            String noisetampStr = System.currentTimeMillis() + "_" + noisetamp;
            jsonObject.put("noisetamp", noisetampStr);
            Log.i("WalletInfoQuery", "begin to query H coin, and noisetamp = " + noisetampStr);
            
            String balanceString = jsonObject.toString();
            String result = QueryRequest.callService("https://api.shop.example/rest.php",
                    queryRequest.params.getAccessToken(),
                    "huawei.trade.service.balanceInquiry", balanceString,
                    queryRequest.params.getContext());
            // parseResult reports through the callback itself, so the handlers below only see
            // failures that escape callService or parseResult.
            parseResult(result, callback);
        }
        catch (TimeoutException e)
        {
            // Each failure is reported once with its own code: "-2" timeout, "-5" I/O, "-4"
            // malformed or incomplete JSON; a null callback gets nothing.
            Log.e(TAG, "TimeoutException");
            error = "-2";
            if (null != callback)
            {
                callback.onQueryResult(new ResponseResult(error));
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException");
            error = "-5";
            if (null != callback)
            {
                callback.onQueryResult(new ResponseResult(error));
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException");
            error = "-4";
            if (null != callback)
            {
                callback.onQueryResult(new ResponseResult(error));
            }
        }
    }
}
