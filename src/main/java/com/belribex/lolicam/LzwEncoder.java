package com.belribex.lolicam;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF图像数据使用的LZW编码器，编码长度可变，最长12位。
 */
public class LzwEncoder {
	public int maxBits = 12; // encoding bits
	/**
	 * Equals 4096 for 12 bits; once reached, the code width stops growing.
	 */
	public int maxMaxCode = 1 << maxBits; // max code value

	/**
	 * Both tables have 5003 slots, and hsize must stay equal to that length.
	 */
	public int[] htab = new int[5003]; // hash table
	public int[] codetab = new int[5003];

	public int hsize = 5003; // table size
	public int freeEnt = 0; // first unused entry

	public boolean clearFlag = false;

	public int gInitBits;

	public int clearCode;
	public int eofCode;

	public int curAccum = 0;
	public int curBits = 0;

	public int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F,
			0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF,
			0x3FFF, 0x7FFF, 0xFFFF };

	public int aCount;

	public byte[] accum = new byte[256];

	public int width, height;
	public byte[] pixels;

	public int initCodeSize;
	// number of pixels left to encode
	public int remaining;
	// current position in pixels
	public int curPixel;

	/*
	 * initCodeSize指初始存放像素的二进制位，最小为2。
	 */
	public LzwEncoder(int width, int height, byte[] pixels, int color_depth) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		initCodeSize = Math.max(2, color_depth);
	}

	// Add a character to the end of the current packet, and if it is 254
	// characters, flush the packet to the stream.
	/**
	 * 编码的数据被分成独立的包，每个包的第一个字节给出该包中的字节数
	 */
	public void addByte(byte b, OutputStream outs) throws IOException {
		accum[aCount++] = b;
		// Packets are flushed at 254 data bytes, so each length prefix fits in one byte.
		if (aCount >= 254 && aCount > 0) {
			outs.write(aCount);
			outs.write(accum, 0, aCount);
			aCount = 0;
		}
	}

	/**
	 * Writes the image data of one frame: the initial code size, the LZW packets and the block
	 * terminator.
	 */
	public void encode(OutputStream os) throws IOException {
		os.write(initCodeSize);
		remaining = width * height;
		curPixel = 0;
		compress(initCodeSize + 1, os);
		os.write(0);
	}

	// Table is full: start over with a clear code
	public void clearBlock(OutputStream outs) throws IOException {
		clearHashTable(hsize);
		freeEnt = clearCode + 2;
		clearFlag = true;
		output(clearCode, outs);
	}

	/**
	 * Variable-width LZW over the pixels with open-addressing hashing: a run of known prefix codes
	 * is extended pixel by pixel, and a new code is emitted whenever the run leaves the table.
	 */
	public void compress(int initBits, OutputStream outs) throws IOException {
		gInitBits = initBits;
		clearFlag = false;
		nBits = gInitBits;
		maxCode = bitMask(nBits);
		clearCode = 1 << (initBits - 1);
		eofCode = clearCode + 1;
		freeEnt = clearCode + 2;
		aCount = 0;
		int ent = nextPixel();
		int hshift = 0;
		for (int fcode = hsize; fcode < 65536; fcode *= 2) {
			++hshift;
		}
		hshift = 8 - hshift;
		clearHashTable(hsize);
		output(clearCode, outs);
		int c;
		outer:
		while ((c = nextPixel()) != -1) {
			int fcode = (c << maxBits) + ent;
			int i = (c << hshift) ^ ent;
			if (htab[i] == fcode) {
				ent = codetab[i];
				continue;
			} else if (htab[i] >= 0) {
				// probe further slots of the same hash
				int disp = i == 0 ? 1 : hsize - i;
				do {
					if ((i -= disp) < 0) {
						i += hsize;
					}
					if (htab[i] == fcode) {
						ent = codetab[i];
						continue outer;
					}
				} while (htab[i] >= 0);
			}
			output(ent, outs);
			ent = c;
			if (freeEnt < maxMaxCode) {
				codetab[i] = freeEnt++;
				htab[i] = fcode;
			} else {
				clearBlock(outs);
			}
		}
		output(ent, outs);
		output(eofCode, outs);
	}

	// Clear out the hash table
	public void clearHashTable(int hsize) {
		// -1 marks an empty slot
		for (int i = 0; i < hsize; ++i)
			htab[i] = -1;
	}

	// Return the next pixel, or -1 at the end of the pixel data
	public final int nextPixel() {
		if (remaining == 0)
			// end of stream
			return -1;

		--remaining;

		byte pix = pixels[curPixel++];

		return pix & 0xff;
	}

	// number of bits/code
	public int nBits;
	public int maxCode;

    // Return the bit mask for the given number of bits
	public final int bitMask(int n_bits) {
		// For example, 9 bits gives 511.
		return (1 << n_bits) - 1;
	}

	/*
	 * Maintain a 32-bit intermediate buffer. The LZW code value is stuffed
	 * into the left side of the buffer; earlier code values are on the right
	 * side. As each full byte is generated, it is output.
	 */
	// Output the code into the LZW buffer
	public void output(int code, OutputStream outs) throws IOException {
		// Drops stale bits above curBits before the new code is ORed in beside the pending ones.
		curAccum &= masks[curBits];

		if (curBits > 0)
			curAccum |= (code << curBits);
		else
			curAccum = code;

		// For example, 3 pending bits plus a 9-bit code makes 12: one byte goes out and 4 bits
		// stay.
		curBits += nBits;

		// Output whole bytes; leftover bits stay in the buffer
		while (curBits >= 8) {
			addByte((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			curBits -= 8;
		}

		// If the next entry is going to be too big for the code size,
		// then increase it, if possible.
		if (freeEnt > maxCode || clearFlag) {
			if (clearFlag) {
				// After a clear code the width goes back to the initial size.
				maxCode = bitMask(nBits = gInitBits);
				clearFlag = false;
			} else {
				++nBits;
				if (nBits == maxBits)
					maxCode = maxMaxCode;
				else
					maxCode = bitMask(nBits);
			}
		}

		if (code == eofCode) {
			// At EOF, write the rest of the buffer.
			while (curBits > 0) {
				// Pads the last partial byte out; curBits may end negative, which only ends the
				// loop.
				addByte((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				curBits -= 8;
			}

			// Writes the final short packet, because addByte only flushes full ones.
			if (aCount > 0) {
				outs.write(aCount);
				outs.write(accum, 0, aCount);
				aCount = 0;
			}
		}
	}
}
