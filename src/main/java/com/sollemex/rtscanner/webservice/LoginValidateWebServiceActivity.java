/*
 * An activity that shows the main1 layout with a search button, together with a SOAP login check
 * and a formatter for a weather reply. checkUserLogin posts the user id, password and two OEM
 * strings held in fields to a .NET-style service. It shows the raw reply in a toast and returns
 * true only when the reply's leading token is "anyType{}". parseWeather builds multi-line text
 * from three numbered properties of a reply and shows it in a toast.
 */
package com.sollemex.rtscanner.webservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sollemex.rtscanner.R;

import java.io.UnsupportedEncodingException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginValidateWebServiceActivity extends Activity {

	private static String URL = "http://192.168.204.91:8806/ClientHandle.asmx";

	// 命名空间
	private static final String NAMESPACE = "http://vendor.example/";
	// 调用的方法名称
	private static final String METHOD_NAME = "checkUserLogin";
	private String strOemInfo;
	private String strOemType;
	private Object response;
	private static String SOAP_ACTION = "http://vendor.example/checkUserLogin";
	private boolean loginSuccess;
	private SoapObject detail;
	private String strResult;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);

		Button okButton = (Button) findViewById(R.id.btn_Search);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 返回今天天气数据
	private String weatherToday;

	public boolean checkUserLogin(String strUID, String strPass) {
		try {
			System.out.println("rpc------");
			// 第一步：创建SoapObject对象，并指定WebService的命名空间和调用的方法名
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			System.out.println("rpc" + rpc);
			System.out.println("strUID is " + strUID);
			// 第二步:设置参数,在webservice中参数的顺序是按照addProperty的先后顺序
			rpc.addProperty("UID", strUID);
			rpc.addProperty("Pass", strPass);
			rpc.addProperty("OemInfo", strOemInfo);
			rpc.addProperty("OemType", strOemType);

			// 第三步：创建SoapSerializationEnvelope，并传入版本信息
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet and the MarshalBase64 registration on the following lines make byte-array
			// values go out as base64 in the .NET request form.
			envelope.bodyOut = rpc;
			// 设置是否调用的是.net开发的WebService
			envelope.dotNet = true;
			(new MarshalBase64()).register(envelope);
			envelope.setOutputSoapObject(rpc);

			// 第四步：创建HttpTransportSE，并指定WebService的路络
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;

			// 第五步：调用WebService
			ht.call(SOAP_ACTION, envelope);

			// 第六步：使用getResponse()方法获得WebService的返回结果detail
			detail = (SoapObject) envelope.getResponse();
			System.out.println("detail" + detail);
			// Toast.makeText needs a thread with a Looper, so this method has to run on such a
			// thread, usually the UI thread, or it throws and returns false.
			Toast.makeText(this, detail.toString(), Toast.LENGTH_LONG).show();
			// 解析数据
			strResult = detail.toString().split(" ")[0];
			// "anyType{}" is how ksoap2 prints an empty element, so an empty first reply value
			// means the login was accepted; any other leading token means it was not.
			if (strResult.equals("anyType{}"))
				loginSuccess = true;
			else
				loginSuccess = false;
			Log.e("checkUserLogin", strResult);
			return loginSuccess;

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	// 解析返回的天气数据并用Toast显示
	private void parseWeather(SoapObject detail)
			throws UnsupportedEncodingException {
		// Property 6 must contain a space: its first word becomes the date and its second the
		// weather, so "Mon Sunny" gives 今天：Mon and 天气：Sunny. Without a space, index 1 throws
		// ArrayIndexOutOfBoundsException, which is not caught here. Properties 5 and 7 supply the
		// temperature and the wind.
		String date = detail.getProperty(6).toString();
		weatherToday = "今天：" + date.split(" ")[0];
		weatherToday = weatherToday + "\n天气：" + date.split(" ")[1];
		weatherToday = weatherToday + "\n气温："
				+ detail.getProperty(5).toString();
		weatherToday = weatherToday + "\n风力："
				+ detail.getProperty(7).toString() + "\n";
		System.out.println("weatherToday is " + weatherToday);
		Toast.makeText(this, weatherToday, Toast.LENGTH_LONG).show();
	}
}
