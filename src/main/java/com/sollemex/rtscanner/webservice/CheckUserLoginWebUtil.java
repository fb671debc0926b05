/*
 * Asks a .NET-style SOAP service whether a user id and password are accepted, with two OEM strings
 * sent alongside, and reduces the reply to a boolean. The reply body is read as a SoapObject, and
 * its checkUserLoginResult property or its first property decides the result. Any exception on the
 * way, whether from the network, the cast or a property lookup, falls into the catch and gives
 * false. The password is masked in the log lines.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CheckUserLoginWebUtil {
	private static String URL = "http://203.0.113.10:8013/ClientHandle.asmx";

	
	private static final String NAMESPACE = "http://vendor.example/";
	private static final String METHOD_NAME = "checkUserLogin";
	private static String SOAP_ACTION = "http://vendor.example/checkUserLogin";

	public static boolean checkUserLogin(String strUID, String strPass,String strOemInfo,String strOemType) {
		boolean loginSuccess = false;
		try {
			Log.e("checkUserLogin", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			 Log.e("checkUserLogin", "用户名：" + strUID + " 密码：******");
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strOemInfo", strOemInfo);
			rpc.addProperty("strOemType", strOemType);
			Log.e("checkUserLogin", "用户名：" + strUID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Log.e("checkUserLogin", " 密码：******");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e("checkUserLogin"," net");
			ht.call(SOAP_ACTION, envelope);
			Log.e("checkUserLogin"," call");
			SoapObject detail = (SoapObject) envelope.bodyIn;
			Log.e("checkUserLogin"," object");


			
			Log.e("checkUserLogin", detail.toString() );
			int iReNum =detail.getPropertyCount();
			// These lookups by name read the reply's own strOemInfo and strOemType properties; any
			// exception they raise ends the call with false.
			Log.e("checkUserLogin", "返回数：" + iReNum + " " + detail.getProperty("strOemInfo").toString() + " "
					+ detail.getProperty("strOemType").toString());
			
			// "anyType{}" is the text ksoap2 gives an element with no content, so an empty result
			// property counts as success.
			if (iReNum > 0 && detail.getProperty("checkUserLoginResult").toString().equals("anyType{}")) {
				Log.e("checkUserLogin", "结果：" + detail.toString());
				loginSuccess = true;
				
			} 
			else 
			{
				// Also reached when the result property has content; success then needs the first
				// property's text to be empty. With zero properties, index 0 has no element and
				// the exception path returns false.
				String strResult = detail.getProperty(0).toString();
				if (strResult.equals("") || strResult.equals(null) || strResult == "")
					loginSuccess = true;
				else
					loginSuccess = false;
				Log.e("checkUserLogin", strResult);
			}
			
			return loginSuccess;
		} catch (Exception ex) {
			Log.e("checkUserLogin", "错误：" + ex.getMessage());
			ex.printStackTrace();
			loginSuccess = false;
			return loginSuccess;
		}
	}
}
