/*
 * Lets a logged-in user pick a problem category and a product type, then opens AddProblemsActivity
 * with both choices plus the login extras. Choosing a category in the first spinner starts a
 * thread that calls the getProblemType SOAP method with a data code. That method leaves a
 * comma-separated list in `strType`, and the UI thread splits the list and fills the second
 * spinner through `initType`. A second button opens MyProblemsActivity with the username, and the
 * back button finishes with RESULT_OK.
 */
package com.sollemex.rtscanner.problems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 类说明
 *选择产品类别与产品型号
 */
public class SelectProblemTypeActivity extends Activity {

	private static final String NAMESPACE = "http://service-host.example/";
	private static String URL = "http://www.service-host.example/feedback/WebServiceForMoblie.asmx";
	private static String SOAP_ACTION = "http://service-host.example/getProblemType";
	private static final String METHOD_NAME = "getProblemType";
	/**
	 * Static, so the last response body is held across instances and replaced by each completed
	 * call.
	 */
	private static SoapObject detail = null;

	/**
	 * Backs the category spinner; `Spinnerlist` below backs the type spinner and is cleared and
	 * refilled on each category change.
	 */
	private List<String> listSpinner = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private List<String> Spinnerlist = new ArrayList<String>();
	/**
	 * Order matters: positions 0 and 1 map to the two data codes in SpinnerSelectedListener.
	 */
	String strSpinner[] = { "软件", "数据" };

	/*
	 * 声明控件
	 */
	private Spinner spinner_selectproduct_class,
			spinner_selectproduct_type;
	private Button btnOk;
	private ImageButton imgbtnMyProblems;
	private ImageButton img_selectproduct_btnBack;
	
	/**
	 * 用户登陆成功返回省份，城市，用户信息
	 */
	String city = "";
	String province = "";
	/**
	 * Written on the worker thread by `getProblemType` and read on the UI thread after
	 * runOnUiThread.
	 */
	private String strType="";
	private String strUserInfo="";
	private String userName = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_problemtype);

		/*
		 * 获取控件界面布局
		 */
		spinner_selectproduct_class = (Spinner) this
				.findViewById(R.id.spinner_selectproduct_class);
		spinner_selectproduct_type = (Spinner) this
				.findViewById(R.id.spinner_selectproduct_type);
		btnOk = (Button) this.findViewById(R.id.btn_selectproduct_OK);
		imgbtnMyProblems = (ImageButton) this
				.findViewById(R.id.img_selectproduct_btnChange);
		img_selectproduct_btnBack = (ImageButton) this
				.findViewById(R.id.img_selectproduct_btnBack);

		/*
		 * 获取省份和城市
		 */
		Intent intent = this.getIntent();
		province = intent.getStringExtra("province");
		city = intent.getStringExtra("city");
		// The login screen sends this under the key USERINFO, but it is forwarded below under
		// strUserInfo.
		strUserInfo = intent.getStringExtra("USERINFO");
		userName = intent.getStringExtra("userName");
	    Log.e("dsd", userName);

	    //初始化产品类别
	    for (int i = 0; i < strSpinner.length; i++){
			listSpinner.add(strSpinner[i]);}
		// strSpinner为Spinner的内容数组，默认的spinner文本框样式为simple_spinner_item
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSpinner);
		// 设置下拉样式simple_spinner_dropdown_item
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 添加内容到Spinner
		spinner_selectproduct_class.setAdapter(adapter);
		// Android Spinners report their initial selection once laid out, so the types for position
		// 0 are fetched when the screen opens.
		spinner_selectproduct_class.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner_selectproduct_class.setVisibility(View.VISIBLE);
		

		// 确定按钮监听事件
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type spinner has no adapter until the first fetch completes, so
				// getSelectedItem returns null until then.
				if (spinner_selectproduct_type.getSelectedItem() == null) {
					return; // 产品型号尚未取回
				}
				/*
				 * 打开新界面，传递登陆成功后的省份和城市信息
				 */
				Intent intent = new Intent();
				intent.putExtra("province", province);
        		intent.putExtra("city", city);
        		// Forwarded under the key strUserInfo, not USERINFO.
        		intent.putExtra("strUserInfo", strUserInfo);
        		intent.putExtra("userName", userName);
        		intent.putExtra("class", spinner_selectproduct_class.getSelectedItem().toString());
        		intent.putExtra("type", spinner_selectproduct_type.getSelectedItem().toString());
        		intent.setClass(SelectProblemTypeActivity.this.getApplicationContext(),AddProblemsActivity.class);
        		startActivity(intent);
			}

		});

		// 「我的问题」按钮的监听事件
		imgbtnMyProblems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开我的问题界面
				Intent intent = new Intent();
				intent.putExtra("userName", userName);
				intent.setClass(
						SelectProblemTypeActivity.this.getApplicationContext(),
						MyProblemsActivity.class);
				startActivity(intent);

			}
		});

		img_selectproduct_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectProblemTypeActivity.this.setResult(RESULT_OK, getIntent());
        		SelectProblemTypeActivity.this.finish();
			}
		});

	}

	/*
	 * 根据class相应初始化type控件
	 */
	private void initType(String[] types) {

		spinner_selectproduct_type.clearAnimation();

		// Clearing first keeps the previous category's types from mixing with the new ones; a
		// fresh adapter is bound each time.
		Spinnerlist.clear();
		for (int i = 0; i < types.length; i++) {
			Spinnerlist.add(types[i]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Spinnerlist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置下拉样式simple_spinner_dropdown_item
		// 添加内容到Spinner
		spinner_selectproduct_type.setAdapter(adapter);
		spinner_selectproduct_type
				.setOnItemSelectedListener(new SpinnerTypeSelectedListener());
		spinner_selectproduct_type.setVisibility(View.VISIBLE);

	}
	/*
	 * 获取产品类别
	 */
	private String getProblemType(String strDataCode) {
		// Returns the result text or an exception message, but callers ignore it and read
		// `strType` instead.
		String strMsg = "";
		try {
			// Reset first, so a failed call leaves "", which splits into one empty entry.
			strType="";
			Log.e("getProblemType", "SoapObject 开始...");

			// 创建SoapObject对象
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("getProblemType", "用户名：" + strDataCode );
			// SoapObject对象传递参数
			rpc.addProperty("strDataCode", strDataCode);
			// Sent empty; the service returns the type list in this same "s" property.
			rpc.addProperty("s", strType);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
			envelope.dotNet = true;
			// 等价于envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);

			new MarshalBase64().register(envelope);
			// 创建MyAndroidHttpTransport对象。传递WebService服务器地址
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL,
					timeout);
			
			ht.debug = true;
			Log.e("getProblemType", " net");
			try {
				ht.call(SOAP_ACTION, envelope);

				Log.e("getProblemType", " call");
				// 获取返回的数据
				detail = (SoapObject) envelope.bodyIn;
			
			
						
					} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("getProblemType", " call：" + ce.getMessage());

				// Returns the message instead of null, and `strType` stays "".
				return ce.getMessage();

			}
			
		    Log.e("getProblemType", " object");
			if (detail != null && !detail.toString().equals("anyType{}")) {
				// 将Object转换成String
				
				Log.e("getProblemType", detail.toString());
				int cnt = detail.getPropertyCount();
				// A value such as "A,B,C" later splits into three spinner entries.
				strType = detail.getProperty("s").toString();
				strMsg = detail.getProperty("getProblemTypeResult").toString();
				
				
				Log.e("getProblemType", "返回数：" + cnt +" ");

				

			}
			Log.e("getProblemType", strMsg);
		} catch (Exception e) {
			Log.e("getProblemType", "错误：" + e.getMessage());
			return e.getMessage();
		}
		return strMsg;

	}
    
	/*
	 * 选择Spinner的监听事件
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes `strSpinner`: 0 is software, 1 is data.
			Log.e("spinner", "你的选择是：" + strSpinner[position]);
			switch (position) {

			case 0:// 软件

				// The SOAP call runs on a new thread, and runOnUiThread is needed because
				// `initType` changes views.
				new Thread() { public void run() {
				getProblemType("ProblemSoftType");
				runOnUiThread(new Runnable() { public void run() {
				try {
					if(!strType.equals(null) || !strType.equals("")){
						String[] sType = strType.split(",");
						Log.e("ver", sType.length+" 个");
						initType(sType);
					}
					
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				}});
				}}.start();
				break;

			case 1:// 数据

				new Thread() { public void run() {
				// Same flow as case 0, with the data-type code.
				getProblemType("ProblemDataType");
				runOnUiThread(new Runnable() { public void run() {
				try {
					if(!strType.equals(null) || !strType.equals("")){
						String[] sType = strType.split(",");
						Log.e("ver", sType.length+" 个");
						initType(sType);
					}
					
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				}});
				}}.start();
				break;

			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Does nothing on selection; the chosen type is read only when OK is pressed.
	 */
	class SpinnerTypeSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
