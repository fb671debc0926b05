/*
 * Exercises the problem-feedback flow end to end: sign-in from the main screen, choosing a problem
 * class and type, filling and submitting the form, and listing one's own problems.
 * RunningStandIn.start runs once per class, and each test body runs between
 * MainThreadNetwork.refuse and allow. Screens do their work on their own threads and post results
 * to the main thread, so the helpers poll and run the main looper until a condition holds or a
 * toast appears. open, text, form, submit and pick bundle the repeated steps. DEALER and SHOP are
 * the exact user-info strings that the screens pass along and store.
 */
package com.sollemex.rtscanner.problems;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollemex.rtscanner.MainThreadNetwork;
import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtMainActivity;
import com.sollemex.rtscanner.RunningStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    // accounts.txt 中 dealer 与 shop 的用户信息
    static final String DEALER = "1,dealer,经销商,北京导航科技有限公司,北京,销售部,13800138000,dealer@example.com,启用,一般";
    /**
     * Fields are comma-separated; the fourth, the company name, turns up as CustomerName in a
     * stored problem, as the submission test checks.
     */
    static final String SHOP = "2,shop,零售商,上海车载电子商行,上海,服务部,13900139000,shop@example.com,启用,紧急";

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    /**
     * refuse before each test and allow after it are paired, so the refusal covers only the test
     * body.
     */
    @Before public void noNetworkOnTheMainThread() { MainThreadNetwork.refuse(); }
    @After public void networkAgain() { MainThreadNetwork.allow(); }

    /** Geocoder 得出设备在北京市海淀区 */
    @Implements(Geocoder.class)
    public static class HaidianGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates are ignored, so any device location, even the unset 0,0 one,
            // resolves to province 北京市 and city 海淀区.
            Address address = new Address(java.util.Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("海淀区");
            return Collections.singletonList(address);
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume, so its views and any loading
        // it starts in onCreate are already in place when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Looks the id up from the decor view, so the activity overload and the row overload share
        // one cast and conversion.
        return text(screen.getWindow().getDecorView(), id);
    }

    static void idle() {
        // Runs every message already posted to the main looper; a screen's thread can post more
        // later, which is why await calls this in a loop.
        shadowOf(getMainLooper()).idle();
    }

    // 画面的线程联网后向主线程发消息：等到 done 成立，其间处理主线程的消息
    static void await(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    // 点击按钮；它起的线程向主线程发消息，等主线程处理后出现的提示
    static String clickAndToast(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Ends on the first toast seen, so a toast already shown earlier in the same test would
        // end the wait at once; each test here calls it once.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String login(Problem_Login login, String user, String password) throws Exception {
        ((TextView) login.findViewById(R.id.txt_username_problem)).setText(user);
        ((TextView) login.findViewById(R.id.txt_password_problem)).setText(password);
        // The result is the toast text, e.g. 登录成功 for dealer/secret and the wrong-password message
        // for dealer/wrong.
        return clickAndToast(login, R.id.btn_login_problem_OK);
    }

    // SelectProblemTypeActivity 打开问题表单时带的内容
    static AddProblemsActivity form(String user, String userInfo, String problemClass, String problemType) throws Exception {
        AddProblemsActivity add = open(AddProblemsActivity.class, new Intent().putExtra("province", "北京市").putExtra("city", "海淀区")
                .putExtra("strUserInfo", userInfo).putExtra("userName", user).putExtra("class", problemClass).putExtra("type", problemType));
        // The level spinner has items only after the form has loaded its lists, so waiting on it
        // keeps later spinner assertions from seeing an empty form.
        await(() -> ((Spinner) add.findViewById(R.id.spinner_addproduct_level)).getCount() > 0);
        return add;
    }

    static String submit(AddProblemsActivity add, String description) throws Exception {
        ((TextView) add.findViewById(R.id.et_addproduct_03)).setText(description);
        // The description is set before the click so that it is part of what gets submitted; the
        // returned toast tells success from failure.
        return clickAndToast(add, R.id.btn_addproduct_OK);
    }

    // 从图库选一个文件（path 为其路径）
    static void pick(AddProblemsActivity add, String path) {
        // The attach button starts a gallery activity; its intent is answered below with
        // getNextStartedActivity.
        add.findViewById(R.id.btn_addproduct_fujian_xuanze).performClick();
        Uri file = Uri.parse("content://gallery.example/photo/7");
        // The cursor answers every column lookup with index 0 and every getString with path, so
        // the screen reads the given path whatever column it asks for.
        shadowOf(add.getContentResolver()).setCursor(file, new BaseCursor() {
            public int getColumnIndexOrThrow(String column) { return 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return path; }
        });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The stream behind the URI is always a valid 8x8 PNG, so only path differs between a
        // picture and a non-picture pick.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(add.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(png.toByteArray()));
        // The cursor and stream are registered before the result is delivered, because handling
        // RESULT_OK is when the screen queries them.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    @Config(shadows = HaidianGeocoder.class)
    public void mainScreenEntrySignsInAndRemembers() throws Exception {
        // No latitude or longitude is set; HaidianGeocoder ignores them, so the province and city
        // extras checked below come from the geocoder alone.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class).setup().get();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known location before the feedback entry is clicked, so
        // the main screen can resolve a place for the intent it starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main.findViewById(R.id.Ly_ritumain_WenTiFK).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();

        Problem_Login login = open(Problem_Login.class, toLogin);
        ((CheckBox) login.findViewById(R.id.chkJiZhu_problem)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.chkAutoLogin_problem)).setChecked(true);
        assertEquals("登录成功", login(login, "dealer", "secret"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectProblemTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("北京市", next.getStringExtra("province"));
        assertEquals("海淀区", next.getStringExtra("city"));
        assertEquals(DEALER, next.getStringExtra("USERINFO"));

        // 记住密码并自动登录：再次打开时直接进入，带上保存的用户信息
        Intent auto = shadowOf(open(Problem_Login.class, toLogin)).getNextStartedActivity();
        assertEquals("dealer", auto.getStringExtra("userName"));
        assertEquals(DEALER, auto.getStringExtra("USERINFO"));
    }

    @Test
    public void wrongPasswordIsRefusedAndExitCloses() throws Exception {
        Problem_Login login = open(Problem_Login.class, new Intent().putExtra("province", "北京市").putExtra("city", "海淀区"));
        assertEquals("用户名或密码错误，请重新登录", login(login, "dealer", "wrong"));
        // A failed sign-in starts no screen, so the next started activity is null.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.btn_login_problem_Exit).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void problemTypesComeFromDictionary() throws Exception {
        SelectProblemTypeActivity select = open(SelectProblemTypeActivity.class, new Intent().putExtra("province", "北京市")
                .putExtra("city", "海淀区").putExtra("USERINFO", DEALER).putExtra("userName", "dealer").putExtra("userPass", "secret"));
        Spinner types = select.findViewById(R.id.spinner_selectproduct_type);
        // The type spinner fills asynchronously; its first item for the initial class is 导航软件.
        await(() -> types.getCount() > 0);
        assertEquals("导航软件", types.getSelectedItem());
        ((Spinner) select.findViewById(R.id.spinner_selectproduct_class)).setSelection(1);
        // idle delivers the selection callback for class index 1, which starts reloading types;
        // the wait ends once the first type is 道路数据.
        idle();
        await(() -> "道路数据".equals(types.getItemAtPosition(0)));
        assertEquals(3, types.getCount());
        types.setSelection(2);
        select.findViewById(R.id.btn_selectproduct_OK).performClick();
        Intent add = shadowOf(select).getNextStartedActivity();
        assertEquals(AddProblemsActivity.class.getName(), add.getComponent().getClassName());
        // Class index 1 is 数据 and type index 2 of its three types is 地址数据, both passed on with the
        // user info as strUserInfo.
        assertEquals("数据", add.getStringExtra("class"));
        assertEquals("地址数据", add.getStringExtra("type"));
        assertEquals(DEALER, add.getStringExtra("strUserInfo"));

        // The change image opens MyProblemsActivity for the signed-in user name.
        select.findViewById(R.id.img_selectproduct_btnChange).performClick();
        Intent mine = shadowOf(select).getNextStartedActivity();
        assertEquals(MyProblemsActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("dealer", mine.getStringExtra("userName"));
    }

    @Test
    public void submitsProblemWithSimNumberDateAndPhoto() throws Exception {
        TelephonyManager phone = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The line number is set before the form opens, because the form reads it into the phone
        // field while loading.
        shadowOf(phone).setLine1Number("13912345678");
        AddProblemsActivity add = form("dealer", DEALER, "软件", "导航软件");
        assertEquals("13912345678", text(add, R.id.et_addproduct_07));
        assertEquals("RT.T.19.00", ((Spinner) add.findViewById(R.id.spinner_addproduct_ver)).getItemAtPosition(1));
        assertEquals("非常紧急", ((Spinner) add.findViewById(R.id.spinner_addproduct_level)).getItemAtPosition(2));
        ((Spinner) add.findViewById(R.id.spinner_addproduct_01)).setSelection(1);
        idle();
        assertEquals("和平区", ((Spinner) add.findViewById(R.id.spinner_addproduct_02)).getSelectedItem());

        add.findViewById(R.id.img_btn_addproduct_Date).performClick();
        DatePickerDialog picker = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the field shows 2025-3-5 with
        // no zero padding.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2025-3-5", text(add, R.id.et_addproduct_04));
        pick(add, "/sdcard/DCIM/screen.png");
        assertNotNull(((ImageView) add.findViewById(R.id.img_addproblem_show)).getDrawable());

        assertEquals("问题提交成功！", submit(add, "开机后黑屏"));
        String stored = "";
        // Keeps the last line that contains the description, so the newest matching submission is
        // checked; stored stays empty if none matches, and each assertion prints stored on
        // failure.
        for (String line : Files.readAllLines(Paths.get("target/standin/problems.txt"))) {
            stored = line.contains("开机后黑屏") ? line : stored;
        }
        assertTrue(stored, stored.contains("User=dealer\tCustomerName=北京导航科技有限公司"));
        assertTrue(stored, stored.contains("FB_Province=天津市\tFB_City=和平区"));
        assertTrue(stored, stored.contains("FB_ContactPhone=13912345678\tFB_ProblemSeverity=一般\tFB_RequestProcessingTime=2025-3-5"));
        // The stored name is eight digits, an underscore, six digits and .jpg even though the
        // picked path ends in .png; the file of that name under target/standin/uploads must not be
        // empty.
        Matcher file = Pattern.compile("FileName=(\\d{8}_\\d{6}\\.jpg)").matcher(stored);
        assertTrue(stored, file.find());
        assertTrue(Files.size(Paths.get("target/standin/uploads", file.group(1))) > 0);

        // The look button opens the user's problem list and passes the user name along.
        add.findViewById(R.id.btn_addproduct_Look).performClick();
        assertEquals("dealer", shadowOf(add).getNextStartedActivity().getStringExtra("userName"));
    }

    @Test
    public void myProblemsListsAndSharesRow() throws Exception {
        AddProblemsActivity add = form("shop", SHOP, "软件", "语音播报");
        assertEquals("问题提交成功！", submit(add, "播报无声"));
        add.findViewById(R.id.btn_addproduct_Look).performClick();
        MyProblemsActivity mine = open(MyProblemsActivity.class, shadowOf(add).getNextStartedActivity());
        ListView list = mine.findViewById(R.id.lv_myproblem);
        // The adapter is set only after the list has loaded; populateItems then makes the ListView
        // create its row views.
        await(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        View row = list.getChildAt(list.getCount() - 1);
        // The newest row is last and numbered by its position, e.g. with 4 rows the title is
        // (4).语音播报[未解决].
        String title = "(" + list.getCount() + ").语音播报[未解决]";
        assertEquals(title, text(row, R.id.tv_myproblem_name));
        assertEquals("播报无声", text(row, R.id.tv_myproblem_info));

        // 长按该行，选「分享」：分享其标题与内容
        list.showContextMenuForChild(row);
        // Item 0 of the long-press menu is share; the started activity is a chooser whose
        // EXTRA_INTENT holds the text, title followed directly by content.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title + "播报无声", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void formListsFollowProvinceClassAndFile() throws Exception {
        AddProblemsActivity add = form("dealer", DEALER, "数据", "道路数据");
        // For class 数据 the first field's label changes to 地点名称.
        assertEquals("地点名称", text(add, R.id.tv_addproduct_01));
        Spinner provinces = add.findViewById(R.id.spinner_addproduct_01);
        Spinner areas = add.findViewById(R.id.spinner_addproduct_02);
        // 省份与其地区一一对应，地区逐个列出
        String[][] expected = { { "江西省", "南昌市", "11" }, { "西藏", "拉萨市", "7" }, { "陕西省", "西安市", "10" }, { "台湾省", "台北", "19" } };
        for (String[] province : expected) {
            // Selects the province by matching its name, not a fixed index; if the name is absent
            // the selection stays put and the area assertions fail with that province as the
            // message.
            for (int i = 0; i < provinces.getCount(); i++) {
                if (province[0].equals(provinces.getItemAtPosition(i))) {
                    provinces.setSelection(i);
                }
            }
            idle();
            // After idle runs the selection listener, e.g. 西藏 gives 拉萨市 as the first area and 7
            // areas in all.
            assertEquals(province[0], province[1], areas.getItemAtPosition(0));
            assertEquals(province[0], Integer.parseInt(province[2]), areas.getCount());
        }

        // 图库选中的不是图片：提示，且不显示
        pick(add, "/sdcard/Download/readme.txt");
        // The stream is still a valid PNG, so the refusal rests on the .txt path; the alert
        // appears and the image view stays empty.
        assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(((ImageView) add.findViewById(R.id.img_addproblem_show)).getDrawable());
    }
}
