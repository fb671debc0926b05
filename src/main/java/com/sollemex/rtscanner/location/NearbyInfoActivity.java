/*
 * Shows a grid of nearby-place categories and opens NearbyTypeInfoActivity for the one tapped,
 * passing the coordinates received in this activity's Intent. The static initValue turns the JSON
 * held in strUrl into title/text rows for a list, numbering rows with the static page counter,
 * which the click handler resets to 1. GetNearbyInfo parses the same response shape into the
 * nearbylist field. Two HTTP GET helpers return a response body as a string.
 */
package com.sollemex.rtscanner.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.sollemex.rtscanner.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyInfoActivity extends Activity {
	/**
	 * initValue feeds this string straight into JSONObject, so it must hold a response body, not
	 * an address.
	 */
	private static String strUrl = "";
	HashMap<String, Object> map;
	/**
	 * Each map's keys, ItemImage and ItemText, must match the adapter's from-array in onCreate.
	 */
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>> ();
	/**
	 * strItemList and objImgList are read by the same index, so a grid cell's label and icon pair
	 * up by position; both hold 11 entries, and an extra label without an icon would throw at the
	 * ItemImage put.
	 */
	private String[] strItemList = {"加油站", "餐饮美食", "停车场", "购物", "ATM和银行", 
			"酒店", "娱乐", "景点", "汽车服务", "医疗", "公厕"};
	private Object[] objImgList = {R.drawable.gasstation, R.drawable.cate, R.drawable.park, R.drawable.shopping, R.drawable.bank, 
			R.drawable.publichouse, R.drawable.recreation, R.drawable.scenicspots, R.drawable.carservice, R.drawable.medicaltreatment, R.drawable.more};
	/**
	 * getStringExtra gives null for an absent extra, and that null is then passed on in the click
	 * Intent.
	 */
	private String city = "", latitude = "", longitude = "";
	String key = "YOUR_BAIDU_API_KEY";
	/**
	 * GetNearbyInfo only appends here, so calling it twice lists every place twice.
	 */
	List<Map<String, Object>> nearbylist = new ArrayList<Map<String, Object>>();
	Map<String, Object> nearbymap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhoubian_gridview);
		
		GridView gridview = (GridView) findViewById(R.id.zhoubian_grid);
		
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		
		for(int i = 0; i < strItemList.length; i++) {
			map = new HashMap<String,Object>();
			map.put("ItemImage", objImgList[i]);
			map.put("ItemText", strItemList[i]);
			meumList.add(map);
		}
		
		// SimpleAdapter binds the from keys to the view ids pairwise by array order, so swapping
		// either array swaps image and text.
		SimpleAdapter saItem = new SimpleAdapter(this,meumList,R.layout.zhoubian_info,
				new String[] {"ItemImage","ItemText"}, new int[] {R.id.img_zhoubian_Image,R.id.tv_zhoubian_title});
		
		gridview.setAdapter(saItem);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Click handler for a category cell; it starts NearbyTypeInfoActivity with the
					// coordinates, that cell's label as keyWord, and the key.
					// page is static, so it has to be reset before each new category or the
					// numbering would carry on from the last list.
					page = 1; //分页点击附近数据时置为1		
					Intent intent = new Intent();
					intent.putExtra("loc", longitude);
					intent.putExtra("lat", latitude);
					// position indexes strItemList directly, which holds because meumList was
					// built in that same order.
					intent.putExtra("keyWord", strItemList[position]);
					intent.putExtra("key", key);
					intent.setClass(getApplicationContext(),NearbyTypeInfoActivity.class);
					startActivity(intent);
				}
				catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			
		});
	}
	
	// 解析附近信息并存入列表
	private void GetNearbyInfo(String strInfo) {
		// Only a status of exactly "Success" is read; any other status leaves nearbylist
		// unchanged, and a JSONException is printed rather than thrown.
		try {
			JSONObject dJson = new JSONObject(strInfo);
			String status = dJson.getString("status");
			Log.e("asa", "status:" + status);
			if (status.equals("Success")) {
				String total = dJson.getString("total");
				String pointList = dJson.getString("pointList");
				Log.e("pointList", pointList);
				// pointList comes back as the text of an array, so it is wrapped as the value of a
				// results key to be re-read as a JSONArray; for example [{...},{...}] becomes
				// {"results":[{...},{...}]}.
				String strpointLists = "{\"results\":"+ pointList +"}";
				JSONObject resultsJson = new JSONObject(strpointLists);
				// 获取每个条目
				JSONArray pathList = resultsJson.getJSONArray("results");
				Log.e("pathList", pathList.length() + "sss");
				for (int p = 0; p < pathList.length(); p++) {
					NearbyInfo nearbyInfo = new NearbyInfo();
					String name = pathList.getJSONObject(p).getString("name");
					String cityName = pathList.getJSONObject(p).getString("cityName");
					String district = pathList.getJSONObject(p).getString("district");
					String address = pathList.getJSONObject(p).getString("address");
					String distance = pathList.getJSONObject(p).getString("distance");
					Log.e("name", name + "--" + cityName + "--" + district + "---" + address + "--" + distance);
					// id is zero-based while the shown number is one-based, so the entry at p = 0
					// gets id "0" and the name "(1).name".
					nearbyInfo.id = p;
					nearbyInfo.name = name;
					nearbyInfo.cityName = cityName;
					nearbyInfo.district = district;
					nearbyInfo.address = address;
					nearbyInfo.distance = distance;
					
					
					nearbymap = new HashMap<String, Object>();
					nearbymap.put("image", R.drawable.app_icon);
					nearbymap.put("btn", "详情");
					nearbymap.put("name", "(" + (p + 1) + ")." +name);
					nearbymap.put("id", String.valueOf(p));
					nearbymap.put("cityName", cityName);
					nearbylist.add(nearbymap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Incremented once per row, not once per page, and shared by every caller: a first call
	 * returning 10 rows numbers them 1 to 10, and the next call starts at 11 unless the counter is
	 * reset.
	 */
	public static int page = 1; //标识加载页面中数据的页数
	
	/**
	 * currentPage is not read; pageACount picks the row format. If pageACount is at least the
	 * number of entries (for example 10 against 4), titles carry the distance in meters and text
	 * adds city and district; otherwise titles and text hold only name and address.
	 */
	public static List<Map<String, Object>> initValue(int currentPage, int pageACount) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			Log.e("url", strUrl);
			// Malformed JSON jumps to the catch and yields the rows built so far, an empty list if
			// parsing fails here.
			JSONObject dJson = new JSONObject(strUrl);
			String status = dJson.getString("status");
			Log.e("asa", "status:" + status);
			if (status.equals("Success")) {
				String total = dJson.getString("total");
				String pointList = dJson.getString("pointList");
				Log.e("pointList", total);
				String strpointLists = "{\"results\":"+ pointList +"}";
				JSONObject resultsJson = new JSONObject(strpointLists);
				// 获取每个条目
				JSONArray pathList = resultsJson.getJSONArray("results");
				Log.e("pathList", pathList.length() + "sss");
				if(pageACount >= pathList.length()) {
					for (int p = 0; p < pathList.length(); p++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String name = pathList.getJSONObject(p).getString("name");
						String cityName = pathList.getJSONObject(p).getString("cityName");
						String district = pathList.getJSONObject(p).getString("district");
						String address = pathList.getJSONObject(p).getString("address");
						String distance = pathList.getJSONObject(p).getString("distance");
						Log.e("name", name + "--" + cityName + "--" + district + "---" + address + "--" + distance);
						map.put("text", address + "\t{当前城市：" + cityName + "/" + district + "}");
						map.put("title", page + ". " + name + "[距离:" + distance + "m]");
						page ++;
						list.add(map);
					}
				}
				else { 
				
				for (int p = 0; p < pathList.length(); p++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String name = pathList.getJSONObject(p).getString("name");
					String cityName = pathList.getJSONObject(p).getString("cityName");
					String district = pathList.getJSONObject(p).getString("district");
					String address = pathList.getJSONObject(p).getString("address");
					String distance = pathList.getJSONObject(p).getString("distance");
					Log.e("name", name + "--" + cityName + "--" + district + "---" + address + "--" + distance);
					map.put("text", address);
					map.put("title", page + ". " + name);
					page ++;
					list.add(map);
				}
			}
			}
			else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", "");
				map.put("title", "附近无数据信息");
				list.add(map);
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * The body is decoded as UTF-8 only for status 200; any other status returns an empty string,
	 * and exceptions from execute reach the caller.
	 */
	public String requestByHttpGet(String url) throws Exception {
		String strResult = "";
		HttpGet httpReq = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpRes = client.execute(httpReq);
			if (httpRes.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpRes.getEntity(), "UTF-8");
			}
			return strResult;
		} finally {
			// Closes the connection, also one whose entity was left unread.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike requestByHttpGet, this helper does not check the status code and joins lines without
	 * newlines; on any exception it returns whatever text was read before the failure.
	 */
	private String getJsonNearby(String lng, String lat) {
		// The location parameter is latitude first, then longitude: lat is placed before lng. The
		// keyword here is always the hotel category.
		String url = "http://api.map.baidu.com/telematics/v3/local?location="
				+ lat + "," + lng + "&keyWord=酒店&output=json&key=" + key;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		String responseData = "";
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// InputStreamReader without a charset uses the platform default, so a body in a
			// different encoding may decode differently.
			BufferedReader buffreader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			String line = null;
			while ((line = buffreader.readLine()) != null) {
				responseData += line;
			}
			buffreader.close();
			return responseData;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;
	}
}
