/*
 * Runs the screen for ordering an activation code: the user enters a serial number and phone
 * number, picks a version, and the confirm button sends these, a generated order id and the
 * fetched price on to BuyOrderOK. On creation it synchronously calls getPVersionInfo, whose reply
 * replaces strVersion, which is then split on commas to fill the version spinner. It also starts a
 * thread that only posts to handlerGetPrice, where the GetMapPrice SOAP call runs and sets
 * notReceiptPrice. handlerOrderInfo later parses that shared price, so an order placed before a
 * price is loaded fails its parse and the dialog simply closes. The login name and password from
 * the starting intent are passed through to the screens this one opens.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BuyActivationCode extends Activity {
	private ImageButton imgbtnBuyOK;
	private ImageButton imgbtnBuyLook;
	private ImageButton img_buy_btnBack;
	private ImageButton img_buy_btnChange;
	private Spinner MySpinnerVer;
	private ArrayAdapter<String> adapter;
	private EditText buy_et_SerialNumber;
	private EditText buy_et_MoblePhone;
	private TextView buy_tv_priceInfo;
	private String[] strSpinner = {
			"RT.T.15.00",
			"RT.T.17.00",
			"RT.T.18.00",
			"RT.T.19.00",
			"RT.D.17.00",
			"RT.R.18.00",
			"RT.T.18.10",
	};

	/**
	 * Comma-separated version list; sent to getPVersionInfo and overwritten from the 's' property
	 * of its response, then split to fill the version spinner.
	 */
	String strVersion = "";
	private List<String> Spinnerverlist = new ArrayList<String>();
	private List<String> listSpinner = new ArrayList<String>();

	/**
	 * Read from the starting intent and forwarded unchanged to IScannerMainActivity and
	 * BuyOrderOK.
	 */
	private String loginName;
	private String loginPass;
	/**
	 * Shown by the confirm button; every branch of handlerOrderInfo, including its catch,
	 * dismisses it.
	 */
	ProgressDialog progressDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activationcode);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out); // 淡入淡出切换效果

		imgbtnBuyOK = (ImageButton) this.findViewById(R.id.btn_Activate_buy);
		imgbtnBuyLook = (ImageButton) this.findViewById(R.id.btn_buy_Look);
		img_buy_btnBack = (ImageButton) this.findViewById(R.id.img_buy_btnBack);
		img_buy_btnChange = (ImageButton) this.findViewById(R.id.img_buy_btnChange);
		MySpinnerVer = (Spinner) this
				.findViewById(R.id.buy_spinner_ActivateVersion);
		buy_et_SerialNumber = (EditText) this.findViewById(R.id.buy_et_SerialNumber); // 序列号
		buy_et_MoblePhone = (EditText) this.findViewById(R.id.buy_et_MoblePhone); // 手机号
		
		buy_tv_priceInfo = (TextView) this.findViewById(R.id.buy_tv_priceInfo); // 价格需要显示

		// The thread only posts a message; the price lookup itself runs inside handlerGetPrice on
		// the main thread, which created that handler.
		Thread getPrice = new Thread(runGetPrice);
		getPrice.start();
		Log.e("BuyActivationCode", "start");
		try {
			// getStringExtra gives null for a missing key, so both credentials may be null and are
			// forwarded as such.
			Intent intInfo = this.getIntent();
			loginName = intInfo.getStringExtra("loginName");
			loginPass = intInfo.getStringExtra("loginPass");
		} catch (Exception ce) {
			ce.printStackTrace();
		}

		imgbtnBuyOK.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				try {
					// Indeterminate progress dialog; runOrder merely posts to handlerOrderInfo,
					// which validates the form and must dismiss it.
					progressDialog = ProgressDialog.show(BuyActivationCode.this,
							"", "正在联网请稍等...", true);
					Thread thread = new Thread(runOrder);
					thread.start();
				} catch (Exception e) {
					Log.e("insert", e.getMessage().toString());
				}
			}
		});

		imgbtnBuyLook.setOnClickListener(new ImageButton.OnClickListener()

		{
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ActivationRecordActivity.class);
				startActivity(intent);
			}

		});
		img_buy_btnBack.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// Hands the launching intent back as the result with RESULT_OK before closing.
				setResult(RESULT_OK, getIntent());
				finish();
				return;
			}
		});
		
		img_buy_btnChange.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("loginName", loginName);
				intent.putExtra("loginPass", loginPass);
				intent.putExtra("Tag", "Buy");
				intent.setClass(getApplicationContext(),
						IScannerMainActivity.class);
				startActivity(intent);
			}
		});

		// Synchronous SOAP call whose return value is only logged; its side effect of replacing
		// strVersion is what feeds the spinner below.
		String softVersion = getPVersionInfo("SoftVersion");
		
		Log.e("www", softVersion + "------------" + strVersion);
		if (strVersion != null || strVersion != "") {
			// Example: 'RT.T.15.00,RT.T.17.00' gives two spinner entries, while an empty
			// strVersion still gives one empty entry, which the order handler rejects as no
			// version chosen.
			String[] sVer = strVersion.split(",");
			Log.e("ver", sVer.length + " 个");
			initType(MySpinnerVer, Spinnerverlist, sVer);
		}
	}

	/**
	 * Rebuilds the spinner from scratch: the given list is cleared and refilled so it backs the
	 * new adapter, and the attached listener does nothing on selection.
	 */
	private void initType(Spinner spn, List<String> list, String[] strs) {
		spn.clearAnimation();
		list.clear();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i]);
		}
		ArrayAdapter<String> adapterv = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapterv
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(adapterv);
		spn.setOnItemSelectedListener(new SpinnerSelectedListener());
		spn.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Posts strDataCode and the current strVersion to getProblemType; on success copies the
	 * response's 's' into strVersion and returns getProblemTypeResult. A failed call returns the
	 * exception message, and an 'anyType{}' response returns an empty string with strVersion
	 * unchanged.
	 */
	private String getPVersionInfo(String strDataCode) {
		final String URL = "http://feedback.vendor.example/WebServiceForMoblie.asmx"; // WebService地址 
		final String SOAP_ACTION = "http://vendor.example/getProblemType"; // 网络请求 
		String strRgInfo = "";
		try {
			Log.e("getProblemType", "SoapObject 开始...");
			SoapObject rpc = new SoapObject("http://vendor.example/", "getProblemType");
			
			Log.e("getProblemType", "用户名："+strDataCode);
			
			rpc.addProperty("strDataCode", strDataCode); // 参数
			rpc.addProperty("s", strVersion); // 参数 

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			envelope.bodyOut = rpc;
			envelope.dotNet = true; // 设置是否调用的是.NET开发的WebService
			envelope.setOutputSoapObject(rpc);

			new MarshalBase64().register(envelope); // 序列化 
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);

			ht.debug = true;
			Log.e("getProblemType", " net");
			SoapObject object;
			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("getProblemType", " call");
				//envelope.bodyIn -- This is the body of the response
				object = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				
				Log.e("getProblemType", " call："+ce.getMessage());
				
				return ce.getMessage();
			}
Log.e("getProblemType", " object");
			if (object != null) {
				// Skips all property reads when the response body is empty.
				if (!object.toString().equals("anyType{}")) {
					
					Log.e("getProblemType", object.toString());
					int propertycount = object.getPropertyCount();
					strVersion = object.getProperty("s").toString();
					strRgInfo = object.getProperty("getProblemTypeResult").toString(); // 获取返回的数据 

					Log.e("getProblemType", "返回数："+propertycount+" ");
				}
			}
			Log.e("getProblemType", strRgInfo);
		} catch (Exception e) {

			Log.e("getProblemType", "错误："+e.getMessage());
			strRgInfo = e.getMessage();
		}
		return strRgInfo;
	}

	/**
	 * Order id: ten digits of MMddHHmmss plus the decimal text of a random int, cut to 15
	 * characters. Example: '0312143005' plus '1234567890' gives '031214300512345'; a negative int
	 * contributes its minus sign. The random part must supply at least five characters for
	 * substring to succeed.
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Parsed from notReceiptPrice at order time and forwarded as the 'price' extra.
	 */
	private Double totalPrice = 0.0;
	/**
	 * Created with the activity on the main thread, so its handling and UI work run there. It
	 * checks serial, version and phone in that order and toasts on the first blank one; only a
	 * filled form with a working network opens BuyOrderOK.
	 */
	final Handler handlerOrderInfo = new Handler() {
		public void handleMessage(Message msg) {

			Log.e("BuyActivationCode", "msg  "+msg);
			try {
				if (msg == null) {
					progressDialog.dismiss();
				} else {
					// 提交数据
					if (buy_et_SerialNumber.getText().toString().trim()
							.equals("")) {

						Toast.makeText(BuyActivationCode.this, "请输入序列号！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} else if (MySpinnerVer.getSelectedItem().toString().trim()
							.equals("")) {
						Toast.makeText(BuyActivationCode.this, "请选择激活版本！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} else if (buy_et_MoblePhone.getText().toString().trim()
							.equals("")) {
						Toast.makeText(BuyActivationCode.this, "请输入手机号码！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} else {
						
						Log.e("BuyActivationCode", "priceqweqwr"+ String.valueOf(totalPrice));
						// notReceiptPrice stays empty until the price handler sets it; parsing an
						// empty string throws, and the catch below only dismisses the dialog
						// without a message.
						totalPrice = Double.valueOf(notReceiptPrice);
						Log.e("BuyActivationCode", "price"+ String.valueOf(totalPrice));
						 boolean bl= NetworkProber.checkNet(BuyActivationCode.this);//　联网测试
 						if (bl) {
	 					 progressDialog.dismiss();
 						 
							Log.e("BuyActivationCode", "NetworkProber "+bl);
							Intent intent = new Intent();
							intent.putExtra("loginName", loginName);
							intent.putExtra("loginPass", loginPass);
							// A fresh order id is generated for each submission.
							intent.putExtra("OrderId", getOutTradeNo());
							intent.putExtra("SerialNumber", buy_et_SerialNumber
											.getText().toString().trim());
							intent.putExtra("VersionCode", MySpinnerVer
											.getSelectedItem().toString().trim());
							intent.putExtra("mobile", buy_et_MoblePhone.getText().toString());
							intent.putExtra("price", String.valueOf(totalPrice));
							Log.e("BuyActivationCode","intent price"+ String.valueOf(totalPrice));
							intent.setClass(BuyActivationCode.this,
									BuyOrderOK.class);
							startActivity(intent);
						} else {
							progressDialog.dismiss();
							Toast.makeText(BuyActivationCode.this, "请检查网络连接是否正常",
									Toast.LENGTH_LONG).show();
						}
						
					}
				}
			} catch (Exception e1) {
				progressDialog.dismiss();

			}
		}
	};
	/**
	 * Runs on a worker thread but only posts a message; handlerOrderInfo never reads the Bundle it
	 * carries.
	 */
	final Runnable runOrder = new Runnable() {

		@Override
		public void run() {
			try {
				Log.e("runOrder", "runOrder"+runOrder);
				Message myMessage = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				myMessage.setData(data);
				Log.e("setData", "data"+data);
				handlerOrderInfo.sendMessage(myMessage);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Price text sent to and returned by the GetMapPrice service; null until a response has set
	 * it.
	 */
	private String strMapPrice;
	/**
	 * Price shown to the user and parsed at order time; set either from strMapPrice or from the
	 * price_notreceipt string resource.
	 */
	private String notReceiptPrice = "";

	/**
	 * Chooses which price to show: a result of '1' or 'anyType{}' uses the server's strMapPrice
	 * when it is non-empty, and any other result falls back to the local resource. Without network
	 * it only toasts; exceptions are swallowed and leave the price text as it was.
	 */
	final Handler handlerGetPrice = new Handler() {
		public void handleMessage(Message msg) {

			if (msg != null) {
				try {
					boolean bl = NetworkProber.checkNet(BuyActivationCode.this);
					if (bl) {
						String strGMP = GetMapPrice("new");
						Log.e("websce", "激："+ strGMP);

						if (strGMP.equals("1") || strGMP.equals("anyType{}")) {

							
							Log.e("webservice", "激活码："+strMapPrice );
							if (!strMapPrice.equals("")) {
								notReceiptPrice = strMapPrice;
																
								Log.e("web", "feiyong："+strMapPrice );
								buy_tv_priceInfo.setText(notReceiptPrice);
								}

						} else {
							notReceiptPrice = getResources().getString(
									R.string.price_notreceipt);
							
							Log.e("web", "本地："+notReceiptPrice );
							buy_tv_priceInfo.setText(notReceiptPrice);
						}

					} else {
						Toast.makeText(BuyActivationCode.this,
								"请检查网络连接是否正常", Toast.LENGTH_LONG).show();
					}
				} catch (Exception ke) {

				}

			}
		}
	};
	final Runnable runGetPrice = new Runnable() {

		@Override
		public void run() {

			try {

				Message myMessage = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				myMessage.setData(data);

				handlerGetPrice.sendMessage(myMessage);

			} catch (Exception e) {
			}
		}
	};
	/**
	 * Calls GetMapPrice with the install type and the current strMapPrice; when a response
	 * arrives, stores its 'strMapPrice' property and returns GetMapPriceResult. Any failure
	 * returns the exception message, which can be null.
	 */
	private String GetMapPrice(String installtype) {
		final String NAMESPACE ="http://vendor.example/";              // WebService 命名空间
		 final String URL ="http://203.0.113.10:8013/ClientHandleForMobile.asmx";        // WebService 的 URL 地址
		 final String METHOD_NAME = "GetMapPrice";           // 调用的Web 服务方法
		 final String SOAP_ACTION = "http://vendor.example/GetMapPrice";
		String strGetMapPrice = "";
		try {
			Log.e("GetMapPrice", "SoapObject 开始...");   
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);           // 生成调用WebService方法的SOAP请求信息。该信息由 SoapObject 对象指定
			rpc.addProperty("installtype", installtype);    // 向WebService 方法的传递参数
			rpc.addProperty("strMapPrice", strMapPrice);    // 向WebService 方法的传递参数

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle="UTF-8";
			HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;   
			ht.call(SOAP_ACTION, envelope);

			if (envelope.getResponse() != null) {
				SoapObject object = (SoapObject) envelope.bodyIn;
				Log.e("GetMapPrice", object.toString());
				int propertycount = object.getPropertyCount();
				strMapPrice = object.getProperty("strMapPrice").toString();
				Log.e("GetMapPrice", "返回数："+propertycount);

				strGetMapPrice = object.getProperty("GetMapPriceResult").toString(); // 获取返回的数据

			}
			
		} catch (Exception e) {
			Log.e("GetMapPrice", "错误："+e.getMessage());
			e.printStackTrace();
			strGetMapPrice = e.getMessage();
		}

		return strGetMapPrice;
	}
}
