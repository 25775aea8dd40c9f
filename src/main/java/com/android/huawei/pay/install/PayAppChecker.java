/*
 * Finds which of two known packages hosts the expected pay service. getPayType checks the first
 * package, then the second, and returns 1 or 2 for the first that declares the service class, or
 * -1 if neither does. Detection is static and keeps no state; the singleton from getInstance only
 * carries an initialized flag.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.android.huawei.pay.util.PayLogger;

public class PayAppChecker
{
  private static final String TAG = PayAppChecker.class.getSimpleName();
  public boolean initialized = false;

  private PayAppChecker() {}

  /**
   * Called by InstanceHolder; the byte argument is ignored and only lets the holder reach the
   * private constructor.
   */
  PayAppChecker(byte b)
  {
    this();
  }

  public static int getPayType(Context context)
  {
    // Example: if both packages declare the service, the result is 1 and the second package is
    // never queried.
    int payType = -1;
    if(hasPayService(context, "com.huawei.wallet")) {
      payType = 1;
    } else if (hasPayService(context, "com.huawei.android.hwpay")) {
      payType = 2;
    }
    return payType;
  }

  public static PayAppChecker getInstance(){
    return InstanceHolder.instance;
  }

  private static boolean hasPayService(Context context, String payServicepackageName){
    boolean result = false;
    // A null context or empty name is only logged and execution continues. A null context then
    // throws inside the try, so the result is false.
    if (context == null || TextUtils.isEmpty(payServicepackageName))
    {
      PayLogger.logInfo(TAG, "context is null or packageName is null." + payServicepackageName);
    }

    // The body returns on its first pass, so the loop runs exactly once.
    while(true){
      PackageInfo info;
      ServiceInfo[] serverInfos ;
      int count = 0;
      try {
        // GET_SERVICES fills info.services; a missing package throws NameNotFoundException, which
        // the catch turns into false.
        info = context.getPackageManager().getPackageInfo(payServicepackageName, PackageManager.GET_SERVICES);
        if (info != null)
        {
          PayLogger.logInfo(TAG, "package " + payServicepackageName + " is exist");
          serverInfos = info.services;
          if (serverInfos != null && serverInfos.length > 0)
          {
            count = 0;
            while (count < serverInfos.length) {
              // Exact match on the full class name; the first match ends the scan.
              if ("com.huawei.android.hwpay.service.HuaweiPayService".equals(serverInfos[count].name)) {
                result = true;
                PayLogger.logInfo(TAG, "package service name is " + serverInfos[count].name);
                break;
              }
                count += 1;
            }
          }
        }
      }catch (Exception err) {
        result = false;
      }
      PayLogger.logInfo(TAG, "the package " + payServicepackageName + "is::" + result);
      return result;
    }
  }
}
