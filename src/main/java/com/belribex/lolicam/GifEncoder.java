package com.belribex.lolicam;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * GIF89a writer used by ShareFragment.buildGif, which writes the header, descriptors and trailer
 * itself and calls the steps here for each frame: pixels out of the bitmap, a 256-colour palette
 * for them, the palette and extension blocks, and the LZW image data.
 */
public class GifEncoder {

    /** Frame delay in hundredths of a second. */
    public int delay = 0;
    /** Loop count of the NETSCAPE2.0 block; 0 loops forever, -1 writes no block. */
    public int repeat = -1;
    /** Sampling step of the palette search: 1 looks at every pixel, 5 at every fifth. */
    public int quality = 10;
    public OutputStream out;
    public boolean closeStream = false;
    public boolean started = false;
    public boolean hasFixedSize = false;
    public int fixedWidth;
    public int fixedHeight;
    public int width;
    public int height;
    public Bitmap image;
    /** RGB bytes of the current frame. */
    public byte[] pixels;
    /** Palette index per pixel. */
    public byte[] indexedPixels;
    /** 256 RGB entries. */
    public byte[] colorTab;
    /** Colour table size as written in the packed bytes: 7 means 2^(7+1) = 256 entries. */
    public int palSize = 7;
    public int transIndex;
    public boolean firstFrame = true;

    public void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /** Little-endian 16-bit value. */
    public void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /** Takes the image's RGB bytes, scaling it first when it is not width x height. */
    public void getImagePixels() {
        Bitmap source = image;
        if (source.getWidth() != width || source.getHeight() != height) {
            source = Bitmap.createScaledBitmap(source, width, height, true);
        }
        int[] argb = new int[width * height];
        source.getPixels(argb, 0, width, 0, 0, width, height);
        pixels = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            pixels[i * 3] = (byte) (argb[i] >> 16);
            pixels[i * 3 + 1] = (byte) (argb[i] >> 8);
            pixels[i * 3 + 2] = (byte) argb[i];
        }
    }

    /**
     * Builds the palette from the 256 most frequent colours (5 bits a channel, sampled every
     * quality pixels) and maps every pixel to its nearest palette entry.
     */
    public void analyzePixels() {
        int count = pixels.length / 3;
        int[] histogram = new int[32768];
        int step = Math.max(1, quality);
        for (int i = 0; i < count; i += step) {
            histogram[key(i)]++;
        }
        Integer[] order = new Integer[32768];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        final int[] counts = histogram;
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return counts[b] - counts[a];
            }
        });
        colorTab = new byte[768];
        int colors = 0;
        while (colors < 256 && counts[order[colors]] > 0) {
            int k = order[colors];
            colorTab[colors * 3] = (byte) (((k >> 10) & 31) << 3 | 4);
            colorTab[colors * 3 + 1] = (byte) (((k >> 5) & 31) << 3 | 4);
            colorTab[colors * 3 + 2] = (byte) ((k & 31) << 3 | 4);
            colors++;
        }
        int[] nearest = new int[32768];
        Arrays.fill(nearest, -1);
        indexedPixels = new byte[count];
        for (int i = 0; i < count; i++) {
            int k = key(i);
            if (nearest[k] < 0) {
                nearest[k] = findClosest(k, Math.max(1, colors));
            }
            indexedPixels[i] = (byte) nearest[k];
        }
        palSize = 7;
        pixels = null;
    }

    /** 15-bit colour key of pixel i. */
    public final int key(int i) {
        return ((pixels[i * 3] & 0xf8) << 7) | ((pixels[i * 3 + 1] & 0xf8) << 2) | ((pixels[i * 3 + 2] & 0xff) >> 3);
    }

    public final int findClosest(int k, int colors) {
        int r = ((k >> 10) & 31) << 3 | 4;
        int g = ((k >> 5) & 31) << 3 | 4;
        int b = (k & 31) << 3 | 4;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < colors; i++) {
            int dr = r - (colorTab[i * 3] & 0xff);
            int dg = g - (colorTab[i * 3 + 1] & 0xff);
            int db = b - (colorTab[i * 3 + 2] & 0xff);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    public void writePalette() throws IOException {
        out.write(colorTab, 0, colorTab.length);
        for (int i = colorTab.length; i < 3 * 256; i++) {
            out.write(0);
        }
    }

    /** Application extension that makes viewers loop the animation repeat times (0 = always). */
    public void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    /** Graphic control extension: no transparency, no disposal, the frame delay. */
    public void writeGraphicCtrlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0);
        writeShort(delay);
        out.write(transIndex);
        out.write(0);
    }

    public void writePixels() throws IOException {
        new LzwEncoder(width, height, indexedPixels, 8).encode(out);
    }
}
