/*
 * Drives an activation form: it fills serial, version, card number and card password from two text
 * extras, looks up a card's map list when the card field loses focus, and on the activate button
 * requests an activation code from a SOAP web service. Each service call runs on a new Thread, and
 * the reply string comes back to the main thread as Message.obj through a Handler; "1" or
 * "anyType{}" counts as success, and any other string is shown to the user. The service methods
 * also set strActiveCode and strMapList, which the handlers read only after the call returns. A
 * successful activation is saved as an ActivationRecord, an SMS is requested through the service,
 * and the code is shown in a dialog.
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;
import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.util.UtilString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 此类是iscan二维码激活的类
 *<p>
 * 将用户扫描的二维码获取的序列号和激活版本输入到用户激活界面进行激活，可以实现用户卡号和密码 <br>
 * 手动输入激活卡号和密码的激活功能
 */
public final class IScanQrActivationActivity extends Activity {
	// 授权码
	private String strActiveCode;
	/**
	 * Serial number parsed from the tag or QR text; it is sent to the activation service, saved in
	 * the record and put into the SMS text.
	 */
	private String strSeril;
	/**
	 * Activation version parsed the same way; handlerCardId also checks it against strMapList.
	 */
	private String strVersion;
	/**
	 * Card number, set first by parsing and then overwritten from et_CardId before each network
	 * thread starts, so the worker uses what the user last typed.
	 */
	private String strCardId;
	/**
	 * Login name and password come from the launching intent and are passed as strUID/strPass to
	 * every service call; the name is also stored in each record.
	 */
	private String loginName;
	private String loginPass;
	/**
	 * Tag extra after GBK re-decoding; it is parsed before strQrInfo.
	 */
	private String strTag;
	/**
	 * QR extra after GBK re-decoding; it is also shared from the menu and handed back as the "Tag"
	 * extra when the card is re-read.
	 */
	private String strQrInfo;
	private String strCardPwd;
	/**
	 * Customer name and phone are captured from the form on the main thread so the activation and
	 * SMS threads can read them.
	 */
	private String strCustomerName, strMobliePhone;
	private ImageButton btnBack,btnActivate, btnLook , btnChange;
	private EditText et_SerailId, et_Version, et_CardId, et_CardPwd,
			et_CustomerName, et_MobliePhone;
	/**
	 * One dialog reference is shared by both request flows; each show replaces it, and the
	 * handlers dismiss whichever dialog was shown last.
	 */
	ProgressDialog progressDialog = null;
	private ActivationRecord activationRecord;
	/**
	 * Built in onCreate with this Activity as context; handlerActivate uses it to find the next id
	 * and to insert records.
	 */
	private ActivationRecordDatabaseManager activationRecordDatabaseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("IScanqr", "start########...");
		// Pans the window instead of resizing it when the keyboard opens, so the lower input
		// fields stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.iscan_qrcode_activation);
		// If any step throws, the exception is logged and every later step is skipped, including
		// the remaining listener setup.
		try {
			Log.e("IScanqr", "start...");
			// 序列号
			et_SerailId = (EditText) findViewById(R.id.et_serialid_qr);
			// 激活版本
			et_Version = (EditText) findViewById(R.id.et_Version_qr);
			// 激活卡号
			et_CardId = (EditText) findViewById(R.id.et_cardId_qr);
			// 激活密码
			et_CardPwd = (EditText) findViewById(R.id.et_cardpwd_qr);
			// 客户名称
			et_CustomerName = (EditText) findViewById(R.id.et_CustomerName_qr);
			// 客户手机号码
			et_MobliePhone = (EditText) findViewById(R.id.et_MoblePhone_qr);
			// 返回值图片按钮
			btnBack = (ImageButton) findViewById(R.id.img_qr_activation_btnBack);
			// 激活图片按钮
			btnActivate = (ImageButton) findViewById(R.id.btn_qrActivate_OK);
			// 查看图片按钮
			btnLook = (ImageButton) findViewById(R.id.btn_qrActivate_Look);
			//重新读卡
			btnChange=(ImageButton) findViewById(R.id.img_Qractivation_btnChange);
			// Must exist before handlerActivate runs, because that handler queries and inserts
			// through it.
			activationRecordDatabaseManager = new ActivationRecordDatabaseManager(
					this);
			// 将查看激活记录的按钮与激活查看激活记录界面连接
			btnLook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							ActivationRecordActivity.class);
					startActivity(intent);
				}
			});
			// 直接返回上一个页面
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hands the unchanged launching intent back with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
			// All four extras are read from this intent; strTag and strQrInfo depend on the "Tag"
			// and "qrinfo" extras being present.
			Intent intent = getIntent();
			// 获取登录名
			loginName = intent.getStringExtra("loginName");
			// 获取密码
			loginPass = intent.getStringExtra("loginPass");
			// 获取二进制信息
			String strTagGbk = intent.getStringExtra("Tag");
			Log.e("IScannerManager", strTagGbk.trim());
			// The extra's characters are turned back into bytes one per character with ISO-8859-1
			// and then decoded as GBK, so a two-byte GBK character that arrived as two separate
			// chars becomes one char again.
			strTag = new String(strTagGbk.getBytes("ISO-8859-1"), "GBK");
			// 获取二维码信息
			String strGbk = intent.getStringExtra("qrinfo");
			Log.e("IScannerManager", strGbk.trim());
			strQrInfo = new String(strGbk.getBytes("ISO-8859-1"), "GBK");
			Log.e("intent","5555555555555555555555555555555555    " + strQrInfo);
			Log.e("intent","3333333333333333333333333333333333333333    " + strTag);
			
			btnChange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Starts the card reader again with the same login and the decoded QR text
					// passed as its "Tag" extra.
					Intent intent = new Intent();
					intent.putExtra("loginName", loginName);
					intent.putExtra("loginPass", loginPass);
					intent.putExtra("Tag", strQrInfo);
					Log.e("intent","888888888888888888    " + strQrInfo+"---" + strTag);
					intent.setClass(getApplicationContext(),
							IScannerMainActivity.class);
					startActivity(intent);
				}
			});
			
			// 如果二进制信息含有VERSION和SERIAL字段，即为激活码信息，则进行相关的拆分和设置
			if (strTag.contains("VERSION") && strTag.contains("SERIAL")) {
				strVersion = UtilString.spitString(strTag.trim(), ":", "-");
				strSeril = UtilString.spitString(strTag.trim(), "", ":");
				et_SerailId.setText(strSeril);
				et_Version.setText(strVersion);
				Log.e("序列号", strSeril);
				Log.e("激活版本", strVersion);
			}
			// 如果二进制符合\\w+:\\w+ 被识别为读卡信息
			else if (strTag.contains(":") && strTag.lastIndexOf(":") == 11
					&& strTag.length() == 28) {
				String[] ss = strTag.split(":");
				strCardId = ss[0];
				Log.e("卡号", String.valueOf(strTag.length()));
				strCardPwd = ss[1];
				et_CardId.setText(strCardId);
				et_CardPwd.setText(strCardPwd);
				Log.e("卡号", strCardId);

			}
			// This check is not chained to the tag checks, so when both texts match, values from
			// the QR text overwrite those taken from the tag.
			if (strQrInfo.contains("VERSION") && strQrInfo.contains("SERIAL")) {
				strVersion = UtilString.spitString(strQrInfo.trim(), ":", "-");
				strSeril = UtilString.spitString(strQrInfo.trim(), "", ":");
				et_SerailId.setText(strSeril);
				et_Version.setText(strVersion);
				Log.e("序列号", strSeril);
				Log.e("激活版本", strVersion);
			}
			// 如果二维码信息符合\\w+:\\w+ 被识别为读卡信息
			else if (strQrInfo.contains(":") && strQrInfo.lastIndexOf(":") == 11
					&& strQrInfo.length() == 28) {
				String[] ss = strQrInfo.split(":");
				strCardId = ss[0];
				Log.e("卡号", String.valueOf(strQrInfo.length()));
				strCardPwd = ss[1];
				et_CardId.setText(strCardId);
				et_CardPwd.setText(strCardPwd);
				Log.e("卡号", strCardId);

			}
			// String.valueOf is used because strVersion stays null when neither text held
			// activation data.
			Log.e("激活版本", String.valueOf(strVersion));
			// 激活码按钮
			btnActivate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The dialog is shown before the thread starts, and handlerActivate
						// dismisses it in each branch it reaches.
						progressDialog = ProgressDialog.show(
								IScanQrActivationActivity.this, "提示",
								"正在联网请稍等...", true);
						// 在主线程读取所填内容，交给线程联网激活
						strCardId = et_CardId.getText().toString();
						strCardPwd = et_CardPwd.getText().toString();
						strCustomerName = et_CustomerName.getText().toString();
						strMobliePhone = et_MobliePhone.getText().toString();
						// runActivate reads the four fields captured just above and never touches
						// the views itself.
						new Thread(runActivate).start();
					} catch (Exception ce) {
						Log.e("insert", "插入异常：" + ce.getMessage().toString());
						Toast.makeText(IScanQrActivationActivity.this,
								"请检查网络是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 设置界面切换动画
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// 卡号输入框失去焦点的时候查询卡信息
			et_CardId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					// Only losing focus triggers the lookup, so typing a card number and moving to
					// another field queries the service once.
					if (!hasFocus) {
						try {
							progressDialog = ProgressDialog.show(
									IScanQrActivationActivity.this, "", "正在联网请稍等...",
									true);
							strCardId = et_CardId.getText().toString();
							// runCardId sends the result to handlerCardId, which reads strMapList
							// after GetCardMapList has refreshed it.
							new Thread(runCardId).start();

						} catch (Exception ce) {
						}
					}
				}
			});
		} catch (Exception ce) {
			ce.printStackTrace();
			Log.e("IScannerManager", ce.getLocalizedMessage());
		}
	}

	/**
	 * Long-duration toast helper using this Activity as context.
	 */
	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single share item with id 0, which onOptionsItemSelected handles.
		menu.add(0, 0, 0, "分享");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case 0:
			// Shares the decoded QR text as plain text through a chooser titled with the Activity
			// title; any other item id returns false.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, strQrInfo);
			startActivity(Intent.createChooser(intent, getTitle()));
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Runs on the main thread with the message from runActivate. It checks card number, then
	 * password, then name or phone in that order, and each failed check dismisses the dialog and
	 * shows its own toast.
	 */
	final Handler handlerActivate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg == null) {
					progressDialog.dismiss();
				} else {
					if (et_CardId.getText().toString().trim().equals("")) {
						progressDialog.dismiss();
						Toast.makeText(IScanQrActivationActivity.this,
								"请输入刮刮卡号！", Toast.LENGTH_SHORT).show();
					} else if (et_CardPwd.getText().toString().trim()
							.equals("")) {
						progressDialog.dismiss();
						Toast.makeText(IScanQrActivationActivity.this,
								"请输入刮刮卡密码！", Toast.LENGTH_SHORT).show();
					} else if (et_CustomerName.getText().toString().trim()
							.equals("")
							|| et_MobliePhone.getText().toString().trim()
									.equals("")) {
						progressDialog.dismiss();
						Toast.makeText(IScanQrActivationActivity.this,
								"请输入客户名称和手机号码！", Toast.LENGTH_SHORT).show();
					} else {
						// Network is checked after the request has already returned, and only
						// decides which message the user sees.
						boolean hasNet = NetworkProber.checkNet(IScanQrActivationActivity.this);
						if (hasNet) {
							String strObj = (String) msg.obj;
							// Success is "1" or the empty .NET value "anyType{}"; any other
							// string, including an exception message from getActCodeforCardNew,
							// goes to the error dialog below.
							if (strObj.equals("1")
									|| strObj.equals("anyType{}")) {
								progressDialog.dismiss();
								Log.e("webservice", "激活码：" + strActiveCode);
								// strActiveCode was filled by getActCodeforCardNew from the
								// response; when it is empty, only the dialog is dismissed and
								// nothing is saved or shown.
								if (!strActiveCode.equals("")) {
									// The new id is the largest existing id plus one, or 1 for an
									// empty table; for stored ids 3, 7 and 5 the new record gets
									// 8.
									List<ActivationRecord> list = activationRecordDatabaseManager
											.query("");
									int id = 0;
									if (list.size() != 0) {
										for (ActivationRecord record : list) {
											int i = record.getId();
											if (i > id) {
												id = i;
											}
										}
										id = id + 1;
										Log.e("SQLite", "****" + id);
									} else {
										Log.e("SQLite", "****表中无数据****");
										id = 1;
									}
									// The creation date is stored as a day-only string such as
									// 2000-01-31.
									SimpleDateFormat sDateFormat = new SimpleDateFormat(
											"yyyy-MM-dd");
									String created = sDateFormat.format(new Date());
                                    // Card, password, name and phone are read again from the form
                                    // here, while serial and version come from parsing.
                                    activationRecord = new ActivationRecord(
											id,
											strSeril,
											strVersion,
											strActiveCode,
											et_CardId.getText().toString(),
											et_CardPwd.getText().toString(),
											et_CustomerName.getText()
													.toString(),
											et_MobliePhone.getText()
													.toString(), loginName,created);

									Log.e("insert",
											"添加成功！"
													+ et_CardId.getText()
															.toString());
									// 调用添加的方法
									if (activationRecordDatabaseManager
											.insert(activationRecord) == 1) {
										Log.e("insert", "添加成功！");
										Toast.makeText(getApplicationContext(),
												"添加成功！", Toast.LENGTH_SHORT)
												.show();
									}

									String strMessage = "尊敬的 "
											+ et_CustomerName.getText()
													.toString()
											+ " 您好，感谢您使用道道通导航系统。以下是你的激活信息："
											+ "序列号："
											+ strSeril
											+ "激活版本："
											+ strVersion
											+ "激活码："
											+ strActiveCode;
									// 短信要联网，放到线程里，结果交回主线程
									new Thread() {
										public void run() {
											final String sent = SendSMS(loginName, loginPass,
													strMobliePhone, strMessage);
											runOnUiThread(new Runnable() {
												public void run() {
													if ("1".equals(sent)
															|| "anyType{}".equals(sent)) {
														Toast.makeText(
																IScanQrActivationActivity.this,
																"激活码已发送至您的手机！",
																Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
									}.start();

									// 提示成功对话框
									AlertDialog.Builder builder = new AlertDialog.Builder(
											IScanQrActivationActivity.this);
									builder.setMessage(strActiveCode);
									builder.setTitle("您的激活码是：");
									builder.setPositiveButton(
											"确认",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							} else {
								// Failure path: the service's reply text is shown as the dialog
								// message.
								progressDialog.dismiss();
								// 提示错误信息对话框
								AlertDialog.Builder builder = new AlertDialog.Builder(
										IScanQrActivationActivity.this);
								builder.setMessage(strObj);
								builder.setTitle("系统提示：");
								builder.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						} else {
							progressDialog.dismiss();
							Toast.makeText(IScanQrActivationActivity.this,
									"请检查网络连接是否正常", Toast.LENGTH_LONG).show();
						}
					}
				}

			} catch (Exception ce) {
				// Any exception in this handler still closes the progress dialog so the screen
				// does not stay blocked.
				progressDialog.dismiss();
				ce.printStackTrace();
			}
		}
	};

	/**
	 * Worker body for activation. Message.obj stays null unless all four captured values are
	 * non-blank, and only then is the service called; the "value" bundle entry is not read by
	 * handlerActivate.
	 */
	final Runnable runActivate = new Runnable() {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("value", "请求结果");
				msg.setData(b);
				// 四项都已填写时联网激活，结果交给handlerActivate
				if (!strCardId.trim().equals("") && !strCardPwd.trim().equals("")
						&& !strCustomerName.trim().equals("") && !strMobliePhone.trim().equals("")) {
					msg.obj = getActCodeforCardNew(loginName, loginPass, strCardId, strCardPwd,
							strSeril, strVersion, strCustomerName, strMobliePhone);
				}
				handlerActivate.sendMessage(msg);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Handles the card lookup reply on the main thread. A reply of "1" or "anyType{}" is only
	 * accepted when strMapList is non-empty and contains strVersion as a substring; otherwise an
	 * "invalid card" dialog is shown and focus returns to the card field for another entry.
	 */
	final Handler handlerCardId = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg == null) {
					progressDialog.dismiss();
				} else {
					boolean bl = NetworkProber.checkNet(IScanQrActivationActivity.this);
					if (bl == true) {
						try {
							String str = (String) msg.obj;
							Log.e("webservice", str);
							if (str.equals("1") || str.equals("anyType{}")) {
								progressDialog.dismiss();
								Log.e("webservice", "版本号：" + strMapList + ":"
										+ strVersion);
								if (!strMapList.equals("")) {
									// The test is a plain substring match, so a version "2" passes
									// against any list text that contains a 2.
									if (!strMapList.contains(strVersion)) {
										progressDialog.dismiss();
										AlertDialog.Builder builder = new AlertDialog.Builder(
												IScanQrActivationActivity.this);
										builder.setMessage("该刮刮卡号无效！");
										builder.setTitle("系统提示：");
										builder.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														et_CardId
																.requestFocus();
													}
												});
										builder.create().show();
									}
								} else {
									progressDialog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(
											IScanQrActivationActivity.this);
									builder.setMessage("该刮刮卡号无效！");
									builder.setTitle("系统提示：");
									builder.setPositiveButton(
											"确认",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													et_CardId.requestFocus();
												}
											});
									builder.create().show();
								}
							} else {
								// A reply other than success, such as an exception message, is
								// shown as the dialog text.
								progressDialog.dismiss();
								// 提示错误信息对话框
								AlertDialog.Builder builder = new AlertDialog.Builder(
										IScanQrActivationActivity.this);
								builder.setMessage(str);
								builder.setTitle("系统提示：");
								builder.setPositiveButton(
										"确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												et_CardId.requestFocus();
											}
										});
								builder.create().show();
							}
						} catch (Exception ce) {
							progressDialog.dismiss();
							Log.e("webservice", ce.getLocalizedMessage());
						}
					} else {
						// Without a network, only a toast is shown and the reply is ignored.
						progressDialog.dismiss();
						Toast.makeText(IScanQrActivationActivity.this,
								"请检查网络连接是否正常", Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception ce) {
				ce.printStackTrace();
			}
		}
	};

	/**
	 * Worker body for the card lookup; GetCardMapList sets strMapList as a side effect before the
	 * message is sent.
	 */
	final Runnable runCardId = new Runnable() {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("cardid", "cardid");
				msg.setData(b);
				msg.obj = GetCardMapList(strCardId);
				handlerCardId.sendMessage(msg);

			} catch (Exception e) {
			}
		}
	};

	// 发送短信
	final Handler handlerSendMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					boolean hasNet = NetworkProber.checkNet(IScanQrActivationActivity.this);
					if (hasNet) {
						try {
							String strMessage = "尊敬的 "
									+ et_CustomerName.getText().toString()
									+ " 您好，感谢您使用道道通导航系统。以下是你的激活信息："
									+ "序列号：" + strSeril + "激活版本：" + strVersion
									+ "激活码：" + strActiveCode;
							String strObj = SendSMS(loginName, loginPass,
									et_MobliePhone.getText().toString(),
									strMessage);
							// The same success strings as the other replies, "1" or "anyType{}",
							// trigger the confirmation toast.
							if (strObj.equals("1") || strObj.equals("anyType{}")) {
								Toast.makeText(IScanQrActivationActivity.this,
										"激活码已发送至您的手机！", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception ce) {
							Log.e("webservice", ce.getLocalizedMessage());
						}
					} else {
						Toast.makeText(IScanQrActivationActivity.this,
								"请检查网络连接是否正常", Toast.LENGTH_LONG).show();
					}
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posts an empty-bodied message whose only purpose is to trigger handlerSendMsg.
	 */
	final Runnable runSendMsg = new Runnable() {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("cardpass", "cardpass");
				msg.setData(b);
				handlerSendMsg.sendMessage(msg);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * 获得激活码方法
	 * <p>
	 * 调用WS的getActCodeforCardNewwithUserInfo方法，根据刮刮卡信息和用户信息激活，<br>
	 * 返回的激活码保存到strActiveCode
	 * @param strUID 获得用户登录名
	 * @param strPass 获得用户账户密码
	 * @param strcardID 获得用户输入的激活卡号
	 * @param strcardPass 获得用户输入的激活密码
	 * @param strNewSerialNo 通过二维码获得的序列号
	 * @param strNewMapVer 通过二维码激活的版本
	 * @param strCustomerName 用户输入的客户名称
	 * @param strMobliePhone 用户输入的手机号码
	 * @return WS返回的结果，出错时为异常信息
	 */
	private String getActCodeforCardNew(String strUID,
			String strPass,
			String strcardID,
			String strcardPass,
			String strNewSerialNo,
			String strNewMapVer,
			String strCustomerName,
			String strMobliePhone)
	{
		// Builds a SOAP 1.1 request with dotNet set, so ksoap2 formats parameters the way a .NET
		// ASMX service expects.
		String NAMESPACE = "http://scanservice.example/";
		String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
		String METHOD_NAME = "getActCodeforCardNewwithUserInfo";
		String SOAP_ACTION = "http://scanservice.example/getActCodeforCardNewwithUserInfo";
		String strResult = "";

		try {
			Log.e(METHOD_NAME, "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e(METHOD_NAME, "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strcardID", strcardID);
			rpc.addProperty("strcardPass", strcardPass);
			rpc.addProperty("strNewSerialNo", strNewSerialNo);
			rpc.addProperty("strNewMapVer", strNewMapVer);
			rpc.addProperty("strCustomerName", strCustomerName);
			rpc.addProperty("strMobliePhone", strMobliePhone);
			// The current strActiveCode is sent as an input as well; the response value then
			// replaces it.
			rpc.addProperty("strActiveCode", strActiveCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;

			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);

			// When the response is null, strResult stays "", which handlerActivate treats as a
			// failure and shows as an empty message.
			if (envelope.getResponse() != null) {
				SoapObject detail = (SoapObject) envelope.bodyIn;

				envelope.getResponse();
				Log.e(METHOD_NAME, detail.toString());
				int count = detail.getPropertyCount();
				// The response carries the activation code as a separate strActiveCode property,
				// which is stored in the field for handlerActivate.
				strActiveCode = detail.getProperty("strActiveCode").toString();
				Log.e(METHOD_NAME, "返回数：" + count);
				strResult = detail.getProperty(
						"getActCodeforCardNewwithUserInfoResult").toString();
			}
		} catch (Exception e) {
			Log.e(METHOD_NAME, "错误：" + e.getMessage());
			e.printStackTrace();
			// The exception message becomes the return value, so callers show it as service text.
			strResult = e.getMessage();
		}

		return strResult;
	}

	/**
	 * Map list of the last card looked up; it is sent as an input and replaced only when the
	 * response is non-empty, otherwise it keeps the previous card's value.
	 */
	private String strMapList = "";

	/**
	 * 获得卡信息方法，卡对应的地图版本列表保存到strMapList
	 * @param cardID
	 * @return WS返回的结果，出错时为异常信息
	 */
	private String GetCardMapList(String cardID) {
		String strResult = "";

		try {
			String NAMESPACE = "http://scanservice.example/";
			String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
			String METHOD_NAME = "GetCardMapList";
			String SOAP_ACTION = "http://scanservice.example/GetCardMapList";
			Log.e(METHOD_NAME, "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			rpc.addProperty("cardID", cardID);
			rpc.addProperty("strMapList", strMapList);
			Log.e(METHOD_NAME, "用户名：" + cardID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;

			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Log.e(METHOD_NAME, " envelope");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e(METHOD_NAME, " net");
			ht.call(SOAP_ACTION, envelope);
			Log.e(METHOD_NAME, " call");
			SoapObject detail = (SoapObject) envelope.bodyIn;
			Log.e(METHOD_NAME, " object");
			// A reply equal to "anyType{}" is treated as empty, so strResult stays "" and
			// strMapList is not updated.
			if (detail != null && !detail.toString().equals("anyType{}")) {
				Log.e(METHOD_NAME, detail.toString());
				int count = detail.getPropertyCount();
				strResult = detail.getProperty("GetCardMapListResult")
						.toString();
				// This field update is what handlerCardId compares against strVersion.
				strMapList = detail.getProperty("strMapList").toString();
				Log.e(METHOD_NAME, "返回数：" + count + " " + strMapList);
			}
			Log.e("IScanQrActivationActivity====" + METHOD_NAME, strResult);
		} catch (Exception e) {
			Log.e("GetCardMapList", "错误：" + e.getMessage());
			e.printStackTrace();
			strResult = e.getMessage();
		}

		return strResult;
	}

	/**
	 * 发送短信方法
	 * <p>
	 * 通过WS向用户手机发送激活信息 <br>
	 * 
	 * @param strUID 用户名称
	 * @param strPass 用户密码
	 * @param mobile 用户手机
	 * @param strMessage 获得短信消息
	 */
	private String SendSMS(String strUID, String strPass, String mobile,
			String strMessage) {
		String strResult = "";

		try {
			String NAMESPACE = "http://scanservice.example/";
			String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
			String METHOD_NAME = "SendSMS";
			String SOAP_ACTION = "http://scanservice.example/SendSMS";
			Log.e(METHOD_NAME, "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("mobile", mobile);
			rpc.addProperty("strMessage", strMessage);
			Log.e(METHOD_NAME, "用户名：" + strUID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			Log.e(METHOD_NAME, " envelope");
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			Log.e(METHOD_NAME, " net");
			ht.call(SOAP_ACTION, envelope);
			Log.e(METHOD_NAME, " call");

			SoapObject detail = (SoapObject) envelope.bodyIn;
			Log.e(METHOD_NAME, " object");
			// An empty or "anyType{}" body leaves the result as "", which is not counted as a
			// successful send.
			if (detail != null && !detail.toString().equals("anyType{}")) {
				Log.e(METHOD_NAME, detail.toString());
				int count = detail.getPropertyCount();
				strResult = detail.getProperty("SendSMSResult").toString();
				Log.e(METHOD_NAME, "返回数：" + count + " " + strResult);
			}
			Log.e(METHOD_NAME, strResult);
		} catch (Exception e) {
			Log.e("SendSMS", "错误：" + e.getMessage());
			e.printStackTrace();
			// Errors are returned as text rather than thrown, so callers only ever compare
			// strings.
			strResult = e.getMessage();
		}

		return strResult;
	}

}
