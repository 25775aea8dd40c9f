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

    public static boolean installApk(Context context, Handler handler, String s, String s1)
    {
        if(context == null)
        {
            Log.i("WalletManager", "install error, context is null.");
        } else
        {
            if(TextUtils.isEmpty(s))
            {
                Log.i("WalletManager", "install error, install file path is valid.");
                return false;
            }
            if(TextUtils.isEmpty(s1))
            {
                Log.i("WalletManager", "install error, package name is null.");
                return false;
            }
            Uri uri = Uri.fromFile(new File(s));
            PackageManager packagemanager = context.getPackageManager();
            PackageInstallObserver packageinstallobserver = new PackageInstallObserver(handler, s1);
            // installPackage is a hidden API, so it is called through reflection
            try
            {
                PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class)
                        .invoke(packagemanager, uri, packageinstallobserver, 2, s1);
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

    public static boolean changePermission(String s, String s1)
    {
        boolean flag;
        try
        {
            String s2 = "chmod " + s + " " + s1;
            Process process = Runtime.getRuntime().exec(s2);
            flag = process.waitFor() == 0;
        }
        catch(InterruptedException interruptedexception)
        {
            Thread.currentThread().interrupt();
            Log.i("WalletManager", "occur exception at chmod permission.");
            return false;
        }
        catch(IOException ioexception)
        {
            Log.i("WalletManager", "occur exception at chmod permission.");
            return false;
        }
        return flag;
    }

    public static boolean hasInstallPermission(Context context)
    {
        int i = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
        Log.i("WalletManager", (new StringBuilder("permisstionGranted is 0 ?:")).append(i).toString());
        boolean flag;
        if(i == PackageManager.PERMISSION_GRANTED)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
