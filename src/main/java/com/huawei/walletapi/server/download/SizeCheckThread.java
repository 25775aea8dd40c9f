/*
 * Runs the download from a background thread in two stages. First it asks the server for the
 * content length, stores it on the task and reports it. Then it creates the save file, starts a
 * FileDownloader and polls it every 900 ms to report progress. Completion is reported only when
 * the task neither failed nor was cancelled, and any exception in either stage fails the task
 * through abortWithFailure.
 */
package com.huawei.walletapi.server.download;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class SizeCheckThread extends Thread
{
    private final Context context;
    
    final DownloadTask task;
    
    SizeCheckThread(DownloadTask task, Context context)
    {
        this.task = task;
        this.context = context;
    }
    
    @Override
    public final void run()
    {
        try 
        {
            int total_size = 0;
            URL url = new URL("http://appstore.example/appdl/YOUR_APP_ID");
            HttpURLConnection urlConnection = (HttpURLConnection)url.
                openConnection();
            // getContentLength returns -1 when the length is unknown, which the check below turns
            // into a failure.
            total_size = urlConnection.getContentLength();
            urlConnection.disconnect();
            task.totalSize = total_size;
            if (total_size <= 0)
            {
                throw new IOException("Unkown file size ");
            }
            if (task.listener != null)
            {
                task.listener.onSizeKnown(total_size);
            }
            // A cancel during the size request stops here, before any file is created.
            if (task.cancelled)
            {
                return;
            }
            // Failing to create the file is raised as FileNotFoundException so it takes the same
            // failure path.
            if (!task.createSaveFile(context))
            {
                Log.w("WalletManager", "create save file fail.");
                throw new FileNotFoundException("file not found");
            }
            URL downloadUrl = new URL("http://appstore.example/appdl/YOUR_APP_ID");
            FileDownloader loader = new FileDownloader(task, downloadUrl, 
                task.apkFile);
            task.downloader = loader;
            loader.start();
            // Poll the downloader and report progress until it finishes or the task fails
            while (!task.finished  && !task.failed)
            {
                Thread.sleep(900);
                // finished is recomputed each round from the loader. After a cancel, the loader
                // breaks out at its next read and sets finished, so the loop ends and the
                // cancelled flag blocks onCompleted; abortWithFailure instead ends the loop
                // through failed.
                task.finished = true;
                if (loader != null && !loader.finished)
                {
                    task.finished = false;
                }
                if (task.listener != null)
                {
                    // Progress is sent every round, including the last, so the bar reaches the
                    // final byte count before completion is reported.
                    task.listener.onProgress(task.downloadedSize);
                }
            }
            if (task.finished && !task.failed && !task.cancelled)
            {
                if (task.listener != null)
                {
                    task.listener.onCompleted();
                }
            }
            else
            {
                Log.w("WalletManager", "isFinish = " + task.finished 
                    + ", isFailed = " + task.failed
                    + ", isCancel = " + task.cancelled);
            }
        } 
        catch (MalformedURLException exception)
        {
            Log.w("WalletManager", "occur malformed exception in helper.");
            task.abortWithFailure();
        }
        catch (FileNotFoundException exception) 
        {
            Log.w("WalletManager", "occur file not found exception in helper.");
            task.abortWithFailure();
        }
        catch (IOException exception)
        {
            Log.w("WalletManager", "occur io exception in helper.");
            task.abortWithFailure();
        }
        catch (InterruptedException exception)
        {
            Log.w("WalletManager", "occur interrupted exception in helper.");
            task.abortWithFailure();
        }
        catch (RuntimeException exception)
        {
            // Catching RuntimeException routes unexpected errors in this thread through the same
            // failure report to the UI.
            Log.w("WalletManager", "occur runtime exception in helper.");
            task.abortWithFailure();
        }
    }
}
