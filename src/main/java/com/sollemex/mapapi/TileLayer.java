/*
 * Maps coordinates to Web Mercator pixels at the current level and lists the 256-pixel tiles
 * needed to cover a view. getTiles wraps columns across the antimeridian but clips rows to the
 * map. For each tile it records the block and sub-position in the offline package, the draw offset
 * on screen and the download address.
 */
package com.sollemex.mapapi;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 一种地图的瓦片层：墨卡托投影，每级 2^级别 × 2^级别 块 256 像素的瓦片。
 * 离线包把 64 × 64 块瓦片分成一个大块：tileX/tileY 是大块，subX/subY 是块在大块里的位置。
 */
public class TileLayer {
	public static final int TILE_SIZE = 256;
	static final int BLOCK = 64;
	// 瓦片服务：地图类型、级别和瓦片的行列号
	static final String TILE_URL = "http://api.365ditu.mobi/service/MapTile.ashx?type=%s&z=%d&x=%d&y=%d";

	public int MapsLevel = 0;
	private String mapType;

	public TileLayer(String mapType) {
		this.mapType = mapType;
	}

	public String getMapType() {
		return mapType;
	}

	/**
	 * 经纬度在本级整幅地图上的像素位置
	 */
	public Point toPixel(Coordinates point) {
		// At level 2 the whole map is 1024 pixels wide, and longitude 0, latitude 0 maps to (512,
		// 512).
		double size = (double) TILE_SIZE * (1 << MapsLevel);
		double lat = Math.toRadians(point.latitude);
		return new Point((int) ((point.longitude + 180) / 360 * size),
				(int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size));
	}

	/**
	 * 盖满以 center 为中心、宽 width 高 height 的画面的瓦片；drawX/drawY 是瓦片在画面上的左上角
	 */
	public List<MapTile> getTiles(Coordinates center, int width, int height) {
		List<MapTile> tiles = new ArrayList<MapTile>();
		Point c = toPixel(center);
		int left = c.x - width / 2, top = c.y - height / 2, count = 1 << MapsLevel;
		// Rows start at zero and stop below count, so a view taller than the map gets no tiles
		// above or below it.
		for (int y = Math.max(0, (int) Math.floor(top / (double) TILE_SIZE)); y * TILE_SIZE < top + height && y < count; y++) {
			for (int x = (int) Math.floor(left / (double) TILE_SIZE); x * TILE_SIZE < left + width; x++) {
				// Wraps negative and overflowing columns. With count 4, x = -1 gives column 3 and
				// x = 5 gives column 1. drawX still uses the unwrapped x, so the wrapped tile
				// appears on screen beside its neighbors.
				int column = (x % count + count) % count;
				MapTile tile = new MapTile();
				tile.layer = this;
				tile.tileX = column / BLOCK;
				tile.subX = column % BLOCK;
				tile.tileY = y / BLOCK;
				tile.subY = y % BLOCK;
				tile.drawX = x * TILE_SIZE - left;
				tile.drawY = y * TILE_SIZE - top;
				tile.url = String.format(Locale.US, TILE_URL, mapType, MapsLevel, column, y);
				tiles.add(tile);
			}
		}
		return tiles;
	}
}
