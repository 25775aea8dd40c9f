/*
 * Installs an APK file through PackageManager's installPackage method, reached by reflection, and
 * passes the caller's Handler to a PackageInstallObserver built for the same package name. It also
 * provides a chmod helper that runs as a shell process, and a check for INSTALL_PACKAGES, which
 * installPackage needs, so a caller can test it before calling installApk. The static methods
 * share no state.
 */
package com.huawei.walletapi.server.install;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class WalletInstaller
{

    public WalletInstaller()
    {
    }

    /**
     * Returns true only when the reflective call returns without exception, which means the
     * install has started, not that it has finished; the outcome is left to the observer. A null
     * context or an empty string only logs and returns false, without messaging the handler.
     */
    public static boolean installApk(Context context, Handler handler, String filePath, String packageName)
    {
        if(context == null)
        {
            Log.i("WalletManager", "install error, context is null.");
        } else
        {
            if(TextUtils.isEmpty(filePath))
            {
                Log.i("WalletManager", "install error, install file path is valid.");
                return false;
            }
            if(TextUtils.isEmpty(packageName))
            {
                Log.i("WalletManager", "install error, package name is null.");
                return false;
            }
            // The APK is passed as a file Uri, so filePath must name a file that the package
            // manager can read.
            Uri uri = Uri.fromFile(new File(filePath));
            PackageManager packageManager = context.getPackageManager();
            PackageInstallObserver installObserver = new PackageInstallObserver(handler, packageName);
            // installPackage is a hidden API, so it is called through reflection
            try
            {
                // Each of the three reflection failures sends the same -2001 message to the
                // handler and returns false. Exceptions thrown inside installPackage itself arrive
                // wrapped as InvocationTargetException.
                PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class)
                        .invoke(packageManager, uri, installObserver, 2, packageName);
            }
            catch(NoSuchMethodException nosuchmethodexception)
            {
                Log.e("WalletManager", "installSilent, occur no such method exception.");
                handler.sendEmptyMessage(-2001);
                return false;
            }
            catch(InvocationTargetException invocationtargetexception)
            {
                Log.e("WalletManager", "installSilent, occur invocation target exception.");
                handler.sendEmptyMessage(-2001);
                return false;
            }
            catch(IllegalAccessException illegalaccessexception)
            {
                Log.e("WalletManager", "installSilent, occur illegal access exception.");
                handler.sendEmptyMessage(-2001);
                return false;
            }
            Log.i("WalletManager", "start install.");
            return true;
        }
        return false;
    }

    public static boolean changePermission(String mode, String path)
    {
        boolean succeeded;
        try
        {
            // The command string is split on whitespace, so a path containing spaces becomes extra
            // chmod arguments.
            String command = "chmod " + mode + " " + path;
            Process process = Runtime.getRuntime().exec(command);
            // Blocks until chmod exits, and counts only exit code 0 as success.
            succeeded = process.waitFor() == 0;
        }
        catch(InterruptedException interruptedexception)
        {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers can still see the interruption.
            Thread.currentThread().interrupt();
            Log.i("WalletManager", "occur exception at chmod permission.");
            return false;
        }
        catch(IOException ioexception)
        {
            Log.i("WalletManager", "occur exception at chmod permission.");
            return false;
        }
        return succeeded;
    }

    public static boolean hasInstallPermission(Context context)
    {
        // Grants both when an IPC caller holds the permission and when this app's own process
        // does.
        int i = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
        Log.i("WalletManager", (new StringBuilder("permisstionGranted is 0 ?:")).append(i).toString());
        boolean granted;
        if(i == PackageManager.PERMISSION_GRANTED)
            granted = true;
        else
            granted = false;
        return granted;
    }
}
