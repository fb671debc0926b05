/*
 * Checks a user name and password against a SOAP Validate operation and records the outcome in
 * instance fields. ValidateLogin sends both values, reads the first response value and sets valid
 * to true only when its text before the first space is exactly true; any exception sets valid to
 * false. Each call overwrites strResult and valid, so they reflect only the latest check.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {

	private static String URL = "http://192.168.1.100/WebService/Service1.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME = "Validate";
	private static String SOAP_ACTION = "http://tempuri.org/Validate";
	private String strResult;
	private boolean valid = false;
	private SoapObject detail;

	public boolean ValidateLogin(String strUserName, String strPassword) {

		try {
			Log.e("ValidateLogin", "SoapObject 开始...");
			// 实例化SoapObject对象
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			Log.e("ValidateLogin", "用户名：" + strUserName);
			// 将用户名和密码封装到sopapobject中
			rpc.addProperty("strUserName", strUserName);
			rpc.addProperty("strPassword", strPassword);

			// 设置调用相关属性
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			// 调用服务过程对象
			HttpTransportSE net = new HttpTransportSE(URL);
			net.debug = true;
			// 调用服务
			net.call(SOAP_ACTION, envelope);
			// 调用服务后，取服务返回的对象
			Object result = envelope.getResponse();

			Log.e("ValidateLogin", result.toString());

			// Example: a response of "true 1" gives strResult "true" and valid true; "True" or
			// "false" gives false.
			strResult = result.toString().split(" ")[0];
			if (strResult.equals("true"))
				valid = true;
			else
				valid = false;
			Log.e("ValidateLogin", strResult);
		} catch (Exception e) {
			Log.e("ValidateLogin", "错误：" + e.getMessage());
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}

	@SuppressWarnings("unused")
	private void parseValidateResult(SoapObject soapObject)
			throws UnsupportedEncodingException {
		// Reads property index 6 of the response, throwing if there are fewer than seven; the same
		// first-word rule then sets valid.
		strResult = soapObject.getProperty(6).toString().split(" ")[0];
		if (strResult.equals("true"))
			valid = true;
		else
			valid = false;
		Log.e("ValidateLogin", strResult);
	}
}
