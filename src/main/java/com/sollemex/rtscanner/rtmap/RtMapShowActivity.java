/*
 * Reads a place's name, longitude and latitude from the launching intent. Marks the place on the
 * map with a marker overlay and centres the map on it at LEVEL, then releases the map view when
 * the activity is destroyed.
 */
package com.sollemex.rtscanner.rtmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sollemex.mapapi.CoordinatePoint;
import com.sollemex.mapapi.Coordinates;
import com.sollemex.mapapi.MapViewGroup;
import com.sollemex.mapapi.MarkerOverlay;
import com.sollemex.mapapi.RotateMarkerView;
import com.sollemex.rtscanner.R;

/**
 * 在地图上显示一个地点（经度、纬度、名称）
 */
public class RtMapShowActivity extends Activity {
	// 显示地点用的地图级别
	private static final int LEVEL = 16;
	private MapViewGroup mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ritu_map);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		setTitle(name);
		// Longitude comes first in Coordinates. Both extras must be decimal strings, because
		// parseDouble throws on null or malformed text.
		Coordinates point = new Coordinates(Double.parseDouble(intent.getStringExtra("longitude")),
				Double.parseDouble(intent.getStringExtra("latitude")));
		mapView = (MapViewGroup) findViewById(R.id.mapview_map);
		MarkerOverlay markerOverlay = new MarkerOverlay(mapView);
		mapView.addOverlay(markerOverlay);
		markerOverlay.addMarker(new RotateMarkerView(this, point, name));
		mapView.setCenter(new CoordinatePoint(point, LEVEL));
	}

	@Override
	protected void onDestroy() {
		// Map resources are released before the superclass tears the activity down.
		mapView.destroy();
		super.onDestroy();
	}
}
