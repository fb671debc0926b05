/*
 * Draws map tiles around a center point and lays marker children over them. setCenter records the
 * new center, starts a background tile load and then lets each overlay refresh and redraw;
 * onSizeChanged also reloads. release and loadTiles replace the tiles field with a new list, and
 * the loader thread stops once tiles no longer points at the list it owns. Loading and releasing
 * both lock the list object, so release waits for a tile that is still loading. onLayout places
 * each child by converting its coordinates to screen pixels.
 */
package com.sollemex.mapapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图：画出 TileLayer 里以 center 为中心的瓦片，子视图是标记（RotateMarkerView）
 */
public class MapViewGroup extends ViewGroup {
	public TileLayer layer = new TileLayer("normal");
	public CoordinatePoint center = new CoordinatePoint();
	/**
	 * The list is replaced, not changed in place. volatile lets the loader thread see a swap made
	 * on the UI thread.
	 */
	public volatile List<MapTile> tiles = new ArrayList<MapTile>();
	public List<Overlay> overlays = new ArrayList<Overlay>();

	public MapViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Order matters here. loadTiles copies the new center's level into the layer before the
	 * overlays refresh, so any overlay that positions itself through toScreen already projects at
	 * the new level.
	 */
	public void setCenter(CoordinatePoint point) {
		center = point;
		loadTiles();
		for (Overlay overlay : overlays) {
			overlay.refresh2();
			overlay.draw2();
		}
	}

	public void addOverlay(Overlay overlay) {
		overlays.add(overlay);
	}

	/**
	 * 经纬度在画面上的位置
	 */
	public Point toScreen(Coordinates point) {
		// Both points are projected at the layer's current level, and the result is the point's
		// offset from the center plus half the view size. Example: a center pixel of (1000, 800),
		// a point pixel of (1100, 750) and a 480 by 800 view give (340, 350).
		Point p = layer.toPixel(point), c = layer.toPixel(center.coordinates);
		return new Point(p.x - c.x + getWidth() / 2, p.y - c.y + getHeight() / 2);
	}

	public void destroy() {
		for (Overlay overlay : overlays) {
			overlay.destroy();
		}
		overlays.clear();
		release();
	}

	/**
	 * 取出盖满画面的瓦片，在后台线程里逐块载入，每载入一块重画一次。旧的瓦片先放开：
	 * 正在载入的那块载入完了才放开，旧线程随后停下，所以换级别不会影响它。
	 */
	private void loadTiles() {
		// Releasing first swaps tiles to an empty list, which also tells any running loader to
		// stop before its next tile.
		release();
		// toPixel and getTiles both read MapsLevel, so the level must be set before the tile list
		// is computed.
		layer.MapsLevel = center.level;
		final List<MapTile> list = layer.getTiles(center.coordinates, getWidth(), getHeight());
		tiles = list;
		// Each call starts its own thread. Superseded threads exit by themselves once tiles no
		// longer refers to their list.
		new Thread() {
			public void run() {
				for (MapTile tile : list) {
					// Holding the list's lock during load makes release wait for the tile in
					// progress. Checking identity inside the lock stops the loop as soon as the
					// list has been swapped.
					synchronized (list) {
						if (tiles != list) {
							return;
						}
						tile.load();
					}
					// Redraws after every tile, so tiles appear one by one. It uses postInvalidate
					// because this code runs off the UI thread.
					postInvalidate();
				}
			}
		}.start();
	}

	/**
	 * Swapping first means dispatchDraw and the loader no longer see the old list. The lock then
	 * waits for any tile the loader is still loading before that list is released.
	 */
	private void release() {
		List<MapTile> old = tiles;
		tiles = new ArrayList<MapTile>();
		synchronized (old) {
			for (MapTile tile : old) {
				tile.release();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs with the new size, so the tile set is recomputed to cover the new view area.
		loadTiles();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is assumed to be a RotateMarkerView; a child of any other type makes
			// this cast throw.
			RotateMarkerView marker = (RotateMarkerView) getChildAt(i);
			Point p = toScreen(marker.point);
			// The marker's bottom center sits on the projected point. For example, a 40 by 60
			// marker at (200, 300) gets left 180, top 240, right 220 and bottom 300.
			int left = p.x - marker.getMeasuredWidth() / 2;
			marker.layout(left, p.y - marker.getMeasuredHeight(), left + marker.getMeasuredWidth(), p.y);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Tiles are drawn before super.dispatchDraw, so markers stay on top. The bitmap field is
		// read into a local once, so the check and the draw use the same reference even if another
		// thread changes the field in between.
		for (MapTile tile : tiles) {
			Bitmap bitmap = tile.bitmap;
			if (tile.visible && bitmap != null) {
				canvas.drawBitmap(bitmap, tile.drawX, tile.drawY, null);
			}
		}
		super.dispatchDraw(canvas);
	}
}
