/*
 * Static helpers for resource id lookup by name, megabyte formatting, network availability,
 * SHA-256 hex digests and dialog padding. setDialogView picks the padding from the device's ROM
 * version, which isEmuiDevice and getEmuiVersionCode read by reflection: a system property through
 * SystemProperties, and a static version field through loadClass and getStaticFieldObj. The
 * version code is cached in sEmuiVersion after the first padded dialog. The reflective steps catch
 * their lookup failures and fall back to false, null or 0.
 */
package com.huawei.walletapi.server;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * App一些工具类的整理
 * 
 * 
 */

public final class AppUtils
{
    
    private static final String TAG = "WalletManager";
    
    /**
     * Cached version code; -1 means not yet read, filled by the first setDialogView call that
     * passes its null checks and reused afterwards.
     */
    private static int sEmuiVersion = -1;
    
    /**
     * 获取View的Id
     * 
     * @param context 上下文
     * @param id 组件id
     * @return int 组件id
     */
    public static int getViewId(Context context, String id)
    {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(id, "id",
                context.getPackageName());
    }
    
    /**
     * Returns null for an empty or null name or an unknown class, logging only the latter.
     */
    private static Class loadClass(String className)
    {
        Class cls = null;
        if (!TextUtils.isEmpty(className))
        {
            try
            {
                cls = Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                Log.w(TAG, "className not found:" + className);
            }
        }
        return cls;
    }
    
    private static Object getStaticFieldObj(String name, String field)
    {
        Object obj = null;
        Class<?> cls = AppUtils.loadClass(name);
        if (null != cls)
        {
            try
            {
                Field aField = cls.getDeclaredField(field);
                AccessibleObject.setAccessible(new Field[]
                { aField }, true);
                // For a static field the argument to get is ignored; setAccessible lets private
                // fields be read. Any failure leaves obj null.
                obj = aField.get(cls);
            }
            catch (IllegalAccessException e)
            {
                Log.w(TAG,
                        "Exception in getFieldObj :: IllegalAccessException");
            }
            catch (IllegalArgumentException e)
            {
                Log.w(TAG,
                        "Exception in getFieldObj :: IllegalArgumentException");
            }
            catch (NoSuchFieldException e)
            {
                Log.w(TAG, "Exception in getFieldObj :: NoSuchFieldException");
            }
            catch (SecurityException e)
            {
                Log.i(TAG, "not security int method getStaticFieldObj");
            }
        }
        return obj;
    }
    
    /**
     * 格式化字节为MB
     * 
     * @param bytes 字节个数
     * @return 格式化值
     */
    public static String formatMegabytes(int bytes)
    {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Divides by 1024 twice; "#.##" keeps at most two decimals and drops trailing zeros, so
        // 1572864 gives "1.5MB" and 1048576 gives "1MB".
        return decimalFormat.format(bytes / 1024d / 1024d) + "MB";
    }
    
    /**
     * 设置Dialog的View
     * 
     * @param context 上下文
     * @param mAlertDialog 确认框对象
     * @param customView 自定义View
     */
    public static void setDialogView(Context context, AlertDialog mAlertDialog,
            View customView)
    {
        if (isEmuiDevice())
        {
            if (context == null || mAlertDialog == null || customView == null)
            {
                return;
            }
            
            if (sEmuiVersion == -1)
            {
                sEmuiVersion = getEmuiVersionCode();
            }
            
            // Version code 8 or higher gets horizontal padding; below that the view is set with no
            // padding.
            boolean emuiVersion = sEmuiVersion >= 8;
            Log.i(TAG, "sEmuiVersion is::" + sEmuiVersion);
            if (emuiVersion)
            {
                // 15 dp converted to pixels with rounding: at density 2.0, 15*2+0.5 = 30.5,
                // truncated to 30 px left and right, none on top and bottom.
                mAlertDialog.setView(customView, (int)(15.0F
                        * context.getResources().getDisplayMetrics().density
                        + 0.5F), 0, (int)(15.0F
                                * context.getResources().getDisplayMetrics().density
                                + 0.5F), 0);
            }
            else
            {
                mAlertDialog.setView(customView);
            }
        }
        else
        {
    			// Devices that isEmuiDevice rejects always get the padded view.
    			mAlertDialog.setView(customView, (int)(15.0F
                        * context.getResources().getDisplayMetrics().density
                        + 0.5F), 0, (int)(15.0F
                                * context.getResources().getDisplayMetrics().density
                                + 0.5F), 0);
        
        }
    }
    
    private static boolean isEmuiDevice()
    {
        boolean result = false;
        try
        {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method method = sp.getDeclaredMethod("get",
                    new Class[]
                    { String.class });
            // Reads the system property through the hidden static SystemProperties.get, so the
            // receiver argument is unused.
            String emui_ro = (String)method.invoke(sp,
                    new Object[]
                    { "ro.build.version.emui" });
            Log.d("isNeed2UseHwEmui",
                    "isNeed2UseHwEmui :" + emui_ro);
            // Case-insensitive substring match, so a value such as "EmotionUI_3.1" counts.
            if (emui_ro != null && emui_ro.toLowerCase(Locale.getDefault())
                    .indexOf("EmotionUI_3".toLowerCase(Locale.getDefault())) != -1)
            {
                result = true;
            }
        }
        catch (ClassNotFoundException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }
        
        // When the property check fails or throws, a version code of 7 or more still marks the
        // device, and the 0 from a failed lookup does not.
        if (!result)
        {
            int emuiVersionCode = getEmuiVersionCode();
            
            result = emuiVersionCode >= 7 ? true : false;
        }
        
        return result;
    }
    
    /**
     * 网络是否可用
     * @param context 上下文
     * @return 网络可用状态
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;
        if (null != context) {
            try
            {
                // 判断WIFI,4G
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Null when there is no active network; any exception, such as a missing service,
                // also yields false.
                NetworkInfo network = cm.getActiveNetworkInfo();
                if (null != network)
                {
                    result = network.isAvailable();
                }
                else
                {
                    result = false;
                }
            }
            catch (Exception ex)
            {
                result = false;
                Log.e(TAG, "Network NotAvailable");
            }
        }
        return result;
    }
    
    private static int getEmuiVersionCode()
    {
        int emuiSdkInt = 0;
        // build.ex
        Object obj = getStaticFieldObj("com.huawei.android.os.BuildEx$VERSION",
                "EMUI_SDK_INT");
        if (obj != null)
        {
            try
            {
                // A non-Integer value throws ClassCastException, caught below, leaving 0; a
                // missing class or field arrives here as null and also gives 0.
                emuiSdkInt = (Integer) obj;
            }
            catch (Exception e)
            {
                emuiSdkInt = 0;
                Log.e(TAG, "getEMUIVersionCode is not a number");
            }
        }
        
        Log.i(TAG, "the emui version code is::" + emuiSdkInt);
        return emuiSdkInt;
    }
    
    /**
     * 获取字符串id
     * 
     * @param context 上下文
     * @param stringId 字符串id字符表示
     * @return 字符串id
     */
    public static int getStringId(Context context, String stringId)
    {
        return context.getResources().getIdentifier(stringId, "string",
                context.getPackageName());
    }
    
    /**
     * 计算字符串的SHA-256摘要并转为十六进制字符串
     * 从一个byte[]数组中取正值出来，然后每两个00、01、02等
     * 
     * @param input 输入字符串
     * @return 摘要的十六进制字符串(1用01表示,255用ff)
     */
    public static String sha256Hex(final String input)
    {
        try
        {
            // Encodes with the platform default charset before hashing.
            byte[] bytes = input.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            byte[] array = messageDigest.digest();
            // Convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i)
            {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes 255, "ff";
                // byte 10 becomes "a", padded to "0a", so the result is always 64 characters.
                String hexString = Integer.toHexString((array[i] & 0xFF));
                if (hexString.length() == 1)
                {
                    sb.append("0");
                }
                sb.append(hexString);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        // Reached only when SHA-256 is unavailable; callers get null.
        return null;
    }
    
    /**
     * 获取layout类型的Id
     * 
     * @param context 上下文
     * @param layout layout名称
     * @return int layout的id
     */
    public static int getLayoutId(Context context, String layout)
    {
        // Returns 0 when no layout of that name exists.
        return context.getResources().getIdentifier(layout, "layout",
                context.getPackageName());
    }
    
}
