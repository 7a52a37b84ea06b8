/*
 * Turns an Envelope of header and body strings into a length-framed byte payload and back. encode
 * optionally compresses the body, then either frames header and body directly or, when encrypted,
 * RSA-encrypts the session key held in publicKey, 3DES-encrypts the body with that key and frames
 * all three pieces. decode reads the first two frames, decrypting and then decompressing the
 * second. Both sides must use the same encrypted flag and session key, and the compression flag
 * travels in CipherResult.
 */
package com.belribex.lolicam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public final class PayloadCodec {
    /**
     * Fixed at construction; decode assumes the payload was produced with the same setting.
     */
    public boolean encrypted;
    /**
     * Session key read once at construction; it is the plaintext sent under RSA and the 3DES key
     * in both directions.
     */
    public String publicKey;

    public PayloadCodec(boolean encrypted) {
        this.encrypted = encrypted;
        this.publicKey = KeyProvider.getPublicKey();
    }

    public final CipherResult encode(Envelope data, boolean compressed) {
        byte[] keyHeaderBytes = data.envelope.getBytes();
        byte[] payloadBytes = data.body.getBytes();
        boolean compressFlagTemp = compressed;
        // If compression throws, the uncompressed bytes are sent and the flag is cleared so the
        // receiver does not try to decompress.
        if (compressed) {
            try {
                payloadBytes = CompressionUtil.compress(payloadBytes);
            } catch (Exception e) {
                compressFlagTemp = false;
            }
        }

        byte[] rsaPayloadBytes = null;

        if (encrypted) {
            String publicKeyTemp = publicKey;
            String sha1Temp = LicenseConfig.publicKey;
            ByteArrayOutputStream out = null;
            try {
                // RSA-encrypt the session key block by block
                byte[] rsaPublicKey = Base64Util.decode(sha1Temp);
                // The RSA public key comes from LicenseConfig as Base64 X.509 SubjectPublicKeyInfo
                // bytes; mode 1 below is Cipher.ENCRYPT_MODE.
                PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(rsaPublicKey));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(1, pubKey);
                byte[] sourceBytes = publicKeyTemp.getBytes("UTF-8");
                int encryptBlock = cipher.getBlockSize();
                out = new ByteArrayOutputStream();
                int dataLength = sourceBytes.length;
                // Each pass encrypts at most one block-size slice; with a block size of 117, 200
                // key bytes go out as slices of 117 and 83, and the results are concatenated.
                for (int offset = 0; offset < dataLength; offset += encryptBlock) {
                    out.write(cipher.doFinal(sourceBytes, offset, dataLength - offset < encryptBlock ? dataLength - offset
                            : encryptBlock));
                }
                rsaPayloadBytes = out.toByteArray();
            } catch (Exception e) {
                // A key-encryption failure aborts encode, so an encrypted request never falls back
                // to sending plaintext.
                throw new IllegalStateException("Session key encryption failed", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
            byte[] encryptPayloadBytes = DesUtil.encrypt3Des(publicKey, payloadBytes);
            // Three frames: header, RSA-encrypted session key, 3DES-encrypted body.
            payloadBytes = pack(keyHeaderBytes, rsaPayloadBytes, encryptPayloadBytes);
        } else {
            payloadBytes = pack(keyHeaderBytes, payloadBytes);
        }
        return new CipherResult(compressFlagTemp, payloadBytes);
    }

    public final Envelope decode(CipherResult result) {
        ByteArrayInputStream in = null;
        String envelope = null;
        String body = null;
        try {
            in = new ByteArrayInputStream(result.payload);

            // Envelope: 5-digit length prefix followed by its bytes
            byte[] lengthBytes = new byte[5];
            in.read(lengthBytes);
            // The five ASCII digits "00012" parse to 12, so the next 12 bytes are read.
            byte[] envelopeBytes = new byte[Integer.parseInt(new String(lengthBytes))];
            in.read(envelopeBytes);
            envelope = new String(envelopeBytes);

            // Body: 5-digit length prefix followed by its bytes
            byte[] SizeBytes = new byte[5];
            in.read(SizeBytes);
            int len = Integer.parseInt(new String(SizeBytes));

            // A zero-length body frame leaves body null and returns the envelope alone.
            if (len > 0) {
                byte[] payloadBytes = new byte[len];
                in.read(payloadBytes);
                if (this.encrypted) {
                    // Decryption comes before decompression, the reverse of encode's
                    // compress-then-encrypt order.
                    payloadBytes = DesUtil.decrypt3Des(this.publicKey, payloadBytes);
                }
                if (result.valid) {
                    payloadBytes = CompressionUtil.decompress(payloadBytes);
                }
                body = new String(payloadBytes);
            }
        } catch (Exception ex) {
            // Non-numeric length digits, decryption errors or decompression errors all yield null
            // rather than an exception.
            return null;

        } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex
                    ) {
                    }
                }
        }
        if (envelope == null && body == null) {
            return null;
        }
        return new Envelope(envelope, body);
    }

    /**
     * Returns null for no buffers; otherwise concatenates every buffer behind its length prefix,
     * wrapping any failure, such as a null buffer, in IllegalArgumentException.
     */
    public static byte[] pack(byte[]... bufs) {
        byte[] retBytes = null;
        if (bufs.length == 0) {
            return null;
        }
        ByteArrayOutputStream sb = null;
        DataOutputStream output = null;
        try {
            sb = new ByteArrayOutputStream();
            output = new DataOutputStream(sb);
            for (int x = 0; x < bufs.length; x++) {
                byte[] buf = bufs[x];
                int len = buf.length;
                // Each chunk is prefixed with its length as 5 ASCII digits
                output.write(String.format(Locale.US, "%05d", len).getBytes());
                output.write(buf);
            }
            output.flush();
            retBytes = sb.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to pack buffers", e);
        } finally {
            if (sb != null) {
                try {
                    sb.close();
                } catch (Exception ex) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
        }
        return retBytes;
    }
}
