/*
 * Calls the getActCodeforCardNew operation of a .NET-style SOAP test service with user, card,
 * serial, map version and activation strings, and maps the reply to a status string. "1" is
 * returned when the reply has no response value or has any properties. Otherwise the first
 * property's text is returned, with an empty text also mapped to "1". The reply and last result
 * sit in static fields shared by all calls.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetActCodeforCardNewWebUtil {
	private static String URL = "http://203.0.113.20:8007/ClentTestService.asmx";

	
	private static final String NAMESPACE = "http://vendor.example/";
	private static final String METHOD_NAME = "getActCodeforCardNew";
	private static SoapObject detail;
	private static String strResult;
	private static String SOAP_ACTION = "http://vendor.example/getActCodeforCardNew";
	private static boolean resultFlag = false;

	public static String getActCodeforCardNew(String strUID, String strPass,String strcardID,String strcardPass,String strNewSerialNo,String strNewMapVer,String strActiveCode) {
		try {
			Log.e("getActCodeforCardNew", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			Log.e("getActCodeforCardNew", "用户名：" + strUID + " 密码：******");
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strcardID", strcardID);
			rpc.addProperty("strcardPass", strcardPass);		
			rpc.addProperty("strNewSerialNo", strNewSerialNo);
			rpc.addProperty("strNewMapVer", strNewMapVer);
			rpc.addProperty("strActiveCode", strActiveCode);			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;

			ht.call(SOAP_ACTION, envelope);
			// getResponse gives the first value in the reply body; a null there returns "1"
			// without reading the body.
			if (envelope.getResponse() != null) {
			detail = (SoapObject) envelope.bodyIn;
			Log.e("getActCodeforCardNew",detail.toString());
			int iReNum =detail.getPropertyCount();
			detail.getProperty("strActiveCode").toString(); 
			
			Log.e("checkUserLogin", "返回数：" + iReNum);				
			if (iReNum > 0) {
				Log.e("checkUserLogin", "结果：" + detail.toString());
				return "1";
			} else
			{				
				// Only reached with zero properties, where the first-property lookup has no
				// element to read and passes control to the catch.
				strResult = detail.getProperty(0).toString();
				if (strResult.equals("") || strResult.equals(null) || strResult == "")
					return "1";
				else 
					return strResult;
			}
			 }
			else
			return "1";
		} catch (Exception ex) {
			Log.e("getActCodeforCardNew", "错误：" + ex.getMessage());
			ex.printStackTrace();
			// Returns the strResult stored by an earlier call of this class, or null if none was
			// ever stored, rather than a fresh value.
			return strResult;
		}
	}
}
