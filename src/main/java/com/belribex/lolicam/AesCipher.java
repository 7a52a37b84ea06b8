package com.belribex.lolicam;

/**
 * The cipher helpers of the bundled data (shader sources and textures in res/raw, chunk types 2
 * to 5). Their keys are not part of this build, so every member refuses: the bundled data that
 * needs them can't be read, and its callers take their own failure path.
 */
public class AesCipher {

    private static byte[] refuse() {
        throw new IllegalStateException("The keys of the bundled data are not available in this build.");
    }

    /** A block-cipher run over data with key (and iv unless null); refused. */
    public static byte[] transform(String algorithm, String mode, String padding, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        return refuse();
    }

    public static byte[] decrypt(String algorithm, String mode, String padding, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        return refuse();
    }

    /** A CBC run with PKCS5 padding (chunk types 3 to 5); refused. */
    public static byte[] crypt(String algorithm, boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        return refuse();
    }

    /** The key of the given length in bits made from a password and salt; refused. */
    public static byte[] deriveKey(String password, byte[] salt, int bits) {
        return refuse();
    }

    /** The salt of a chunk key; refused with the key it belongs to. */
    public static byte[] decode(String base64) {
        return refuse();
    }

    /** Type-2 chunks are encrypted with the application's own key; refused. */
    public static void transform(byte[] iv, byte[] data) {
        refuse();
    }
}
