/*
 * Forwards messages to android.util.Log only while the static enabled flag is true; it starts
 * false, so nothing is logged by default.
 */
package com.android.huawei.pay.util;

import android.util.Log;

public final class PayLogger
{
  private static boolean enabled = false;

  public static void logError(String tag, String msg)
  {
    if (enabled)
      Log.e(tag, msg);
  }

  public static void logInfo(String tag, String msg)
  {
    if (enabled)
      Log.i(tag, msg);
  }
}
