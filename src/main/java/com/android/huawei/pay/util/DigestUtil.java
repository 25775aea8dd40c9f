/*
 * Returns the SHA-256 of a string as lowercase hex, used to compare signature text with a stored
 * digest.
 */
package com.android.huawei.pay.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil
{
  public static String sha256Hex(String input)
  {
    // getBytes uses the platform default charset, which leaves ASCII input such as hex text
    // unaffected.
    byte[] inputBytes = input.getBytes();
    String result;
    try
    {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(inputBytes);
      byte[] digest = messageDigest.digest();
      result = "";
      for (int i = 0; i < digest.length; i++)
      {
        String str = Integer.toHexString(0xFF & digest[i]);
        // toHexString drops leading zeros: byte 0x0a gives "a", which is padded to "0a", so the
        // result is always 64 characters.
        if (str.length() == 1)
          result = new StringBuilder(String.valueOf(result)).append("0").toString();
        result = new StringBuilder(String.valueOf(result)).append(str).toString();
      }
      return result;
    }
    catch (NoSuchAlgorithmException noSuchAlgorithmException)
    {
      // Null when SHA-256 is unavailable; callers compare via equals on a constant, so null simply
      // fails the match.
      result = null;
    }
    return result;
  }
}
