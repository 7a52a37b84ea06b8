/*
 * Holds three soft references to values of one type, each null at first.
 */
package com.belribex.lolicam;

import java.lang.ref.SoftReference;

public class TripleSoftRef<T> {
	public SoftReference<T> firstRef = null;
	public SoftReference<T> secondRef = null;
	public SoftReference<T> thirdRef = null;
}
