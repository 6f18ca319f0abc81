/*
 * Stand-in for ksoap2's SoapEnvelope: ksoap2 is not served by the package registry here, so
 * stubs/ holds a small working replacement written from the app's own calls.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
