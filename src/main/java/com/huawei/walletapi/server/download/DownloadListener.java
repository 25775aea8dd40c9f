/*
 * Callbacks that a download task uses to report size, progress, completion and failure.
 */
package com.huawei.walletapi.server.download;

public interface DownloadListener
{
    void onProgress(int downloadedSize);
    void onSizeKnown(int totalSize);
    void onCompleted();
    void onFailed();
}
