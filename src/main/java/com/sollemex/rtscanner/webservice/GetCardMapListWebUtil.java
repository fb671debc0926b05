/*
 * Calls the GetCardMapList operation of a .NET-style SOAP test service, sending the card id as the
 * strUID parameter and the map list as strPass. It reads the reply's strMapList property for
 * logging and turns the reply into a status string. The reply and last result are kept in static
 * fields.
 */
package com.sollemex.rtscanner.webservice;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetCardMapListWebUtil {
	private static String URL = "http://203.0.113.20:8007/ClentTestService.asmx";

	
	private static final String NAMESPACE = "http://vendor.example/";
	private static final String METHOD_NAME = "GetCardMapList";
	private static SoapObject detail;
	private static String strResult;
	private static String SOAP_ACTION = "http://vendor.example/GetCardMapList";
	private static boolean resultFlag = false;

	public static String getActCodeforCardNew(String cardID, String strMapList) {
		try {
			Log.e("getActCodeforCardNew", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			Log.e("getActCodeforCardNew", "cardID：" + cardID + " strMapList："
					+ strMapList);
			// 参数列表
			rpc.addProperty("strUID", cardID);
			rpc.addProperty("strPass", strMapList);

			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			// 创建HttpTransportSE对象。传递WebService的地址
			Log.e("getActCodeforCardNew", "setOutputSoapObject");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e("getActCodeforCardNew", "debug");
			// * 调用call方法时，要传递两个参数一个是soapaction和上面**envelope (SOAP请求信息)
			ht.call(SOAP_ACTION, envelope);
			Log.e("getActCodeforCardNew", "call");
			// *获取返回的数据
			detail = (SoapObject) envelope.bodyIn;
			int iReNum = detail.getPropertyCount();
			// Looking this up by name requires the reply to carry strMapList; any exception it
			// raises returns "1" from the catch.
			String strMapV = detail.getProperty("strMapList").toString();
			Log.e("getActCodeforCardNew", detail.toString()
					+ "版本号：" + strMapV.trim());

			// Any reply with at least one property is reported as "1", whatever the property
			// values are.
			if (iReNum > 0) {
				Log.e("checkUserLogin", "结果：" + detail.toString());
				return "1";
			} else {
				strResult = detail.getProperty(0).toString();
				if (strResult.equals("") || strResult.equals(null)
						|| strResult == "")
					return "1";
				else
					return strResult;
			}
		} catch (Exception ex) {
			Log.e("getActCodeforCardNew", "错误：" + ex.getMessage());
			ex.printStackTrace();
			// Failures also yield "1", so callers get the same value for an error as for a reply
			// with properties.
			return "1";
		}
	}
}
