/*
 * Builds a SOAP 1.1 request from a method name, namespace and parameter map, posts it over HTTP to
 * the given endpoint with the given SOAP action, and returns the raw response body as an Object.
 * Every exception on the way is logged and turned into a null return, so callers must check for
 * null before using the result.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyWebServiceUtil {

	private static String URL = "http://203.0.113.10:8013/ClientHandle.asmx";
	private static final String NAMESPACE = "http://scanner-service.example/";
	private static final String METHOD_NAME = "checkUserLogin";
	private static String SOAP_ACTION = "http://scanner-service.example/checkUserLogin";

	/**
	 * Parameters are added in HashMap iteration order, which need not match insertion order; a
	 * null or empty map sends the method element with no children.
	 */
	public static Object comWebService(String METHOD_NAME,HashMap<String, Object> hashMap, String NAMESPACE, String SOAP_ACTION, String URL){

		try {
			Log.e("checkUserLogin", "SoapObject 开始...");
		
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			if (hashMap != null && hashMap.size() > 0) {
				Object[] keys = hashMap.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					rpc.addProperty(keys[i].toString(), hashMap.get(keys[i]));
					Log.e("webservice", keys[i].toString()+"--"+hashMap.get(keys[i]));
				}
			}
			
			Log.e("checkUserLogin", "用户名：");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			Log.e("checkUserLogin", " 密码：");
			HttpTransportSE net = new HttpTransportSE(URL);
			net.debug = true;
			Log.e("checkUserLogin", " net");
			
	        net.call(SOAP_ACTION, envelope);
	        Log.e("checkUserLogin", " call");
	        Object detail = envelope.bodyIn;
	        Log.e("checkUserLogin", " object");
			// If the response body is null, this toString throws, and the catch below returns null
			// instead.
			Log.e("checkUserLogin", detail.toString());
        	
			return detail;
		} catch (Exception e) {
			Log.e("checkUserLogin", "错误：" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
}
