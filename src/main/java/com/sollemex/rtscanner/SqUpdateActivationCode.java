/*
 * Requests an upgrade activation code for a device whose serial number and version come from a
 * scanned QR string. onCreate decodes that string into two read-only fields, then checks the login
 * on a background thread through a SOAP service. It wires the buttons on the UI thread only when
 * the reply contains a dash. The OK button starts runOrder on a new thread, which calls the
 * upgrade service and posts the reply to handlerOrderInfo. That handler validates the fields,
 * saves a local record with the returned code, and shows either the code or a mapped error. The
 * static fields carry values from one SOAP call to the next.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;
import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.util.UtilString;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 激活码申请
 */
public class SqUpdateActivationCode extends Activity {
	private SharedPreferences sp;
	private ImageButton imgbtnupdateOK;
	private ImageButton imgbtnupdateLook;
	private ActivationRecord activationRecord;
	private ActivationRecordDatabaseManager activationRecordDatabaseManager;
	/**
	 * Static, so shared by every instance of this screen. strActiveCode is sent in each upgrade
	 * request and then overwritten from its response; strOemInfo and strOemType are sent to the
	 * login service and replaced from its reply.
	 */
	private static String strActiveCode, strOemInfo, strOemType;
	/**
	 * Created when the OK button is clicked; the handler dismisses it on each of its exits.
	 */
	ProgressDialog progressDialog = null;
	private EditText update_et_Ver, update_et_SerialNumber;
	private String notReceiptPrice = "0.1";
	private Double totalPrice = 0.0;
	private String loginName;
	private String loginPass;
	private String strEquipType;
	private String strQrInfo;
	private String strVersion;
	private String strSeril;

	private ImageButton img_update_btnBack;// 返回键

	private ImageButton img_update_btnChange;// 更换二维码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squpdate_activationcode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
		imgbtnupdateOK = (ImageButton) findViewById(R.id.btn_Activate_update2);
		imgbtnupdateLook = (ImageButton) findViewById(R.id.btn_update_Look2);
		img_update_btnBack = (ImageButton) findViewById(R.id.img_update2_btnBack);
		// 更换二维码
		img_update_btnChange = (ImageButton) findViewById(R.id.img_update2_btnChange);
		update_et_Ver = (EditText) findViewById(R.id.update_et_ActivateVersion2);
		update_et_SerialNumber = (EditText) findViewById(R.id.update_et_SerialNumber2);
		activationRecordDatabaseManager = new ActivationRecordDatabaseManager(this);
		Log.e("BuyActivationCode", "start");
		try {
			Intent intInfo = getIntent();
			loginName = intInfo.getStringExtra("loginName");
			loginPass = intInfo.getStringExtra("loginPass");

			final String strGbk = intInfo.getStringExtra("qrinfo");
			Log.e("IScannerManager", strGbk.trim());
			// The extra's characters are turned back into bytes one per character with ISO-8859-1
			// and then decoded as GBK, so GBK text carried byte-by-byte becomes proper characters.
			// If the extra is absent, trim throws, the catch below logs it, and both fields stay
			// empty and editable.
			strQrInfo = new String(strGbk.getBytes("ISO-8859-1"), "GBK");

			// The fields are filled and locked only when both markers occur; otherwise the user
			// types the serial number and version by hand.
			if (strQrInfo.contains("VERSION") && strQrInfo.contains("SERIAL")) {
				// 版本信息
				strVersion = UtilString.spitString(strQrInfo.trim(), ":", "-");
				// 序列号
				strSeril = UtilString.spitString(strQrInfo.trim(), "", ":");

				update_et_SerialNumber.setText(strSeril);
				update_et_Ver.setText(strVersion);

				Log.e("序列号", strSeril);
				Log.e("激活版本", strVersion);
				// 二维码不可编辑

				update_et_SerialNumber.setEnabled(false);
				update_et_Ver.setEnabled(false);
			}

		} catch (Exception ce) {
			ce.printStackTrace();
		}
		// 登录要联网，放到线程里，结果交回主线程
		new Thread() {
			public void run() {
				final String login = checkUserLogin(loginName, loginPass);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A reply without a dash means the login failed, so no listeners are
							// attached and every button stays inert. A null reply makes contains
							// throw, which lands in the network-error toast instead.
							if (!login.contains("-")) {
								Log.e("webservice", "bl");
								Toast.makeText(SqUpdateActivationCode.this, "用户名或密码错误，请重新登录", Toast.LENGTH_LONG)
										.show();
								return;
							}
						} catch (Exception e1) {
							Toast.makeText(SqUpdateActivationCode.this, "请检查网络连接是否正常", Toast.LENGTH_LONG)
									.show();
							return;
						}

						// The part after the first dash becomes the OEM value used by the upgrade
						// call; for example a reply "ok-A12" gives "A12". This replaces the value
						// checkUserLogin stored.
						String[] s = login.split("-");
						strOemInfo = s[1];

						imgbtnupdateOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// The dialog is shown before the worker starts, so the handler
									// can always dismiss it once a message arrives.
									progressDialog = ProgressDialog.show(SqUpdateActivationCode.this, "", "正在联网请稍等...", true);
									// 序列号和激活版本在主线程读取，交给线程联网
									strSeril = update_et_SerialNumber.getText().toString();
									strVersion = update_et_Ver.getText().toString().trim();
									new Thread(runOrder).start();// 开启线程
								} catch (Exception e) {
									Log.e("insert", e.getMessage().toString());
								}
							}
						});

						imgbtnupdateLook.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();

								intent.setClass(getApplicationContext(), ActivationRecordActivity.class);
								startActivity(intent);
							}
						});
						img_update_btnBack.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Hands the incoming intent back unchanged as the result.
								setResult(RESULT_OK, getIntent());
								finish();// 关闭当前窗口
							}
						});
						img_update_btnChange.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the scanner screen again with the same credentials and the
								// "update" tag. This screen is not finished, so it stays on the
								// back stack.
								Intent intent = new Intent();
								intent.putExtra("loginName", loginName);
								intent.putExtra("loginPass", loginPass);
								intent.putExtra("Tag", "update");
								intent.setClass(getApplicationContext(), IScannerMainActivity.class);
								startActivity(intent);
							}
						});
					}
				});
			}
		}.start();
	}

	/**
	 * Created in a field initializer while the activity is built, so it handles messages on the
	 * main thread, where touching views and dialogs is allowed.
	 */
	final Handler handlerOrderInfo = new Handler() {
		public void handleMessage(Message msg) { // handle message
			Log.e("BuyActivationCode", "msg  " + msg);
			try {
				if (msg == null) {
					progressDialog.dismiss();
				} else {
					// These checks run after the worker has finished. runOrder skips the service
					// call when either field is empty, leaving msg.obj null, and these returns
					// stop before that null reply is read.
					if (update_et_SerialNumber.getText().toString().trim().equals("")) {
						Toast.makeText(SqUpdateActivationCode.this, "请输入序列号！", Toast.LENGTH_SHORT)
								.show();
						progressDialog.dismiss();

						return;
					}

					if (update_et_Ver.getText().toString().trim().equals("")) {
						Toast.makeText(SqUpdateActivationCode.this, "请选择激活版本！", Toast.LENGTH_SHORT)
								.show();
						progressDialog.dismiss();

						return;
					}
					boolean hasNet = NetworkProber.checkNet(SqUpdateActivationCode.this);

					if (hasNet) {
						progressDialog.dismiss();

						Log.e("BuyActivationCode", "NetworkProber " + hasNet);
						String res = (String) msg.obj;

						Log.e("websce", "激：" + res);
						// "1" or an empty anyType body counts as success; any other text is
						// treated as an error code or an exception message.
						if (res.equals("1") || res.equals("anyType{}")) {

							progressDialog.dismiss();

							Log.e("webservice", "激活码：" + strActiveCode);

							// A record is saved and the code shown only when the service returned
							// a non-empty code.
							if (!strActiveCode.equals("")) {
								List<ActivationRecord> activationRecordList = activationRecordDatabaseManager
										.query("");

								// 新记录的编号取现有最大编号加一
								int id = 0;
								// Scans every stored record for the highest id. For example, ids
								// 3, 7 and 5 give 8; an empty table gives 1.
								if (activationRecordList.size() != 0) {
									for (ActivationRecord ac : activationRecordList) {
										int fId = ac.getId();
										if (fId > id) {
											id = fId;
										}
									}
									id = id + 1;
									Log.e("SQLite", "****" + id);
								} else {
									Log.e("SQLite", "****表中无数据****");
									id = 1;
								}

								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

								String strDate = sDateFormat.format(new java.util.Date());

								// The serial number and trimmed version are read from the fields
								// again, loginName fills two positions, and the remaining
								// positions are left blank.
								activationRecord = new ActivationRecord(id,
										update_et_SerialNumber.getText().toString(),
										update_et_Ver.getText().toString().trim(), strActiveCode, "", "",

										loginName, "", loginName, strDate);

								Log.e("insert", "添加成功！");
								// Only a return value of 1 counts as a successful insert and earns
								// the toast. The code dialog is shown either way.
								if (activationRecordDatabaseManager.insert(activationRecord) == 1) {
									Log.e("insert", "添加成功！");
									Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT)
											.show();
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(
										SqUpdateActivationCode.this);
								builder.setMessage(strActiveCode);
								builder.setTitle("您的激活码是：");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								});

								builder.create().show();

							}
						} else {
							progressDialog.dismiss();

							// Each known service code is swapped for its message. Any other text,
							// such as an exception message, is shown as it came.
							if (res.equals("e001")) {
								res = "用户已停用，请联系系统管理人员 ！";
							} else if (res.equals("e003")) {
								res = "用户名不存在或密码错误！";
							} else if (res.equals("e010")) {
								res = "序列号长度必须为16位 ！";
							} else if (res.equals("e011")) {
								res = "序列号只能为数字0-9和小写字母a-f组成 ！";
							} else if (res.equals("e012")) {
								res = "旧序列号记录不存在 ！";
							} else if (res.equals("e013")) {
								res = "序列号和激活版本不对应，请输入正确的序列号！";
							} else if (res.equals("e014")) {
								res = "验证ID号长度必须为16位 或32位 ！";
							} else if (res.equals("e015")) {
								res = "该旧序列号已经升级过，不能再次升级 ！";
							} else if (res.equals("e030")) {
								res = "无法找到生产记录！";
							} else if (res.equals("e035")) {
								res = "已过免费升级期限！";
							} else if (res.equals("e037")) {
								res = "已超过免费升级次数！";
							} else if (res.equals("e040")) {
								res = "您当前的版本已是可升级的最高版本了，如有疑问，请联系客服！";
							} else if (res.equals("e045")) {
								res = "当前地图版本和新版本一致，无需升级 ！";
							} else if (res.equals("e060")) {
								res = "开放数量不够，不能激活 ！";
							} else if (res.equals("e065")) {
								res = "没有找到对应的开放授权号，请联系系统管理员 ！";
							} else if (res.equals("e070")) {
								res = "OEM 厂家不能为空 ！";
							} else if (res.equals("e072")) {
								res = "设备型号不能为空 ！";
							} else if (res.equals("e074")) {
								res = "激活版本不能为空 ！";
							} else if (res.equals("e100")) {
								res = "激活失败 ！";
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SqUpdateActivationCode.this);
							builder.setMessage(res);
							builder.setTitle("系统提示：");

							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}

							});
							builder.create().show();
						}
					} else {
						progressDialog.dismiss();
						Toast.makeText(SqUpdateActivationCode.this, "请检查网络连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				}

			} catch (Exception e1) {
				// Any exception, such as one caused by a null reply, just closes the progress
				// dialog without a message.
				progressDialog.dismiss();

			}
		}

	};

	// 获取激活码
	final Runnable runOrder = new Runnable() {

		@Override
		public void run() {
			// Runs on the worker thread started by the OK button. It reads strSeril and
			// strVersion, which the click handler set on the main thread just before starting it.
			try {
				Log.e("runOrder", "runOrder" + runOrder);

				Message msg = new Message(); // 创建Message 对象
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				// 序列号和激活版本都有时联网激活，结果交给handler
				if (!strSeril.trim().equals("") && !strVersion.equals("")) {
					// The same serial number is passed as both the old and the new serial.
					msg.obj = ActiveOneByOrderUpdate(loginName, loginPass, strOemInfo, strSeril, strSeril, strVersion);
				}
				Log.e("setData", "data" + data);
				// The message is sent even when the service was not called, so msg.obj can be null
				// here.
				handlerOrderInfo.sendMessage(msg);

			} catch (Exception e) {

			}

		}
	};

	/**
	 * Builds a key from ten MMddHHmmss timestamp characters followed by the start of a random
	 * int's decimal text, cut to 15 characters. A random value of 1843902217 contributes "18439";
	 * a negative value contributes "-" plus four digits.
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

	// 新订单升级激活
	private String ActiveOneByOrderUpdate(String strUID, String strPass, String stroemFacID,
			String strOldSerialNumber, String strNewSerialNumber, String strmapver) {

		// Sends the six arguments plus the current strActiveCode as a SOAP 1.1 request. On a
		// non-null response it stores the returned code in strActiveCode and returns the result
		// property. It returns "" when there is no response and the exception's message when the
		// call fails.
		final String NAMESPACE = "http://scanner-service.example/";
		final String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		final String METHOD_NAME = "ActiveOneByOrderUpdate";
		final String SOAP_ACTION = "http://scanner-service.example/ActiveOneByOrderUpdate";

		String strResult = "";
		SoapSerializationEnvelope envelope = null;
		SoapObject detail = null;
		try {
			Log.e("ActiveOneByOrderUpdate", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("ActiveOneByOrderUpdate", "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("stroemFacID", stroemFacID);
			rpc.addProperty("strOldSerialNumber", strOldSerialNumber);
			rpc.addProperty("strNewSerialNumber", strNewSerialNumber);
			rpc.addProperty("strmapver", strmapver);
			rpc.addProperty("stractiveCode", strActiveCode);

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// Makes ksoap2 encode the parameters the way .NET web services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);

			if (envelope.getResponse() != null) {

				detail = (SoapObject) envelope.bodyIn;
				Log.e("ActiveOneByOrderUpdate", detail.toString());

				int count = detail.getPropertyCount();

				// The static code is replaced before the result is read, so the handler later
				// reads this new value.
				strActiveCode = detail.getProperty("stractiveCode").toString();
				Log.e("ActiveOneByOrderUpdate", "返回数：" + count);
				strResult = detail.getProperty("ActiveOneByOrderUpdateResult").toString();

			}
		} catch (Exception e) {
			Log.e("ActiveOneByOrderUpdate", "错误：" + e.getMessage());
			e.printStackTrace();

			strResult = e.getMessage();

		}

		return strResult;
	}

	// 检查客户登录
	private String checkUserLogin(String strUID, String strPass) {

		// Sends the credentials with the current static OEM values. If the call itself fails, it
		// returns that failure's message at once. Otherwise it returns the OEM info from the
		// reply, or "" when the body is empty.
		final String NAMESPACE = "http://scanner-service.example/";
		final String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		final String METHOD_NAME = "checkUserLogin";
		final String SOAP_ACTION = "http://scanner-service.example/checkUserLogin";

		String strResult = "";
		String oemInfo = "";
		SoapSerializationEnvelope envelope = null;
		SoapObject detail = null;
		try {
			Log.e("checkUserLogin", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("checkUserLogin", "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strOemInfo", strOemInfo);
			rpc.addProperty("strOemType", strOemType);

			Log.e("checkUserLogin", "用户名：" + strUID);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			// Registers Base64 marshalling so that byte-array values can be serialized in this
			// envelope.
			new MarshalBase64().register(envelope);
			Log.e("checkUserLogin", " 密码：***");

			final MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, 30 * 1000);
			ht.debug = true;

			Log.e("checkUserLogin", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("checkUserLogin", " call");

				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {

				ce.printStackTrace();
				Log.e("checkUserLogin", " call：" + ce.getMessage());
				return ce.getMessage();

			}

			Log.e("checkUserLogin", " object");

			// An empty anyType body is treated like no reply. The method then returns "", which
			// has no dash, so onCreate reports wrong credentials.
			if (detail != null && !detail.toString().equals("anyType{}")) {
				Log.e("checkUserLogin", detail.toString());

				int count = detail.getPropertyCount();
				// The login result is only logged; the caller decides success from the returned
				// OEM info instead.
				strResult = detail.getProperty("checkUserLoginResult").toString();

				strOemInfo = detail.getProperty("strOemInfo").toString();
				strOemType = detail.getProperty("strOemType").toString();

				Log.e("checkUserLogin", "返回数：" + count + " " + strOemInfo + " " + strOemType);
				oemInfo = strOemInfo;
			}

			Log.e("checkUserLogin", strResult);
		} catch (Exception e) {
			Log.e("checkUserLogin", "错误：" + e.getMessage());
			oemInfo = e.getMessage();

		}

		// Returns the OEM info rather than checkUserLoginResult; onCreate looks for a dash in this
		// value.
		return oemInfo;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; the call only defers to the default behaviour.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both callbacks are empty, so a selection change has no effect.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
