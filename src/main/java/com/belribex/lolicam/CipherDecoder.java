/*
 * Decrypts a chunk's data according to its type, using keys and salts that subclasses supply.
 * decrypt takes the cipher code from the last two digits of the type and splits the data into a
 * leading IV and the ciphertext after it. It then replaces chunk.data with the output. Codes 3 to
 * 5 derive a key from the subclass's key and salt through AesCipher; code 2 passes the IV and
 * content to AesCipher.transform with no subclass key.
 */
package com.belribex.lolicam;

public abstract class CipherDecoder {
    
    public final void decrypt(ChunkHeader chunk) {
        // A null chunk is ignored.
        if (chunk == null) {
            return;
        }
        // The last two digits of the type select the cipher; other values leave the data unchanged
        switch (chunk.type % 100) {
            // For example, type 102 gives 102 % 100 = 2. A negative type gives a negative
            // remainder in Java, so it falls to default.
            case 2: {
                // The data must hold at least 16 bytes, or the arraycopy below throws before any
                // decryption.
                byte iv[] = new byte[16];
                System.arraycopy(chunk.data, 0, iv, 0, iv.length);

                byte content[] = new byte[chunk.data.length - iv.length];
                System.arraycopy(chunk.data, iv.length, content, 0, content.length);
                AesCipher.transform(iv, content);
                chunk.data = content;
                break;
            }
            case 3: {
                // DES works on 8-byte blocks, so its IV is 8 bytes rather than the 16 used for
                // AES.
                byte iv[] = new byte[8];
                System.arraycopy(chunk.data, 0, iv, 0, iv.length);

                byte content[] = new byte[chunk.data.length - iv.length];
                System.arraycopy(chunk.data, iv.length, content, 0, content.length);

                byte[] desKey = getDesKey();
                byte[] desSalt = getDesSalt();

                // The key length passed to deriveKey is the algorithm's key size in bits: 64 here,
                // 192 for DESede and 128 for AES.
                chunk.data = AesCipher.crypt(
                        "DES", false, AesCipher.deriveKey(new String(desKey),
                        AesCipher.decode(new String(desSalt)), 64), iv, content);

                break;
            }
            case 4: {
                byte iv[] = new byte[8];
                System.arraycopy(chunk.data, 0, iv, 0, iv.length);

                byte content[] = new byte[chunk.data.length - iv.length];
                System.arraycopy(chunk.data, iv.length, content, 0, content.length);

                byte[] desedeKey = getDesedeKey();
                byte[] desedeSalt = getDesedeSalt();

                chunk.data = AesCipher.crypt(
                        "DESede", false, AesCipher.deriveKey(new String(desedeKey),
                        AesCipher.decode(new String(desedeSalt)), 192), iv, content);

                break;
            }
            case 5: {
                byte iv[] = new byte[16];
                System.arraycopy(chunk.data, 0, iv, 0, iv.length);

                byte content[] = new byte[chunk.data.length - iv.length];
                System.arraycopy(chunk.data, iv.length, content, 0, content.length);

                byte[] aesKey = getAesKey();
                byte[] aesSalt = getAesSalt();

                chunk.data = AesCipher.crypt(
                        "AES", false, AesCipher.deriveKey(new String(aesKey),
                        AesCipher.decode(new String(aesSalt)), 128), iv, content);

                break;
            }
            default:
                break;
        }
    }
    
    /**
     * new String(byte[]) turns these bytes into text with the platform default charset.
     */
    public abstract byte[] getAesKey();
    public abstract byte[] getAesSalt();
    public abstract byte[] getDesKey();
    public abstract byte[] getDesSalt();
    public abstract byte[] getDesedeKey();
    public abstract byte[] getDesedeSalt();
}
