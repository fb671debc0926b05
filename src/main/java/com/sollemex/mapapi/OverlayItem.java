/*
 * Wraps one marker view for an item overlay. Dispose removes the marker through the marker's own
 * Dispose and then drops the reference, so draw must not be called after Dispose.
 */
package com.sollemex.mapapi;

import android.view.View;

/**
 * ItemOverlay 的一项：地图上的一个标记
 */
public class OverlayItem {
	public boolean isTop = false;
	public RotateMarkerView marker;

	public OverlayItem(RotateMarkerView marker) {
		this.marker = marker;
	}

	/**
	 * 显示标记并放到最上面，所以后画的项盖住先画的
	 */
	public void draw() {
		marker.setVisibility(View.VISIBLE);
		marker.bringToFront();
	}

	public void Dispose() {
		marker.Dispose();
		marker = null;
	}
}
