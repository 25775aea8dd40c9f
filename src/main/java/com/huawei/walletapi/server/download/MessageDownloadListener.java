/*
 * Turns DownloadListener callbacks from the worker threads into messages on the given handler,
 * which DownloadHandler interprets. Code 20001 carries progress and 20004 the total size, each
 * with the byte count boxed in obj; 20003 means completion and 20002 failure.
 */
package com.huawei.walletapi.server.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class MessageDownloadListener  implements DownloadListener
{
    private final Handler handler;
    
    final DownloadManager manager;
    
    MessageDownloadListener(DownloadManager dManager, Handler handler)
    {
        this.manager = dManager;
        this.handler = handler;
    }
    
    @Override
    public final void onProgress(int current_size)
    {
        // sendMessage only queues the message on the handler's looper, so these callbacks return
        // at once on the worker thread.
        Message msg = this.handler.obtainMessage();
        msg.what = 20001;
        msg.obj = current_size;
        this.handler.sendMessage(msg);
    }

    @Override
    public final void onCompleted()
    {
        this.handler.sendEmptyMessage(20003);
    }

    @Override
    public final void onSizeKnown(int total_size)
    {
        Message msg = this.handler.obtainMessage();
        msg.what = 20004;
        msg.obj = total_size;
        this.handler.sendMessage(msg);
    }

    @Override
    public final void onFailed()
    {
        Log.i("WalletManager", "on download failed.");
        this.handler.sendEmptyMessage(20002);
    }
}
