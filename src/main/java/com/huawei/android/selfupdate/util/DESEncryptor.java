/*
 * Encrypts text with Triple DES in CBC mode without padding and returns the result as hex strings.
 * Constructors fit a key to 24 bytes and an IV to 8 bytes, randomly generating either one when it
 * is absent, and turn the key into a SecretKey. The static desEncrypt lazily builds one shared
 * instance from a fixed string key. It draws a fresh IV and passes it to the private encrypt
 * overload, which zero-fills the data to whole blocks before running the cipher. bufferToHex
 * renders both the IV and the ciphertext as uppercase hex.
 */
package com.huawei.android.selfupdate.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESEncryptor
{
    /**
     * Both fields stay null if key setup throws in the constructor; the IV field is only a
     * default, and only the public encrypt uses it.
     */
    private SecretKey key = null;
    private IvParameterSpec iv_param_spec = null;
    
    /**
     * Shared instance for desEncrypt, created on first call by get3DesEncryptor.
     */
    private static DESEncryptor m3DesEncryptor = null;
    
    public DESEncryptor(byte[] key1, byte[] iv)
    {
        // 3DES needs a 24-byte key: generate one or truncate/zero-fill the given one
        if (key1 == null)
        {
            SecureRandom sr = new SecureRandom();
            key1 = new byte[24];
            sr.nextBytes(key1);
        }
        else if (key1.length != 24)
        {
            // Shorter keys keep their bytes and end in zeros, and longer ones are cut; e.g. a
            // 16-byte key fills indexes 0 to 15 and leaves 16 to 23 as zero.
            byte[] tmpKey = key1;
            key1 = new byte[24];
            for (int i = 0; i < tmpKey.length && i < 24; i++)
            {
                key1[i] = tmpKey[i];
            }
        }
        
        // CBC needs an 8-byte IV: generate one or truncate/zero-fill the given one
        if (iv == null)
        {
            SecureRandom sr = new SecureRandom();
            iv = new byte[8];
            sr.nextBytes(iv);
        }
        else if (iv.length != 8)
        {
            byte[] tmpIv = iv;
            iv = new byte[8];
            for (int i = 0; i < tmpIv.length && i < 8; i++)
            {
                iv[i] = tmpIv[i];
            }
        }
        
        try
        {
            // Exceptions here are only printed, leaving key and iv_param_spec null.
            DESedeKeySpec dks = new DESedeKeySpec(key1);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            key = keyFactory.generateSecret(dks);
            iv_param_spec = new IvParameterSpec(iv);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        
    }

    private static DESEncryptor get3DesEncryptor()
    {
        // If construction throws, the field stays null, desEncrypt returns null, and the next call
        // tries again.
        if (null == m3DesEncryptor)
        {
            try
            {
                m3DesEncryptor = new DESEncryptor("PLACEHOLDER_3DES_KEY");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return m3DesEncryptor;
    }

    public static String desEncrypt(String string)
    {
        String cryptograph = "HEX:";
        DESEncryptor desEncrypt = get3DesEncryptor();
        if (null == string || null == desEncrypt)
        {
            return null;
        }
        
        // Result is "HEX:" + hex(IV) + hex(ciphertext), with a fresh IV per message
        byte[] ivBytes = new byte[8];
        new SecureRandom().nextBytes(ivBytes);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // The IV is written first, so a reader of the string finds it in the 16 hex characters
        // after the prefix.
        cryptograph += bufferToHex(ivBytes, 0, ivBytes.length);
        try
        {
            byte[] cryptographBytes = desEncrypt.encrypt(string.getBytes("UTF-8"), ivSpec);
            // For a 5-byte UTF-8 input the ciphertext is one 8-byte block, so the result is 4 + 16
            // + 16 = 36 characters.
            cryptograph += bufferToHex(cryptographBytes, 0, cryptographBytes.length);
            Log.d("HwSelfUpdate", "DesEncrypt done");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return cryptograph;
    }
    
    private static String bufferToHex(byte src[], int start, int length)
    {
        final char hexChar[] =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F' };
        StringBuilder result = new StringBuilder();
        for (int i = start; i < start + length; i++)
        {
            byte b = src[i];
            // b is widened to int with sign extension, so the mask after the shift keeps the index
            // in 0..15; e.g. byte 0xA7 gives 'A' then '7'.
            result.append(hexChar[b >>> 4 & 0xF]);
            result.append(hexChar[b & 0xF]);
        }
        return result.toString();
    }

    public DESEncryptor()
    {
        this(null, null);
    }
    
    public DESEncryptor(String key1) throws UnsupportedEncodingException
    {
        // getBytes with UTF-8 does not fail on a standard Java runtime, but the checked exception
        // still passes to the caller.
        this(key1.getBytes("UTF-8"), null);
    }
    
    public DESEncryptor(byte[] key1)
    {
        this(key1, null);
    }
    
    public IvParameterSpec getIv_param_spec()
    {
        return iv_param_spec;
    }
    
    public void setIv_param_spec(IvParameterSpec iv_param_spec)
    {
        this.iv_param_spec = iv_param_spec;
    }
    
    /**
     * Uses the instance IV, which is random unless given to a constructor or replaced through
     * setIv_param_spec.
     */
    public byte[] encrypt(byte[] data)
    {
        return encrypt(data, iv_param_spec);
    }
    
    private byte[] encrypt(byte[] data, IvParameterSpec ivSpec)
    {
        byte[] encrypted = null;
        
        if (data == null)
        {
            return null;
        }
        
        // NoPadding is used, so zero-fill the data up to the 8-byte block size
        int spare = data.length % 8;
        // E.g. 13 bytes leave spare 5, so the array grows to 16 with three trailing zero bytes; a
        // length that is a multiple of 8 passes through unchanged.
        if (spare != 0)
        {
            byte[] tmpdata = data;
            data = new byte[tmpdata.length + (8 - spare)];
            
            for (int i = 0; i < tmpdata.length; i++)
            {
                data[i] = tmpdata[i];
            }
        }
        
        Cipher cipher = null;
        try
        {
            // A new Cipher is built on each call, so no cipher state is shared between calls.
            cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            encrypted = cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchPaddingException e2)
        {
            e2.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        
        // Null when data is null or when any cipher exception was caught and printed.
        return encrypted;
        
    }
}
