/*
 * Lets a logged-in user set a new password through a SOAP web service and then forces a fresh
 * login. A click on OK shows a progress dialog, copies both trimmed inputs into fields and starts
 * a background thread running runnable. That thread calls UpdateUserPass only when the two inputs
 * are non-empty and equal, stores the reply in result, and posts a message to handler. On the UI
 * thread, handler checks the inputs again and checks the network, then shows an error or success
 * dialog. On success it clears the saved login in the "userInfo" preferences.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PasswordChangeActivity extends Activity {
	private EditText etNewPass,etNewPass2;
	private ImageButton btnOk,imgBtnBack,btnCancel;
	/**
	 * The current login name and password, taken from the launching intent; strPass is sent as the
	 * old password.
	 */
	private String strUser,strPass;
	/**
	 * Trimmed copies of the two input fields, written on the UI thread before the worker thread
	 * starts so that the thread does not touch the views.
	 */
	private String strNewPass,strNewPass2;
	private SharedPreferences sp;
	/**
	 * The service reply or an error message; it is written by the worker thread and read by
	 * handler only after the message is posted.
	 */
	private String result;
	/**
	 * Static, so the last SOAP response body is shared by every instance of this activity.
	 */
	private  static SoapObject detail;
	/**
	 * Every branch of handler dismisses this dialog, since it is shown before any input is
	 * checked.
	 */
	ProgressDialog progressDialog =  null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.password_change);
		etNewPass=(EditText)findViewById(R.id.et_newpassword_change);
		etNewPass2=(EditText)findViewById(R.id.et_newpassword2_change);
		btnOk=(ImageButton)findViewById(R.id.btn_password_change_OK);
		btnCancel=(ImageButton)findViewById(R.id.btn_password_change_Cancel);
		imgBtnBack=(ImageButton)findViewById(R.id.img_password_change_btnBack);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		Intent intInfo=getIntent();
		strUser=intInfo.getStringExtra("loginName");
		strPass=intInfo.getStringExtra("loginPass");
		//读取保存的登录信息
		sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The dialog is shown before validation, so empty or mismatched input still
					// opens it briefly until handler dismisses it.
					progressDialog = ProgressDialog.show(PasswordChangeActivity.this, "", "正在联网请稍等...", true);
					strNewPass = etNewPass.getText().toString().trim();
					strNewPass2 = etNewPass2.getText().toString().trim();
			        new Thread(runnable).start();
				}catch (Exception e) {				
					
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Cancel and Back both hand the original intent back with RESULT_OK and close the
				// screen without calling the service.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Runs on the UI thread. Only messages with arg1 == 1 are handled, which is the value runnable
	 * always sets.
	 */
	final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	if (msg == null) {
	        		progressDialog.dismiss();
	        	} else {
	        		switch (msg.arg1) {
	        		case 1:
	        			try {
	        				// The fields are read again instead of using strNewPass, so the checks
	        				// repeat those in runnable. For example, "abc" and "abd" skip the call
	        				// there and give the mismatch toast here.
	        				if (etNewPass.getText().toString().trim().equals("")||
	        						etNewPass2.getText().toString().trim().equals("")) {
	        					progressDialog.dismiss();
	        					Toast.makeText(PasswordChangeActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();	        					
	        				} else if(!etNewPass.getText().toString().trim().equals(
		        					etNewPass2.getText().toString().trim())){
	        					progressDialog.dismiss();
	        					Toast.makeText(PasswordChangeActivity.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
	        				} else  {        					
	        					// This check happens after the call has already run on the worker
	        					// thread, so it only chooses which message to show.
	        					boolean connected = NetworkProber.checkNet(PasswordChangeActivity.this);
	        					if (connected) {
	        						// A reply of exactly "anyType{}" is treated as success; any
	        						// other text, including an exception message from
	        						// UpdateUserPass, is shown as-is in the else branch.
	        						if (result.equals("anyType{}")) {
	        							progressDialog.dismiss();
		        						Log.e("webservice", "bl");
		        						Toast.makeText(PasswordChangeActivity.this, "登录成功",Toast.LENGTH_SHORT).show();
		
		        						// Blanks the stored name and password and turns off both
		        						// the remember and auto-login flags, so the next login
		        						// must be typed in.
		        						SharedPreferences.Editor editor = sp.edit();
		        						editor.putString("USER_NAME", "");
		        						editor.putString("PASSWORD", "");
		        						editor.putBoolean("ISCHECK", false);
		        						editor.putBoolean("AUTO_ISCHECK", false);	
		        						editor.commit();
		                                AlertDialog.Builder builder = new AlertDialog.Builder(PasswordChangeActivity.this); 
		                                builder.setMessage("修改成功，请重新登录！"); 
		                                builder.setTitle("系统提示："); 
		                                builder.setPositiveButton("确认", 
		                                       new DialogInterface.OnClickListener() { 
		                                 @Override
		                                 public void onClick(DialogInterface dialog, int which) { 
		                                	 dialog.dismiss(); 
	
		                                     // The confirm button opens LoginActivity; this screen
		                                     // itself is not finished here.
		                                     Intent intent = new Intent(); 
		                                     intent.setClass(PasswordChangeActivity.this, LoginActivity.class); 
		                                     startActivity(intent);
		                                 } 
		                                 }); 
		                                builder.create().show(); 
	        						} else {
	        							progressDialog.dismiss();	        							
	        							AlertDialog.Builder builder = new AlertDialog.Builder(PasswordChangeActivity.this); 
		                                builder.setMessage(result); 
		                                builder.setTitle("系统提示："); 
		                                builder.setPositiveButton("确认", 
		                                       new DialogInterface.OnClickListener() { 
		                                 @Override
		                                 public void onClick(DialogInterface dialog, int which) { 
		                                	 dialog.dismiss(); 
		                                 } 
		                                 }); 
		                                builder.create().show(); 
	        						}	        						
	        					}
	        					else {
	        						progressDialog.dismiss();	        						
	        						Toast.makeText(PasswordChangeActivity.this, "请检查网络连接是否正常",Toast.LENGTH_LONG).show();
	        					}
	        				}
	        			}catch (Exception e) {
	        				// Any exception while handling the reply, such as a null result, ends
	        				// up with the network-error toast.
	        				progressDialog.dismiss();	        				
							Toast.makeText(PasswordChangeActivity.this, "请检查网络连接是否正常",Toast.LENGTH_LONG).show();
						}
	        			break;       		
	        		}
	        	}
	        }
	    };
	    
	    final Runnable runnable = new Runnable() {
	        @Override
	        public void run() {
	            try {	            	
	                Message msg = new Message();
	                msg.arg1 = 1;	  
	                // The service is called only for non-empty, matching passwords; otherwise
	                // result keeps its earlier value and handler reports the input error.
	                if (!strNewPass.equals("") && strNewPass.equals(strNewPass2)) {
	                	result = UpdateUserPass(strUser,strPass,strNewPass,strNewPass2);
	                }
	                // The message is posted whether or not the call ran, so handler always gets to
	                // dismiss the progress dialog.
	                handler.sendMessage(msg);
	            } catch (Exception e) { }
	        }
	    };
	    
	    /*
	     * 修改密码
	     */
		private String UpdateUserPass(String strUser,String strOldPass,
				String strNewPass,String strNewPass2){
	        //定义内容
	        String NAMESPACE = "http://rtscanner.example/";
	        // SOAP endpoint for the call; the SOAP action is the namespace joined with the method
	        // name.
	        String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
	  
	        String METHOD_NAME = "UpdateUserPass";
	        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	        String resultValue = "";
	        
	        try {
	            Log.e(METHOD_NAME, "SoapObject 开始...");
	          
	            //创建SoapObject对象
	            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
	            Log.e(METHOD_NAME, "用户名：" + strUser);	         
	            //添加一个属性，对应.net的strUser
	            rpc.addProperty("strUser", strUser);
	            rpc.addProperty("strOldPass", strOldPass);
	            rpc.addProperty("strNewPass", strNewPass);
	            rpc.addProperty("strNewPass2", strNewPass2);
	            Log.e(METHOD_NAME, "用户名：" + strUser);
	  
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            //设置envelope版本号，版本号和.net的版本号一定对应
	            envelope.bodyOut = rpc;
	            //设置是否调用的是.Net开发的Web Service，默认false
	            envelope.dotNet = true;
	            //给envelope设置soapobject
	            envelope.setOutputSoapObject(rpc);
	  
	            MarshalBase64 marshal = new MarshalBase64();
	            // Registers a base64 marshaller with the envelope so that byte array values can be
	            // serialized.
	            marshal.register(envelope);
	            //创建MyAndroidHttpTransport对象	           
	            int timeOut = 30000;
	            // Connection timeout of 30000 ms, that is 30 seconds.
	            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL,timeOut);
	            ht.debug = true;
	            //使用call方法调用WebService方法
	            Log.e(METHOD_NAME, " net");
	            try {
	            	ht.call(SOAP_ACTION, envelope);
	            	 Log.e(METHOD_NAME, " call");
		              //获取服务器响应返回的SoapObject
		              detail = (SoapObject)envelope.bodyIn;
				} catch (Exception ce) {
					ce.printStackTrace();
					 Log.e(METHOD_NAME, " call："+ce.getMessage());
					// A failed call returns the exception text, which handler then shows to the
					// user as the dialog message.
					return ce.getMessage();
				}
	           
	            //获取返回的数据
	            Log.e(METHOD_NAME, " object");
	            // An empty body, or one whose text is "anyType{}", leaves resultValue as "".
	            // Otherwise the UpdateUserPassResult property is read as a string.
	            if(detail!=null&&!detail.toString().equals("anyType{}")){	            
	            Log.e(METHOD_NAME, detail.toString());
                       //获取返回的结果
	            int count = detail.getPropertyCount();
	            resultValue = detail.getProperty("UpdateUserPassResult").toString();
	            Log.e(METHOD_NAME, "返回数：" + count);
	            
	            }
	            Log.e(METHOD_NAME, resultValue);
	           
        } catch (Exception e) {
        	Log.e(METHOD_NAME, "错误：" + e.getMessage());
        	// Any other failure returns the exception message, which may be null.
        	resultValue =e.getMessage();
        }
        return resultValue;
    }

}
