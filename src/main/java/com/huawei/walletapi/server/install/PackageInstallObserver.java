package com.huawei.walletapi.server.install;

import android.content.pm.IPackageInstallObserver;
import android.os.Handler;
import android.util.Log;

/**
 * Passes the result of a silent install to the download screen: 1 when the package was
 * installed, -2001 when it was not.
 */
final class PackageInstallObserver implements IPackageInstallObserver
{
    private final Handler handler;

    private final String packageName;

    PackageInstallObserver(Handler handler, String packageName)
    {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public void packageInstalled(String packageName, int returnCode)
    {
        Log.i("WalletManager", "install " + this.packageName + " returnCode = " + returnCode);
        // 1 is the platform's INSTALL_SUCCEEDED
        handler.sendEmptyMessage(returnCode == 1 ? 1 : -2001);
    }
}
