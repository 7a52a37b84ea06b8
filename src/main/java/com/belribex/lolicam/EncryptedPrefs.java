/*
 * Reads and writes single SharedPreferences entries whose values are encrypted under
 * CipherUtils.getKey(), decrypting on read and saving on write through ShapeFactory.saveMap with a
 * one-entry map. Both methods lock on the class and return early on a null context or an empty
 * name or key. They swallow every Throwable, so a failed read returns null and a failed write does
 * nothing.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class EncryptedPrefs {

	/**
	 * 获取加密的String内容.
	 * 
	 * @return 返回的内容 ，出错则返回null.
	 */
	public static String getSecureValue(Context context, String name, String key) {
		synchronized (EncryptedPrefs.class) {
			if (context == null || ShapeFactory.isEmpty(name) || ShapeFactory.isEmpty(key)) {
				return null;
			}

			String value = null;
			try {
				SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
				// A missing key reads as an empty string, and the check below turns that into
				// null, so decrypt only ever gets stored text.
				value = sp.getString(key, "");
				if (ShapeFactory.isEmpty(value)) {
					return null;
				}
				value = CipherUtils.decrypt(CipherUtils.getKey(), value);
			} catch (Throwable t) {
				value = null;
			}

			return value;
		}
	}

	/**
	 * 存储加密的String内容.
	 */
	public static void putSecureValue(Context context, String name, String key, String value) {
		synchronized (EncryptedPrefs.class) {
			if (ShapeFactory.isEmpty(name) || ShapeFactory.isEmpty(key) || context == null) {
				return;
			}
			try {
				value = CipherUtils.encrypt(CipherUtils.getKey(), value);
				Map<String, String> values = new HashMap<String, String>();
				values.put(key, value);
				ShapeFactory.saveMap(context, name, values);
			} catch (Throwable t) {
			}
		}
	}

}
