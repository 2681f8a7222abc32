/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope: writes the request body and reads the answer.
 * Own code, written from the app's callers.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET services want the parameters in the operation's namespace. */
	public boolean dotNet;
	SoapObject bodyOut;
	Object bodyIn;
	String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first child of the ...Response element; a SOAP fault is thrown. */
	public Object getResponse() throws IOException {
		// Throws a plain IOException, where real kSOAP2 throws a SoapFault that carries the fault
		// code and string.
		if (fault != null)
			throw new IOException("SOAP fault: " + fault);
		SoapObject answer = (SoapObject) bodyIn;
		return answer.getPropertyCount() == 0 ? null : answer.getProperty(0);
	}

	public String writeRequest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties)
			sb.append('<').append(p.getName()).append('>').append(escape(String.valueOf(p.getValue()))).append("</").append(p.getName()).append('>');
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads an answer envelope; the parser stands before its first tag. */
	public void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG || ENV.equals(parser.getNamespace()) && !"Fault".equals(parser.getName()))
				continue;
			Object body = readElement(parser);
			if (ENV.equals(parser.getNamespace()))
				fault = body.toString();
			else
				bodyIn = body;
			return;
		}
		throw new IOException("no SOAP body in the answer");
	}

	static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (parser.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo child = new PropertyInfo();
				child.setName(parser.getName());
				child.setValue(readElement(parser));
				element.addProperty(child);
			}
		}
		if (element.getPropertyCount() > 0)
			return element;
		// Text comes back as a String, where real kSOAP2 gives a SoapPrimitive; an empty element
		// gives an anyType object with no properties.
		return text.length() > 0 ? text.toString() : new SoapObject(element.namespace, "anyType");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
