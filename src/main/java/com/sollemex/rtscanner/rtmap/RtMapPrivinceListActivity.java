/*
 * Loads district data from a remote XML service and shows each district's Name in a list. On a
 * background thread, initData downloads the response, saves it to test.xml on external storage and
 * parses its District elements into maps in the shared field items; initAdapter then binds items
 * on the UI thread, so it must run only after initData finishes. Tapping a row requests that
 * district's children by its DistrictId and rebinds the list when any come back. getXMLForNet,
 * getContent and readStream form a separate download chain using HttpURLConnection, and
 * requestByHttpGet performs the same kind of fetch with HttpClient.
 */
package com.sollemex.rtscanner.rtmap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.xml.HttpClientConnector;
import com.sollemex.rtscanner.xml.ParseXmlService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RtMapPrivinceListActivity extends Activity{

	private ListView lv_rt_map_area;
	/**
	 * Rows for the list currently being loaded; initData replaces this with a new list on every
	 * load.
	 */
	List<Map<String, Object>> items;
	Map<String, Object> map=null;
	/**
	 * Starts at 1 and is never reset, so IDs keep counting across loads: if the first load adds 3
	 * rows with IDs 1 to 3, the next load's rows start at 4.
	 */
	int icount=1;
	List<Map<String, Object>> loadlists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_map_lv_area);
		lv_rt_map_area = (ListView)findViewById(R.id.lv_rt_map_area);
		
		
		String surl="http://api.365ditu.mobi/service/BaseService.ashx?action=gettopdistricts&userid=demo_user&password=YOUR_PASSWORD";
		
		// Network and file work runs off the main thread, and only the adapter step is posted back
		// with runOnUiThread, because views may only be touched on the UI thread.
		new Thread() {
			public void run() {
				initData(surl);
				runOnUiThread(new Runnable() {
					public void run() {
						initAdapter();
					}
				});
			}
		}.start();
		
	}

	
	
	
	/**
	 * Maps each row's "Name" value into the item text view, then installs a new adapter and click
	 * listener each time it is called.
	 */
	private void initAdapter() {
		Log.e("size", ":"+items.size());
		SimpleAdapter listItemAdapter = new SimpleAdapter(
				this,
				items,
				R.layout.rt_map_lv_area_item,
				new String[]{"Name"},
				new int[]{R.id.tv_rtmap_areaitem}
		);
		
		lv_rt_map_area.setAdapter(listItemAdapter);
		
		lv_rt_map_area.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Log.e("wewew", "werwrwrwer");
				
				
				
				loadlists=new ArrayList<Map<String, Object>>();
				
				loadlists=items;
				lv_rt_map_area.clearDisappearingChildren();
				
				if(loadlists.size()==0){
					
					Log.e("loadlists", "load :"+ loadlists.size());
					
					
				}else{
					
					Log.e("loadlists", "loadlists:"+ loadlists.size());
					
					// position indexes items, which lines up with the rows on screen because the
					// adapter was built from this same list.
					Toast.makeText(getApplicationContext(), items.get(position).get("ProvinceName").toString(), Toast.LENGTH_LONG).show();
					
					
					
					
					// The child-district request is built from the tapped row's DistrictId
					// attribute.
					String surl="http://api.365ditu.mobi/service/BaseService.ashx?action=getchilddistrictlist&userid=demo_user&password=YOUR_PASSWORD&districtid="+items.get(position).get("DistrictId").toString();

					// Blocks further taps while the child load runs; the UI-thread callback turns
					// the list back on.
					lv_rt_map_area.setEnabled(false);
					new Thread() {
						public void run() {
							initData(surl);
							runOnUiThread(new Runnable() {
								public void run() {
									lv_rt_map_area.setEnabled(true);
									
									// When no children come back, no new adapter is set, so the
									// old adapter keeps its own list and the current level stays
									// on screen.
									if(items.size()==0){
										Log.e("items", "items:"+items.size());
									}else{
										
										initAdapter();
									}
								}
							});
						}
					}.start();
					
				}
				
			}

		
		});
		
		
	}




	private void initData(String str) {
		
		try{
			// A fresh list is created before downloading, so a failed load leaves items empty
			// instead of holding the previous rows.
			items = new ArrayList<Map<String, Object>>();
			items.clear();
			// Parsing only happens when SaveXMLTest reports that the file was written; any
			// exception is logged and swallowed.
			if( ParseXmlService.SaveXMLTest(HttpClientConnector.getStringByUrl(str), "test.xml")){
				Log.e("test", "OK");
				String PATH=Environment.getExternalStorageDirectory()+"//test.xml";
				parseXMLDom(PATH);
				
			}	
			
		}catch(Exception ex){
			Log.e("init", String.valueOf(ex.getMessage()));
		}
		
		
	}
	
	
	/**
	 * 解析 地图XML格式的数据
	 */
	public List<Map<String, Object>> parseXMLDom(String filename) {
		Log.e("Dom", "开始。。。"+filename);
		// Returns null when the file is missing or parsing throws; otherwise it appends rows to
		// the field items and returns that same list.
		try {
			File file = new File(filename);
			if (!file.exists()) {
				return null;
			}
			Log.e("Dom", "ssss。。。");
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);
			Element root = document.getDocumentElement();
			Log.e("root", root.getTagName());
			Log.e("root", root.getAttribute("TotalCount"));
			// Count must be numeric; a missing or non-numeric value throws, which reaches the
			// catch and returns null.
			int ipagesize = Integer.valueOf(root.getAttribute("Count"));

			// Rows are added only when Success is exactly "True" and Count is not zero.
			if (root.getAttribute("Success").equals("True")&& ipagesize != 0) {

				NodeList list = root.getChildNodes();
				// Only direct children of the root element are scanned, and only those named
				// District become rows.
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Log.e("POI", node.getNodeName());

						if (node.getNodeName().equals("District")) {

							Element eleDistrict = (Element) node;
							Log.e("POI_ID", eleDistrict.getAttribute("ShortName")
									+ " "
									+ eleDistrict.getAttribute("ProvinceName"));
							
							// Each attribute is copied as a string; under DOM rules an absent
							// attribute yields an empty string rather than null.
							Map<String, Object> map = new HashMap<String, Object>();
							
							map.put("ID", icount);
							map.put("DistrictId", eleDistrict.getAttribute("DistrictId"));
							
							map.put("Name", eleDistrict.getAttribute("Name"));
							map.put("ShortName", eleDistrict.getAttribute("ShortName"));
							map.put("TelAreaCode",eleDistrict.getAttribute("TelAreaCode"));
							map.put("Longitude", eleDistrict.getAttribute("Longitude"));
							map.put("Latitude", eleDistrict.getAttribute("Latitude"));
							map.put("Area",eleDistrict.getAttribute("Area"));
							map.put("IsCapital",eleDistrict.getAttribute("IsCapital"));
							map.put("FlagId", eleDistrict.getAttribute("FlagId"));
							
							map.put("ParentId",eleDistrict.getAttribute("ParentId"));
							map.put("ProvinceId", eleDistrict.getAttribute("ProvinceId"));
							map.put("ProvinceName",eleDistrict.getAttribute("ProvinceName"));
							map.put("CityId", eleDistrict.getAttribute("CityId"));
							
							map.put("CityName",eleDistrict.getAttribute("CityName"));
							map.put("CountyId", eleDistrict.getAttribute("CountyId"));
							map.put("CountyName", eleDistrict.getAttribute("CountyName"));
							
							

							items.add(map);
							icount++;

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return items;
	}

	// 获取XML，写入SD卡文件;
	public static boolean getXMLForNet(String sPath) {
		// Returns false on any exception; for example, a non-200 response makes getContent return
		// null, write then throws, and the result is false.
		try {
			// 根据URL得到xml文档的内容
			String xml = getContent(sPath, "UTF-8");
			// 将xml内容写入test.xml文件，用户直接读取。
			FileOutputStream out = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory(), "test.xml"));
			// The file is written as UTF-8, matching the encoding getContent uses to decode the
			// response.
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			try {
				writer.write(xml);
				writer.flush();
			} finally {
				writer.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads are limited to 6000 ms; only status 200 returns a decoded body, and any other status
	 * returns null.
	 */
	public static String getContent(String path, String encoding)
			throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(6000);

		if (conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			byte[] data = readStream(in);
			return new String(data, encoding);
		} else {
			return null;
		}
	}

	/**
	 * Returns the body decoded as UTF-8 on status 200, or an empty string otherwise; errors during
	 * the request are passed to the caller.
	 */
	public String requestByHttpGet(String strPath) throws Exception {
		// 新建HttpGet请求
		HttpGet httpGet = new HttpGet(strPath);

		// 获取HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		// 获取HttpResponse实例
		HttpResponse httpResp = httpClient.execute(httpGet);
		// 判断是否请求成功
		if (httpResp.getStatusLine().getStatusCode() == 200) {
			// 获取返回的数据
			return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		} else {
			return "";
		}

		
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream
	 * before returning the collected bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	

}
