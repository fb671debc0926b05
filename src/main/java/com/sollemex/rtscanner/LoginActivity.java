/*
 * Shows a login screen, checks the typed name and password against a SOAP web service on a worker
 * thread, and opens LogoActivity when the reply matches the success text. The login button copies
 * the field text into userNameValue and passwordValue, shows a progress dialog and starts
 * runnable. Runnable stores the reply in result and posts a message to handler, which dismisses
 * the dialog on the UI thread and picks a toast or the next screen. Two preference flags, set by
 * the check boxes, decide whether onCreate restores saved credentials and whether it skips ahead
 * without a server call.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends Activity {
    private EditText userName, password;
    private CheckBox rem_pw, auto_login;
    private ImageButton btn_login;
    private Button btnQuit;
    private Button imgbtnBuy;
    /**
     * Snapshot of the two fields taken on the UI thread at click time. Runnable reads it on the
     * worker thread, then handler reads it; these values, not the EditTexts, are what get sent,
     * saved and forwarded.
     */
    private String userNameValue, passwordValue;
    /**
     * Private "userInfo" preferences with the keys USER_NAME, PASSWORD, ISCHECK and AUTO_ISCHECK.
     */
    private SharedPreferences sp;
    private boolean bl = false;
    private String strOemType;
    private String strOemInfo;

    private static final String NAMESPACE = "http://soap.example/"; // 命名空间
    /**
     * Used by checkUserLogin and checkUserLogin2. SOAP_ACTION is NAMESPACE followed by
     * METHOD_NAME, so keep the three in step when any of them changes.
     */
    private static String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
    private static final String METHOD_NAME = "checkUserLogin";
    private static String SOAP_ACTION = "http://soap.example/checkUserLogin";
    /**
     * Static, so it is shared by every instance and overwritten by each login call.
     */
    private static SoapObject detail;

    /**
     * Written by the worker thread in runnable and read by handler once the message arrives. It
     * keeps its previous value when either input is empty, because runnable then skips the call.
     */
    private String result;

    /**
     * Created in the login click listener; each branch of handler that finishes a login attempt
     * dismisses it.
     */
    ProgressDialog progressDialog = null;

    // 获取操作系统版本
    public static String GetSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    // 在登录按钮中处理 对话消息
    final Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is built with no looper while the activity
        // is constructed. That is why toasts and startActivity happen here and not in runnable.
        public void handleMessage(Message msg) {
            if (msg == null) {
                progressDialog.dismiss();
            } else {// 实现UI线程的Toast
                // Only arg1 == 1 is handled, and runnable always sets it to 1.
                switch (msg.arg1) {
                    case 1:
                        try {
                            // 检查网络连接
                            boolean connected = NetworkProber.checkNet(LoginActivity.this);
                            if (connected) {

                                // This is checked before result is read because runnable made no
                                // call for empty inputs, so result would come from an earlier
                                // attempt.
                                if (userNameValue.equals("") || passwordValue.equals("")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(LoginActivity.this, "请输入账号和密码！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.e("webservice", userNameValue);
                                    // Success requires the reply text to be exactly anyType{}. A
                                    // null result from a failed call makes equals throw, and the
                                    // catch below turns that into the network message.
                                    if (result.equals("anyType{}") == true) {
                                        progressDialog.dismiss();
                                        Log.e("webservice", "bl");
                                        // 登录成功和记住密码框为选中状态才保存用户信息
                                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                        // Credentials are stored only after a successful login
                                        // with the box checked. The ISCHECK flag itself is written
                                        // by the box's listener, not here.
                                        if (rem_pw.isChecked()) {
                                            // 记住用户名、密码、
                                            SharedPreferences.Editor editor = sp.edit();

                                            editor.putString("USER_NAME", userNameValue);
                                            editor.putString("PASSWORD", passwordValue);
                                            editor.commit();
                                        }
                                        // LogoActivity reads the extras by the keys loginName and
                                        // loginPass and passes them on. This activity is not
                                        // finished here.
                                        Intent intent = new Intent();
                                        intent.putExtra("loginName", userNameValue);
                                        intent.putExtra("loginPass", passwordValue);
                                        intent.setClass(LoginActivity.this, LogoActivity.class);
                                        startActivity(intent);
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    };

    final Runnable runnable = new Runnable() {// 联网验证，结果交给 handler
        public void run() {
            try {
                // A fresh Message with arg1 1 is posted even for empty inputs, so the handler can
                // still dismiss the dialog and prompt for input.
                Message msg = new Message();
                msg.arg1 = 1;
                if (!userNameValue.equals("") && !passwordValue.equals("")) {
                    result = checkUserLogin(userNameValue, passwordValue, strOemInfo, strOemType);
                }
                handler.sendMessage(msg);

            } catch (Exception e) {
            }

        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setContentView(R.layout.login);

            // MODE_PRIVATE limits the file to this app.
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            userName = (EditText) findViewById(R.id.txt_username);
            password = (EditText) findViewById(R.id.txt_password);

            // 读取SharePreferences中需要的数据,默认不记住密码
            rem_pw = (CheckBox) findViewById(R.id.chkJiZhu);
            auto_login = (CheckBox) findViewById(R.id.chkAutoLogin);
            btn_login = (ImageButton) findViewById(R.id.btn_login_OK);
            btnQuit = (Button) findViewById(R.id.btn_login_Exit);
            imgbtnBuy = (Button) findViewById(R.id.btn_login_Buy);
            // AUTO_ISCHECK is only read inside this branch, so auto-login needs both flags. For
            // example, ISCHECK false with AUTO_ISCHECK true restores nothing and does not skip
            // ahead.
            if (sp.getBoolean("ISCHECK", false)) {
                // 设置默认是记录密码状态
                rem_pw.setChecked(true);

                // Restores the stored values into the fields. These keys are written only after a
                // successful login with the box checked.
                userName.setText(sp.getString("USER_NAME", ""));
                password.setText(sp.getString("PASSWORD", ""));
                // 判断自动登陆多选框状态
                if (sp.getBoolean("AUTO_ISCHECK", false)) {
                    // 设置默认是自动登录状态
                    auto_login.setChecked(true);

                    // 跳转界面
                    Intent intent = new Intent();
                    intent.putExtra("loginName", sp.getString("USER_NAME", ""));
                    intent.putExtra("loginPass", sp.getString("PASSWORD", ""));
                    intent.setClass(LoginActivity.this, LogoActivity.class);
                    startActivity(intent);
                }

            }

            // 登录监听事件
            btn_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The four-argument show makes an indeterminate dialog that cannot be
                        // cancelled. It stays up until a handler branch dismisses it.
                        progressDialog = ProgressDialog.show(LoginActivity.this, "", "正在联网验证请稍等...", true);
                        userNameValue = userName.getText().toString();
                        passwordValue = password.getText().toString();
                        // Each click starts a new thread, because network calls are not allowed on
                        // the main thread.
                        new Thread(runnable).start();
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                    }
                }

            });
            // 监听记住密码多选框按钮事件
            rem_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag changes here. USER_NAME and PASSWORD stay as they are, and the
                    // next onCreate restores them only while the flag is true.
                    if (rem_pw.isChecked()) {

                        Log.e("Message", "记住密码已选中");
                        sp.edit().putBoolean("ISCHECK", true).commit();

                    } else {

                        Log.e("Message", "记住密码没有选中");
                        sp.edit().putBoolean("ISCHECK", false).commit();

                    }

                }
            });
            // 监听自动登录多选框事件
            auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This flag only matters when ISCHECK is also true at the next onCreate.
                    if (auto_login.isChecked()) {
                        Log.e("Message", "自动登录已选中");
                        sp.edit().putBoolean("AUTO_ISCHECK", true).commit();

                    } else {
                        Log.e("Message", "自动登录没有选中");
                        sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
                    }
                }
            });
            // 监听网上购买输入激活码事件
            imgbtnBuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Log.e("buy", "buy888888888888");
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, BuyActivationCode.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "请检查网络连接是否正常" + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }

            });
            // 监听退出事件
            btnQuit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishes only this activity.
                    finish();
                }

            });


        } catch (Exception err) {

        }

    }

    /**
     * Sends one text through the default SmsManager, passing null for the service-centre address.
     * The two PendingIntents broadcast the SMS_SENT and SMS_DELIVERED actions when the message is
     * sent and when it is delivered.
     */
    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(
                DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    // 提交请求 返回 登录结果
    private String checkUserLogin2(String strUID, String strPass, String strOemInfo, String strOemType) {
        // Builds the same request as checkUserLogin, but uses HttpTransportSE with no timeout and
        // no base64 marshal. It returns the checkUserLoginResult text, "" when getResponse is
        // null, or the exception message on any failure, so a transport failure cannot be told
        // apart from other errors.
        String resTxt = "";
        try {
            Log.e("checkUserLogin", "SoapObject 开始...");
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            Log.e("checkUserLogin", "用户名：" + strUID);
            rpc.addProperty("strUID", strUID);
            rpc.addProperty("strPass", strPass);
            rpc.addProperty("strOemInfo", strOemInfo);
            rpc.addProperty("strOemType", strOemType);
            Log.e("checkUserLogin", "用户名：" + strUID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            envelope.encodingStyle = "UTF-8";

            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.debug = true;

            ht.call(SOAP_ACTION, envelope);
            Log.e("checkUserLogin", " call");

            if (envelope.getResponse() != null) {
                detail = (SoapObject) envelope.bodyIn;
                Log.e("checkUserLogin", detail.toString());
                int count = detail.getPropertyCount();
                Log.e("checkUserLogin", detail.toString());
                resTxt = detail.getProperty("checkUserLoginResult").toString();


                Log.e("checkUserLogin", "返回数：" + count + " " + detail.getProperty("strOemInfo").toString() + " "
                        + detail.getProperty("strOemType").toString());

            }
        } catch (Exception ce) {
            ce.printStackTrace();
            Log.e("checkUserLogin", " call：" + ce.getMessage());
            resTxt = ce.getMessage();
        }
        return resTxt;
    }

    /**
     * Returns one of several values. It gives null when the transport call throws, "" when the
     * body is null or prints as anyType{}, and otherwise the checkUserLoginResult text; any later
     * exception gives its message instead.
     */
    private String checkUserLogin(String strUID, String strPass, String strOemInfo, String strOemType) {
        String resTxt = "";
        try {
            Log.e("checkUserLogin", "SoapObject 开始...");
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            Log.e("checkUserLogin", "用户名：" + strUID);
            rpc.addProperty("strUID", strUID);
            rpc.addProperty("strPass", strPass);
            rpc.addProperty("strOemInfo", strOemInfo);
            rpc.addProperty("strOemType", strOemType);
            Log.e("checkUserLogin", "用户名：" + strUID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // With MarshalBase64 registered, byte[] property values are serialized as base64 text
            // in this envelope.
            MarshalBase64 marshal = new MarshalBase64();
            //overlay the marshal over the current envelope
            marshal.register(envelope);

            // 30 * 1000 = 30000 milliseconds, passed to the transport constructor.
            int timeout = 30 * 1000; // 设置超时
            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);

            ht.debug = true;
            Log.e("checkUserLogin", " net");
            try {
                ht.call(SOAP_ACTION, envelope);
                Log.e("checkUserLogin", " call");
                detail = (SoapObject) envelope.bodyIn;
            } catch (Exception ce) {
                ce.printStackTrace();
                Log.e("checkUserLogin", " call：" + ce.getMessage());
                return null; // 联网失败：handler 提示检查网络，不当作密码错误
            }
            Log.e("checkUserLogin", " object");
            if (detail != null && !detail.toString().equals("anyType{}")) {
                Log.e("checkUserLogin", detail.toString());
                int count = detail.getPropertyCount();
                resTxt = detail.getProperty("checkUserLoginResult").toString();

                // strOemInfo and strOemType are read from the reply only for this log. If
                // getProperty fails for either name, the outer catch replaces the already-set
                // resTxt with the exception message.
                Log.e("checkUserLogin", "返回数：" + count + " " + detail.getProperty("strOemInfo").toString()
                        + " " + detail.getProperty("strOemType").toString());
            }
            Log.e("checkUserLogin", resTxt);
        } catch (Exception e) {
            Log.e("checkUserLogin", "错误：" + e.getMessage());
            resTxt = e.getMessage();
        }
        return resTxt;
    }

    // 取出返回文本中每个 string 项逗号前的内容
    private static List<String> parse(String str) {
        // Returns an empty list for null or empty input, without searching.
        List<String> list = new ArrayList<>();
        if (str != null && str.length() > 0) {
            int start = str.indexOf("string");
            int end = str.lastIndexOf(";");
            // Cuts from the first "string" up to three characters before the last ';', then splits
            // on ';'. For example, "string=ab,1; string=cd,2,xyz;" gives "string=ab,1;
            // string=cd,2," and then the two items "string=ab,1" and " string=cd,2,".
            String[] items = str.substring(start, end - 3).split(";");
            for (int i = 0; i < items.length; i++) {
                String temp;
                if (i == 0) {
                    // The first item skips the 7 characters "string=". Later items also skip the
                    // separator character after each ';', so they skip 8; in the example this
                    // leaves "ab,1" and "cd,2,".
                    temp = items[i].substring(7);
                } else {
                    temp = items[i].substring(8);
                }
                int index = temp.indexOf(",");
                // Keeps the text before the first comma, so the example yields [ab, cd]. An item
                // with no comma gives index -1, and substring then throws.
                list.add(temp.substring(0, index));
            }
            return list;
        }
        return list;
    }

    // 非异步调用
    private String SendSMS2(String strUID, String strPass, String mobile, String strMessage) {
        // Calls the service's SendSMS method synchronously on the calling thread. It returns the
        // SendSMSResult text, "" for an empty or null body, or the exception message.
        String resTxt = "";
        try {
            // 命名空间
            String NAMESPACE = "http://soap.example/";
            // 调用的URL
            String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
            // 调用的方法名称
            String METHOD_NAME = "SendSMS";
            // 调用的方法的Action
            String SOAP_ACTION = "http://soap.example/SendSMS";

            Log.e("SendSMS", "SoapObject 开始...");
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("strUID", strUID);
            rpc.addProperty("strPass", strPass);
            rpc.addProperty("mobile", mobile);
            rpc.addProperty("strMessage", strMessage);
            Log.e("SendSMS", "用户名：" + strUID);
            // 生成调用Webservices方法的SOAP请求信息,并指定SOAP的版本
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 设置是否调用的是.NET开发的Webservices
            envelope.dotNet = true;
            // 等价于envelope.bodyOut = rpc;
            envelope.setOutputSoapObject(rpc);
            Log.e("SendSMS", " envelope");
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.debug = true;
            Log.e("SendSMS", " net");
            ht.call(SOAP_ACTION, envelope);
            Log.e("SendSMS", " call");
            // A local that hides the static detail, so this method leaves the shared field
            // untouched.
            SoapObject detail = (SoapObject) envelope.bodyIn;
            Log.e("SendSMS", " object");
            if (detail != null && !detail.toString().equals("anyType{}")) {
                Log.e("SendSMS", detail.toString());
                int count = detail.getPropertyCount();
                resTxt = detail.getProperty("SendSMSResult").toString();

                Log.e("SendSMS", "返回数：" + count + " " + resTxt);
            }
            Log.e("SendSMS", resTxt);
        } catch (Exception e) {
            Log.e("SendSMS", "错误：" + e.getMessage());
            e.printStackTrace();
            resTxt = e.getMessage();
        }
        return resTxt;
    }
}
