/*
 * Robolectric tests, with native graphics, for map tile loading, index record reading and the two
 * marker overlays. The tile test points MapsConstants at a temporary folder and writes a package
 * file holding one PNG tile. It then expects the packaged tile to load, a tile not in the package
 * to load and leave a cache file, a reload of that tile to succeed, and a further sub-tile to
 * fail. The overlay tests lay out a 400-pixel map and check the child views as markers are added,
 * moved, removed and disposed.
 */
package com.sollemex.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.sollemex.rtscanner.RunningStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void standIn() throws Exception {
        // Started once, before any test in the class runs.
        RunningStandIn.start();
    }

    /** Loads sub-tile (subX, 10) of block (843, 387) at level 16, from the tile host's map type {@code type}. */
    private static MapTile load(TileLayer layer, int subX, String type) {
        MapTile tile = new MapTile();
        tile.layer = layer;
        tile.tileX = 843;
        tile.tileY = 387;
        tile.subX = subX;
        tile.subY = 10;
        // For example, subX 9 gives x = 843 * 64 + 9 = 53961 and y = 387 * 64 + 10 = 24778, with
        // the map type and level 16 as query values.
        tile.url = "http://api.365ditu.mobi/service/MapTile.ashx?type=" + type + "&z=16&x=" + (843 * 64 + subX) + "&y=" + (387 * 64 + 10);
        tile.load();
        return tile;
    }

    @Test
    public void loadsTileFromPackageCacheOrDownload() throws Exception {
        // Both roots are static fields. They are set before the layer is built, so every tile read
        // and write goes into the temporary folder.
        MapsConstants.CacheMapsRoot = folder.getRoot() + "/cache/";
        MapsConstants.Directorys[16] = folder.newFolder("16").getPath();
        TileLayer layer = new TileLayer("normal");
        layer.MapsLevel = 16;
        Bitmap green = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Eight ints form a 32-byte header, and 32 is also written among them, so the PNG bytes
        // start at that position and png.size() gives their length. 9 * 1000 + 10 is built from
        // the sub-tile 9 and row 10 that the first load asks for.
        ByteBuffer pkg = ByteBuffer.allocate(32 + png.size());
        pkg.putInt(1).putInt(843).putInt(387).putInt(16).putInt(1).putInt(9 * 1000 + 10).putInt(32).putInt(png.size()).put(png.toByteArray());
        Files.write(new File(MapsConstants.Directorys[16], "normal.pkg").toPath(), pkg.array());

        MapTile packaged = load(layer, 9, "none");
        assertEquals(1, packaged.state);
        assertEquals(Color.GREEN, packaged.bitmap.getPixel(5, 5));
        // Sub-tile 11 is not in the package. The test expects it to load and to leave a cache file
        // named by layer, level, block and sub-tile.
        assertEquals(1, load(layer, 11, "normal").state);
        assertTrue(new File(MapsConstants.CacheMapsRoot + "normal_16_843_387_11_10").exists());
        // After the cache file exists, the test expects a 256-wide bitmap for sub-tile 11 even
        // with type none.
        assertEquals(256, load(layer, 11, "none").bitmap.getWidth());
        MapTile failed = load(layer, 12, "none");
        // A sub-tile found in neither the package nor the cache is expected to end in state 4 with
        // retryCount 1.
        assertEquals("4 1", failed.state + " " + failed.retryCount);
    }

    @Test
    public void indexRecordReadsThreeIntsWhereAsked() {
        // Absolute puts leave the position at 0, so the final 0 shows that read does not move it
        // either.
        ByteBuffer buf = ByteBuffer.allocate(20).putInt(8, 7).putInt(12, -8).putInt(16, 9);
        IndexRecord record = new IndexRecord();
        record.read(buf, 8);
        assertEquals("7 -8 9 0", record.first + " " + record.second + " " + record.third + " " + buf.position());
    }

    private static MapViewGroup layout(MapViewGroup map) {
        // Exactly 400 by 400, so the map centre falls at 200, 200.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        map.measure(size, size);
        map.layout(0, 0, 400, 400);
        return map;
    }

    @Test
    public void markerOverlayAddsRefreshesRemovesAndDisposes() {
        MapViewGroup map = new MapViewGroup(context, null);
        map.layer = new TileLayer("none");
        MarkerOverlay overlay = new MarkerOverlay(map);
        RotateMarkerView a = new RotateMarkerView(context, new Coordinates(), "A"), b = new RotateMarkerView(context, new Coordinates(), "B");
        overlay.addMarker(a);
        overlay.addMarker(b);
        assertEquals(2, layout(map).getChildCount());
        // A marker at the centre point has its horizontal middle and its bottom edge on 200, 200.
        assertEquals("200 200", (a.getLeft() + a.getRight()) / 2 + " " + a.getBottom());
        // Moving the centre to longitude 90 at level 0 and refreshing is expected to shift the
        // marker 64 pixels left.
        map.center = new CoordinatePoint(new Coordinates(90, 0), 0);
        overlay.refresh2();
        assertEquals(200 - 64, (layout(map).getChildAt(0).getLeft() + a.getRight()) / 2);

        overlay.removeMarker(b);
        assertEquals(1, map.getChildCount());
        // dispose is expected to remove every marker view and set the markers list to null.
        overlay.dispose();
        assertEquals(0, map.getChildCount());
        assertNull(overlay.markers);
    }

    @Test
    public void itemOverlayDrawsTopItemLastAndDisposesAll() {
        MapViewGroup map = new MapViewGroup(context, null);
        OverlayItem top = new OverlayItem(new RotateMarkerView(context, new Coordinates(), "top"));
        OverlayItem other = new OverlayItem(new RotateMarkerView(context, new Coordinates(), "other"));
        top.isTop = true;
        ItemOverlay overlay = new ItemOverlay();
        for (OverlayItem item : new OverlayItem[] {top, other}) {
            map.addView(item.marker);
            overlay.items.add(item);
        }
        // draw2 is expected to move the top item's marker to the last child index, so it is drawn
        // over the rest.
        overlay.draw2();
        assertSame(top.marker, map.getChildAt(1));
        overlay.dispose();
        // A sum of zero means both the map's children and the item list are empty.
        assertEquals(0, map.getChildCount() + overlay.items.size());
    }
}
