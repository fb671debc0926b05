/*
 * Home screen that routes taps on a fixed set of entry views to other screens. Each tap first
 * refreshes the device location and, through Geocoder, its province and city. It then builds one
 * intent that carries the login name and password plus the extras the target screen needs, such as
 * city, coordinates or a prebuilt request address. The three scan-based activation buttons all
 * open the scanner and differ only in the Tag they pass. onCreate also starts the message service.
 */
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

import com.sollemex.rtscanner.download.DownloadFileActivity;
import com.sollemex.rtscanner.location.NearbyInfoActivity;
import com.sollemex.rtscanner.service.MessageService2;
import com.sollemex.rtscanner.setting.MainSettingActivity;
import com.sollemex.rtscanner.problems.Problem_Login;
import com.sollemex.rtscanner.rtmap.RtMapListViewActivity;

import java.util.List;
import java.util.Locale;

/**
 * 主画面：打开各功能画面
 */
public class RtMainActivity extends Activity implements View.OnClickListener {

	/**
	 * Every id here gets this activity as its click listener, so a new entry needs both an id here
	 * and a case in onClick.
	 */
	private static final int[] ENTRIES = { R.id.Ly_ritumain_ZhouBian, R.id.Ly_ritumain_scan, R.id.Ly_ritumain_Wenwz,
			R.id.Ly_ritumain_LvYou, R.id.Ly_ritumain_JiaoTongShiJian, R.id.iv_home_Setting, R.id.Ly_ritumain_WenTiFK,
			R.id.Ly_ritumain_JiDIan, R.id.Ly_ritumain_Buy, R.id.Ly_ritumain_XingQD, R.id.Ly_ritumain_Wentp,
			R.id.btn_ProductActivation, R.id.btn_sqActivation, R.id.btn_squpdateActivation, R.id.btn_Validation };
	// 百度 telematics 景点详情，location 为所在城市
	private static final String TRAVEL_URL = "http://api.map.baidu.com/telematics/v3/travel_attractions?output=json&ak=YOUR_BAIDU_API_KEY&location=";

	private String loginName, loginPass;
	// 设备的位置及所在省市
	private String latitude = "", longitude = "", province = "", city = "";
	// 由位置得出省市（建一次，每次定位重用）
	Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddtmain);
		loginName = getIntent().getStringExtra("loginName");
		loginPass = getIntent().getStringExtra("loginPass");
		// Locale.CHINA makes the geocoder return Chinese place names, which are then sent on as
		// city and province.
		geocoder = new Geocoder(this, Locale.CHINA);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		// 开启消息推送服务
		startService(new Intent(this, MessageService2.class));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("loginName", loginName);
		intent.putExtra("loginPass", loginPass);
		// Runs on every tap, before the switch, so city and coordinates are as current as the last
		// known location. Until a location is found they stay empty strings.
		locate();
		switch (v.getId()) {
		case R.id.Ly_ritumain_ZhouBian:// 周边
			intent.setClass(this, NearbyInfoActivity.class);
			intent.putExtra("city", city);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			break;
		case R.id.Ly_ritumain_scan:// 扫一扫：不带 Tag，结果由 IScannerManager 显示
			intent.setClass(this, IScannerMainActivity.class);
			break;
		case R.id.Ly_ritumain_Wenwz:// 下载
			intent.setClass(this, DownloadFileActivity.class);
			break;
		case R.id.Ly_ritumain_LvYou:// 旅游
			intent.setClass(this, CityInfoActivity.class);
			// An empty city still builds the address, just with an empty location parameter.
			intent.putExtra("detail", TRAVEL_URL + Uri.encode(city));
			break;
		case R.id.Ly_ritumain_JiaoTongShiJian:// 交通事件
			intent.setClass(this, PeripherySearchingActivity.class);
			intent.putExtra("city", city);
			break;
		case R.id.iv_home_Setting:// 设置
			intent.setClass(this, MainSettingActivity.class);
			break;
		case R.id.Ly_ritumain_WenTiFK:// 问题反馈
			intent.setClass(this, Problem_Login.class);
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			break;
		case R.id.Ly_ritumain_JiDIan:// 地图：当前位置附近的酒店
			intent.setClass(this, RtMapListViewActivity.class);
			// Coordinates are inserted as the strings that locate stored; when no location has
			// been found, both parameters are empty.
			intent.putExtra("url", "http://api.365ditu.mobi/service/BaseService.ashx?action=getnearbypois&userid=demo_user&password=YOUR_PASSWORD&keyword="
					+ Uri.encode("酒店") + "&longitude=" + longitude + "&latitude=" + latitude);
			intent.putExtra("tag", "near");
			break;
		case R.id.Ly_ritumain_Buy:// 网上购买
			intent.setClass(this, BuyActivationCode.class);
			break;
		case R.id.Ly_ritumain_XingQD:// 购买激活码（新激活码申请）
			intent.setClass(this, SqNewActivationCode.class);
			break;
		case R.id.Ly_ritumain_Wentp:// 修改密码
			intent.setClass(this, PasswordChangeActivity.class);
			break;
		case R.id.btn_ProductActivation:// 刮刮卡激活
			intent.setClass(this, GetActivationCodeActivity.class);
			break;
		case R.id.btn_sqActivation:// 新装激活码：扫码后到 SqNewActivationCode2
			intent.setClass(this, IScannerMainActivity.class);
			intent.putExtra("Tag", "new");
			break;
		case R.id.btn_squpdateActivation:// 升级激活码：扫码后到 SqUpdateActivationCode
			intent.setClass(this, IScannerMainActivity.class);
			intent.putExtra("Tag", "update");
			break;
		case R.id.btn_Validation:// 扫码激活：扫码后到 IScanQrActivationActivity
			intent.setClass(this, IScannerMainActivity.class);
			intent.putExtra("Tag", "ac");
			break;
		}
		// Every id in ENTRIES has a case above, so each intent has a target class when it is
		// started.
		startActivity(intent);
	}

	// 取设备最后已知的位置，并由 Geocoder 得出所在省市
	private void locate() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		// Uses the first enabled provider that has a last known location. Later providers are
		// still looped over but not queried.
		for (String provider : manager.getProviders(true)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		// When there is no location, the previous coordinates, province and city are kept.
		if (location == null) {
			return;
		}
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		try {
			// Asks for at most one address. The geocoder call runs synchronously and can throw
			// when no geocoding backend or network is available.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				// Either value can be null when the address lacks it, and it is then stored as
				// null.
				province = addresses.get(0).getAdminArea();
				city = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			// 无法得出省市时保留原值
		}
	}
}
