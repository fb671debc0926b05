/*
 * Uploads a document through the createSimple operation of a document-management SOAP service,
 * given a session token, a target path and the raw bytes. The bytes are Base64-encoded into a
 * typed SOAP value and the call blocks on HTTP. SOAP faults and XML parse errors are rethrown as
 * IOException, and a successful reply is only logged.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentClient {

	private static final String NAMESPACE = "http://endpoint.ws.openkm.com/";
	private static final String URL = "http://10.0.2.2:8080/OpenKM/OKMDocument";
	private static final String SOAP_ACTION = "\"\"";
	private static final String TAG = "OKM_DOC_CLIENT";

	public static void create(final String token, final String docPath, final byte[] content) throws IOException {
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			SoapObject request = new SoapObject(NAMESPACE, "createSimple");
			request.addProperty("token", token);
			request.addProperty("docPath", docPath);
			// Base64 encode
			SoapPrimitive baseContent = new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/", "base64", Base64
					.encode(content));
			// Typing the Base64 text with the SOAP-encoding base64 type lets the server read it
			// back as binary content rather than as a plain string.
			request.addProperty("content", baseContent);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			// Sends the same UTF-8 XML declaration that the login request uses.
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();
			Log.i(TAG, "SOAP Result... " + result);
		} catch (SoapFault sf) {
			Log.e(TAG, "Code: " + sf.faultcode + ", String: " + sf.faultstring);
			throw new IOException(sf.faultstring);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}
}
