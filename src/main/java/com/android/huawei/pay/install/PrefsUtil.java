/*
 * Reads an int setting from a private SharedPreferences file and returns -10 when the key is
 * absent.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil
{
  public static final String TAG = PrefsUtil.class.getSimpleName();

  public static int getPreferenceInt(Context context, String key)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("initHuaweiPaySdk", Context.MODE_PRIVATE);
    return sharedPreferences.getInt(key, -10);
  }
}
