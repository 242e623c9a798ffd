/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (no registry here
 * serves ksoap2): writes bodyOut as a SOAP 1.1 request and reads the answer's first value or fault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * ksoap2 writes through an XmlSerializer and adds namespace declarations and type attributes
	 * to the envelope and its values; this stub writes bare elements and returns them as a String.
	 */
	public String write() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		if (dotNet) {
			xml.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
		} else {
			xml.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(escape(call.namespace)).append("\">");
		}
		for (int i = 0; i < call.names.size(); i++) {
			String name = call.names.get(i);
			xml.append('<').append(name).append('>').append(escape(text(call.values.get(i))))
					.append("</").append(name).append('>');
		}
		xml.append(dotNet ? "</" : "</n0:").append(call.name).append('>');
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	private String text(Object value) {
		if (value instanceof byte[]) {
			if (!base64) {
				throw new RuntimeException("Cannot serialize: byte[] (register MarshalBase64)");
			}
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value == null ? "" : value.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads an answer: bodyIn becomes the first value of the body's element, or a SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		int bodyDepth = -1;
		bodyIn = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (bodyDepth < 0) {
				if ("Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
					bodyDepth = parser.getDepth();
				}
			} else if (parser.getDepth() == bodyDepth + 1 && "Fault".equals(parser.getName())) {
				bodyIn = new SoapFault(faultString(parser));
				return;
			} else if (parser.getDepth() == bodyDepth + 2) {
				bodyIn = readText(parser);
				return;
			}
		}
		if (bodyDepth < 0) {
			throw new XmlPullParserException("no SOAP body in the answer");
		}
	}

	private static String faultString(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		String fault = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT && parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
				fault = readText(parser);
			}
		}
		return fault;
	}

	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString();
	}

	/**
	 * Here the response is the text of the first value as a String; in ksoap2 bodyIn is a
	 * SoapObject and getResponse returns its first property, a SoapPrimitive or SoapObject.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}
}
