/*
 * Shows details of one place fetched over HTTP. onCreate takes the request URL from the "detail"
 * intent extra and calls initData. initData runs requestByHttpGet on a worker thread and hands the
 * response body to the main thread. There the JSON is parsed, and only when its status is
 * "Success" do the name, location, phone, price, opening time, abstract and description fill the
 * text views. Request failures appear in a Toast, while parse failures are only printed; the back
 * button returns RESULT_OK with the incoming intent.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CityInfoActivity extends Activity
{
	private ImageView imgIcon;
	private TextView tv_city_name,tv_city_info, tv_city_info2;
	List<Map<String,Object>> citylist = new ArrayList<Map<String,Object>>();
	Map<String,Object> map = null;
	ListView lv_travelcityload;
	ImageButton img_city_btnBack;
	String key ="YOUR_API_KEY";
	private LinearLayout ll_travelcityload_main;
	String detail = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_city);
		imgIcon = (ImageView) findViewById(R.id.iv_city_icon);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		tv_city_info = (TextView) findViewById(R.id.tv_city_info);
		tv_city_info2 = (TextView) findViewById(R.id.tv_city_info2);
		img_city_btnBack = (ImageButton) findViewById(R.id.img_city_btnBack);
		// detail is used as the whole request URL, so it must be read before initData starts the
		// thread that uses this field.
		detail = getIntent().getStringExtra("detail");
		initData();
		img_city_btnBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
	private void initData()
	{
		// The request runs on a worker thread, as the platform refuses network on the main thread;
		// the views and the Toast are set back on the main thread.
		new Thread()
		{
			public void run()
			{
				try
				{
					 Log.e("travel", "开始了。。。。。。" + detail);
					// A non-200 reply comes back as an empty string, so the JSONObject below
					// throws and the error is only printed, with no Toast.
					final String str = requestByHttpGet(detail);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Log.e("2442124件",str);
							try
							{

								// 创建一个Json对象
								JSONObject json = new JSONObject(str);
								// 得到状态码
								String status = json.getString("status");
								Log.e("asa", "status:" + status);
								// Any other status leaves the views as the layout set them.
								if (status.equals("Success"))
								{
									String dateTime = json.getString("date");
									Log.e("dateTime", "status:" + status + " | date:" + dateTime);
									JSONObject jresult = json.getJSONObject("result");
									Log.e("asf", "asfasfasfsf");
									String cityname = jresult.getString("name");
									String tel = jresult.getString("telephone");
									String location = jresult.getString("location");
									String ticket_info = jresult.getString("ticket_info");
									// getString gives the nested object as JSON text; wrapping it
									// as {"ticket_info": ...} and parsing again turns it back into
									// an object so price and open_time can be read.
									String t = "{\"ticket_info\":" + ticket_info + "}";
									JSONObject jprice = new JSONObject(t);
									JSONObject jp = jprice.getJSONObject("ticket_info");
									Log.e("price", "888888888888888" + t);
									String price = jp.getString("price");
									String open_time = jp.getString("open_time");
									Log.e("price", "------------" + price);
									String url = jresult.getString("url");
									String abs = jresult.getString("abstract");
									String des = jresult.getString("description");
									Log.e("cityname", cityname+":"+url);
									// The icon is always the app's own drawable, not anything from
									// the response.
									Drawable d =getResources().getDrawable(R.drawable.app_icon);
									imgIcon.setImageDrawable(d);
									tv_city_name.setText(cityname);
					
					
									// Gives three lines, e.g. location "Park", phone "123", price
									// "10", time "9:00" give "Park", then "\t123", then
									// "\t收费方式：10\t\t开放时间：9:00".
									tv_city_info.setText(location+"\r\n\t"+tel+"\r\n\t收费方式："+price+"\t\t开放时间："+open_time);
									tv_city_info2.setText("\t"+abs+"\r\n\t"+des);
								}

							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				} catch (final Exception ce)
				{
					ce.printStackTrace();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), ce.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Blocking GET that returns the body decoded as UTF-8 for status 200 and an empty string for
	 * any other status. Network errors are thrown to the caller. A new client is made on every
	 * call and shut down in the finally block.
	 */
	public String requestByHttpGet(String strPath)
			throws Exception
	{

		// 创建http请求
		HttpGet request = new HttpGet(strPath);
		// 创建http客户端
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
			// 发出请求
			HttpResponse response = httpclient.execute(request);
			String strResult = "";
			// 检测返回的状态码
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// 提取返回的内容
				strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			return strResult;
		} finally
		{
			// Closes the connection, also one whose entity was left unread.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
