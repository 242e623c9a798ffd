/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (no registry here serves ksoap2):
 * a SOAP 1.1 envelope with its outgoing body and the answer that came back.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public String encodingStyle;

	/**
	 * The version is ignored in this stub; ksoap2 uses it to choose the envelope and encoding
	 * namespaces.
	 */
	public SoapEnvelope(int version) {
	}
}
