package com.belribex.lolicam;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * javax.crypto helpers for the bundled data: block-cipher runs with a given key, key derivation
 * from a password and salt, and Base64 decoding. Keys come from the callers; the one built-in key
 * of the packaged chunks (type 2) is not part of this build.
 */
public class AesCipher {

    /**
     * Runs algorithm/mode/padding over data with key (and iv unless null). For example
     * ("AES", "ECB", "PKCS5Padding", false, key, null, data) decrypts an AES/ECB block run.
     */
    public static byte[] transform(String algorithm, String mode, String padding, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) {
            cipher.init(opmode, keySpec);
        } else {
            cipher.init(opmode, keySpec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String algorithm, String mode, String padding, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        return transform(algorithm, mode, padding, encrypt, key, iv, data);
    }

    /**
     * CBC with PKCS5 padding; null when the run fails.
     */
    public static byte[] crypt(String algorithm, boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        try {
            return transform(algorithm, "CBC", "PKCS5Padding", encrypt, key, iv, data);
        } catch (Exception e) {
            return null;
        }
    }

    /** PBKDF2 (HMAC-SHA1, 1000 rounds) key of the given length in bits. */
    public static byte[] deriveKey(String password, byte[] salt, int bits) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, bits);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Type-2 chunks are encrypted with the application's own key, which this build does not hold,
     * so they cannot be read.
     */
    public static void transform(byte[] iv, byte[] data) {
        throw new IllegalStateException("The key of type-2 chunks is not available in this build.");
    }
}
