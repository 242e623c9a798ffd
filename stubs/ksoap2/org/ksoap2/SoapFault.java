/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault (no registry here serves ksoap2):
 * the SOAP fault an answer held, with its faultstring as the message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	/**
	 * Only the message is kept here; ksoap2's SoapFault also has faultcode, faultstring,
	 * faultactor and detail fields.
	 */
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
