/*
 * Shows an activation order passed in through the launching intent and submits it to a SOAP web
 * service before opening the GetOrderInfo payment screen. The user may tick the invoice box, which
 * adds a postage amount read from a string resource and prefills the delivery fields from the
 * service's getUserLinkInfo call. Both network actions run the same way: a click shows the shared
 * progressDialog, then starts a thread. The thread only posts a Message to a Handler, whose
 * handleMessage makes the SOAP call and updates the views. All of these paths read and write the
 * fields loaded in onCreate, along with totalPrice and progressDialog.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.pay.alipay.GetOrderInfo;
import com.sollemex.rtscanner.util.NetworkProber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BuyOrderOK extends Activity {

	/**
	 * Shared by the submit and prefill flows; each start overwrites it with a new dialog, and
	 * every exit path of both handlers dismisses whichever dialog it currently holds.
	 */
	ProgressDialog progressDialog = null;

	// 界面上
	private ImageButton img_buy_OK_btnBack;
	private CheckBox chkReceipt;
	private ImageButton imgbtnBuyOK;
	private ImageButton imgbtnBuyLook;
	private EditText buy_et_ReceiptTitle;
	private EditText buy_et_ReceiptName;
	private EditText buy_et_ReceiptPhone;
	private EditText buy_et_ReceiptAddress;
	private EditText buy_et_ReceiptPost;
	private EditText buy_et_SerialNumber;
	private ScrollView scrollView;
	private LinearLayout layoutReceipt;
	private TextView buy_txtReceiptContentInfo;
	private TextView tvTotalPrice;
	private TextView tvPrice;

	// 参数
	private String loginName;
	private String loginPass;
	/**
	 * Base price without postage, copied from the intent's price so that unticking the invoice box
	 * can restore the total.
	 */
	private String notReceiptPrice = "";
	/**
	 * Postage text from R.string.receipt_priceInfo; it is parsed with Double, so it must hold a
	 * plain number.
	 */
	private String postPrice = "";
	/**
	 * Total shown on screen and later sent as totalcost and as the price extra to GetOrderInfo.
	 */
	private Double totalPrice = 0.0;
	private String OrderId = "";
	private String SerialNumber = "";
	private String VersionCode = "";
	private String mobile = "";
	private String price = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_order_ok);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		postPrice = this.getResources().getString(R.string.receipt_priceInfo);
		imgbtnBuyOK = (ImageButton) findViewById(R.id.btn_Activate_buy_OK);
		imgbtnBuyLook = (ImageButton) findViewById(R.id.btn_buy_OK_Look);
		img_buy_OK_btnBack = (ImageButton) findViewById(R.id.img_buy_OK_btnBack);
		chkReceipt = (CheckBox) findViewById(R.id.buy_OK_chkreceipt);
		layoutReceipt = (LinearLayout) findViewById(R.id.buy_OK_layout_receipt);
		scrollView = (ScrollView) findViewById(R.id.buy_ScrollView_receipt);
		tvTotalPrice = (TextView) findViewById(R.id.buy_OK_totalPrice_tv);
		// 开票界面
		buy_et_ReceiptTitle = (EditText) findViewById(R.id.buy_OK_et_ReceiptTitle);
		buy_txtReceiptContentInfo = (TextView) findViewById(R.id.buy_OK_txtReceiptContentInfo);
		// 派送的信息
		buy_et_ReceiptName = (EditText) findViewById(R.id.buy_OK_et_ReceiptName);
		buy_et_ReceiptPhone = (EditText) findViewById(R.id.buy_OK_et_ReceiptPhone);
		buy_et_ReceiptAddress = (EditText) findViewById(R.id.buy_OK_et_ReceiptAddress);
		buy_et_ReceiptPost = (EditText) findViewById(R.id.buy_OK_et_ReceiptPost);
		tvPrice = (TextView) findViewById(R.id.buy_OK_tv_priceInfo);
		// 上一界面传来的参数
		Intent intInfo = getIntent();
		// Every extra read here is passed on unchanged to the SOAP calls and to the next activity,
		// so a missing extra arrives there as null.
		loginName = intInfo.getStringExtra("loginName");
		loginPass = intInfo.getStringExtra("loginPass");
		OrderId = intInfo.getStringExtra("OrderId");
		SerialNumber = intInfo.getStringExtra("SerialNumber");
		VersionCode = intInfo.getStringExtra("VersionCode");
		mobile = intInfo.getStringExtra("mobile");
		price = intInfo.getStringExtra("price");
		// The order number, serial number, version and fee go into one multi-line summary string.
		tvPrice.setText("您的订单号是：" + OrderId + "\r\n" + "序列号："
				+ SerialNumber + "\r\n" + "激活版本：" + VersionCode + "\r\n"
				+ "激活费用：" + price);
		Log.e("Message", "需要发票" + totalPrice);
		notReceiptPrice = price;
		tvTotalPrice.setText(String.valueOf(notReceiptPrice));
		Log.e("Message", "需要发票" + totalPrice);
		// Submitting runs checks, the SOAP call and navigation in handlerAddOrderInfo; the thread
		// started here only posts the message that triggers it.
		imgbtnBuyOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 提示
					progressDialog = ProgressDialog.show(BuyOrderOK.this, "",
							"正在联网请稍等...", true);
					// 开线程
					new Thread(runAddOrder).start();
				} catch (Exception ex) {
					Log.e("insert", ex.getMessage().toString());
				}
			}
		});
		img_buy_OK_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the incoming intent back as the result, so the caller receives its own
				// extras along with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		imgbtnBuyLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BuyOrderOK.this);
				// Confirming starts RtMainActivity with the login name and password, but this
				// activity is not finished, so it stays on the back stack. The negative button
				// does nothing beyond closing the dialog.
				builder.setTitle("确定取消？").setMessage("您确定取消吗？")
						.setIcon(R.drawable.logo)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 直接跳回主界面
								Intent intent = new Intent();
								intent.putExtra("loginName", loginName);
								intent.putExtra("loginPass", loginPass);
								intent.setClass(BuyOrderOK.this,
										RtMainActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
				builder.show();
			}
		});

		chkReceipt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticked: the total becomes base price plus postage, for example 100 + 10 giving
				// 110.0. String.valueOf on a Double always shows a decimal part.
				if (chkReceipt.isChecked()) {
					Log.e("Message", "需要发票");

					layoutReceipt.setVisibility(View.VISIBLE);
					Log.e("Message", postPrice);
					Log.e("Message", notReceiptPrice);
					totalPrice = Double.parseDouble(notReceiptPrice)
							+ Double.parseDouble(postPrice);
					tvTotalPrice.setText(String.valueOf(totalPrice));
					// 开始自动提取用户信息
					try {
						// 提示
						progressDialog = ProgressDialog.show(BuyOrderOK.this,
								"", "正在联网请稍等...", true);
						// 开线程
						new Thread(runGetUserInfo).start();
					} catch (Exception ex) {
						Log.e("insert", ex.getMessage().toString());
					}

				} else {
					Log.e("Message", "不需要发票");
					// Unticked: the total returns to the base price alone and the invoice section
					// is hidden again.
					totalPrice = Double.valueOf(notReceiptPrice);
					tvTotalPrice.setText(String.valueOf(totalPrice));
					layoutReceipt.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	// 开线程-购买提交
	final Handler handlerAddOrderInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				boolean blCheckNet = NetworkProber.checkNet(BuyOrderOK.this);
				if (blCheckNet) {
					if (msg == null) {
						progressDialog.dismiss();
					} else {
						String strWebInfo = "";
						// These fixed values make every order start unpaid, as a new install, with
						// no activation code.
						String activestatus = "未付款";// 默认为未付款
						String nomailcode = "";// 激活码留空
						String activetype = "新装";// 默认为新装
						// date
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String strDate = sDateFormat.format(new java.util.Date());
						// 是否需要发票
						String askinvoice = "不需要发票";
						// The total is rebuilt from the intent price on each submit instead of
						// trusting the value set by the checkbox, so it always matches the box's
						// current state.
						totalPrice = Double.valueOf(price);
						Log.e("BuyActivationCode", "price" + String.valueOf(totalPrice));
						// 需要发票的话
						if (chkReceipt.isChecked()) {
							askinvoice = "需要发票";
							if (buy_et_ReceiptTitle.getText().toString().trim()
									.equals("")) {
								Toast.makeText(BuyOrderOK.this, "请输入发票抬头！",
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								return;
							} else if (buy_txtReceiptContentInfo.getText()
									.toString().trim().equals("")) {
								Toast.makeText(BuyOrderOK.this, "请输入发票内容！",
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								return;
							} else if (buy_et_ReceiptName.getText().toString()
									.trim().equals("")
									|| buy_et_ReceiptPhone.getText().toString()
											.trim().equals("")) {
								Toast.makeText(BuyOrderOK.this,
										"请输入收件人名称和联系电话！", Toast.LENGTH_SHORT)
										.show();
								progressDialog.dismiss();
								return;
							} else if (buy_et_ReceiptAddress.getText()
									.toString().trim().equals("")
									|| buy_et_ReceiptPost.getText().toString()
											.trim().equals("")) {
								Toast.makeText(BuyOrderOK.this,
										"请输入邮寄地址和邮政编号！", Toast.LENGTH_SHORT)
										.show();
								progressDialog.dismiss();
								return;
							} else {
								// 添加订单
								// 指定价格-需要发票则加邮费
								totalPrice = (Double.valueOf(price))
										+ (Double.valueOf(postPrice));
								// With an invoice, cost stays the base price while totalcost
								// includes postage; for example price 100 and postage 10 send cost
								// "100" and totalcost "110.0". MailMode is set to courier, and
								// SerialNumber fills both sequenceno and oldsequenceno.
								strWebInfo = InsertOrder(loginName, OrderId,
										VersionCode, SerialNumber, mobile,
										price, String.valueOf(totalPrice),
										activestatus, "快递", nomailcode,
										askinvoice, activetype, SerialNumber,
										strDate, buy_et_ReceiptTitle.getText()
												.toString().trim(),
										buy_txtReceiptContentInfo.getText()
												.toString().trim(),
										buy_et_ReceiptName.getText().toString()
												.trim(), buy_et_ReceiptPhone
												.getText().toString().trim(),
										buy_et_ReceiptAddress.getText()
												.toString().trim(),
										buy_et_ReceiptPost.getText().toString()
												.trim());

							}

						} else {
							// 不需要发票的话
							// 附加信息为空
							strWebInfo = InsertOrder(loginName, OrderId,
									VersionCode, SerialNumber, mobile, price,
									String.valueOf(totalPrice), activestatus,
									"", nomailcode, askinvoice, activetype,
									SerialNumber, strDate, "", "", "", "", "",
									"");

						}

						Log.e("websce", "激：" + strWebInfo);
						// "1" or "anyType{}" counts as success; the latter is the text ksoap2
						// produces for an empty result element. Any other text, including an
						// exception message returned by InsertOrder, is shown to the user as a
						// long toast.
						if (strWebInfo.equals("1")
								|| strWebInfo.equals("anyType{}")) {
							progressDialog.dismiss();
							Log.e("webservice", "激活码：");
							Toast.makeText(getApplicationContext(), "订单添加成功！",
									Toast.LENGTH_SHORT).show();
							// 跳转到支付界面
							Intent intent = new Intent();
							intent.putExtra("loginName", loginName);
							intent.putExtra("loginPass", loginPass);
							intent.putExtra("SerialNumber", SerialNumber);
							intent.putExtra("VersionCode", VersionCode);
							intent.putExtra("OrderId", OrderId);
							intent.putExtra("mobile", mobile);
							// The next screen receives the total, with postage included when an
							// invoice was requested, as its price.
							intent.putExtra("price", String.valueOf(totalPrice));
							Log.e("BuyActivationCode",
									"intent price" + String.valueOf(totalPrice));
							intent.setClass(BuyOrderOK.this,
									GetOrderInfo.class);
							startActivity(intent);

						} else {
							progressDialog.dismiss();
							Toast.makeText(BuyOrderOK.this, strWebInfo,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					progressDialog.dismiss();
					Toast.makeText(BuyOrderOK.this, "请检查网络连接是否正常",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				// Any exception thrown while handling only closes the progress dialog; the user
				// gets no toast.
				progressDialog.dismiss();
			}
		}
	};
	// 开线程-提交订单
	final Runnable runAddOrder = new Runnable() {
		@Override
		public void run() {

			try {
				// The bundle exists only to make a non-empty message; the handler never reads its
				// key.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				handlerAddOrderInfo.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	};

	// 开线程-自动获得用户信息
	final Handler handlerGetUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				boolean blCheckNet = NetworkProber.checkNet(BuyOrderOK.this);
				if (blCheckNet) {
					if (msg == null) {
						progressDialog.dismiss();
					} else {
						String strWebInfo = getUserLinkInfo(loginName,
								loginPass);
						Log.e("websce", "激：" + strWebInfo);
						// A reply is parsed only if it is non-empty and contains "-". Anything
						// else, including an exception message from getUserLinkInfo that has no
						// dash, just closes the dialog.
						if (!strWebInfo.equals("") && strWebInfo.contains("-")) {
							progressDialog.dismiss();
							// 将得到的数据拆分并填充到对应的控件中，取冒号后面的值
							String[] str = strWebInfo.split("-");
							for (int i = 0; i < str.length; i++) {
								if (str[i].contains("ContactName")) {
									buy_et_ReceiptName
											.setText(str[i].substring(
													str[i].indexOf(":") + 1));
								}
								if (str[i].contains("ContactPhone")) {
									buy_et_ReceiptPhone
											.setText(str[i].substring(
													str[i].indexOf(":") + 1));
								}
								if (str[i].contains("Address")) {
									buy_et_ReceiptAddress
											.setText(str[i].substring(
													str[i].indexOf(":") + 1));
								}
								if (str[i].contains("Zip")) {
									buy_et_ReceiptPost
											.setText(str[i].substring(
													str[i].indexOf(":") + 1));
								}
								Log.e("用户信息", "问问：" + str[i]);
							}

						} else {
							progressDialog.dismiss();
						}

					}
				} else {
					progressDialog.dismiss();
					Toast.makeText(BuyOrderOK.this, "请检查网络连接是否正常",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				progressDialog.dismiss();
			}
		}
	};
	// 开线程-自动获得用户信息
	final Runnable runGetUserInfo = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("userInfo", "userInfo");
				msg.setData(data);
				handlerGetUserInfo.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	};

	/*
	 * 获得商户订单号
	 */
	String getOutTradeNo() {
		// The key is ten digits of month, day, hour, minute and second.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// A random int is appended and the result cut to 15 characters, keeping the first five
		// characters of the number's text. A negative int adds a minus sign, which counts as one
		// of those five.
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	// 添加一条订单信息
	private String InsertOrder(String usercode, String orderno, String verno,
			String sequenceno, String mobile, String cost, String totalcost,
			String state, String MailMode, String activecode,
			String AskInvoice, String activetype, String oldsequenceno,
			String paytime, String InvoiceH, String InvoiceC, String name,
			String phone, String address, String zip

	) {
		// 命名空间
		String NAMESPACE = "http://scanner-service.example/";
		// 请求URL
		String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
		// 调用的方法名称
		String METHOD_NAME = "InsertOrder";
		// 调用方法的地址
		String SOAP_ACTION = "http://scanner-service.example/InsertOrder";
		String strResult = "";
		try {
			Log.e("InsertOrder", "SoapObject 开始...");
			// 添加请求
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			// 添加参数！

			Log.e("InsertOrder", "用户名：" + usercode + " 激活类型：：" + orderno);
			// Property names must match the service's parameter names exactly, and the order here
			// is the order they are serialized in.
			rpc.addProperty("usercode", usercode);
			rpc.addProperty("orderno", orderno);
			rpc.addProperty("verno", verno);
			rpc.addProperty("sequenceno", sequenceno);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("cost", cost);
			rpc.addProperty("totalcost", totalcost);
			rpc.addProperty("state", state);
			rpc.addProperty("MailMode", MailMode);
			rpc.addProperty("activecode", activecode);
			rpc.addProperty("AskInvoice", AskInvoice);
			rpc.addProperty("activetype", activetype);
			rpc.addProperty("oldsequenceno", oldsequenceno);
			rpc.addProperty("paytime", paytime);
			rpc.addProperty("InvoiceH", InvoiceH);
			rpc.addProperty("InvoiceC", InvoiceC);
			rpc.addProperty("name", name);
			rpc.addProperty("phone", phone);
			rpc.addProperty("address", address);
			rpc.addProperty("zip", zip);
			// 创建SoapSerializationEnvelope对象-110
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 将上边的创建请求为SoapObject对象赋给bodyOut变量保存
			envelope.bodyOut = rpc;
			// 设置与.NET服务通信
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			// 创建HttpTransportSE对象。通过HttpTransportSE的构造函数指定调用WebService的URL
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 开始WebService调用，需要2个参数1.包含要调用的方法名称的soapAction。2.包含要调用的方法和其参数信息的SoapSerializationEnvelope
			ht.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// 使用envelope.bodyIn返回soap
				// web服务器的响应消息--样本为Object类，来得到WebService返回的消息【取得返回的消息元素】
				SoapObject detail = (SoapObject) envelope.bodyIn;

				Log.e("InsertOrder", detail.toString());
				int count = detail.getPropertyCount();
				Log.e("InsertOrder", "返回数：" + count);
				strResult = detail.getProperty("InsertOrderResult").toString();
			}
		} catch (Exception e) {
			Log.e("InsertOrder", "错误：" + e.getMessage());
			e.printStackTrace();
			// The exception message stands in for the result, which the submit handler then shows
			// in a toast; getMessage may be null.
			strResult = e.getMessage();
		}
		return strResult;
	}

	// 自动提取用户信息
	private String getUserLinkInfo(String strUID, String strPass) {
		// 命名空间
		String NAMESPACE = "http://scanner-service.example/";
		// 请求URL
		String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
		// 调用的方法名称
		String METHOD_NAME = "getUserLinkInfo";
		// 调用方法的地址
		String SOAP_ACTION = "http://scanner-service.example/getUserLinkInfo";
		String strResult = "";
		try {
			Log.e("getUserLinkInfo", "SoapObject 开始...");
			// 添加请求
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			// 添加参数！
			Log.e("getUserLinkInfo", "用户名：" + strUID + " 激活类型：：");
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			// 创建SoapSerializationEnvelope对象-110
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// 将上边的创建请求为SoapObject对象赋给bodyOut变量保存
			envelope.bodyOut = rpc;
			// 设置与.NET服务通信
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			// 创建HttpTransportSE对象。通过HttpTransportSE的构造函数指定调用WebService的URL
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 开始WebService调用，需要2个参数1.包含要调用的方法名称的soapAction。2.包含要调用的方法和其参数信息的SoapSerializationEnvelope
			ht.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// 使用envelope.bodyIn返回soap
				// web服务器的响应消息--样本为Object类，来得到WebService返回的消息【取得返回的消息元素】
				SoapObject detail = (SoapObject) envelope.bodyIn;

				Log.e("getUserLinkInfo", detail.toString());
				int count = detail.getPropertyCount();
				Log.e("GetActiveCodeByB2C", "返回数：" + count);
				// A null response leaves strResult as "", which the prefill handler treats as
				// nothing to fill.
				strResult = detail.getProperty("getUserLinkInfoResult")
						.toString();
			}
		} catch (Exception e) {
			Log.e("getUserLinkInfo", "错误：" + e.getMessage());
			e.printStackTrace();
			// On failure the message replaces the result, so the handler parses it like a reply if
			// it happens to contain a dash.
			strResult = e.getMessage();
		}
		return strResult;
	}
}
