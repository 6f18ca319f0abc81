/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the
 * request as a SOAP 1.1 envelope and reads the single result value, or the Fault, of the reply.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the request as text and keeps only the reply's first result element as a SoapPrimitive;
 * unlike ksoap2, parse throws a reply Fault itself instead of leaving getResponse to throw it.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	SoapObject bodyOut;
	SoapPrimitive bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	/** The request envelope, as the transport sends it. */
	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"" + ENV + "\">"
				+ "<v:Header /><v:Body>");
		xml.append("<n0:").append(bodyOut.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties) {
			if (p.value == null) {
				xml.append('<').append(p.name).append(" i:nil=\"true\" />");
			} else {
				// Every value goes out as d:string and the PropertyInfo type is ignored, whereas
				// ksoap2 writes the schema type that matches the value.
				xml.append('<').append(p.name).append(" i:type=\"d:string\">")
						.append(escape(p.value.toString())).append("</").append(p.name).append('>');
			}
		}
		xml.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads a reply envelope: its Fault is thrown, its result value kept for getResponse. */
	public void parse(InputStream in) throws SoapFault, XmlPullParserException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
		}
		Element reply = body == null ? null : firstElement(body);
		if (reply == null) {
			throw new XmlPullParserException("SOAP reply without a body");
		}
		if ("Fault".equals(reply.getLocalName()) && ENV.equals(reply.getNamespaceURI())) {
			Node faultstring = reply.getElementsByTagName("faultstring").item(0);
			throw new SoapFault(faultstring == null ? reply.getTextContent() : faultstring.getTextContent());
		}
		Element result = firstElement(reply);
		bodyIn = result == null || "true".equals(result.getAttributeNS(XSI, "nil"))
				? null : new SoapPrimitive(result.getTextContent());
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
