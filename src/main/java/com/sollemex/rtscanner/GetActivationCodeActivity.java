/*
 * Collects a scratch-card number and password, a device serial number, a version, and a customer
 * name and phone number, then asks a SOAP web service (through kSOAP2) for an activation code. On
 * creation it fetches a comma-separated version list into the spinner. When the card field loses
 * focus, the card is checked and the spinner is refilled from the returned map list. Each button
 * or focus event shows a progress dialog and starts a thread that only posts a message to a
 * Handler; that Handler makes the network call and dismisses the dialog. A returned code is saved
 * as a local ActivationRecord, sent to the customer by a server-side SMS request, and shown in a
 * dialog.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;
import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 激活
 */
public class GetActivationCodeActivity extends Activity
{
	private EditText et_SerialNumber, et_CardId, et_CardPwd;
	private Spinner MySpinner;
	private ArrayAdapter<String> adapter;
	private ImageButton btnActivate, btnLook, btnBack, btnChange;
	private String loginName, loginPass;
	private EditText et_CustomerName, et_MobliePhone;
	private List<String> listSpinner = new ArrayList<String>();
	/**
	 * Sent with every GetCardMapList request and replaced by the response's strMapList property.
	 * If it is empty after a successful call, the card is reported as invalid.
	 */
	private String strMapList = "";
	/**
	 * Default version codes shown until a card lookup returns a map list; a comma-separated list
	 * replaces the whole array.
	 */
	private String[] strSpinner = {"RT.T.15.00", "RT.T.17.00", "RT.T.18.00", "RT.T.19.00", "RT.D.17.00", "RT.R.18.00", "RT.T.18.10" };
	/**
	 * Sent as the "s" property to getProblemType and replaced by the "s" property of a non-empty
	 * reply. onCreate splits this field, not the method's return value, to fill the spinner.
	 */
	private String strVersion = "";
	/**
	 * Backing list for the spinner's adapter. initType refills it, and later adapter.clear and
	 * adapter.add calls change this same list.
	 */
	private List<String> Spinnerverlist = new ArrayList<String>();

	/**
	 * Shown by the card-focus listener and the activate button, and dismissed by whichever handler
	 * the started thread posts to.
	 */
	ProgressDialog progressDialog = null;
	private SharedPreferences sp;
	/**
	 * Goes out as a property of the activation request and is overwritten from its response. The
	 * code dialog and both SMS texts read it.
	 */
	private String strActiveCode;

	private ActivationRecordDatabaseManager activationRecordDatabaseManager;// 数据库操作类
	private ActivationRecord activationRecord;
	ProgressDialog mypDialog;

	/**
	 * Binds the views, reads the login passed in by the starting Intent, and wires the listeners.
	 * It then calls getPVersionInfo directly to load the spinner; any exception in this sequence
	 * is shown in an alert.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so the focused field stays visible above the keyboard instead
		// of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.get_activationcode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 窗体淡入淡出

		try
		{
			et_SerialNumber = (EditText) findViewById(R.id.et_SerialNumber);
			et_CardId = (EditText) findViewById(R.id.et_cardId);
			et_CardPwd = (EditText) findViewById(R.id.et_cardpwd);
			btnActivate = (ImageButton) findViewById(R.id.btn_Activate_OK);
			btnLook = (ImageButton) findViewById(R.id.btn_Activate_Look);
			btnBack = (ImageButton) findViewById(R.id.img_activation_btnBack);
			btnChange = (ImageButton) findViewById(R.id.img_activation_btnChange);
			MySpinner = (Spinner) findViewById(R.id.spinner_ActivateVersion);
			et_CustomerName = (EditText) findViewById(R.id.et_CustomerName);
			et_MobliePhone = (EditText) findViewById(R.id.et_MoblePhone);

			// getStringExtra returns null for a missing extra. These values are passed unchanged
			// to the activation and SMS requests and to the switch-user Intent.
			Intent intInfo = getIntent();
			loginName = intInfo.getStringExtra("loginName");
			loginPass = intInfo.getStringExtra("loginPass");
			Log.e("loginName", String.valueOf(loginName));

			activationRecordDatabaseManager = new ActivationRecordDatabaseManager(this);

			//当卡号失去焦点的时候进行判断卡号是否有效获取刷图序号
			et_CardId.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Only losing focus triggers the check, so the card is looked up after the
					// user leaves the card field.
					if (!hasFocus)
					{
						try
						{
							progressDialog = ProgressDialog.show(GetActivationCodeActivity.this, "", "正在联网请稍等...", true);
							// runCardId only posts a message; the card lookup itself runs inside
							// handlerCardId.handleMessage.
							new Thread(runCardId).start();
						}
						catch (Exception e)
						{
						}
					}
				}

				public void afterTextChanged(Editable edt)
				{
				}
			});

			//激活按钮获取注册码
			btnActivate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						progressDialog = ProgressDialog.show(GetActivationCodeActivity.this, "", "正在联网请稍等...", true);
						// As with the card check, the thread only posts to handlerActivate, which
						// validates the fields and calls the service.
						new Thread(runActivate).start();
					}
					catch (Exception e)
					{
						Log.e("insert", e.getMessage().toString());
					}
				}
			});

			//查看激活记录信息
			btnLook.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ActivationRecordActivity.class);
					startActivity(intent);
				}
			});

			//返回按钮
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hands the incoming Intent back as the result, so the caller receives its own
					// extras with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});

			//切换用户
			btnChange.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// The current login is forwarded so the main screen starts with the same
					// credentials, tagged "ac".
					intent.putExtra("loginName", loginName);
					intent.putExtra("loginPass", loginPass);
					intent.putExtra("Tag", "ac");
					intent.setClass(getApplicationContext(), IScannerMainActivity.class);
					startActivity(intent);
				}
			});

			// The return value is only logged. The useful output is the side effect on strVersion,
			// which the split below reads.
			String str = getPVersionInfo("SoftVersion"); //获取通导航版本
			Log.e("www", str + "------------" + strVersion);

			if (!strVersion.equals(null) || !strVersion.equals(""))
			{
				// Java's split keeps leading empty strings but drops trailing ones, so ",1,2,"
				// becomes "", "1", "2" and the spinner gets an empty first entry. An empty
				// strVersion gives one empty item.
				String[] sVer = strVersion.split(","); //  ",1,2,3,4,5,6,7,8,"
				Log.e("ver", sVer.length + " 个");
				initType(MySpinner, Spinnerverlist, sVer); //加载激活码版本
			}
		}
		catch (Exception e)
		{
			// Any failure while binding views, wiring listeners or loading versions is shown with
			// its message; confirming moves focus to the card field.
			AlertDialog.Builder builder = new AlertDialog.Builder(GetActivationCodeActivity.this);
			builder.setMessage(e.getMessage());
			builder.setTitle("系统提示：");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					et_CardId.requestFocus(); //设置焦点
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 初始化数据集合字段
	 */
	private void initType(Spinner spn, List<String> list, String[] str)
	{
		// Copies str into the caller's list. The adapter built below wraps that list, so the
		// spinner shows exactly these entries in order.
		spn.clearAnimation();
		list.clear();
		for (int i = 0; i < str.length; i++)
		{
			list.add(str[i]);
		}

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		// Kept in a field so handlerCardId can swap the items after a card lookup. That handler
		// therefore relies on initType having run first; otherwise adapter is null and the outer
		// catch swallows the failure.
		adapter = adapterv;

		// 设置下拉列表的风格
		adapterv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spn.setAdapter(adapterv);

		// 添加事件Spinner事件监听   
		spn.setOnItemSelectedListener(new SpinnerSelectedListener());

		// 显示下拉框
		spn.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取软件版本信息
	 */
	private String getPVersionInfo(String strDataCode)
	{
		// Returns the getProblemTypeResult text on success, an empty string when the body is null
		// or "anyType{}", or the exception message on failure. strVersion changes only in the
		// success case.
		String s = "";
		try
		{
			final String URL = "http://feedback.example/WebServiceForMoblie.asmx";
			final String SOAP_ACTION = "http://ws.example/getProblemType";

			Log.e("getProblemType", "SoapObject 开始...");

			SoapObject rpc = new SoapObject("http://ws.example/", "getProblemType");
			Log.e("getProblemType", "用户名：" + strDataCode);

			rpc.addProperty("strDataCode", strDataCode);
			// The current strVersion goes out as "s", and the "s" property of a non-empty reply
			// replaces it below.
			rpc.addProperty("s", strVersion);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true; // 是 .Net 开发的 WebService
			envelope.setOutputSoapObject(rpc);
			// Registering MarshalBase64 lets the envelope serialize byte-array properties as
			// base64.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);
			// A 30-second timeout is given to the custom transport here; the other calls in this
			// class use HttpTransportSE with its default.
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("getProblemType", " net");
			SoapObject detail;
			try
			{
				ht.call(SOAP_ACTION, envelope);
				Log.e("getProblemType", " call");
				detail = (SoapObject) envelope.bodyIn;
			}
			catch (Exception ce)
			{
				ce.printStackTrace();
				Log.e("getProblemType", " call：" + ce.getMessage());
				return ce.getMessage();
			}

			Log.e("getProblemType", " object");

			// kSOAP2 renders an empty body as "anyType{}", so that case is treated like no reply
			// and s stays empty.
			if (detail == null || detail.toString().equals("anyType{}"))
			{

			}
			else
			{
				Log.e("getProblemType", detail.toString());
				int count = detail.getPropertyCount();
				strVersion = detail.getProperty("s").toString();
				s = detail.getProperty("getProblemTypeResult").toString();

				Log.e("getProblemType", "返回数：" + count + " ");
			}

			Log.e("getProblemType", s);

		}
		catch (Exception e)
		{
			Log.e("getProblemType", "错误：" + e.getMessage());
			s = e.getMessage();
		}
		return s;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	//判断选择框事件
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}

	}

	//发送短信
	public boolean SendMessage(String strPhone, String strMsg)
	{
		// Sends straight from the device's SmsManager. The PendingIntent wraps an empty Intent,
		// and true means only that sendTextMessage returned without throwing, not that the message
		// was delivered.
		try
		{
			// 短信发送回执
			PendingIntent paIntent = PendingIntent.getBroadcast(GetActivationCodeActivity.this, 0, new Intent(), 0);
			// 获取默认的SmsManager 
			SmsManager smsManager = SmsManager.getDefault();
			// 发送文本信息 
			smsManager.sendTextMessage(strPhone, null, strMsg, paIntent, null);

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

    /**
     * 判断卡号是否有效并获取地图刷图序列
     */
	private String GetCardMapList(String cardID)
	{
		// Returns GetCardMapListResult, which the caller treats as success when it is "1". On an
		// empty body it returns an empty string, and after an exception it returns the exception
		// message. strMapList is replaced only when the body has content.
		String s = "";

		try
		{
			final String NAMESPACE = "http://ws.example/";
			final String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";

			final String METHOD_NAME = "GetCardMapList";
			final String SOAP_ACTION = "http://ws.example/GetCardMapList";

			Log.e("GetCardMapList", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			rpc.addProperty("cardID", cardID);
			// The map list from the previous lookup goes out with each request, so after a second
			// card the first card's list is sent.
			rpc.addProperty("strMapList", strMapList);
			Log.e("GetCardMapList", "用户名：" + cardID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true; // 是 .Net 开发的 WebService
			envelope.setOutputSoapObject(rpc);
			Log.e("GetCardMapList", " envelope");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e("GetCardMapList", " net");
			ht.call(SOAP_ACTION, envelope);
			Log.e("GetCardMapList", " call");
			SoapObject detail = (SoapObject) envelope.bodyIn;
			Log.e("GetCardMapList", " object");
			if (detail == null || detail.toString().equals("anyType{}"))
			{

			}
			else
			{
				Log.e("GetCardMapList", detail.toString());
				int count = detail.getPropertyCount();
				s = detail.getProperty("GetCardMapListResult").toString();
				strMapList = detail.getProperty("strMapList").toString(); // 14,15,16
				Log.e("GetCardMapList", "返回数：" + count + " " + strMapList);
			}
			Log.e("GetCardMapList", s);

		}
		catch (Exception e)
		{
			Log.e("GetCardMapList", "错误：" + e.getMessage());
			e.printStackTrace();
			s = e.getMessage();
		}

		return s;
	}

    /**
     * 判断激活码并获取
     */
	private String getActCodeforCardNew(String strUID, String strPass, String strcardID, String strcardPass, String strNewSerialNo,
			String strNewMapVer, String strCustomerName, String strMobliePhone)
	{
		// Sends the login, card, serial, version, customer data and the current strActiveCode. On
		// a non-null response it stores the returned strActiveCode and returns the result
		// property; otherwise it returns an empty string or the exception message.
		final String NAMESPACE = "http://ws.example/";
		final String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		final String METHOD_NAME = "getActCodeforCardNewwithUserInfo";
		final String SOAP_ACTION = "http://ws.example/getActCodeforCardNewwithUserInfo";
		String strResult = "";

		try
		{
			Log.e("getActCodeforCardNewwithUserInfo", "SoapObject 开始...");

			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("getActCodeforCardNewwithUserInfo", "用户名：" + strUID);

			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);

			rpc.addProperty("strcardID", strcardID);
			rpc.addProperty("strcardPass", strcardPass);

			rpc.addProperty("strNewSerialNo", strNewSerialNo);

			rpc.addProperty("strNewMapVer", strNewMapVer);

			rpc.addProperty("strCustomerName", strCustomerName);

			rpc.addProperty("strMobliePhone", strMobliePhone);

			rpc.addProperty("strActiveCode", strActiveCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true; // 是 .Net 开发的 WebService
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;

			ht.call(SOAP_ACTION, envelope);

			// getResponse reads the first body property. Only when it is non-null are
			// strActiveCode and the result read from bodyIn, so a null response leaves
			// strActiveCode as it was.
			if (envelope.getResponse() != null)
			{
				SoapObject detail = (SoapObject) envelope.bodyIn;
				Log.e("getActCodeforCardNewwithUserInfo", detail.toString());
				int count = detail.getPropertyCount();
				strActiveCode = detail.getProperty("strActiveCode").toString();
				Log.e("getActCodeforCardNewwithUserInfo", "返回数：" + count);
				strResult = detail.getProperty("getActCodeforCardNewwithUserInfoResult").toString();
			}

		}
		catch (Exception e)
		{
			Log.e("getActCodeforCardNewwithUserInfo", "错误：" + e.getMessage());
			e.printStackTrace();
			strResult = e.getMessage();
		}

		return strResult;
	}

	private String SendSMS(String strUID, String strPass, String mobile, String strMessage)
	{
		// Asks the server, not the phone, to send the text. Returns the property named METHOD_NAME
		// + "Result", i.e. "SendSMSResult", an empty string on an empty body, or the exception
		// message.
		String s = "";

		try
		{

			final String NAMESPACE = "http://ws.example/";
			final String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";

			final String METHOD_NAME = "SendSMS";
			final String SOAP_ACTION = "http://ws.example/SendSMS";

			Log.e(METHOD_NAME, "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("strMessage", strMessage);
			Log.e(METHOD_NAME, "用户名：" + strUID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true; // 是 .Net 开发的 WebService
			envelope.setOutputSoapObject(rpc);
			Log.e(METHOD_NAME, " envelope");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e(METHOD_NAME, " net");
			ht.call(SOAP_ACTION, envelope);
			Log.e(METHOD_NAME, " call");
			SoapObject detail = (SoapObject) envelope.bodyIn;
			Log.e(METHOD_NAME, " object");
			if (detail == null || detail.toString().equals("anyType{}"))
			{

			}
			else
			{
				Log.e(METHOD_NAME, detail.toString());
				int count = detail.getPropertyCount();
				s = detail.getProperty(METHOD_NAME + "Result").toString();
				Log.e(METHOD_NAME, "返回数：" + count + " " + s);
			}
			Log.e(METHOD_NAME, s);

		}
		catch (Exception e)
		{
			Log.e("SendSMS", "错误：" + e.getMessage());
			e.printStackTrace();
			s = e.getMessage();
		}

		return s;
	}

	//判断卡号是否有效并获取刷图版本
	final Handler handlerCardId = new Handler()
	{
		// This Handler is created as a field while the activity is constructed, so it is bound to
		// the main thread's looper. This method, including the web service call, runs on that
		// thread.
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg == null)
				{
					progressDialog.dismiss();
				}
				else
				{
					// Network availability is checked before the lookup; without a network only a
					// toast is shown.
					boolean bl = NetworkProber.checkNet(GetActivationCodeActivity.this);

					if (bl == true)
					{
						try
						{
							String str = GetCardMapList(et_CardId.getText().toString());
							Log.e("webservice", str);
							// "1" or an empty "anyType{}" body counts as success. Any other
							// string, including an exception message from GetCardMapList, is shown
							// in a dialog.
							if (str.equals("1") || str.equals("anyType{}")) // 连接成功
							{
								progressDialog.dismiss();
								Log.e("webservice", "版本号：" + strMapList);

								// A successful call that leaves the map list empty is reported as
								// an invalid card.
								if (!strMapList.equals(""))
								{
									if (strMapList.contains(","))
									{
										Log.e("web", "版本号：" + strMapList);
										// Traced with the example ",15,16,17,": the split gives
										// "", "15", "16", "17", and each entry is trimmed when
										// added to the adapter.
										strSpinner = strMapList.split(","); // ",15,16,17,"
									}
									else
									{
										strSpinner[0] = strMapList.trim();
										Log.e("webservice", "版本号：" + strSpinner[0]);
									}
									// Clearing the adapter also empties Spinnerverlist, its
									// backing list, and each add refreshes the spinner.
									adapter.clear(); //清空adapter
									for (int i = 0; i < strSpinner.length; i++)
									{
										adapter.add(strSpinner[i].trim());
									}
								}
								else
								{
									progressDialog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(GetActivationCodeActivity.this);
									builder.setMessage("该刮刮卡号无效！");
									builder.setTitle("系统提示：");
									builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											et_CardId.requestFocus(); //设置焦点
										}
									});
									builder.create().show();
								}
							}
							else
							{
								progressDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(GetActivationCodeActivity.this);
								builder.setMessage(str);
								builder.setTitle("系统提示：");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										et_CardId.requestFocus(); //设置焦点
									}
								});
								builder.create().show();
							}
						}
						catch (Exception ce)
						{
							progressDialog.dismiss();
							Log.e("webservice", ce.getLocalizedMessage());
						}
					}
					else
					{
						progressDialog.dismiss();
						Toast.makeText(GetActivationCodeActivity.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (Exception ce)
			{
				ce.printStackTrace();
			}
		}
	};

	//判断卡号是否有效并获取刷图版本
	final Runnable runCardId = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// The Bundle only labels the message; handlerCardId reads none of its data.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("cardid", "cardid");
				msg.setData(data);
				handlerCardId.sendMessage(msg);
			}
			catch (Exception e)
			{
			}
		}
	};

	//激活按钮
	final Handler handlerActivate = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg == null)
				{
					progressDialog.dismiss();
				}
				else if (et_CardId.getText().toString().trim().equals(""))
				{
					progressDialog.dismiss();
					Toast.makeText(GetActivationCodeActivity.this, "请输入刮刮卡号！", Toast.LENGTH_SHORT).show();
				}
				else if (et_CardPwd.getText().toString().trim().equals(""))
				{
					progressDialog.dismiss();
					Toast.makeText(GetActivationCodeActivity.this, "请输入刮刮卡密码！", Toast.LENGTH_SHORT).show();
				}
				else if (et_SerialNumber.getText().toString().trim().equals(""))
				{
					progressDialog.dismiss();
					Toast.makeText(GetActivationCodeActivity.this, "请输入序列号！", Toast.LENGTH_SHORT).show();
				}
				else if (MySpinner.getSelectedItem().toString().trim().equals(""))
				{
					progressDialog.dismiss();
					Toast.makeText(GetActivationCodeActivity.this, "请选择激活版本！", Toast.LENGTH_SHORT).show();
				}
				else if (et_CustomerName.getText().toString().trim().equals("") || et_MobliePhone.getText().toString().trim().equals(""))
				{
					progressDialog.dismiss();
					Toast.makeText(GetActivationCodeActivity.this, "请输入客户名称和手机号码！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					boolean hasNet = NetworkProber.checkNet(GetActivationCodeActivity.this);

					if (hasNet)
					{
						String strObj = getActCodeforCardNew(loginName, loginPass, et_CardId.getText().toString(), et_CardPwd.getText()
								.toString(), et_SerialNumber.getText().toString(), MySpinner.getSelectedItem().toString(), et_CustomerName
								.getText().toString(), et_MobliePhone.getText().toString());

						Log.e("websce", "激：" + strObj);
						// Same success test as the card lookup: "1" or an empty body. Any other
						// result string is shown in an alert.
						if (strObj.equals("1") || strObj.equals("anyType{}"))
						{
							progressDialog.dismiss();
							Log.e("webservice", "激活码：" + strActiveCode);

							// An empty code after a successful call ends here with no further
							// message; the progress dialog is already dismissed.
							if (strActiveCode.equals(""))
							{

							}
							else
							{

								// The new id is one above the highest stored id, so ids 1, 2 and 5
								// give 6; an empty table starts at 1.
								int nNewId;
								List<ActivationRecord> list = activationRecordDatabaseManager.query("");// 查询全部数据

								if (list.size() != 0)
								{
									int maxId = 0;
									for (ActivationRecord item : list)
									{
										int id = item.getId();
										maxId = id > maxId ? id : maxId;
									}
									nNewId = maxId + 1;
									Log.e("SQLite", "****" + nNewId);
								}
								else
								{
									Log.e("SQLite", "****表中无数据****");
									nNewId = 1;
								}

								// The record is dated with the device's current day in
								// year-month-day form.
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String strDate = sDateFormat.format(new Date());

								// 保存到本地；
								activationRecord = new ActivationRecord(nNewId, et_SerialNumber.getText().toString(), MySpinner
										.getSelectedItem().toString(), strActiveCode, et_CardId.getText().toString(), et_CardPwd.getText()
										.toString(), et_CustomerName.getText().toString(), et_MobliePhone.getText().toString(), loginName,
										strDate);

								Log.e("insert", "添加成功！" + et_CardId.getText().toString());

								// The success toast depends on insert returning 1. The SMS request
								// and the code dialog below follow whether or not the row was
								// saved.
								if (activationRecordDatabaseManager.insert(activationRecord) == 1)
								{

									Log.e("insert", "添加成功！");
									Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
								}

								// Built from the current field values, so edits made while the
								// request ran are reflected in the text.
								String strMessage = "尊敬的 " + et_CustomerName.getText().toString() + " 您好，感谢您使用道道通导航系统。以下是你的激活信息："
										+ "序列号：" + et_SerialNumber.getText().toString() + "激活版本：" + MySpinner.getSelectedItem().toString()
										+ "激活码：" + strActiveCode;

								//通过服务端发送短信
								String str = SendSMS(loginName, loginPass, et_MobliePhone.getText().toString(), strMessage);

								// A failed SMS request shows nothing; the activation code is still
								// displayed in the dialog that follows.
								if (str.equals("1") || str.equals("anyType{}"))
								{
									Toast.makeText(GetActivationCodeActivity.this, "激活码已发送至您的手机！", Toast.LENGTH_SHORT).show();
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(GetActivationCodeActivity.this);
								builder.setMessage(strActiveCode);
								builder.setTitle("您的激活码是：");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						}
						else
						{
							progressDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(GetActivationCodeActivity.this);
							builder.setMessage(strObj);
							builder.setTitle("系统提示：");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
					else
					{
						progressDialog.dismiss();
						Toast.makeText(GetActivationCodeActivity.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (Exception e)
			{
				progressDialog.dismiss();
			}
		}
	};

	//激活按钮
	final Runnable runActivate = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				handlerActivate.sendMessage(msg);
			}
			catch (Exception e)
			{
			}
		}
	};

	//发送短信
	final Handler handlerPhone = new Handler()
	{
		// Builds a shorter code message and sends it from the device itself rather than through
		// the SendSMS service call.
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg != null)
				{
					String mobile = et_MobliePhone.getText().toString();
					String content = "尊敬的" + et_CustomerName.getText().toString() + "您好, 您的序列号：" + et_SerialNumber.getText().toString()
							+ "\n 的激活码是：" + strActiveCode + "此信息不需要回复！";
					 
					SmsManager smsManager = SmsManager.getDefault();

					PendingIntent sentIntent = PendingIntent.getBroadcast(GetActivationCodeActivity.this,
							0, new Intent(), 0);

					Log.e("sim","sim：" + sentIntent.toString());
					
					// 70 characters is the single-message limit for UCS-2 text, which Chinese
					// characters require. Longer content is split by divideMessage, and each part
					// is sent with the same sent intent.
					if (content.length() >= 70)
					{
						Log.e("sim","sim：" + content.length());
						List<String> ms = smsManager.divideMessage(content); //过长分段发送
						for (String str : ms)
						{
							
							smsManager.sendTextMessage(mobile, null, str, sentIntent, null);
						}
					}
					else
					{
						Log.e("sim","sim：" + mobile);
						smsManager.sendTextMessage(mobile, null, content, sentIntent, null);
					}
					// The toast means only that the send calls returned. Any exception above is
					// swallowed with no message to the user.
					Toast.makeText(GetActivationCodeActivity.this, "发送成功！", Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception ce)
			{
			}
		}
	};

	/**
	 * Posts a message so that handlerPhone performs the send on the thread that created it.
	 */
	final Runnable runPhone = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("Phone", "Phone");
				msg.setData(data);
				handlerPhone.sendMessage(msg);
			}
			catch (Exception e)
			{
			}
		}
	};
}
