/*
 * Lists traffic events for a city passed in the intent. onCreate requests the event JSON over HTTP
 * and turns each entry of its events array into a TrafficEvent keyed by its position. It then
 * hands the resulting SparseArray to the list adapter. Any failure, including a non-200 reply
 * whose empty body fails JSON parsing, shows the exception message in a toast and keeps the events
 * parsed so far.
 */
package com.sollemex.rtscanner;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.model.TrafficEvent;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交通事件：列出所在城市的周边路况要素
 */
public class PeripherySearchingActivity extends ListActivity {
	private static final String EVENTS_URL = "http://traffic.scanner-service.example/events?output=json&city=";
	private SparseArray<TrafficEvent> events = new SparseArray<TrafficEvent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peripherysearching);
		String city = getIntent().getStringExtra("city");
		((TextView) findViewById(R.id.tv_periphery_list)).setText(city + getString(R.string.peripherytitle));
		try {
			// The city is URL-encoded as UTF-8 so Chinese names survive in the query string.
			JSONObject json = new JSONObject(requestByHttpGet(EVENTS_URL + URLEncoder.encode(city, "UTF-8")));
			JSONArray list = json.getJSONArray("events");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				TrafficEvent event = new TrafficEvent();
				// Ids are array positions 0, 1, 2 and so on, so the SparseArray keys stay dense
				// and follow the server's order.
				event.id = i;
				// getString throws if any of the five fields is missing, which ends the loop at
				// that entry.
				event.type = item.getString("type");
				event.title = item.getString("title");
				event.description = item.getString("description");
				event.startTime = item.getString("startTime");
				event.endTime = item.getString("endTime");
				events.put(i, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		PeripheryListAdapter adapter = new PeripheryListAdapter(this, events);
		adapter.setListView(getListView());
		setListAdapter(adapter);
		findViewById(R.id.img_periphery_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 状态码不是 200 时返回空串 */
	public String requestByHttpGet(String url) throws Exception {
		// A new client is created for each call. UTF-8 is used to decode the body when the
		// response declares no charset.
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		return "";
	}
}
