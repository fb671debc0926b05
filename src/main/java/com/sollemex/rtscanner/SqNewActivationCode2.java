/*
 * Runs an activation screen: it takes login credentials and scanned QR text from the launching
 * intent and pre-fills the serial number and version from that text. A background thread then logs
 * in and fetches the equipment-type list through ksoap2 SOAP calls, and hands the results to the
 * main thread through runOnUiThread. The main thread fills both spinners and only then wires the
 * buttons. Pressing activate copies the inputs into fields and runs runOrder on a new thread,
 * which calls ActiveOneByOrderNew and posts the reply to handlerOrderInfo. The handler validates
 * the inputs, saves a returned code in the local database and shows it in a dialog. Threads share
 * state through fields, notably the static strActiveCode and strOemInfo and the field
 * strEquipType.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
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
 * Holds the form views and the values passed between the network threads and the UI; the static
 * fields below are shared by every instance of this activity.
 */
public class SqNewActivationCode2 extends Activity {
	
	private EditText buy_et_Ver;//激活版本
	private EditText buy_et_SerialNumber;//序列号
 
	private Spinner new2_spinner_EquipType;//设备类型
	private Spinner new2_spinner_bindType;//绑定方式
	
	/**
	 * Created when the activate button is pressed; each branch of handlerOrderInfo dismisses it,
	 * including its catch.
	 */
	ProgressDialog progressDialog=null;
	
	private ImageButton imgbtnBuyOK,imgbtnBuyLook,img_buy_btnBack,img_buy_btnChange;//获取键
	/**
	 * Both come from the launching intent, go into every SOAP request and are passed on when
	 * switching to IScannerMainActivity.
	 */
	private String loginName;//网络登录
	private String loginPass;//网络密码

	private TextView buy_tv_priceInfo;

	//图号价格
	private String strMapPrice;
	//数据库
	private ActivationRecordDatabaseManager activationRecordDatabaseManager;
	
	/**
	 * Static, so one value is shared by all instances: ActiveOneByOrderNew sends it as
	 * stractiveCode and overwrites it with the stractiveCode in the reply, and handlerOrderInfo
	 * reads it afterwards.
	 */
	private static String strActiveCode; //激活码
	/**
	 * Sent by checkUserLogin and replaced by that call's strOemInfo reply, then reset in onCreate
	 * to the second '-'-separated part of the login result; it becomes the factory ID for
	 * activation.
	 */
	private static String strOemInfo; //厂家码
	private static String strOemType;//代理商ID
	/**
	 * Set by getEquipmentType on the background thread from the strEquipType reply, then read on
	 * the main thread as a comma-separated list for the equipment spinner; it is also sent in that
	 * same request.
	 */
	private String strEquipType;//代理商设备类型
	/**
	 * Copied from the spinners on the main thread when activate is pressed, so runOrder works only
	 * from fields and never reads a view.
	 */
	private String strEquip,strBind;//所选设备类型、绑定方式


	private ActivationRecord activationRecord;
	private String notReceiptPrice="0.1";
	private Double totalPrice=0.0;
	
	private String strQrInfo;
	
	/**
	 * First taken from the QR text, then re-read from the edit texts on every activate press.
	 */
	private String strVersion;
	private String strSeril;
	private SharedPreferences sp;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sqnew_activationcode2);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
// 窗体	
    	
    	
    	
    	imgbtnBuyOK=(ImageButton)findViewById(R.id.btn_Activate_new2);
    	imgbtnBuyLook=(ImageButton)findViewById(R.id.btn_new_Look2);
 
    	img_buy_btnBack=(ImageButton)findViewById(R.id.img_new2_btnBack);
    	img_buy_btnChange=(ImageButton)findViewById(R.id.img_new2_btnChange);
    	
    	buy_et_Ver=(EditText)findViewById(R.id.new_et_ActivateVersion2);//激活版本
    	buy_et_SerialNumber=(EditText)findViewById(R.id.new_et_SerialNumber2);//序列号
    	new2_spinner_EquipType=(Spinner)findViewById(R.id.new2_spinner_EquipType);
    	new2_spinner_bindType=(Spinner)findViewById(R.id.new2_spinner_bindType);

    	activationRecordDatabaseManager=new ActivationRecordDatabaseManager(this);//数据库
        Log.e("BuyActivationCode","start");
		    	
		// A missing qrinfo extra makes trim throw, which the catch swallows; the serial and
		// version fields are then left as the layout sets them.
		try {
			Intent intInfo=getIntent();
			loginName=intInfo.getStringExtra("loginName");
			loginPass=intInfo.getStringExtra("loginPass");
			String strGbk=intInfo.getStringExtra("qrinfo");
			Log.e("IScannerManager",strGbk.trim());
			// Each char is turned back into one byte with ISO-8859-1 and the bytes are re-read as
			// GBK, which recovers GBK text that had been decoded as Latin-1.
			strQrInfo=new String(strGbk.getBytes("ISO-8859-1"),"GBK");
			
			// Only QR text holding both markers fills and locks the two fields; any other text
			// leaves them as they are.
			if(strQrInfo.contains("VERSION")&&strQrInfo.contains("SERIAL")){
				// Both values come from UtilString.spitString with different delimiter pairs: ':'
				// and '-' for the version, and '' and ':' for the serial.
				strVersion=UtilString.spitString(strQrInfo.trim(), ":", "-");
				strSeril=UtilString.spitString(strQrInfo.trim(), "", ":");
				buy_et_SerialNumber.setText(strSeril);
		    	buy_et_Ver.setText(strVersion);
			
		        Log.e("序列号",strSeril);
		        Log.e("激活版本", strVersion);
		        
		        buy_et_SerialNumber.setEnabled(false);
				buy_et_Ver.setEnabled(false);
			}

		} catch (Exception ce) {
			ce.printStackTrace();
		}
		
		// 登录和取设备类型要联网，放到线程里，结果交回主线程
		new Thread() {
			public void run() {
				final String login = checkUserLogin(loginName, loginPass);
				// The equipment list is requested only when the login result contains '-', with
				// its second '-'-separated part as the factory ID; otherwise equip stays null and
				// strEquipType keeps its previous value.
				final String equip = login != null && login.contains("-") ? getEquipmentType(loginName, loginPass, login.split("-")[1], "新装") : null;
				// Views may be changed only on the main thread, so the results are applied inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							   // A login result without '-' is taken as wrong credentials, and a
							   // null result throws here and falls into the catch, which reports a
							   // network problem. Both paths return before any listener is
							   // attached, so no button gets a click handler.
							   if(login.contains("-")){//用户名密码正确
							   }
							   else{//用户名密码错误
				    			Log.e("webservice","bl");
				    			Toast.makeText(SqNewActivationCode2.this, "用户名或密码错误，请重新登录", Toast.LENGTH_LONG).show();
				    			return;}
			
						} catch (Exception e1) {
						 Toast.makeText(SqNewActivationCode2.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
						 return;
						}
     
				    	// Replaces the value stored by checkUserLogin with the second
				    	// '-'-separated part of the login result; for example "a-b" gives "b".
				    	strOemInfo=login.split("-")[1];
				    	Log.e("www",loginName+"------------"+strOemInfo);
				    	//设备类型方式（已在线程里取得）
				    	Log.e("www",equip+"------------"+strEquipType);
				    	// Only a non-empty list fills the equipment spinner; otherwise the spinner
				    	// has no adapter, getSelectedItem returns null, and the click handler
				    	// sends an empty equipment type.
				    	if(strEquipType!=null&&!strEquipType.equals("")){//设备类型
				    		// The reply is split on commas; for example "A,B,C" gives three
				    		// spinner items.
				    		String[] sEquipType = strEquipType.split(",");
				    		Log.e("sEquipType",sEquipType.length+" 个");
    		
				    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SqNewActivationCode2.this, android.R.layout.simple_spinner_item, sEquipType);
				    		// 设置下拉列表的风格   
				    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				            // 将adapter 添加到下拉列表中   
				    		new2_spinner_EquipType.setAdapter(adapter);
				    		// 添加事件Spinner事件监听
				    		new2_spinner_EquipType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    		@Override
				    		public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				    		}
				    		@Override 
				    		public void onNothingSelected(AdapterView<?> arg0) {
				    		}
				    		});
				    	}

				    	// Bind types come from the bindTypelist array resource, not from the
				    	// service.
				    	ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(SqNewActivationCode2.this, R.array.bindTypelist, android.R.layout.simple_spinner_item);// 使用ArrayAdapter封装下拉列表所需字符串数组   
						adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        // 将adapter 添加到下拉列表中   
						new2_spinner_bindType.setAdapter(adapter2);
						new2_spinner_bindType.setPrompt("你好");
						new2_spinner_bindType.setOnItemSelectedListener(new SpinnerSelectedListener()); 
						new2_spinner_bindType.setVisibility(View.VISIBLE);
		

		
				        // Listeners are attached only here, after a successful login, so the
				        // buttons do nothing until the login thread has finished.
				        imgbtnBuyOK.setOnClickListener(new View.OnClickListener() {//获取激活码
							public void onClick(View v) {
								try {
									progressDialog = ProgressDialog.show(SqNewActivationCode2.this, "",
											"正在联网请稍等...", true);
									// 在主线程读取所填所选，交给线程联网激活
									strSeril=buy_et_SerialNumber.getText().toString();
									strVersion=buy_et_Ver.getText().toString().trim();
									strEquip=new2_spinner_EquipType.getSelectedItem()==null?"":new2_spinner_EquipType.getSelectedItem().toString().trim();
									strBind=new2_spinner_bindType.getSelectedItem().toString().trim();
									// The reply reaches handlerOrderInfo, which validates the
									// inputs and dismisses the progress dialog.
									new Thread(runOrder).start();
								} catch (Exception e) {
									Log.e("insert", e.getMessage().toString());
								}

							}
						});

						 imgbtnBuyLook.setOnClickListener(new View.OnClickListener() {//查看本机激活码记录
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											ActivationRecordActivity.class);
									startActivity(intent);
								}
						});
		 
						 img_buy_btnBack.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// Hands the launching intent back as the result with RESULT_OK
								// before closing.
								setResult(RESULT_OK, getIntent());
								finish();
							}
						});	   
						 img_buy_btnChange.setOnClickListener(new View.OnClickListener() {
			
							public void onClick(View v) {
								// Passes the credentials and Tag "new" to IScannerMainActivity;
								// this screen stays on the back stack because finish is not
								// called.
								Intent intent=new Intent();
								intent.putExtra("loginName", loginName);
								intent.putExtra("loginPass", loginPass);
								intent.putExtra("Tag", "new");
								intent.setClass(getApplicationContext(), IScannerMainActivity.class);
								startActivity(intent);	
							}
						});
					}
				});
			}
		}.start();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	// 返回由时间和随机数组成的15位订单号
	String getOutTradeNo() {
		// Builds the key from ten characters of month, day, hour, minute and second plus the
		// decimal text of a random int, then keeps the first 15 characters. Only the leading
		// digits of the random part survive, or its minus sign and leading digits when the int is
		// negative.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	// 定义一个Handle对象
	final Handler handlerOrderInfo = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// which is the main thread, so this code may touch views and dialogs. The inputs are
		// validated here, after the network call, in the order serial, version, equipment type,
		// bind type, and the first empty one gets a toast.
		public void handleMessage(Message msg) {
			Log.e("BuyActivationCode","msg  "+msg);
			try {
               if(msg==null){
            	   progressDialog.dismiss();
               }else{	
            	if(buy_et_SerialNumber.getText().toString().trim().equals("")){
            		Toast.makeText(SqNewActivationCode2.this, "请输入序列号！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else if(buy_et_Ver.getText().toString().trim().equals("")){
					Toast.makeText(SqNewActivationCode2.this, "请选择激活版本！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else if(new2_spinner_EquipType.getSelectedItem()==null||new2_spinner_EquipType.getSelectedItem().toString().trim().equals("")){
					Toast.makeText(SqNewActivationCode2.this, "请选设备类型", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else if(new2_spinner_bindType.getSelectedItem().toString().trim().equals("")){
					Toast.makeText(SqNewActivationCode2.this, "请选绑定方式", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else {
					
            	// 检测网络状态 
            	  boolean hasNet =NetworkProber.checkNet(SqNewActivationCode2.this);
                if (hasNet)   
		          {
        	    	progressDialog.dismiss();
        	    	Log.e("BuyActivationCode","NetworkProber "+hasNet);
        	    	
        		       String result =(String) msg.obj;
                       Log.e("websce","激："+result);
            	       // "1" or "anyType{}", the text ksoap2 gives for an empty element, counts as
            	       // success; any other result, including an exception message, goes to the
            	       // error branch.
            	       if(result.equals("1")||result.equals("anyType{}")){
	                	   
	                		 progressDialog.dismiss();
	                		 Log.e("webservice", "激活码："+strActiveCode);
	                		 // An empty returned code means nothing is saved and no dialog is
	                		 // shown.
	                		 if(!strActiveCode.equals("")){
	                		 
	                		 // The new ID is the largest existing ID plus one; for example, IDs 3,
	                		 // 7 and 5 give 8, and an empty table gives 1.
	                		 List<ActivationRecord> records=activationRecordDatabaseManager.query("");
	                	    	//判断怎样在SQLite数据库中插入主键递增型数据
	                	    	int newId=0;
	                	    	if(records.size()!=0){
	                	    		for(ActivationRecord p:records){
	                	    			int temp=p.getId();
	                	    			if(temp>newId){
	                	    		        newId=temp;
	                	    		        }
	                	    		    }
	                	    		newId=newId+1;                    
	                	    	Log.e("SQLite", "****"+newId);
	                	    	}//表中有数据
	                	    	else{//表中无数据
	                	    	newId=1;
	                	    	Log.e("SQLite", "****表中无数据****");
	                	    	}
	                		 
	                		 	// The record keeps the serial, the trimmed version, the code, the
	                		 	// login name twice and today's date as yyyy-MM-dd; the empty
	                		 	// strings fill constructor arguments this screen has no value for.
	                		 	SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd");    
	                		 	String strDate = sDateFormat.format(new Date()); 
	                		 	activationRecord=new ActivationRecord(newId,buy_et_SerialNumber.getText().toString(),buy_et_Ver.getText().toString().trim(),strActiveCode,"","",loginName,"",loginName,strDate);
		                		//添加到数据库中	
		                		Log.e("insert", "添加成功！");
		                		
		                		
		                		// The success toast appears only when insert returns 1; the code
		                		// dialog is shown either way.
		                		if(activationRecordDatabaseManager.insert(activationRecord)==1){
	        						Log.e("insert", "添加成功！");
	        						Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
	        						
	        					}
	                		 
					    	AlertDialog.Builder builder = new AlertDialog.Builder(SqNewActivationCode2.this);
					    	builder.setMessage(strActiveCode);
					    	builder.setTitle("您的激活码是：");
					    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					    		@Override
					    		public void onClick(
					    				DialogInterface dialog,
					    				int which) {
					    			dialog.dismiss();
					    			
					    		}
					    	});
					    	builder.create().show();
	                		 }
	                	   
	                   }else
	                   {
                 	    progressDialog.dismiss(); 
                 	    // Known e-codes are replaced with readable messages; any other result,
                 	    // such as an exception message, is shown unchanged in the same dialog.
                 	    if(result.equals("e001")){//用户已停用，请联系系统管理人员 ！
                 	    	result="用户已停用，请联系系统管理人员 ！";
                 	    }else if(result.equals("e003")){//用户名不存在或密码错误！
                 	    	result="用户名不存在或密码错误！";
                 	    }else if(result.equals("e010")){//序列号长度必须为16位 ！
                 	    	result="序列号长度必须为16位 ！";
                 	    }else if(result.equals("e011")){//序列号只能为数字0-9和小写字母a-f组成 ！
                 	    	result="序列号只能为数字0-9和小写字母a-f组成 ！";
                 	    }else if(result.equals("e012")){//旧序列号记录不存在 ！
                 	    	result="旧序列号记录不存在 ！";
                 	    }else if(result.equals("e013")){//序列号和激活版本不对应，请输入正确的序列号！
                 	    	result="序列号和激活版本不对应，请输入正确的序列号！";
                 	    }else if(result.equals("e014")){//验证ID号长度必须为16位 或32位 ！
                 	    	result="验证ID号长度必须为16位 或32位 ！";
                 	    }else if(result.equals("e015")){//该旧序列号已经升级过，不能再次升级！
                 	    	result="该旧序列号已经升级过，不能再次升级 ！";
                 	    }else if(result.equals("e030")){//无法找到生产记录！
                 	    	result="无法找到生产记录！";
                 	    }else if(result.equals("e035")){//已过免费升级期限！
                 	    	result="已过免费升级期限！";
                 	    }else if(result.equals("e037")){//已超过免费升级次数！
                 	    	result="已超过免费升级次数！";
                 	    }else if(result.equals("e040")){
                 	    	result="您当前的版本已是可升级的最高版本了，如有疑问，请联系客服！";
                 	    }else if(result.equals("e045")){//当前地图版本和新版本一致，无需升级 ！
                 	    	result="当前地图版本和新版本一致，无需升级 ！";
                 	    }else if(result.equals("e060")){//开放数量不够，不能激活 ！
                 	    	result="开放数量不够，不能激活 ！";
                 	    }else if(result.equals("e065")){//没有找到对应的开放授权号，请联系系统管理员 ！
                 	    	result="没有找到对应的开放授权号，请联系系统管理员 ！";
                 	    }else if(result.equals("e070")){//OEM 厂家不能为空 ！
                 	    	result="OEM 厂家不能为空 ！";
                 	    }else if(result.equals("e072")){//设备型号不能为空 ！
                 	    	result="设备型号不能为空 ！";
                 	    }else if(result.equals("e074")){//激活版本不能为空 ！
                 	    	result="激活版本不能为空 ！";
                 	    }else if(result.equals("e100")){//激活失败 ！
                 	    	result="激活失败 ！";
                 	    }
                       AlertDialog.Builder builder = new AlertDialog.Builder(SqNewActivationCode2.this);
	                   	   builder.setMessage(result);
	                	   builder.setTitle("系统提示：");
	                	   builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

	                		   @Override
	                		   public void onClick(
	                				   DialogInterface dialog,
	                				   int which) {
	                			   dialog.dismiss();
	                			   
	                		   }
	                		   });
                	   builder.create().show();
	                   }
		          }
                else
                {
              	  progressDialog.dismiss();
                Toast.makeText(SqNewActivationCode2.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                }
				}
              
              }
			} catch (Exception e1) {
				// Any exception in the handler only dismisses the progress dialog, with no message
				// to the user.
				progressDialog.dismiss();
			}
		}
	};
    // 通过点击按钮响应事件，运行线程
	final Runnable runOrder = new Runnable() {
		// The activation call is made only when all four copied inputs are non-empty; otherwise
		// the message goes out with a null obj, and the handler's validation names the empty
		// field.
		public void run() {

			try {

				Log.e("runOrder", "runOrder" + runOrder);
				Message msg = new Message(); // 消息
				Bundle data = new Bundle();
				data.putString("activate", "activate");
				msg.setData(data);
				// 各项已填已选时联网激活，结果交给handler
				if (!strSeril.trim().equals("") && !strVersion.equals("") && !strEquip.equals("") && !strBind.equals("")) {
					msg.obj = ActiveOneByOrderNew(loginName, loginPass, strOemInfo, strEquip, strBind, "", strSeril, strVersion);
				}
				Log.e("setData", "data" + data);
				// sendMessage queues the message for handlerOrderInfo on the main thread.
				handlerOrderInfo.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	};

/**
 * Does nothing on selection; the bind type is read with getSelectedItem when activating.
 */
class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener { 
      
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
    } 
    public void onNothingSelected(AdapterView<?> arg0) { 
    } 
}
	
/**
 * Sends the activation request, including the current strActiveCode, and reads both stractiveCode
 * and ActiveOneByOrderNewResult from the reply, replacing strActiveCode before the status is read.
 * Any exception, including a missing property, returns its message; a null response returns an
 * empty string.
 */
private String ActiveOneByOrderNew(String strUID,String strPass,String stroemFacID,String strEquipType,String strbindType,String strUUIDno,String strSerialNumber,String strmapver) {

		String NAMESPACE = "http://scanner-service.example/";
		String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		String METHOD_NAME = "ActiveOneByOrderNew";
		String SOAP_ACTION = NAMESPACE+METHOD_NAME;

		String strResult = "";
		try {
			Log.e("ActiveOneByOrderNew", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("ActiveOneByOrderNew", "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("stroemFacID", stroemFacID);
			rpc.addProperty("strEquipType", strEquipType);
			rpc.addProperty("strbindType", strbindType);
			rpc.addProperty("strUUIDno", strUUIDno);
			rpc.addProperty("strSerialNumber", strSerialNumber);
			rpc.addProperty("strmapver", strmapver);
			rpc.addProperty("stractiveCode", strActiveCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// dotNet mode makes ksoap2 write the parameters in the form a .NET web service reads
			// them.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			envelope.encodingStyle = "UTF-8";

			// Unlike the other two calls, this one uses HttpTransportSE with no timeout argument.
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			      ht.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// The body is cast to SoapObject so named properties can be read; the reply
				// carries stractiveCode alongside the result.
				SoapObject detail = (SoapObject) envelope.bodyIn;
				Log.e("ActiveOneByOrderNew", detail.toString());
				int count = detail.getPropertyCount();
				strActiveCode=detail.getProperty("stractiveCode").toString();
				Log.e("ActiveOneByOrderNew", "返回数：" + count);

				strResult  = detail.getProperty("ActiveOneByOrderNewResult").toString();
			}

		} catch (Exception e) {
			Log.e("ActiveOneByOrderNew", "错误：" + e.getMessage());
			e.printStackTrace();
			strResult=e.getMessage();
		}
		return strResult;
	}


	
	
	/**
	 * 用户登录
	 */
	private String checkUserLogin(String strUID,String strPass) {

		// Logs in, sending the stored strOemInfo and strOemType. On a non-empty reply it stores
		// both returned values in those static fields and returns strOemInfo rather than
		// checkUserLoginResult. A failed call returns the exception message. An empty reply, a
		// null body or "anyType{}", returns an empty string, which onCreate treats as a failed
		// login.
		String NAMESPACE = "http://scanner-service.example/";
		String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		String SOAP_ACTION = NAMESPACE+"checkUserLogin";

		String strResult = "";
		try {
			Log.e("checkUserLogin", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, "checkUserLogin");
			Log.e("checkUserLogin", "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("strOemInfo", strOemInfo);
			rpc.addProperty("strOemType", strOemType);
		    Log.e("checkUserLogin", "用户名：" + strUID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
		
            // Registering MarshalBase64 lets this envelope serialize byte arrays as base64.
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
			
			Log.e("checkUserLogin", " 密码：***");
			int timeOut = 1000 * 30;
			// MyAndroidHttpTransport is given 1000 * 30 as its timeout.
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeOut);
			ht.debug = true;
			Log.e("checkUserLogin", " net");
			SoapObject detail;
			try{
			      ht.call(SOAP_ACTION, envelope);
	              Log.e("checkUserLogin", " call");
			      detail = (SoapObject) envelope.bodyIn;
			      }catch(Exception ce){
					  ce.printStackTrace();
					  Log.e("checkUserLogin", " call："+ce.getMessage());
					  return ce.getMessage();
				   }
			      Log.e("checkUserLogin", " object");
				  if(detail!=null&&!detail.toString().equals("anyType{}")){
				Log.e("checkUserLogin", detail.toString());
				int count = detail.getPropertyCount();
				strResult = detail.getProperty("checkUserLoginResult").toString();
				strOemInfo=detail.getProperty("strOemInfo").toString();
				strOemType=detail.getProperty("strOemType").toString();
				Log.e("checkUserLogin", "返回数：" + count+" " +strOemInfo+" "+strOemType);
				strResult=strOemInfo;
				  }
			
			
			    Log.e("checkUserLogin", strResult);

		} catch (Exception e) {
			Log.e("checkUserLogin", "错误：" + e.getMessage());
			strResult=e.getMessage();
		
		}
		return strResult;
	}
	
	/**
	 * 获取设备类型方式
	 * @param strUID
	 * @param strPass
	 * @param stroemFacID
	 * @param strActiveType
	 * @return
	 */
	private String getEquipmentType(String strUID,String strPass,String stroemFacID,String strActiveType) {

		// Requests the equipment-type list for the given factory ID and activation type. The list
		// arrives in the strEquipType reply property and is stored in the field for onCreate to
		// split; the returned GetEquiptypeListResult is only logged by the caller. A failed call
		// returns the exception message and leaves strEquipType unchanged.
		String NAMESPACE = "http://scanner-service.example/";
		String URL = "http://203.0.113.10:8013/ClientHandleForMobile.asmx";
		String SOAP_ACTION = NAMESPACE+"GetEquiptypeList";

		String strResult = "";
		try {
			Log.e("GetEquiptypeList", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, "GetEquiptypeList");
			Log.e("GetEquiptypeList", "用户名：" + strUID);
			rpc.addProperty("strUID", strUID);
			rpc.addProperty("strPass", strPass);
			rpc.addProperty("stroemFacID", stroemFacID);
			rpc.addProperty("strActiveType", strActiveType);
			// Sends the field's current value, which stays null until a reply has set it.
			rpc.addProperty("strEquipType", strEquipType);
		    Log.e("GetEquiptypeList", "用户名：" + strUID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
		
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);
			
			Log.e("GetEquiptypeList", " 密码：***");
			int timeOut = 1000 * 30;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeOut);
			ht.debug = true;
			Log.e("GetEquiptypeList", " net");
			SoapObject detail;
			try{
			      ht.call(SOAP_ACTION, envelope);
	              Log.e("GetEquiptypeList", " call");
			      detail = (SoapObject) envelope.bodyIn;
			      }catch(Exception ce){
					  ce.printStackTrace();
					  Log.e("GetEquiptypeList", " call："+ce.getMessage());
					  return ce.getMessage();
				   }
			      Log.e("GetEquiptypeList", " object");
				  if(detail!=null&&!detail.toString().equals("anyType{}")){
				Log.e("GetEquiptypeList", detail.toString());
				int count = detail.getPropertyCount();
				strResult = detail.getProperty("GetEquiptypeListResult").toString();
				strEquipType=detail.getProperty("strEquipType").toString();
				Log.e("GetEquiptypeList", "返回数：" + count+" " +strEquipType);
				  }
			
			
			    Log.e("GetEquiptypeList", strResult);

		} catch (Exception e) {
			Log.e("GetEquiptypeList", "错误：" + e.getMessage());
			strResult=e.getMessage();
		
		}
		return strResult;
	}
}
