/*
 * Tests the map screens: the nearby list opened from the main screen's map tile, paging it,
 * opening and sharing a row, walking the district list down to a leaf, and the tile view with its
 * marker. nearby sets the GPS location, opens the list and waits for rows; rows flattens one
 * TextView id across all row views; menuItem stands in for a long-press so context-menu actions
 * can be called directly. Waiting relies on BuyingTest.await and BuyingTest.text. The two tile
 * tests use native graphics and point MapsConstants.CacheMapsRoot at external storage before
 * loading tiles.
 */
package com.sollemex.rtscanner.rtmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.mapapi.Coordinates;
import com.sollemex.mapapi.MapTile;
import com.sollemex.mapapi.MapViewGroup;
import com.sollemex.mapapi.MapsConstants;
import com.sollemex.mapapi.TileLayer;
import com.sollemex.rtscanner.BuyingTest;
import com.sollemex.rtscanner.MainThreadNetwork;
import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtMainActivity;
import com.sollemex.rtscanner.RunningStandIn;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RtMapTest {

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    @Before public void noNetworkOnTheMainThread() { MainThreadNetwork.refuse(); }
    /**
     * refuse before each test and allow after it are paired, so the refusal covers only the test
     * body unless a test calls allow itself.
     */
    @After public void networkAgain() { MainThreadNetwork.allow(); }

    /** The POI list that the main screen's map tile opens, with the device at the given place. */
    private static ListView nearby(double longitude, double latitude) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location is set before the main screen is built, so the list it opens is for this
        // place.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class).setup().get();
        main.findViewById(R.id.Ly_ritumain_JiDIan).performClick();
        ListView list = Robolectric.buildActivity(RtMapListViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.lv_rt_map_main);
        // Waits for more than one row, because the count includes one extra row besides the
        // results, as the 12 + 1 and 15 + 1 counts show.
        BuyingTest.await(() -> list.getCount() > 1);
        return list;
    }

    private static String rows(ListView list, int id) {
        shadowOf(list).populateItems();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            // A row without the id adds nothing, not even the separator, so "无数据记录|" means one
            // result row plus a row without that view.
            texts.append(text == null ? "" : ((TextView) text).getText() + "|");
        }
        return texts.toString();
    }

    private static RoboMenuItem menuItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Target view is null and both position and id are the given position, which is
                // all the activity needs to find the row.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void hotelsNearTiananmenPageByPage() throws Exception {
        ListView list = nearby(116.397428, 39.90923);
        RtMapListViewActivity activity = (RtMapListViewActivity) list.getContext();
        // The first page holds 12 results plus the extra row.
        assertEquals(12 + 1, list.getCount());
        assertTrue(rows(list, R.id.list_item_textinfo).startsWith("北京市东城区东长安街35号[距离:824m]|北京市东城区东长安街33号[距离:1076m]|"));
        for (int click = 0; click < 2; click++) { // the second one finds no more
            activity.findViewById(R.id.loadMoreButton).performClick();
            // idleFor advances the main looper clock by one second so delayed posts run, then the
            // wait lasts until the button text is back to 加载更多.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            BuyingTest.await(() -> "加载更多".equals(BuyingTest.text(activity, R.id.loadMoreButton)));
            // The first click brings the count to 15 results; the second finds no more, so the
            // count stays 15 + 1.
            assertEquals(15 + 1, list.getCount());
        }
        assertTrue(rows(list, R.id.list_item_text).endsWith("|北京友谊宾馆|"));

        shadowOf(list).performItemClick(0);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(RtMapShowActivity.class.getName(), show.getComponent().getClassName());
        // Row 0 opens RtMapShowActivity with longitude, latitude and name as string extras.
        assertEquals("116.407028 39.908513 北京贵宾楼饭店", show.getStringExtra("longitude") + " " + show.getStringExtra("latitude") + " " + show.getStringExtra("name"));

        // Item id 0 shares row 1 as name[longitude:latitude]; item id 1 opens the province list.
        activity.onContextItemSelected(menuItem(0, 1));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("北京饭店[116.410012:39.908697]", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onContextItemSelected(menuItem(1, 1));
        assertEquals(RtMapPrivinceListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noHotelNearbyShowsOneRowThatOpensNothing() throws Exception {
        ListView list = nearby(87.617733, 43.792818);
        // A place with no results shows a single 无数据记录 row whose info text is empty.
        assertEquals("无数据记录|", rows(list, R.id.list_item_text));
        assertEquals("|", rows(list, R.id.list_item_textinfo));
        shadowOf(list).performItemClick(0);
        // Clicking that row starts nothing.
        assertNull(shadowOf((RtMapListViewActivity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void topDistrictsThenChildrenUntilThereAreNone() throws Exception {
        ListView list = Robolectric.buildActivity(RtMapPrivinceListActivity.class).setup().get().findViewById(R.id.lv_rt_map_area);
        BuyingTest.await(() -> list.getAdapter() != null);
        assertEquals("北京市|上海市|广东省|", rows(list, R.id.tv_rtmap_areaitem));
        shadowOf(list).performItemClick(2);
        // A click toasts the district's name; the list being enabled again is taken as the signal
        // that its children have loaded.
        assertEquals("广东省", ShadowToast.getTextOfLatestToast());
        BuyingTest.await(list::isEnabled);
        assertEquals("广州市|深圳市|", rows(list, R.id.tv_rtmap_areaitem));
        shadowOf(list).performItemClick(0);
        BuyingTest.await(list::isEnabled);
        assertEquals("越秀区|天河区|", rows(list, R.id.tv_rtmap_areaitem));
        // 越秀区 has no children: the list stays
        shadowOf(list).performItemClick(0);
        BuyingTest.await(list::isEnabled);
        // A district with no children leaves the list as it was.
        assertEquals("越秀区|天河区|", rows(list, R.id.tv_rtmap_areaitem));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTilesAroundThePlaceWithItsMarker() throws Exception {
        // CacheMapsRoot is a static field, so it is set before the activity loads tiles into it.
        MapsConstants.CacheMapsRoot = Environment.getExternalStorageDirectory() + "/rtmap/cache/";
        Intent intent = new Intent().putExtra("longitude", "116.410012").putExtra("latitude", "39.908697").putExtra("name", "北京饭店");
        MapViewGroup map = Robolectric.buildActivity(RtMapShowActivity.class, intent).setup().get().findViewById(R.id.mapview_map);
        List<MapTile> tiles = map.tiles;
        // Polls up to 100 times at 100 ms until every tile is in state 1 or 4; either ends the
        // wait, but only state 1 passes the assertion.
        for (int i = 0; i < 100 && tiles.stream().anyMatch(t -> t.state != 1 && t.state != 4); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // idle first lets posted results reach the main thread; at least four 256-pixel tiles must
        // be loaded.
        assertTrue(tiles.size() >= 4 && tiles.stream().allMatch(t -> t.state == 1 && t.bitmap.getWidth() == 256));
        MapTile first = tiles.get(0), last = tiles.get(tiles.size() - 1);
        // The first tile starts at or beyond the top-left corner and the last ends at or beyond
        // the bottom-right, so the tiles cover the whole view.
        assertTrue(first.drawX <= 0 && first.drawY <= 0 && last.drawX + 256 >= map.getWidth() && last.drawY + 256 >= map.getHeight());
        View marker = map.getChildAt(0);
        // The marker, child 0, is centred horizontally and its bottom edge sits on the vertical
        // centre.
        assertEquals(map.getWidth() / 2, (marker.getLeft() + marker.getRight()) / 2);
        assertEquals(map.getHeight() / 2, marker.getBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyCachedTileIsDownloadedAgain() throws Exception {
        MainThreadNetwork.allow(); // the tile loads on the test's own thread
        MapsConstants.CacheMapsRoot = Environment.getExternalStorageDirectory() + "/rtmap/cache/";
        TileLayer layer = new TileLayer("normal");
        layer.MapsLevel = 12;
        // One tile by one at level 12 gives a single tile; its cache file name is built from the
        // layer name, level, tile and sub-tile indices.
        MapTile tile = layer.getTiles(new Coordinates(116.410012, 39.908697), 1, 1).get(0);
        File cached = new File(MapsConstants.CacheMapsRoot + "normal_12_" + tile.tileX + "_" + tile.tileY + "_" + tile.subX + "_" + tile.subY);
        // An empty file at that path is a cached tile that holds no data.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile()); // left by a failed download
        tile.load();
        assertEquals(256, tile.bitmap.getWidth());
        // load must fetch the tile again, decode a 256-pixel bitmap and overwrite the empty file.
        assertTrue(cached.length() > 0);
    }
}
