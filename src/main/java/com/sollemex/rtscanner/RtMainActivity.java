package com.sollemex.rtscanner;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sollemex.rtscanner.location.NearbyInfoActivity;
import com.sollemex.rtscanner.rtmap.RtMapListViewActivity;

import java.util.List;
import java.util.Locale;

/**
 * 主画面：打开各功能画面
 */
public class RtMainActivity extends Activity implements View.OnClickListener {

	private static final int[] ENTRIES = { R.id.Ly_ritumain_ZhouBian, R.id.Ly_ritumain_JiDIan };

	private String loginName, loginPass;
	// 设备的位置及所在省市
	private String latitude = "", longitude = "", province = "", city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddtmain);
		loginName = getIntent().getStringExtra("loginName");
		loginPass = getIntent().getStringExtra("loginPass");
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("loginName", loginName);
		intent.putExtra("loginPass", loginPass);
		locate();
		switch (v.getId()) {
		case R.id.Ly_ritumain_ZhouBian:// 周边
			intent.setClass(this, NearbyInfoActivity.class);
			intent.putExtra("city", city);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			break;
		case R.id.Ly_ritumain_JiDIan:// 地图：当前位置附近的酒店
			intent.setClass(this, RtMapListViewActivity.class);
			intent.putExtra("url", "http://api.365ditu.mobi/service/BaseService.ashx?action=getnearbypois&userid=demo_user&password=YOUR_PASSWORD&keyword="
					+ Uri.encode("酒店") + "&longitude=" + longitude + "&latitude=" + latitude);
			intent.putExtra("tag", "near");
			break;
		}
		startActivity(intent);
	}

	// 取设备最后已知的位置，并由 Geocoder 得出所在省市
	private void locate() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		for (String provider : manager.getProviders(true)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		if (location == null) {
			return;
		}
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		try {
			List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				province = addresses.get(0).getAdminArea();
				city = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			// 无法得出省市时保留原值
		}
	}
}
