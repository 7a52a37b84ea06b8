/*
 * Accepts every file except those whose name starts with the given prefix and the one named
 * MultiDex.lock, so a directory listing through it leaves those names out.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (name.startsWith(this.prefix) || name.equals("MultiDex.lock")) {
            return false;
        }
        return true;
    }
}
