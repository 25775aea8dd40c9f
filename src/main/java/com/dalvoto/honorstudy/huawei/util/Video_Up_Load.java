/*
 * Posts a video-click record to the server as a form with userId and videoId. The call is
 * synchronous, so callers such as Play_SDK run it on a ThreadPoolManager thread.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class  Video_Up_Load {

    public static void upload_onClick(Context context,long userId,long videoed) {  
        RequestBody formBody = new FormEncodingBuilder()
             .add("userId", userId+"")
             .add("videoId", videoed+"")
             .build();   

        Request request = new Request.Builder()
       .url("http://service.example:9080/rongyao/rest/user/action")
       .post(formBody)
       .addHeader("Content-Type", "application/x-www-form-urlencoded")
       .build();

        // A non-2xx reply throws IOException; the finally block closes the body first, then the
        // outer catch prints the exception, so no error reaches the caller.
        try {
            Response response = OkHttpUtil.execute(request);
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            } finally {
                response.body().close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
