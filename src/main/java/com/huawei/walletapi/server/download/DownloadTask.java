/*
 * Shared state for one download: the sizes, the target file, the downloader and the status flags.
 * SizeCheckThread, FileDownloader and the UI thread all write it. cancel zeroes the counts and
 * raises the cancelled flag on both the task and its downloader; abortWithFailure also deletes the
 * partial file and tells the listener.
 */
package com.huawei.walletapi.server.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class DownloadTask
{
    FileDownloader downloader;
    
    DownloadListener listener;

    int downloadedSize = 0;
    
    int totalSize = 0;
    
    File apkFile;
    
    boolean finished = false;
    
    boolean cancelled = false;
    
    boolean failed = false;
    
    /**
     * Synchronized with cancel, so a chunk count cannot interleave with the reset to zero.
     */
    protected final synchronized void append(int len)
    {
        downloadedSize += len;
    }
    
    /**
     * Recreates a fixed-name file in the app cache directory, deleting any old copy first; apkFile
     * is set only when createNewFile does not throw.
     */
    final boolean createSaveFile(Context context)
    {
        boolean result = false;
        File cacheDirFile = context.getCacheDir();
        if (context != null)
        {
            File saveFile = new File(cacheDirFile.getPath(), "com.huawei.wallet.HwWallet.apk");
            if (saveFile.exists())
            {
                saveFile.delete();
            }
            try
            {
                result = saveFile.createNewFile();
                this.apkFile = saveFile;
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                Log.w("WalletManager", "create file fail.");
            }
        }
        return result;
    }
    
    public final synchronized void abortWithFailure()
    {
        failed = true;
        if ((apkFile != null) && apkFile.exists())
        {
            apkFile.delete();
        }
        cancel();
        if (listener != null)
        {
            listener.onFailed();
        }
    }
    
    public final synchronized void cancel()
    {
        downloadedSize = 0;
        totalSize = 0;
        cancelled = true;
        if (downloader != null)
        {
            downloader.cancelled = true;
        }
    }
}
