/*
 * Lets the user order an activation code for a scanned device: it fills the serial number and
 * version from the incoming QR text, fetches the price over SOAP, checks the form and passes the
 * order to BuyOrderOK. Both runnables only post a message, and the two handlers do the work.
 * handlerGetPrice calls GetMapPrice, which stores the server price in strMapPrice, and copies it
 * into notReceiptPrice. handlerOrderInfo later reads notReceiptPrice as the order price, so an
 * order placed before the price arrives uses the default.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.util.UtilString;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BuyActivationCode2 extends Activity {

	private ImageButton imgbtnBuyOK, imgbtnBuyLook;
	private ImageButton img_buy_btnBack, img_buy_btnChange;
	private TextView buy_tv_priceInfo;
	private EditText buy_et_Ver;
	private EditText buy_et_SerialNumber,buy_et_MoblePhone;
	/**
	 * loginName and loginPass come from the launching intent and are only forwarded to the
	 * activities started here.
	 */
	private String loginName,loginPass,strQrInfo,strVersion,strSeril;
	/**
	 * Written by GetMapPrice from the response and also sent back as a request parameter; it is
	 * null until the first reply sets it.
	 */
	private String strMapPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activationcode2);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		imgbtnBuyOK = (ImageButton) findViewById(R.id.btn_Activate_buy2);
		imgbtnBuyLook = (ImageButton) findViewById(R.id.btn_buy_Look2);
		img_buy_btnBack = (ImageButton) findViewById(R.id.img_buy2_btnBack);
		img_buy_btnChange = (ImageButton) findViewById(R.id.img_buy2_btnChange);
		buy_et_Ver = (EditText) findViewById(R.id.et_ActivateVersion2);
		buy_et_SerialNumber = (EditText) findViewById(R.id.buy_et_SerialNumber2);
		buy_et_MoblePhone=(EditText) findViewById(R.id.buy_et_MoblePhone2);
		buy_tv_priceInfo=(TextView) findViewById(R.id.buy_tv_priceInfo2);
		// The price lookup starts before the intent is parsed; the thread only posts a message, so
		// the lookup itself runs in handlerGetPrice.
		new Thread(runGetPrice).start();
		Log.e("BuyActivationCode", "start");
		
		try {
				Intent intInfo=getIntent();
				loginName=intInfo.getStringExtra("loginName");
				loginPass=intInfo.getStringExtra("loginPass");
				String strGbk=intInfo.getStringExtra("qrinfo");
				Log.e("IScannerManager",strGbk.trim());
				// Reinterprets the text's characters as ISO-8859-1 bytes and decodes them as GBK,
				// so Chinese text that was read as Latin-1 comes out correctly.
				strQrInfo=new String(strGbk.getBytes("ISO-8859-1"),"GBK");
				// If qrinfo is missing, strGbk.trim() throws and the catch below leaves both
				// fields empty and editable; text without both markers also leaves them editable.
				if(strQrInfo.contains("VERSION") && strQrInfo.contains("SERIAL"))
				{
					strVersion=UtilString.spitString(strQrInfo.trim(), ":", "-");
					strSeril=UtilString.spitString(strQrInfo.trim(), "", ":");
					buy_et_SerialNumber.setText(strSeril);
					buy_et_Ver.setText(strVersion);
					Log.e("序列号", strSeril);
					Log.e("激活版本", strVersion);
					
					// Values taken from the QR text are locked so the order uses exactly what was
					// scanned.
					buy_et_SerialNumber.setEnabled(false);
					buy_et_Ver.setEnabled(false);
					
				}
			}catch (Exception ce) {
				ce.printStackTrace();
			}
		
		imgbtnBuyOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The dialog must exist before runOrder starts, because every path in
					// handlerOrderInfo dismisses it.
					progressDialog = ProgressDialog.show(BuyActivationCode2.this, "", "正在联网请稍等...", true);
					new Thread(runOrder).start();
				} catch (Exception e) {
					Log.e("insert", e.getMessage().toString());
				}
			}
		});

		imgbtnBuyLook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),	ActivationRecordActivity.class);
				startActivity(intent);
			}
		});
		img_buy_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the launching intent unchanged, with RESULT_OK.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});
		img_buy_btnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("loginName", loginName);
				intent.putExtra("loginPass", loginPass);
				intent.putExtra("Tag", "Buy");
				intent.setClass(getApplicationContext(),	IScannerMainActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Shown by the order button and dismissed by handlerOrderInfo on every outcome.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Only posts a tagged message; validation and navigation happen in handlerOrderInfo.
	 */
	final Runnable runOrder = new Runnable() {
		public void run() {
			try {
				Log.e("runOrder", "runOrder" + runOrder);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				Log.e("setData", "data" + data);
				handlerOrderInfo.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	};
	// 获取订单号
	String getOutTradeNo() {
		// Builds an order id from ten date digits (MMddHHmmss) followed by a random int, cut to 15
		// characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);
		Random r = new SecureRandom();
		strKey = strKey + r.nextInt();
		// For example, 0314153045 plus 987654321 gives 031415304598765, which keeps the first five
		// digits of the random part.
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * Default price, used until handlerGetPrice replaces it with the server price or the local
	 * resource price.
	 */
	private String notReceiptPrice="0.1";
	private Double totalPrice=0.00;
	/**
	 * Checks serial number, then version, then phone; the first empty one shows a toast and stops
	 * the order.
	 */
	final Handler handlerOrderInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("BuyActivationCode", "msg  " + msg);
			try {
				if (msg == null) {
					progressDialog.dismiss();
				} else {
					if (buy_et_SerialNumber.getText().toString().trim()
							.equals("")) {
						Toast.makeText(BuyActivationCode2.this, "请输入序列号！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} else if (buy_et_Ver.getText().toString().trim()
							.equals("")) {
						Toast.makeText(BuyActivationCode2.this, "请选择激活版本！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					} 
					else if(buy_et_MoblePhone.getText().toString()
												.trim().equals("")){
						Toast.makeText(BuyActivationCode2.this, "请输入手机号码！",	Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						
					}else
					{
						Log.e("BuyActivationCode", "priceqweqwr"+String.valueOf(totalPrice));
						
						// The price is parsed from notReceiptPrice at order time; if it is not
						// numeric, the exception goes to the catch, which only dismisses the
						// dialog.
						totalPrice=Double.valueOf(notReceiptPrice);
						Log.e("BuyActivationCode", "price"+String.valueOf(totalPrice));
						// The order screen opens only when a network is available; otherwise the
						// user gets a toast and stays here.
						boolean bl=NetworkProber.checkNet(BuyActivationCode2.this);
						if(bl)
						{
							progressDialog.dismiss();
							Log.e("BuyActivationCode", "NetworkProber "+bl);
						Intent intent = new Intent();
						intent.putExtra("loginName", loginName);
						intent.putExtra("loginPass", loginPass);
						intent.putExtra("OrderId", getOutTradeNo());
						intent.putExtra("SerialNumber",
								buy_et_SerialNumber.getText().toString().trim());
						intent.putExtra("VersionCode", buy_et_Ver.getText().toString()
										.trim());
						intent.putExtra("mobile", buy_et_MoblePhone.getText().toString());
						intent.putExtra("price", String.valueOf(totalPrice));
						Log.e("BuyActivationCode", "intent price"+String.valueOf(totalPrice));
						intent.setClass(BuyActivationCode2.this, BuyOrderOK.class);
						startActivity(intent);
						}else
						{
							progressDialog.dismiss();
							Toast.makeText(BuyActivationCode2.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
				// Any failure ends silently apart from closing the dialog.
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * Fetches the price for install type "new" and shows it in buy_tv_priceInfo.
	 */
	final Handler handlerGetPrice=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg==null)
			{
				return ;
			}else
			{
				try {
					
					boolean b=NetworkProber.checkNet(BuyActivationCode2.this);
				if(b){
					String strInstallType="new";
					String strMsg=GetMapPrice(strInstallType);
					Log.e("websce","激："+strMsg);
					// A result of "1" or the ksoap2 empty-value text anyType{} counts as success;
					// anything else, including an exception message, falls back to the local
					// price.
					if(strMsg.equals("1") || strMsg.equals("anyType{}"))
					{
						Log.e("webservice","激活码：" +strMapPrice);
						// An empty server price keeps the current price and leaves the label
						// unchanged; a null one throws and is swallowed below.
						if(strMapPrice.equals(""))
						{
							return ;
						}else
						{
							notReceiptPrice =strMapPrice;
							Log.e("web","feiyong："+strMapPrice);
							buy_tv_priceInfo.setText(notReceiptPrice);
						}
					}else
					{
						// Falls back to the price stored in string resources.
						notReceiptPrice=getResources().getString(R.string.price_notreceipt);
						Log.e("web","本地："+notReceiptPrice);
						buy_tv_priceInfo.setText(notReceiptPrice);
					
					}
				}
				else
				{
					// Without a network, notReceiptPrice keeps its default of 0.1.
					Toast.makeText(BuyActivationCode2.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
				}
		}catch (Exception e) {
			
		}
	}
	}
	};
	
	/**
	 * Posts to handlerGetPrice; the handler does the SOAP call and the view updates.
	 */
	final Runnable runGetPrice=new Runnable() {
		public void run() {
			try {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				handlerGetPrice.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Calls the GetMapPrice SOAP 1.1 operation in .NET style. It stores the returned strMapPrice
	 * property in the field and returns GetMapPriceResult as text. It returns an empty string when
	 * there is no response and the exception message, which may be null, on failure.
	 */
	private String GetMapPrice(String installtype)
	{
		String NAMESPACE = "http://scanner.example/";// 设置命名空间
        String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";// EndPoint
        String METHOD_NAME = "GetMapPrice";
        String SOAP_ACTION = "http://scanner.example/GetMapPrice";// SoapAction

        String strResult="";
        try {
        	Log.e("GetMapPrice", "SoapObject 开始...");
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

            // 设置需调用WebService接口需要传入的参数
            rpc.addProperty("installtype", installtype);
            // Sends the current field value, which is null on the first call.
            rpc.addProperty("strMapPrice", strMapPrice);

            // 实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            envelope.encodingStyle="UTF-8";
            // 创建HttpTransportSE对象,传递WebService服务器地址
            HttpTransportSE ht = new HttpTransportSE(URL);
            // 使用call方法调用WebService方法
            ht.debug = true;
            ht.call(SOAP_ACTION, envelope);
            // With no response, the method returns the empty string and strMapPrice stays
            // unchanged.
            if (envelope.getResponse() != null) {
                // 获取服务器响应返回的SoapObject
                SoapObject detail = (SoapObject) envelope.bodyIn;
                Log.e("GetMapPrice", detail.toString());
                int count=detail.getPropertyCount();
                // Updates the shared field before the result is returned, so handlerGetPrice can
                // read the new price right after the call.
                strMapPrice=detail.getProperty("strMapPrice").toString();
                Log.e("GetMapPrice","返回数："+count);
                strResult=detail.getProperty("GetMapPriceResult").toString();
            }else
            {
            	return strResult;
            }
    	} catch (Exception e) {
    		Log.e("GetMapPrice", "错误："+e.getMessage());
    		e.printStackTrace();
            // On failure the caller gets the error text instead of a result code, which the caller
            // treats as not successful.
            strResult=e.getMessage();
    	}
		return strResult;
        
	}
	
}
