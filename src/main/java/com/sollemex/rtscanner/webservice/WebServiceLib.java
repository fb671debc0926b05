/*
 * Sends a SOAP 1.1 call built from a method name, namespace and parameter map to a given endpoint
 * and returns the response body as a SoapObject. Network, XML parsing and cast failures are
 * printed and yield null; other runtime exceptions reach the caller.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceLib {

	public static SoapObject comWebService(String METHOD_NAME,HashMap<String, Object> hashMap, String NAMESPACE, String SOAP_ACTION, String URL){

		Log.e("webservice",METHOD_NAME);
		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		
		// Keys become property names through toString, in HashMap iteration order; a null or empty
		// map sends no parameters.
		if (hashMap != null && hashMap.size() > 0) {
			Object[] keys = hashMap.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				rpc.addProperty(keys[i].toString(), hashMap.get(keys[i]));
				Log.e("webservice", keys[i].toString()+"--"+hashMap.get(keys[i]));
			}
		}
		Log.e("webservice","SoapSerializationEnvelope");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// dotNet makes ksoap2 qualify the parameters with the namespace, as .NET ASMX services
		// expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		envelope.encodingStyle = "UTF-8";
		Log.e("webservice","HttpTransportSE");
		HttpTransportSE net = new HttpTransportSE(URL);
		net.debug = true;
		SoapObject soapObject;
		try {
			Log.e("webservice", "call" );
			
			net.call(SOAP_ACTION, envelope);
			
			Log.e("webservice", "SOAP_ACTION");
			Log.e("webservice", "SoapObject" );
			soapObject = (SoapObject) envelope.bodyIn;
			// A null body would throw NullPointerException here, which none of the catches below
			// handles.
			Log.e("webservice", "soapObject:"+soapObject.toString() );
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (ClassCastException e) {// SOAP fault: bodyIn is not a SoapObject
			e.printStackTrace();
			return null;
		}
        
		return soapObject;
	
	}
}
