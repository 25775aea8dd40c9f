/*
 * Sends the stored push token and user id to the server on a ThreadPoolManager thread and logs the
 * outcome.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UploadLoginToken {

    public static void upLoadLoginToken_Thread(final String userid,final String token,final Context context){
        Runnable r =new Runnable(){
            public void run() {
                upLoading(userid,token,context);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }

    /**
     * The request body comes from SharedPreferences: "pushToken" in "pushdemo_file" (default "")
     * and "userId" in "userinfo" (default 0). MODE_MULTI_PROCESS makes getSharedPreferences reload
     * the files, so values written by another process are read.
     */
    private static void upLoading(final String userid,final String token,final Context context){
      String  url = "http://service.example:9080/rongyao/rest/user/uploadregisterId";

      SharedPreferences sf = context.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
      SharedPreferences sfToken = context.getSharedPreferences("pushdemo_file", Context.MODE_MULTI_PROCESS);

        Map<String, Object> kv =new HashMap<String, Object>();

        kv.put("token",sfToken.getString("pushToken", ""));
        kv.put("userId",sf.getLong("userId", 0));

        OkHttpUtil.postHttp(url, kv, null,new OkHttpUtil.PostHttp() {

            @Override
            public void getSuccess() {
                Log.i("登录之后上传的TAG", "上传登录之后的token成功");
            }

            @Override
            public void getFailure(int tag, String errorMsg) {
                // The log texts tie tag 0 to a non-200 reply, 1 to an exception and 2 to empty
                // parameters; other tags are not logged.
                switch (tag) {
                case 0:
                    Log.i("登录之后上传的TAG", "上传token失败,请求不是200"+tag+"  "+errorMsg);
                    break;
                case 1:
                    Log.i("登录之后上传的TAG", "上传token失败,请求异常"+tag+"  "+errorMsg);
                    break;
                case 2:
                    Log.i("登录之后上传的TAG", "上传token失败,参数为空"+tag+"  "+errorMsg);
                    break;

                default:
                    break;
                }

            }
        });

    }
}
