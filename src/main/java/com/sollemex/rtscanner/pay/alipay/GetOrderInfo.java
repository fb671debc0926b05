/*
 * Shows the order passed in by the previous screen. When a payment button is pressed, sends the
 * order number and amount to the payment service on a background thread. pay shows a progress
 * dialog; the worker sends one message whose obj is either the service's reply or a network error
 * text; handlerPay then dismisses the dialog and turns the reply into a toast. TRADE_SUCCESS and
 * WAIT_BUYER_PAY get their own messages, and any other reply is shown as received.
 */
package com.sollemex.rtscanner.pay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 订单支付：显示 BuyOrderOK 提交的订单，用支付宝或网银支付，并告诉用户支付结果
 */
public class GetOrderInfo extends Activity {

	// 支付服务：{支付方式}?out_trade_no=订单号&total_fee=金额，答复该订单的交易状态
	private static final String PAY_URL = "http://pay.rtscanner.example/";
	private static final String TRADE_SUCCESS = "TRADE_SUCCESS";// 已付款
	private static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";// 等待付款

	ProgressDialog progressDialog = null;

	private ImageButton img_buy_order_btnBack;
	private ImageButton btn_Order_buyAlipay;
	private ImageButton btn_Order_buyBankLink;
	private TextView buy_tv_OrderInfo;

	// 上一界面传来的订单
	private String OrderId = "";
	/**
	 * Filled from the launching intent's extras in onCreate; getStringExtra returns null for an
	 * extra that is absent.
	 */
	private String SerialNumber = "";
	private String VersionCode = "";
	private String mobile = "";
	private String price = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_orderinfo);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		img_buy_order_btnBack = (ImageButton) findViewById(R.id.img_buy_order_btnBack);
		btn_Order_buyAlipay = (ImageButton) findViewById(R.id.btn_Order_buyAlipay);
		btn_Order_buyBankLink = (ImageButton) findViewById(R.id.btn_Order_buyBankLink);
		buy_tv_OrderInfo = (TextView) findViewById(R.id.buy_tv_OrderInfo);

		Intent intInfo = getIntent();
		OrderId = intInfo.getStringExtra("OrderId");
		SerialNumber = intInfo.getStringExtra("SerialNumber");
		VersionCode = intInfo.getStringExtra("VersionCode");
		mobile = intInfo.getStringExtra("mobile");
		price = intInfo.getStringExtra("price");
		buy_tv_OrderInfo.setText("订单号：" + OrderId + "\r\n" + "序列号："
				+ SerialNumber + "\r\n" + "激活版本：" + VersionCode + "\r\n"
				+ "手机号码：" + mobile + "\r\n" + "应付金额：" + price);

		img_buy_order_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 支付宝支付
		btn_Order_buyAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("alipay");
			}
		});
		// 网银支付
		btn_Order_buyBankLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("banklink");
			}
		});
	}

	// 开线程把订单交给支付服务
	private void pay(final String payType) {
		// The dialog stays open until handlerPay runs. Every path of the worker reaches it,
		// because msg.obj is set in both the try and the catch.
		progressDialog = ProgressDialog.show(GetOrderInfo.this, "",
				"正在联网请稍等...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = getTradeStatus(payType);
				} catch (Exception e) {
					Log.e("GetOrderInfo", "错误：" + e.getMessage());
					msg.obj = "请检查网络连接是否正常";
				}
				handlerPay.sendMessage(msg);
			}
		}).start();
	}

	// 支付结果
	final Handler handlerPay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			String status = String.valueOf(msg.obj);
			if (status.equals(TRADE_SUCCESS)) {
				Toast.makeText(GetOrderInfo.this, "支付成功！", Toast.LENGTH_LONG).show();
			} else if (status.equals(WAIT_BUYER_PAY)) {
				Toast.makeText(GetOrderInfo.this, "支付未完成，订单尚未付款！",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(GetOrderInfo.this, status, Toast.LENGTH_LONG).show();
			}
		}
	};

	// 向支付服务提交订单号和金额，返回交易状态或服务的说明
	private String getTradeStatus(String payType) throws Exception {
		// For example, payType alipay, order A 1 and price 9.90 yield
		// alipay?out_trade_no=A+1&total_fee=9.90 after PAY_URL.
		URL url = new URL(PAY_URL + payType + "?out_trade_no="
				+ URLEncoder.encode(OrderId, "UTF-8") + "&total_fee="
				+ URLEncoder.encode(price, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// Statuses of 400 and above are read from the error stream, so the service's explanation
		// becomes the toast text instead of an exception.
		InputStream inStream = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			for (int n; (n = inStream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			inStream.close();
		}
		// Trimmed so that a trailing newline or space in the reply still matches the status
		// constants exactly.
		return out.toString("UTF-8").trim();
	}
}
