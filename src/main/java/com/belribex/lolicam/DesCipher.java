/*
 * Encrypts and decrypts byte arrays with Triple DES (DESede) in CBC mode with PKCS5 padding, keyed
 * by the bytes of a string. The two methods build the same key, IV and cipher and differ only in
 * mode, so output of one reverses with the other under the same key string.
 */
package com.belribex.lolicam;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 3DES是对称加密算法，又称为Triple DES
public final class DesCipher {

    /**
     * Any failure, such as a key length the provider rejects, is swallowed and yields null, so
     * callers must check the result.
     */
    public static byte[] encrypt3Des(String key, byte[] srcData) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] decrypt3Des(String key, byte[] srcData) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // A wrong key or corrupted input makes the padding check fail, so the method returns
            // null.
            result = cipher.doFinal(srcData);
        } catch (Exception e) {
        }
        return result;
    }
}
