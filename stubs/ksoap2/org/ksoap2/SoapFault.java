/*
 * Stand-in for ksoap2's SoapFault (see SoapEnvelope): a SOAP Fault in a reply, raised as an
 * IOException.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
