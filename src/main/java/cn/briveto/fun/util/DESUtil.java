/*
 * Encrypts text to a Base64 string. DESencrypt fixes the key to ConsInterface.ENCRYPT_KEY and
 * delegates to encrypt.
 */
package cn.briveto.fun.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import cn.briveto.fun.common.ConsInterface;

/**
 * DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of the key, output as standard Base64 without line wraps.
 */
public class DESUtil {

    public static String DESencrypt(String data) throws Exception {
        return encrypt(data, ConsInterface.ENCRYPT_KEY);
    }

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
