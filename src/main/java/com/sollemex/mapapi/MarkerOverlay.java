/*
 * Keeps RotateMarkerView markers both as children of a MapViewGroup and in its own list,
 * refreshing each one while visible and disposing all of them on teardown.
 */
package com.sollemex.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MarkerOverlay extends Overlay {
	public MapViewGroup mapView;
	public List markers;
	
	public MarkerOverlay(MapViewGroup view) {
		mapView = view;
		markers = new ArrayList();
	}
	
	public void addMarker(RotateMarkerView rotateMarker) {
		mapView.addView(rotateMarker);
		markers.add(rotateMarker);
	}
	
	@Override
	public void refresh2() {
		if(!visible || markers == null) return;
		for(int i = 0; i < markers.size(); i++) {
			((RotateMarkerView)markers.get(i)).refresh();
		}
	}
	
	/**
	 * Matches by identity and removes only the first match from both the list and the view group.
	 */
	public void removeMarker(RotateMarkerView rotateMarker) {
		for(int i = 0; i < markers.size(); i++) {
			if(markers.get(i) == rotateMarker) {
				markers.remove(rotateMarker);
				mapView.removeView(rotateMarker);
				break;
			}
		}
	}
	
	@Override
	public void dispose() {
		if(markers == null) return;
		while(markers.size() > 0) {
			((RotateMarkerView)markers.get(0)).Dispose();
			markers.remove(0);
		}
		// Once this is null, refresh2 returns at once and addMarker can no longer be used.
		markers = null;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		dispose();
	}
}
