/*
 * Streams the response of one GET request into the task's file and adds each chunk's length to the
 * task's byte count. SizeCheckThread starts it and polls finished, and the UI thread sets
 * cancelled through DownloadTask.cancel. Any I/O error marks the downloader cancelled and fails
 * the whole task. The file, stream and connection are closed in every case.
 */
package com.huawei.walletapi.server.download;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public final class FileDownloader extends Thread
{
    private DownloadTask task;
    
    private URL url;
    
    private File file;
    
    /**
     * Set when the loop exits, including after a cancel; volatile so the polling thread sees the
     * change.
     */
    volatile boolean finished = false;
    
    volatile boolean cancelled = false;
    
    public FileDownloader(DownloadTask task, URL url, File file)
    {
        this.task = task;
        this.url = url;
        this.file = file;
    }
    
    @Override
    public final void run()
    {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccFile = null;
        try
        {
            urlConnection = (HttpURLConnection)this.url.openConnection();
            // Five-second limits for connecting and for each read, so a stalled transfer throws
            // and fails the task instead of hanging.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            inputStream = urlConnection.getInputStream();
            byte[] buff = new byte[65535];
            // Mode rwd writes content to storage synchronously; seeking to 0 writes from the start
            // of the freshly created file.
            randomAccFile = new RandomAccessFile(this.file, "rwd");
            randomAccFile.seek(0);
            int hasRead = 0;
            while ((hasRead = inputStream.read(buff, 0, buff.length)) != -1)
            {
                // Checked after each read returns, so the chunk just read is dropped and the loop
                // stops within one read of a cancel.
                if (this.cancelled)
                {
                    Log.i("WalletManager", 
                        "is canel download = " + this.cancelled);
                    break;
                }
                randomAccFile.write(buff, 0, hasRead);
                // SizeCheckThread reports this counter as progress every 900 ms.
                this.task.append(hasRead);
            }
            Log.i("WalletManager", " download finish");
            finished = true;
        }
        catch (ProtocolException exception)
        {
            Log.w("WalletManager", "occur protocol exception in thread.");
            cancelled = true;
            task.abortWithFailure();
        }
        catch (FileNotFoundException exception)
        {
            Log.w("WalletManager", "occur file not found exception in thread.");
            cancelled = true;
            task.abortWithFailure();
        }
        catch (IOException exception)
        {
            Log.w("WalletManager", "occur ioexception in thread.");
            cancelled = true;
            task.abortWithFailure();
        }
        finally
        {
            if (randomAccFile != null)
            {
                try
                {
                    randomAccFile.close();
                }
                catch (IOException exception)
                {
                    Log.w("WalletManager", "occur ioexception when close raf.");
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException exception)
                {
                    Log.w("WalletManager", 
                        "occur ioexception when close isstream.");
                }
            }
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }
}
