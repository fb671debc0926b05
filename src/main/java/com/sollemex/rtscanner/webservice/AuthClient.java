/*
 * Wraps the login and logout operations of an authentication SOAP 1.1 service as blocking static
 * calls. login sends user and password and returns the reply value as a token string. logout sends
 * that token back and only logs the reply. Both build a request in one namespace and post it to
 * one fixed endpoint. Both rethrow SOAP faults and XML parse errors as IOException, so callers
 * deal with a single exception type.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AuthClient {

	private static final String NAMESPACE = "http://endpoint.ws.openkm.com/";

	
	private static final String URL = "http://10.0.2.2:8080/OpenKM/OKMAuth";

	
	private static final String SOAP_ACTION = "\"\"";
	private static final String TAG = "OKM_AUTH_CLIENT";

	/**
	 * Returns the text form of the primitive reply. A SoapFault is logged with its code and text,
	 * then rethrown carrying only the fault string.
	 */
	public static String login(final String user, final String password) throws IOException {
		try {
			SoapObject request = new SoapObject(NAMESPACE, "login");
			request.addProperty("user", user);
			request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			// Puts a UTF-8 XML declaration in front of the request body; logout does not set this,
			// so its requests go out without it.
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			// the result is the session token, so it is not written to the log
			Log.i(TAG, "SOAP Result... " + (result != null ? "received" : null));
			return result.toString();
		} catch (SoapFault sf) {
			Log.e(TAG, "Code: " + sf.faultcode + ", String: " + sf.faultstring);
			throw new IOException(sf.faultstring);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}

	}

	public static void logout(final String token) throws IOException {
		try {
			SoapObject request = new SoapObject(NAMESPACE, "logout");
			request.addProperty("token", token);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			Log.i(TAG, "SOAP Result... " + result);
		} catch (SoapFault sf) {
			Log.e(TAG, "Code: " + sf.faultcode + ", String: " + sf.faultstring);
			throw new IOException(sf.faultstring);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}
}
