/*
 * Holds a string with the time it was last set, stored as "timestamp,value" by toString and read
 * back by parse. update replaces both only when the value changes and the new time is more than
 * 2000 past the old one.
 */
package com.belribex.lolicam;

/**
 * 带有可更新时间戳的Object.
 */
public final class TimedValue {

	public final Object lock;

	public long timestamp;
	public String value;

	public TimedValue(long timestamp, String value) {
		lock = new Object();
		this.timestamp = 0;
		this.value = "";

		this.timestamp = timestamp;
		this.value = value;
	}

	public static TimedValue parse(String value) {
		if (value == null) {
			return new TimedValue(0, "");
		}

		// A limit of 2 keeps commas in the value: "5,a,b" gives 5 and "a,b"; a non-numeric first
		// part throws NumberFormatException.
		String[] strs = value.split(",", 2);
		if (strs.length < 2) {
			return new TimedValue(0, "");
		}

		TimedValue tvo = new TimedValue(Long.parseLong(strs[0]), strs[1]);
		return tvo;
	}

	/**
	 * @return 时间戳及当前值组成的String数据.
	 */
	@Override
	public final String toString() {
		return timestamp + "," + value;
	}

	/**
	 * 仅当时间戳超时且值有变化时才更新值.
	 * 
	 * @return 是否更新了值.
	 */
	public final boolean update(long timestamp, String value) {
		synchronized (lock) {
			boolean valueChanged = !((value == null || value.equals(this.value)));
			// Example: stored 1000, new 3001 gives 2001, which counts as expired; 3000 does not.
			boolean timestampExpired = (timestamp - this.timestamp) > 2000L;
			// 时间戳过期 && 值有变化时才认为是一次有效更新.
			boolean effective = valueChanged && timestampExpired;
			if (effective) {
				this.timestamp = timestamp;
				this.value = value;
			}
			return effective;
		}
	}

	/**
	 * @return the value
	 */
	public final String getValue() {
		return value;
	}
}
