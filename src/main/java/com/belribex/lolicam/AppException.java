/*
 * Wraps a failure as an IOException with a message and, optionally, its cause.
 */
package com.belribex.lolicam;

import java.io.IOException;

/*
异常封装类
*/
public class AppException extends IOException {

	public AppException(String message, Throwable cause) {
		super(message);
		this.initCause(cause);
	}

	public AppException(String message) {
		super(message);
	}

}
