/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2): the envelope that writes the request
 * from a SoapObject and reads the response back into SoapObject / SoapPrimitive.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Base64;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** A .NET service wants the properties in the method's namespace. */
    public boolean dotNet;

    /** Set by MarshalBase64: byte[] values travel as base64Binary. */
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The response's first property, or null when it has none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request as SOAP 1.1 XML. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI + "\"><v:Body>");
        writeObject(xml, request.name, request);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    private void writeObject(StringBuilder xml, String tag, SoapObject object) {
        xml.append("<n0:").append(tag).append(" xmlns:n0=\"").append(escape(object.namespace)).append("\">");
        for (int i = 0; i < object.names.size(); i++) {
            String name = (dotNet ? "n0:" : "") + object.names.get(i);
            Object value = object.values.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                writeObject(xml, object.names.get(i), (SoapObject) value);
            } else {
                // Values go out without the i:type attribute that ksoap2 adds unless implicitTypes
                // is set.
                xml.append('<').append(name).append('>').append(escape(text(value))).append("</").append(name).append('>');
            }
        }
        xml.append("</n0:").append(tag).append('>');
    }

    private String text(Object value) {
        if (value instanceof byte[]) {
            if (!base64) {
                throw new RuntimeException("Cannot serialize: " + value);
            }
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        return value.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the response envelope: bodyIn becomes the body's first element, or a fault is thrown. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP body");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            SoapObject fault = readObject(parser, "Fault", new StringBuilder());
            // This stub throws the fault from parse, so call throws it. ksoap2 instead stores it
            // in bodyIn, and getResponse throws it.
            throw new SoapFault(field(fault, "faultcode"), field(fault, "faultstring"));
        }
        bodyIn = readObject(parser, parser.getName(), new StringBuilder());
    }

    private static String field(SoapObject fault, String name) {
        int index = fault.names.indexOf(name);
        return index < 0 || fault.values.get(index) == null ? null : fault.values.get(index).toString();
    }

    /** Reads the element the parser stands on, up to its end tag, as a SoapObject of the given type name. */
    private SoapObject readObject(XmlPullParser parser, String type, StringBuilder text) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), type);
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                object.addProperty(parser.getName(), readValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object;
    }

    /** A property's value: its text, null when nil, else its children ("anyType{}" when it has none). */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        SoapObject object = readObject(parser, "anyType", text);
        if (nil) {
            return null;
        }
        if (object.getPropertyCount() == 0 && !text.toString().trim().isEmpty()) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return object;
    }
}
