/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2): posts an envelope's request with its
 * SOAPAction through java.net.HttpURLConnection and reads the reply into the envelope.
 */
package org.ksoap2.transport;

import org.kxml2.io.KXmlParser;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;

    private final int timeout;

    private String xmlVersionTag = "";

    /**
     * debug is never read here, so no request or response dump is kept, unlike ksoap2, which
     * stores both in requestDump and responseDump when debug is set.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = (xmlVersionTag + soap.write()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null || status >= 400 && !String.valueOf(connection.getContentType()).contains("xml")) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try (InputStream body = in) {
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(body, "UTF-8");
            soap.parse(parser);
        } finally {
            connection.disconnect();
        }
    }
}
