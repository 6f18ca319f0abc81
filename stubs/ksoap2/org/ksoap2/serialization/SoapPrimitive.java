/*
 * Stand-in for ksoap2's SoapPrimitive (see org.ksoap2.SoapEnvelope): a single text value of a
 * reply.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
