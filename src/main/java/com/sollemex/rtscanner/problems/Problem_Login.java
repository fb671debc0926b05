/*
 * Runs a login screen for problem feedback that checks the typed credentials against a SOAP web
 * service and, on success, opens SelectProblemTypeActivity. The OK button shows a progress dialog
 * and starts `runnable` on a worker thread. That thread calls `checkUserLogin` and posts the
 * result to `handler`, which runs on the UI thread, checks network and input, dismisses the dialog
 * and either shows an error or navigates. The two checkbox listeners store the ISCHECK2 and
 * AUTO_ISCHECK2 flags, and onCreate reads them back to prefill the form and, if both are set,
 * forward at once. `strUserInfo` is shared across these steps: it is loaded from preferences, sent
 * to the service, replaced by the service's reply and passed on as an extra.
 */
package com.sollemex.rtscanner.problems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 类说明
 *问题反馈登录
 */
public class Problem_Login extends Activity {
	/**
	 * 用户登陆成功返回省份，城市，用户信息
	 */
	String city = "";
	String province = "";
	private boolean bl = false;
	/**
	 * Created on each OK click; every branch of `handler` that ends the attempt dismisses it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Sent to the service as its strMsg parameter and overwritten with the strMsg value the
	 * service returns, so each login carries the previous login's info.
	 */
	private String strUserInfo="";


	GifView gifView;
	// 成员变量
	private EditText txt_username_problem, txt_password_problem;
	private CheckBox chkJiZhu_problem, chkAutoLogin_problem;
	private ImageButton btn_login_problem_OK;
    private Button btn_login_problem_Exit;
	private SharedPreferences sp2;


	

	

	private static final String NAMESPACE = "http://service-host.example/";
	private static String URL = "http://www.service-host.example/feedback/WebServiceForMoblie.asmx";
	private static String SOAP_ACTION = "http://service-host.example/Login";
	private static final String METHOD_NAME = "Login";
	/**
	 * Static, so one response object is held across all instances and replaced by each completed
	 * call.
	 */
	private static SoapObject detail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_login);
		// Private preferences file holding the keys ISCHECK2, AUTO_ISCHECK2, USERNAME, PASSWORD
		// and USERINFO.
		sp2 = getSharedPreferences("Problem_Login", MODE_PRIVATE);
		

		txt_username_problem = (EditText) findViewById(R.id.txt_username_problem);
		txt_password_problem = (EditText) findViewById(R.id.txt_password_problem);
		chkJiZhu_problem = (CheckBox) findViewById(R.id.chkJiZhu_problem);
		chkAutoLogin_problem = (CheckBox) findViewById(R.id.chkAutoLogin_problem);
		btn_login_problem_OK = (ImageButton) findViewById(R.id.btn_login_problem_OK);
		btn_login_problem_Exit = (Button) findViewById(R.id.btn_login_problem_Exit);



		gifView = (GifView) this.findViewById(R.id.img_gif_view);
		gifView.setGifImage(R.drawable.gif1);
		// 控制大小
		gifView.setShowDimension(80, 80);
		// 按照原比例显示
		gifView.setGifImageType(com.ant.liao.GifView.GifImageType.COVER);
		
		
		/*
		 * 获取省份和城市
		 */
		Intent intent = this.getIntent();
		// Either extra is null when the caller did not supply it; the value is only passed
		// through, never read here.
		province = intent.getStringExtra("province");
		city = intent.getStringExtra("city");
		

		// 判断记住密码多选框的状态
		if (sp2.getBoolean("ISCHECK2", false)) {
			// 设置默认是记录密码状态
			chkJiZhu_problem.setChecked(true);
			txt_username_problem.setText(sp2.getString("USERNAME", ""));
			txt_password_problem.setText(sp2.getString("PASSWORD", ""));
			// Restored so that it is sent with the next login and forwarded by the auto-login path
			// below.
			strUserInfo = sp2.getString("USERINFO", "");
			// 判断自动登陆多选框状态
			if (sp2.getBoolean("AUTO_ISCHECK2", false)) {
				// 设置默认是自动登录状态
				chkAutoLogin_problem.setChecked(true);
				// 跳转界面
				Intent intent2 = new Intent();
				// Auto-login forwards the stored credentials without calling the service, and this
				// activity is not finished, so it stays beneath the next screen.
				intent2.putExtra("province", province);
				intent2.putExtra("city", city);
				intent2.putExtra("USERINFO", strUserInfo);
				intent2.putExtra("userName", sp2.getString("USERNAME", ""));
				intent2.putExtra("userPass", sp2.getString("PASSWORD", ""));
				intent2.setClass(Problem_Login.this,
						SelectProblemTypeActivity.class);
				startActivity(intent2);
			}

		}

		btn_login_problem_OK.setOnClickListener(new View.OnClickListener() {
			// 设置主界面的监听事件
			@Override
			public void onClick(View arg0) {
				try {
					progressDialog = android.app.ProgressDialog.show(
							Problem_Login.this, "", "正在联网验证请稍等...", true);

					// The network call must stay off the UI thread; its result comes back only
					// through `handler`.
					new Thread(runnable).start();

				} catch (Exception e) {
					// Only catches failures in showing the dialog or starting the thread; network
					// errors are reported later by `handler`.
					Toast.makeText(Problem_Login.this, "请检查网络连接是否正常",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// 记住密码框的监听事件
		chkJiZhu_problem
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// 判断记住密码多选框的状态
						if (chkJiZhu_problem.isChecked() == true) {

							Log.e("Message", "记住密码已选中");
							// Only the flag is written here; the username and password themselves
							// are saved only after a successful login.
							sp2.edit().putBoolean("ISCHECK2", true).commit();

						} else {
							Log.e("Message", "记住密码没有选中");
							sp2.edit().putBoolean("ISCHECK2", false).commit();

						}

					}
				});

		// 自动登录多选框的监听事件
		chkAutoLogin_problem
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

						// 判断自动登陆多选框状态
						if (chkAutoLogin_problem.isChecked() == true) {

							Log.e("Message", "自动登录已选中");
							// This flag takes effect in onCreate only when ISCHECK2 is also true.
							sp2.edit()
									.putBoolean("AUTO_ISCHECK2", true)
									.commit();

						} else {
							Log.e("Message", "自动登录没有选中");
							sp2.edit()
									.putBoolean("AUTO_ISCHECK2", false)
									.commit();

						}

					}
				});
		
		btn_login_problem_Exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the incoming intent back unchanged as the result.
				Problem_Login.this.setResult(RESULT_OK, getIntent());
        		Problem_Login.this.finish();
			}
		});
	}

	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs on
	 * the UI thread and may touch views and the dialog.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				// 如果消息为空，关闭进度条
				progressDialog.dismiss();

			} else {
				// The runnable always sets arg1 to 1, so case 1 is the only path handled.
				switch (msg.arg1) {
				case 1:// 开始网络验证
					try {
						// The connectivity check runs after the service call has already finished;
						// if it fails, the result is ignored and a network error is shown.
						boolean netOk = NetworkProber.checkNet(Problem_Login.this);

						/**
						 * 连接服务器是否成功，根据返回的消息进行判断
						 */
						if (netOk == true) {
							// 如果用户名，密码不为空，则执行
							if (!txt_username_problem.getText().toString()
									.equals("")
									&& !txt_password_problem.getText()
											.toString().equals("")

							) {
								Log.e("webservice", txt_username_problem
										.getText().toString());
								// The result is null when `checkUserLogin` caught an exception, or
								// when the worker thread found a field empty and skipped the call.
								String result = (String) msg.obj;// 线程中验证的结果，联网失败为null
								if (result == null) {
									progressDialog.dismiss();
									Toast.makeText(Problem_Login.this, "请检查网络连接是否正常",
											Toast.LENGTH_LONG).show();
									break;
								} else if (result.equals("anyType{}")) {// Webservice返回anyType{}为登陆成功

									// Success needs LoginResult to render as exactly anyType{}, as
									// an empty element does. If the response body itself was
									// anyType{} or null, `checkUserLogin` returns "" and the login
									// falls to the wrong-password branch below.
									progressDialog.dismiss();
									Log.e("webservice", "bl");
									Toast.makeText(Problem_Login.this,
											"登录成功", Toast.LENGTH_SHORT).show();

									// 判断记住密码多选框的状态
									if (chkJiZhu_problem.isChecked()) {
										// 登陆成功和记住密码框为选中状态才保存用户信息
										// 记住用户名、密码、
										SharedPreferences.Editor editor2 = sp2.edit();
										// Saved only if the remember box is checked at the moment
										// of success; unchecking it later does not erase the
										// stored values.
										editor2.putString("USERNAME",
												txt_username_problem.getText()
														.toString());
										editor2.putString("PASSWORD",
												txt_password_problem.getText()
														.toString());
										editor2.putString("USERINFO", strUserInfo);

										editor2.commit();
									}

									// 跳转界面
									Intent intent = new Intent();
									// Same extras as the auto-login path, so
									// SelectProblemTypeActivity receives one set of keys from
									// either path.
									intent.putExtra("province", province);
									intent.putExtra("city", city);
									intent.putExtra("USERINFO", strUserInfo);
									intent.putExtra("userName",
											txt_username_problem.getText()
													.toString());
									intent.putExtra("userPass",
											txt_password_problem.getText()
													.toString());

									intent.setClass(
											Problem_Login.this,
											SelectProblemTypeActivity.class);
									startActivity(intent);
									break;
								} else {
									progressDialog.dismiss();
									Toast.makeText(Problem_Login.this,
											"用户名或密码错误，请重新登录", Toast.LENGTH_LONG)
											.show();
									break;
								}

							} else {
								progressDialog.dismiss();
								Toast.makeText(Problem_Login.this,
										"请输入账号和密码！", Toast.LENGTH_SHORT)
										.show();
								break;
							}

						} else {// 如果网络连接失败

							progressDialog.dismiss();
							Toast.makeText(Problem_Login.this,
									"请检查网络连接是否正常", Toast.LENGTH_LONG).show();
							break;
						}
					} catch (Exception e) {
						// Any exception while handling the message still dismisses the dialog and
						// shows the network message.
						progressDialog.dismiss();
						Toast.makeText(Problem_Login.this, "请检查网络连接是否正常",
								Toast.LENGTH_LONG).show();
						break;
					}

				}
			}
		};
	};// 定义Handler

	/**
	 * Reads the fields on the worker thread. If either is empty, `msg.obj` stays null and the
	 * handler's empty-input check shows the prompt.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			try {
				Message msg = new Message();
				msg.arg1 = 1;
				String user = txt_username_problem.getText().toString(), pwd = txt_password_problem.getText().toString();
				if (!user.equals("") && !pwd.equals("")) {
					msg.obj = checkUserLogin(user, pwd);
				}
				handler.sendMessage(msg);

			} catch (Exception e) {

			}

		}
	};

	/*
	 * 验证用户名密码是否正确
	 */
	private String checkUserLogin(String strUser, String strPwd) {
		// Stays "" when the response body is null or is itself anyType{}.
		String strMsg = "";
		try {
			Log.e("Login", "SoapObject 开始...");

			// 创建SoapObject对象
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("Login", "用户名：" + strUser);
			// SoapObject对象传递参数
			rpc.addProperty("strUser", strUser);
			rpc.addProperty("strPwd", strPwd);
			rpc.addProperty("strMsg", strUserInfo);
			Log.e("Login", "用户名：" + strUser);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
			envelope.dotNet = true;
			// 等价于envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);

			// Lets byte arrays in the envelope be sent as base64.
			new MarshalBase64().register(envelope);
			Log.e("Login", " 密码：***");
			// 创建MyAndroidHttpTransport对象。传递WebService服务器地址
			int timeout = 30000;
			// Timeout of 30000 ms, i.e. 30 seconds, given to the project's transport.
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL,
					timeout);
			
			ht.debug = true;
			Log.e("Login", " net");
			try {
				// Blocks until the reply arrives; any failure returns null, which the handler
				// shows as a network error.
				ht.call(SOAP_ACTION, envelope);

				Log.e("Login", " call");
				// 获取返回的数据
				detail = (SoapObject) envelope.bodyIn;
			
			
						
					} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("Login", " call：" + ce.getMessage());

				return null;

			}
			
		    Log.e("Login", " object");
			if (detail != null && !detail.toString().equals("anyType{}")) {
				// 将Object转换成String
				
				Log.e("Login", detail.toString());
				int cnt = detail.getPropertyCount();
				// getProperty throws when a property is missing, and the outer catch then returns
				// null. The strMsg output replaces `strUserInfo` for the next screen and the next
				// login.
				strMsg = detail.getProperty("LoginResult").toString();
				
				strUserInfo = detail.getProperty("strMsg").toString();
				Log.e("Login", "返回数：" + cnt +" "+ strUserInfo);

				

			}
			Log.e("Login", strMsg);
		} catch (Exception e) {
			Log.e("Login", "错误：" + e.getMessage());
			return null;
		}
		return strMsg;

	}
}
