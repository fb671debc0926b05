/*
 * Sends user, password, old and new serial, map version and activation code to the
 * getActCodeforOpenUpdate operation of a .NET-style SOAP service, and returns the first word of
 * the reply's text form. The reply and result are written to static fields that later calls
 * overwrite. Any exception is logged and reported as an empty string, which callers cannot tell
 * apart from a reply whose text starts with a space.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetActCodeforOpenUpdateWebUtil {
	private static String URL = "http://203.0.113.10:8013/ClientHandle.asmx";

	
	private static final String NAMESPACE = "http://vendor.example/";
	private static final String METHOD_NAME = "getActCodeforOpenUpdate";
	private static SoapObject detail;
	private static String strResult;
	private static String SOAP_ACTION = "http://vendor.example/getActCodeforOpenUpdate";
	private static boolean resultFlag = false;

	public static String getActCodeforCardNew(String strUID, String strPass,String strOldSerialNo,String strNewSerialNo,String strNewMapVer,String strActiveCode) {
		try {
			Log.e("getActCodeforCardNew", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			Log.e("getActCodeforCardNew", "用户名：" + strUID + " 密码：******");
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strOldSerialNo", strOldSerialNo);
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

			detail = (SoapObject) envelope.bodyIn;
			Log.e("getActCodeforCardNew", detail.toString());
			// Splitting on spaces keeps the reply text up to its first space; a text of "x{r=1; }"
			// gives "x{r=1;".
			strResult = detail.toString().split(" ")[0];
			Log.e("getActCodeforCardNew", strResult);
			return strResult;
		} catch (Exception ex) {
			Log.e("getActCodeforCardNew", "错误：" + ex.getMessage());
			ex.printStackTrace();
			return "";
		}
	}
}
