/*
 * A checked exception holding only a message; callers must catch or declare it.
 */
package com.zalranex.yhtdoctor.common;

/**
 * 设备参数不合法时抛出
 */
public class SunError extends Exception {
	private static final long serialVersionUID = 1L;

	public SunError(String message) {
		super(message);
	}
}
