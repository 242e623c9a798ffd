/*
 * Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64 (no registry here serves ksoap2):
 * once registered, byte[] arguments go out as base64 text.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		// Only writing is affected here; ksoap2's register adds base64Binary mappings, so such
		// values in answers also read back as byte[].
		envelope.base64 = true;
	}
}
