/*
 * Base map layer whose draw, refresh and dispose hooks do nothing; destroy only hides the layer by
 * clearing visible.
 */
package com.sollemex.mapapi;

/**
 * 地图上的一层（标记、兴趣点等），由 MapViewGroup 在地图移动后刷新
 */
public class Overlay {
	public boolean visible = true;

	public void draw2() {
	}

	public void refresh2() {
	}

	public void dispose() {
	}

	public void destroy() {
		visible = false;
	}
}
