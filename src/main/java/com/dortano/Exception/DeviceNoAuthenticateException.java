/*
 * Declares an unchecked Error subtype that carries only a serialization version id.
 */
package com.dortano.Exception;

public class DeviceNoAuthenticateException extends ExceptionInInitializerError {
	private static final long serialVersionUID = -2417301584108923656L;

}
