/*
 * Drives the nearby-search, city-info and traffic-event screens the way a user reaches them.
 * tile() seeds a last known position and a reverse-geocoded Beijing address, builds the main
 * screen and clicks a tile, and open() builds the screen that the resulting intent names.
 * category() and rows() go on into the 周边 grid and a search result list, waiting for the list's
 * adapter before laying out its rows. Answers come from the service that RunningStandIn starts,
 * and each test begins with main-thread connections refused, so a main-thread fetch throws a
 * SecurityException.
 */
package com.sollemex.rtscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.location.NearbyInfoActivity;
import com.sollemex.rtscanner.location.NearbyTypeInfoActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 周边, 旅游 and 交通事件, opened from the main screen with the device at Tiananmen, Beijing. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Shared by every test in the class and read by tile(); only
     * withoutAKnownPositionScreensStayEmpty sets it false, and it restores the flag in a finally
     * block.
     */
    private static boolean located = true;

    @BeforeClass
    public static void standIn() throws Exception {
        // Once per class; start() returns at once if the service already listens, so one process
        // serves the whole run.
        RunningStandIn.start();
    }

    /**
     * Refusal is switched on before each test and off after it, so a test that needs main-thread
     * access must allow it itself.
     */
    @Before public void noNetworkOnTheMainThread() { MainThreadNetwork.refuse(); }
    @After public void networkAgain() { MainThreadNetwork.allow(); }

    /** Clicks a main-screen tile; returns the intent it starts. */
    private static Intent tile(int id) {
        // The position is set before the main screen is built, so it is already in place whenever
        // that screen reads it; 39.9087 and 116.3975 reappear later as the lat and loc extras.
        if (located) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9087);
            here.setLongitude(116.3975);
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class).setup().get();
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        // Any reverse lookup through the main screen's geocoder now yields this single address,
        // whose 北京市 shows up in texts such as 北京市周边路况.
        shadowOf(main.geocoder).setFromLocation(Arrays.asList(address));
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails here, before anything is built, when the click led to a different screen than the
        // caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the 周边 grid from the main screen and clicks a category; returns the intent it starts. */
    private static Intent category(int cell) {
        NearbyInfoActivity grid = open(NearbyInfoActivity.class, tile(R.id.Ly_ritumain_ZhouBian));
        ((GridView) grid.findViewById(R.id.zhoubian_grid)).performItemClick(null, cell, cell);
        return shadowOf(grid).getNextStartedActivity();
    }

    private static ListView rows(int cell) throws Exception {
        ListView rows = open(NearbyTypeInfoActivity.class, category(cell)).findViewById(R.id.lv_id);
        // The list is filled asynchronously, so this waits until an adapter is set; populateItems
        // then creates the child rows that getChildAt reads.
        BuyingTest.await(() -> rows.getAdapter() != null);
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gridOpensCategoryWithPositionKeywordAndKey() {
        NearbyInfoActivity grid = open(NearbyInfoActivity.class, tile(R.id.Ly_ritumain_ZhouBian));
        GridView cells = grid.findViewById(R.id.zhoubian_grid);
        // Eleven categories; cell 9 is titled 医疗, and that title is passed on unchanged as
        // keyWord.
        assertEquals(11, cells.getAdapter().getCount());
        assertEquals("医疗", text(cells.getAdapter().getView(9, null, cells), R.id.tv_zhoubian_title));
        Intent search = category(9);
        assertEquals(NearbyTypeInfoActivity.class.getName(), search.getComponent().getClassName());
        // Longitude travels as loc and latitude as lat, each the string form of the double set in
        // tile().
        assertEquals("116.3975", search.getStringExtra("loc"));
        assertEquals("39.9087", search.getStringExtra("lat"));
        assertEquals("医疗", search.getStringExtra("keyWord"));
        assertEquals("YOUR_BAIDU_API_KEY", search.getStringExtra("key"));
    }

    @Test
    public void searchListsNearbyPlacesNumberedSharesAndCloses() throws Exception {
        ListView rows = rows(0);// 加油站: two within reach, the airport one is too far
        assertEquals(2, rows.getCount());
        View first = rows.getChildAt(0);
        // Rows are numbered from 1 and read name[距离:metres]; the second line is the address, a
        // tab, then the current city in braces.
        assertEquals("1. 中国石化前门加油站[距离:1154m]", text(first, R.id.tv_near_id));
        assertEquals("前门东大街甲2号\t{当前城市：北京市/东城区}", text(first, R.id.tv_near_title_id));
        assertEquals("2. 中国石油复兴门加油站[距离:3599m]", text(rows.getChildAt(1), R.id.tv_near_id));

        // The long press opens a menu whose first item is 分享; choosing it starts an intent that
        // carries the share intent under EXTRA_INTENT, and the shared text is the row title
        // followed by the place's lat/lng as JSON.
        assertTrue(first.performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        Activity list = (Activity) rows.getContext();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1. 中国石化前门加油站[距离:1154m]{\"lat\":39.8993,\"lng\":116.4032}", share.getStringExtra(Intent.EXTRA_TEXT));

        list.findViewById(R.id.img_nearinfo_btnBack).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void cityInfoShowsTheCityAttractionAndCloses() throws Exception {
        CityInfoActivity info = open(CityInfoActivity.class, tile(R.id.Ly_ritumain_LvYou));
        // The details arrive asynchronously, so this waits for a non-empty name before reading any
        // field.
        BuyingTest.await(() -> !text(info.getWindow().getDecorView(), R.id.tv_city_name).isEmpty());
        assertEquals("故宫", text(info.getWindow().getDecorView(), R.id.tv_city_name));
        assertEquals("北京市东城区景山前街4号\r\n\t(010)85007421\r\n\t收费方式：旺季60元，淡季40元\t\t开放时间：旺季8:30-17:00，淡季8:30-16:30",
                text(info.getWindow().getDecorView(), R.id.tv_city_info));
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_city_info2).startsWith("\t故宫又称紫禁城，是明清两代的皇家宫殿。\r\n\t故宫位于北京中轴线的中心"));
        info.findViewById(R.id.img_city_btnBack).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void trafficEventsOfTheCityWithTypeWordAndIcon() {
        MainThreadNetwork.allow();// PeripherySearchingActivity still fetches in onCreate
        PeripherySearchingActivity events = open(PeripherySearchingActivity.class, tile(R.id.Ly_ritumain_JiaoTongShiJian));
        assertEquals("北京市周边路况", text(events.getWindow().getDecorView(), R.id.tv_periphery_list));
        ListView rows = events.getListView();
        shadowOf(rows).populateItems();
        // Each event reads <n>.title[type], numbered from 1, and the type picks the icon, so 施工
        // shows the shigong drawable.
        assertEquals(3, rows.getCount());
        View first = rows.getChildAt(0);
        assertEquals("<1>.西长安街道路施工[施工]", text(first, R.id.tv_periphery_app_name));
        assertEquals("西长安街复兴门至西单段东向西占用两条车道施工，请绕行。\r\n开始日期：2024-05-06 08:00\r\n结束日期：2024-06-30 18:00",
                text(first, R.id.tv_periphery_app_size));
        ImageView icon = first.findViewById(R.id.iv_periphery_app_icon);
        assertEquals(R.drawable.shigong, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("<2>.东二环追尾事故[事故]", text(rows.getChildAt(1), R.id.tv_periphery_app_name));
        assertEquals("<3>.天安门地区交通管制[管制]", text(rows.getChildAt(2), R.id.tv_periphery_app_name));
        events.findViewById(R.id.img_periphery_btnBack).performClick();
        assertTrue(events.isFinishing());
    }

    @Test
    public void eachCategoryNumbersFromOneAndNoResultShowsPlaceholder() throws Exception {
        rows(0);
        View first = rows(7).getChildAt(0);// 景点, after 加油站 left the counter at 3
        assertEquals("1. 故宫博物院[距离:846m]", text(first, R.id.tv_near_id));
        ListView none = rows(10);// 公厕: none near
        // Even with no results the list holds one row, the 附近无数据信息 placeholder, so the count is 1
        // rather than 0.
        assertEquals(1, none.getCount());
        assertEquals("附近无数据信息", text(none.getChildAt(0), R.id.tv_near_id));
    }

    @Test
    public void withoutAKnownPositionScreensStayEmpty() throws Exception {
        located = false;
        try {
            // Without a last known position the search shows the placeholder row instead of
            // places.
            assertEquals("附近无数据信息", text(rows(0).getChildAt(0), R.id.tv_near_id));
            CityInfoActivity info = open(CityInfoActivity.class, tile(R.id.Ly_ritumain_LvYou));
            // The name stays empty in this case and can't signal that the answer arrived, so the
            // wait watches the log under that tag instead.
            BuyingTest.await(() -> !ShadowLog.getLogsForTag("2442124件").isEmpty());// the answer reached the screen
            assertEquals("", text(info.getWindow().getDecorView(), R.id.tv_city_name));
            assertNull(ShadowToast.getLatestToast());
        } finally {
            located = true;
        }
    }
}
