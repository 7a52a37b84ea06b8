/*
 * Supplies the key and salt bytes that CipherDecoder's decryption uses, and reads chunk files
 * through AppUtils.readChunkFile. Each getter picks a UTF-8 string by the context's package name
 * and caches the bytes in its own field, so later calls return the same array. loadSegment reads a
 * file, keeps only the chunk that TypeFilter matches for a height and width, and decrypts it.
 * loadChunks instead hands every chunk read to a caller's callback through DelegatingCallback. The
 * getters depend only on the constructor's context, while the context passed to either loader is
 * used for reading the file.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppKeyProvider extends CipherDecoder {

    /**
     * Its package name selects the key set used by every getter.
     */
    public Context context;

    public AppKeyProvider(Context context) {
        this.context = context;
    }

    /**
     * TypeFilter gets height before width, in the same order as this signature. The chunk kept is
     * passed to decrypt and then returned.
     */
    public ChunkHeader loadSegment(Context context, String fileName, int height, int width) throws IOException {
        // TypeFilter writes the matching chunk into this one-element array. If no chunk
        // matches, null is passed to decrypt and returned.
        final ChunkHeader[] passwordHolder = new ChunkHeader[1];
        // The filter stores the matching chunk in the holder.
        AppUtils.readChunkFile(context, fileName, new TypeFilter(this, height, width, passwordHolder));
        decrypt(passwordHolder[0]);
        return passwordHolder[0];
    }

    /**
     * Lazy caches, one per getter: B DES key, C DES salt, D DESede key, E DESede salt, F AES key,
     * G AES salt.
     */
    public byte[] keyPartB;
    public byte[] keyPartC;
    public byte[] keyPartD;
    public byte[] keyPartE;
    public byte[] keyPartF;
    public byte[] keyPartG;

    /**
     * DESede salt. The cached array is returned once any branch has matched.
     */
    @Override
    public byte[] getDesedeSalt() {
        if (keyPartE != null) {
            return keyPartE;
        }
        // Two package names share each of the first and last values. For a package not listed,
        // keyPartE stays null, so null is returned and the comparisons run again on the next call.
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartE = "DESEDE_SALT_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartE;
    }

    /**
     * AES key, chosen and cached in keyPartF by the same package-name rules as the DESede salt,
     * with null for an unlisted package.
     */
    @Override
    public byte[] getAesKey() {
        if (keyPartF != null) {
            return keyPartF;
        }
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartF = "AES_KEY_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartF = "AES_KEY_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartF = "AES_KEY_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartF = "AES_KEY_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartF = "AES_KEY_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartF = "AES_KEY_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartF;
    }

    /**
     * AES salt, chosen and cached in keyPartG by the same package-name rules.
     */
    @Override
    public byte[] getAesSalt() {
        if (keyPartG != null) {
            return keyPartG;
        }
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartG = "AES_SALT_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartG = "AES_SALT_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartG = "AES_SALT_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartG = "AES_SALT_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartG = "AES_SALT_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartG = "AES_SALT_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartG;
    }

    /**
     * DES key, chosen and cached in keyPartB by the same package-name rules.
     */
    @Override
    public byte[] getDesKey() {
        if (keyPartB != null) {
            return keyPartB;
        }
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartB = "DES_KEY_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartB = "DES_KEY_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartB = "DES_KEY_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartB = "DES_KEY_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartB = "DES_KEY_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartB = "DES_KEY_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartB;
    }

    /**
     * DES salt, chosen and cached in keyPartC by the same package-name rules.
     */
    @Override
    public byte[] getDesSalt() {
        if (keyPartC != null) {
            return keyPartC;
        }
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartC = "DES_SALT_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartC = "DES_SALT_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartC = "DES_SALT_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartC = "DES_SALT_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartC = "DES_SALT_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartC = "DES_SALT_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartC;
    }


    /**
     * DESede key, chosen and cached in keyPartD by the same package-name rules.
     */
    @Override
    public byte[] getDesedeKey() {
        if (keyPartD != null) {
            return keyPartD;
        }
        if (context.getPackageName().equals("com.belribex.lolicam") || context.getPackageName().equals("com.belribex.lolicam.huawei")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_1".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.vapor")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.hithway.belribex")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_3".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.belribex.macaronpink")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_4".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.dreamycam")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_5".getBytes(StandardCharsets.UTF_8);
        } else if (context.getPackageName().equals("com.cameras.sphoto") || context.getPackageName().equals("com.cameraapp.stickereditor")) {
            keyPartD = "DESEDE_KEY_PLACEHOLDER_6".getBytes(StandardCharsets.UTF_8);
        }
        return keyPartD;
    }


    public void loadChunks(Context context, String fileName, ChunkCallback callback) throws IOException {
        // The null check runs before the file is opened, so a missing callback fails without doing
        // any I/O.
        if (callback == null) {
            throw new NullPointerException("ChunkCallback can not be null.");
        }
        // DelegatingCallback is given both this provider and the caller's callback for each chunk
        // read.
        AppUtils.readChunkFile(context, fileName, new DelegatingCallback(this, callback));
    }

}
