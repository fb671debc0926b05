/*
 * Drives the screen for ordering a new activation code. It loads a price and a version list from
 * SOAP web services, checks the serial number, version and phone fields, and hands the order to
 * BuyOrderOK. Each background Runnable only posts a message to a Handler, and the Handler does the
 * network work and UI updates on the thread that built the activity. GetMapPrice and
 * getPVersionInfo also write response values into strMapPrice and strVersion, which the handler
 * and onCreate read right after each call. An order needs notReceiptPrice to hold a number, which
 * the price handler fills from the service or a string resource.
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

/**
 * 新激活码申请
 *
 */
public class SqNewActivationCode extends Activity {

    private Spinner MySpinnerVer;

    private ImageButton imgbtnNewOK;

    private ImageButton imgbtnNewLook;

    private TextView new_tv_priceInfo;

    private String loginName;

    private String loginPass;

    private EditText new_et_SerialNumber, new_et_MoblePhone;

    private ImageButton img_new_btnBack;

    private ImageButton img_new_btnChange;

    private String[] strSpinner = {"RT.T.15.00", "RT.T.17.00", "RT.T.18.00", "RT.T.19.00",
            "RT.D.17.00", "RT.R.18.00", "RT.T.18.10",};

    private ArrayAdapter<String> adapter;

    /**
     * Filled only as a side effect of getPVersionInfo, which also sends its current value as
     * parameter s; onCreate splits it on commas to fill the spinner.
     */
    String strVersion = "";// 版本列表,逗号分开

    /**
     * Backs the spinner adapter; initType clears and refills it.
     */
    private List<String> Spinnerverlist = new ArrayList<String>();// 版本类型集合

    private List<String> listSpinner = new ArrayList<String>();// 版本类型集合

    /**
     * Shown by the confirm button and dismissed on every exit path of handlerOrderInfo, the catch
     * included.
     */
    ProgressDialog progressDialog = null;// 提示符->正在加载

    /**
     * Starts null and is sent as the strMapPrice parameter; GetMapPrice overwrites it with the
     * strMapPrice property of the response.
     */
    private String strMapPrice;// 保存金额

    /**
     * Stays empty until handlerGetPrice stores the service price or the local string resource;
     * handlerOrderInfo parses it as a Double.
     */
    private String notReceiptPrice = "";// 未收款价格

    /**
     * Set from notReceiptPrice only when an order is submitted.
     */
    private Double totalPrice = 0D;//总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spnew_activationcode);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

        imgbtnNewOK = (ImageButton) findViewById(R.id.btn_Activate_new);

        imgbtnNewLook = (ImageButton) findViewById(R.id.btn_new_Look);

        img_new_btnBack = (ImageButton) findViewById(R.id.img_new_btnBack);

        img_new_btnChange = (ImageButton) findViewById(R.id.img_new_btnChange);

        MySpinnerVer = (Spinner) findViewById(R.id.new_spinner_ActivateVersion);

        new_et_SerialNumber = (EditText) findViewById(R.id.new_et_SerialNumber);

        new_et_MoblePhone = (EditText) findViewById(R.id.new_et_MoblePhone);

        //价格信息
        new_tv_priceInfo = (TextView) findViewById(R.id.new_tv_priceInfo);

        // The thread only posts a message; handlerGetPrice then fetches the price on the thread
        // that owns it, once onCreate has returned.
        new Thread(runGetPrice).start();//获取价格
        Log.e("BuyActivationCode", "start");

        try {
            // loginName and loginPass are passed on unchanged to IScannerMainActivity and
            // BuyOrderOK; either is null if the launching intent lacks it.
            Intent intInfo = getIntent();
            loginName = intInfo.getStringExtra("loginName");// 获取登录名
            loginPass = intInfo.getStringExtra("loginPass");// 获取登录密码
        } catch (Exception ce) {
            ce.printStackTrace();
        }

        //确认购买
        imgbtnNewOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    //正在处理请稍等...
                    progressDialog = ProgressDialog.show(SqNewActivationCode.this, "",
                            "正在联网请稍等...", true);

                    // Like runGetPrice, this thread only posts a message; the checks and the
                    // hand-off happen in handlerOrderInfo.
                    new Thread(runOrder).start();

                } catch (Exception e) {
                    Log.e("insert", e.getMessage().toString());
                }

            }

        });

        //查看订单激活记录
        imgbtnNewLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        ActivationRecordActivity.class);
                startActivity(intent);
            }

        });

        //返回按钮
        img_new_btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResult(RESULT_OK, getIntent());
                finish();
            }

        });

        //切换按钮
        img_new_btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("loginName", loginName);// 获取登录名
                intent.putExtra("loginPass", loginPass);// 获取登录密码
                // Tag Buy goes to the main scanner activity along with the login details.
                intent.putExtra("Tag", "Buy");// 存扫描标识
                intent.setClass(getApplicationContext(),
                        IScannerMainActivity.class);
                startActivity(intent);

            }

        });

        // 获取版本信息
        String versionResult = getPVersionInfo("SoftVersion");
        // getPVersionInfo runs synchronously here; its return value is only logged, while the
        // version list arrives through strVersion.
        Log.e("www", versionResult + "------------" + strVersion);

        if (!strVersion.equals(null) || !strVersion.equals("")) {
            // For an s value of A,B,C split gives three spinner items; if strVersion stayed empty,
            // split returns one empty string, so the spinner holds a single blank item and an
            // order stops at the version check.
            String[] sVer = strVersion.split(",");
            Log.e("ver", String.valueOf(sVer.length) + " 个");
            this.initType(MySpinnerVer, Spinnerverlist, sVer);
        }
    }

    /**
     * 初始化版本下拉框
     *
     * @param sp    下拉框
     * @param list  集合
     * @param Types 版本集合
     */
    private void initType(Spinner sp, List<String> list, String[] Types) {
        // 将可选内容与ArrayAdapter连接起来
        sp.clearAnimation();
        // Clearing first lets initType run again without duplicating entries.
        list.clear();

        for (int i = 0; i < Types.length; i++) {
            list.add(Types[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter添加到spinner中
        sp.setAdapter(adapter);
        // 添加事件Spinner事件监听
        sp.setOnItemSelectedListener(new SpinnerSelectedListener());
        sp.setVisibility(View.VISIBLE);
    }

    //选择
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Nothing happens on selection; handlerOrderInfo reads the spinner's current item when an
         * order is submitted.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //激活计划任务
    final Runnable runOrder = new Runnable() {
        public void run() {
            try {

                Log.e("runOrder", "runOrder" + runOrder);
                // handlerOrderInfo never reads this bundle; only the arrival of the message
                // matters.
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

    //联网激活信息
    final Handler handlerOrderInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("BuyActivationCode", "msg  " + msg);
            try {

                // The checks run in the order serial number, version, phone; the first empty field
                // shows a toast, dismisses the progress dialog and stops.
                if (msg == null) {
                    progressDialog.dismiss();
                    return;
                } else {

                    // 序列号
                    if (new_et_SerialNumber.getText().toString().trim().equals("")) {
                        Toast.makeText(SqNewActivationCode.this, "请输入序列号！",
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;

                    }

                    // 版本号
                    if (MySpinnerVer.getSelectedItem().toString().trim().equals("")) {
                        Toast.makeText(SqNewActivationCode.this, "请选择激活版本！",
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;

                    }
                    // 移动手机号码
                    if (new_et_MoblePhone.getText().toString().trim().equals("")) {
                        Toast.makeText(SqNewActivationCode.this, "请输入手机号码！",
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;

                    }

                    //总价格
                    Log.e("BuyActivationCode", "priceqweqwr" + String.valueOf(totalPrice));
                    // Double.valueOf throws NumberFormatException while notReceiptPrice is still
                    // empty or not numeric, for example before the price has loaded, and the catch
                    // then only dismisses the dialog.
                    totalPrice = Double.valueOf(notReceiptPrice);
                    Log.e("BuyActivationCode", "price" + String.valueOf(totalPrice));

                    // The network is checked only after the field checks and the price parse.
                    boolean hasNet = NetworkProber.checkNet(SqNewActivationCode.this);
                    if (hasNet) {

                        progressDialog.dismiss();
                        Log.e("BuyActivationCode", "NetworkProber " + hasNet);
                        Intent intent = new Intent();
                        intent.putExtra("loginName", loginName);
                        intent.putExtra("loginPass", loginPass);
                        // getOutTradeNo makes a fresh order number for each submission.
                        intent.putExtra("OrderId", getOutTradeNo());
                        intent.putExtra("SerialNumber", new_et_SerialNumber
                                .getText().toString().trim());
                        intent.putExtra("VersionCode", MySpinnerVer
                                .getSelectedItem().toString().trim());
                        // The phone number goes out untrimmed, while serial number and version are
                        // trimmed.
                        intent.putExtra("mobile",
                                new_et_MoblePhone.getText().toString());
                        // The price goes out as the Double's string form, so a notReceiptPrice of
                        // 30 arrives as 30.0.
                        intent.putExtra("price", String.valueOf(totalPrice));
                        Log.e("BuyActivationCode", "intent price" + String.valueOf(totalPrice));
                        intent.setClass(SqNewActivationCode.this, BuyOrderOK.class);
                        startActivity(intent);

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(SqNewActivationCode.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception ce) {
                progressDialog.dismiss();

            }

        }
    };

    //获取价格任务
    final Runnable runGetPrice = new Runnable() {
        public void run() {
            try {

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("activate", "activate");
                msg.setData(data);
                handlerGetPrice.sendMessage(msg);

            } catch (Exception ce) {

            }

        }
    };

    //获取价格
    final Handler handlerGetPrice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            try {
                // Without a network only a toast is shown and notReceiptPrice stays empty, so a
                // later order cannot parse a price.
                boolean hasNet = NetworkProber.checkNet(SqNewActivationCode.this);
                if (hasNet) {
                    // 获取价格
                    String strObj = GetMapPrice("new");
                    Log.e("websce", "激：" + strObj);

                    // A result of 1 or the empty-object text anyType{} selects the service price
                    // in strMapPrice; any other result, such as an error message, falls back to
                    // the price_notreceipt string resource.
                    if (strObj.equals("1") || strObj.equals("anyType{}")) {
                        Log.e("webservice", "激活码：" + strMapPrice);
                        // An empty service price leaves both notReceiptPrice and the shown text
                        // unchanged.
                        if (!strMapPrice.equals("")) {
                            notReceiptPrice = strMapPrice;// 费用

                            Log.e("web", "feiyong：" + strMapPrice);
                            new_tv_priceInfo.setText(notReceiptPrice);
                        }

                    } else {
                        notReceiptPrice = getResources().getString(R.string.price_notreceipt);
                        Log.e("web", "本地：" + notReceiptPrice);
                        new_tv_priceInfo.setText(notReceiptPrice);
                    }
                } else {
                    Toast.makeText(SqNewActivationCode.this, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception ce) {

            }

        }
    };

    /**
     * 获取版本信息
     *
     * @param strDataCode 数据代码
     * @return
     */
    private String getPVersionInfo(String strDataCode) {
        // Returns the getProblemTypeResult text, an empty string when the reply is missing or is
        // the empty object anyType{}, or an exception message on failure; the version list itself
        // comes back in property s and is stored in strVersion.
        final String URL = "http://feedback.scanner-service.example/WebServiceForMoblie.asmx";
        final String SOAP_ACTION = "http://scanner-service.example/getProblemType";
        String detials = "";
        try {
            Log.e("getProblemType", "SoapObject 开始...");
            SoapObject rpc;

            rpc = new SoapObject("http://scanner-service.example/", "getProblemType");
            Log.e("getProblemType", "用户名：" + strDataCode);
            // 设置需调用WebService接口需要传入的参数
            rpc.addProperty("strDataCode", strDataCode);

            // The current strVersion, empty on the first call, is sent as parameter s, and the
            // reply's s property carries the version list back.
            rpc.addProperty("s", strVersion);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            // 等价于envelope.bodyOut = rpc;
            MarshalBase64 marshal = new MarshalBase64();
            // Registering MarshalBase64 lets the envelope serialize byte arrays as base64.
            marshal.register(envelope);

            // 构造HttpTransportSE对象，传递WebService服务器地址的参数
            int timeOut = 30000;
            // Uses the project's own transport with a timeout value of 30000 instead of plain
            // HttpTransportSE.
            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeOut);//设置时间值

            // 调用WebService
            SoapObject detail;

            ht.debug = true;
            Log.e("getProblemType", " net");
            try {
                // A failure of the call itself returns its message at once and skips the property
                // reads; that message may be null.
                ht.call(SOAP_ACTION, envelope);
                Log.e("getProblemType", " call");
                // 获取返回的数据
                detail = (SoapObject) envelope.bodyIn;
            } catch (Exception ce) {
                ce.printStackTrace();
                Log.e("getProblemType", " call：" + ce.getMessage());
                return ce.getMessage();
            }
            Log.e("getProblemType", " object");
            // A body whose text is anyType{} is treated as empty and leaves the result as the
            // empty string.
            if (null != detail && !detail.toString().equals("anyType{}")) {

                Log.e("getProblemType", detail.toString());

                int count = detail.getPropertyCount(); // 返回的数量
                // strVersion is written before the result property is read, so if
                // getProblemTypeResult is missing and getProperty throws, the new version list is
                // kept.
                strVersion = detail.getProperty("s").toString(); // 版本

                detials = detail.getProperty("getProblemTypeResult").toString();

                Log.e("getProblemType", "返回数：" + count + " ");
            }

            Log.e("getProblemType", detials);

        } catch (Exception e) {
            detials = e.getMessage();
            Log.e("getProblemType", "错误：" + e.getMessage());
        }
        return detials;
    }

    /**
     * 流水号:15位
     *
     * @return
     */
    String getOutTradeNo() {
        // Ten digits of month, day, hour, minute and second are followed by a random int and cut
        // to 15 chars: 0412153005 with 1804289383 gives 041215300518042. nextInt can be negative,
        // so a minus sign can appear in the key.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String strKey = format.format(date);

        Random r = new Random();

        strKey = strKey + r.nextInt();
        strKey = strKey.substring(0, 15);
        return strKey;
    }

    /**
     * 获取金额
     *
     * @param installtype 安装类型
     * @return
     */
    private String GetMapPrice(String installtype) {
        // Sends the install type and the current strMapPrice; a non-null response copies the
        // strMapPrice property back into the field and returns GetMapPriceResult, a null response
        // returns an empty string, and any exception returns its message.
        String NAMESPACE = "http://scanner-service.example/";
        String URL = "http://203.0.113.40:8013/ClientHandleForMobile.asmx";
        String METHOD_NAME = "GetMapPrice";
        String SOAP_ACTION = "http://scanner-service.example/GetMapPrice";
        String strResult = "";
        try {
            Log.e("GetMapPrice", "SoapObject 开始...");
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            // 设置需调用WebService接口需要传入的参数
            rpc.addProperty("installtype", installtype);
            rpc.addProperty("strMapPrice", strMapPrice);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // 等价于envelope.bodyOut = rpc;
            envelope.encodingStyle = "UTF-8";
            // Built from the URL alone, unlike the transport used by getPVersionInfo.
            HttpTransportSE ht = new HttpTransportSE(URL);
            // 打开调试开关，这样我们通过ht.requestDump或者ht.responseDump就可以捕获到请求
            ht.debug = true;
            // 调用WebService
            ht.call(SOAP_ACTION, envelope);
            // getResponse reads the body's first property; the named properties are then taken
            // from bodyIn directly.
            if (envelope.getResponse() != null) {
                // 获取返回的数据
                SoapObject detail = (SoapObject) envelope.bodyIn;

                Log.e("GetMapPrice", detail.toString());

                int count = detail.getPropertyCount(); // 返回的数量
                // Overwrites the field that handlerGetPrice reads right after this returns.
                strMapPrice = detail.getProperty("strMapPrice").toString();
                Log.e("GetMapPrice", "返回数：" + count);

                strResult = detail.getProperty("GetMapPriceResult").toString();
            }
        } catch (Exception e) {
            Log.e("GetMapPrice", "错误：" + e.getMessage());
            e.printStackTrace();
            return e.getMessage();
        }

        return strResult;
    }

}
