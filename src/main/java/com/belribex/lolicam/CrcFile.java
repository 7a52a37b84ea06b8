/*
 * A File that also carries a CRC value, which stays -1 until assigned.
 */
package com.belribex.lolicam;

import java.io.File;

public class CrcFile extends File {

	public long crc = -1;

	public CrcFile(final File dir, final String name) {
		super(dir, name);
	}
}
