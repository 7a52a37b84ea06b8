/*
 * Wraps a non-null File so that equality and hash codes follow the File itself, which lets handles
 * serve as map keys or set members, and exposes the file's length.
 */
package com.belribex.lolicam;

import java.io.File;

public class FileHandle {

    public final File file;

    @Override
    public int hashCode() {
        return this.file.hashCode();
    }

    public FileHandle(File file) {
        if (file != null) {
            this.file = file;
            return;
        }
        // Reached only for a null argument, so every constructed handle holds a file.
        throw new NullPointerException();
    }

    /**
     * Null-tolerant factory: returns null for null instead of throwing like the constructor.
     */
    public static FileHandle of(File file) {
        if (file != null) {
            return new FileHandle(file);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FileHandle)) {
            return false;
        }
        return this.file.equals(((FileHandle) obj).file);
    }

    public long getLength() {
        // File.length() returns 0 when the file does not exist.
        return this.file.length();
    }
}
