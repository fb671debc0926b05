/*
 * Drives the activation screens under Robolectric, from the main screen's entry buttons through
 * the scanner to the replies the server gives, and checks the order in which each screen asks for
 * missing input. The helpers chain together: entry() clicks a main-screen button and returns the
 * intent it started, and scan() checks that intent's Tag and feeds a QR code to the scanner.
 * land() then checks the target class and opens it, and signedIn() waits for the screen's threaded
 * login. answer() does the waiting after a click: it runs the action, then idles the main looper
 * until a new toast or a non-progress dialog appears.
 */
package com.sollemex.rtscanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    // 设备上的二维码（序列号:版本-…）和刮刮卡上的二维码（11 位卡号:16 位密码）
    static final String SERIAL = "0123456789abcdef", DEVICE_QR = SERIAL + ":RT.T.19.00-VERSION-SERIAL", CARD = "12345678901", PWD = "ABCDEFGHIJKLMNOP";

    /**
     * Runs RunningStandIn.start() once, before any test in this class.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    /**
     * Every test starts with MainThreadNetwork.refuse() and ends with allow(), so a test that
     * needs network on the main thread has to call allow() itself.
     */
    @Before public void noNetworkOnTheMainThread() { MainThreadNetwork.refuse(); }
    @After public void networkAgain() { MainThreadNetwork.allow(); }

    @Test
    public void scratchCardActivationRunsToTheRefusal() throws Exception {
        MainThreadNetwork.allow(); // 刮刮卡画面仍在主线程联网
        GetActivationCodeActivity ac = land(GetActivationCodeActivity.class, entry(R.id.btn_ProductActivation));
        // items() puts a comma after each entry, so the three versions give a string that ends in
        // ','.
        assertEquals("RT.T.18.00,RT.T.19.00,RT.T.20.00,", items(ac, R.id.spinner_ActivateVersion));
        assertEquals("请输入刮刮卡号！", click(ac, R.id.btn_Activate_OK));
        type(ac, R.id.et_cardId, CARD);
        // Leaving the card field with only the card number typed already brings a reply, so the
        // unknown-card message comes before the password prompt.
        assertEquals("系统提示：该刮刮卡号不存在！", leave(ac, R.id.et_cardId, R.id.et_cardpwd));
        assertEquals("请输入刮刮卡密码！", click(ac, R.id.btn_Activate_OK));
        type(ac, R.id.et_cardpwd, PWD);
        assertEquals("请输入序列号！", click(ac, R.id.btn_Activate_OK));
        type(ac, R.id.et_SerialNumber, SERIAL);
        assertEquals("请输入客户名称和手机号码！", click(ac, R.id.btn_Activate_OK));
        type(ac, R.id.et_CustomerName, "李明", R.id.et_MoblePhone, "13800000001");
        // With every field filled, the click goes past the local checks, and the reply comes back
        // as a dialog whose title and message answer() joins.
        assertEquals("系统提示：刮刮卡号或密码错误，不能激活！", click(ac, R.id.btn_Activate_OK));
        // On this screen, the change button sends the scanner the Tag "ac".
        lookChangeBack(ac, R.id.btn_Activate_Look, R.id.img_activation_btnChange, R.id.img_activation_btnBack, "ac");
    }

    @Test
    public void qrActivationTakesDeviceThenCardScan() throws Exception {
        IScanQrActivationActivity device = land(IScanQrActivationActivity.class, scan(entry(R.id.btn_Validation), "ac", DEVICE_QR));
        // texts() puts a space after each field, so serial, version and an empty card field give
        // SERIAL + " RT.T.19.00" + " " + " ", which ends in two spaces.
        assertEquals(SERIAL + " RT.T.19.00  ", texts(device, R.id.et_serialid_qr, R.id.et_Version_qr, R.id.et_cardId_qr));
        // 切换：这次扫到的文字作 Tag，再扫刮刮卡
        device.findViewById(R.id.img_Qractivation_btnChange).performClick();
        // This time the scanner's Tag is the whole device QR text, and scanning the card QR under
        // it opens a screen that holds both.
        IScanQrActivationActivity qr = land(IScanQrActivationActivity.class, scan(next(device), DEVICE_QR, CARD + ":" + PWD));
        assertEquals(SERIAL + " RT.T.19.00 " + CARD + " " + PWD + " ", texts(qr, R.id.et_serialid_qr, R.id.et_Version_qr, R.id.et_cardId_qr, R.id.et_cardpwd_qr));
        // Menu item 0 starts an intent whose EXTRA_INTENT carries the scanned card QR text as
        // EXTRA_TEXT.
        shadowOf(qr).clickMenuItem(0);
        assertEquals(CARD + ":" + PWD, next(qr).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("系统提示：该刮刮卡号不存在！", leave(qr, R.id.et_cardId_qr, R.id.et_CustomerName_qr));
        // Both card fields are cleared so the empty-field checks can be walked one by one, in the
        // same order as on the scratch-card screen.
        type(qr, R.id.et_cardId_qr, "", R.id.et_cardpwd_qr, "");
        assertEquals("请输入刮刮卡号！", click(qr, R.id.btn_qrActivate_OK));
        type(qr, R.id.et_cardId_qr, CARD);
        assertEquals("请输入刮刮卡密码！", click(qr, R.id.btn_qrActivate_OK));
        type(qr, R.id.et_cardpwd_qr, PWD);
        assertEquals("请输入客户名称和手机号码！", click(qr, R.id.btn_qrActivate_OK));
        type(qr, R.id.et_CustomerName_qr, "李明", R.id.et_MoblePhone_qr, "13800000001");
        assertEquals("系统提示：刮刮卡号或密码错误，不能激活！", click(qr, R.id.btn_qrActivate_OK));
        // After the card scan, the change button sends the card QR text as the Tag.
        lookChangeBack(qr, R.id.btn_qrActivate_Look, R.id.img_Qractivation_btnChange, R.id.img_qr_activation_btnBack, CARD + ":" + PWD);
    }

    @Test
    public void newCodeSignsInAndShowsTheRefusal() throws Exception {
        // The Tag "new" routes the device scan to SqNewActivationCode2.
        SqNewActivationCode2 sq = signedIn(land(SqNewActivationCode2.class, scan(entry(R.id.btn_sqActivation), "new", DEVICE_QR)), R.id.btn_Activate_new2);
        // The serial filled in from the QR cannot be edited.
        assertFalse(sq.findViewById(R.id.new_et_SerialNumber2).isEnabled());
        // Two spinners' items are joined: three device types, then two bind types.
        assertEquals("RT-100,RT-200,RT-300,序列号绑定,验证ID绑定,", items(sq, R.id.new2_spinner_EquipType) + items(sq, R.id.new2_spinner_bindType));
        checkSerialAndVersion(sq, R.id.new_et_SerialNumber2, R.id.new_et_ActivateVersion2, R.id.btn_Activate_new2);
        // Serial and version are restored by checkSerialAndVersion, so this click reaches the
        // server and returns its refusal.
        assertEquals("系统提示：没有找到对应的开放授权号，请联系系统管理员 ！", click(sq, R.id.btn_Activate_new2));
        lookChangeBack(sq, R.id.btn_new_Look2, R.id.img_new2_btnChange, R.id.img_new2_btnBack, "new");
    }

    @Test
    public void updateCodeSignsInAndShowsTheRefusal() throws Exception {
        SqUpdateActivationCode sq = signedIn(land(SqUpdateActivationCode.class, scan(entry(R.id.btn_squpdateActivation), "update", DEVICE_QR)), R.id.btn_Activate_update2);
        // On the update screen, the version field is the one that is disabled.
        assertFalse(sq.findViewById(R.id.update_et_ActivateVersion2).isEnabled());
        checkSerialAndVersion(sq, R.id.update_et_SerialNumber2, R.id.update_et_ActivateVersion2, R.id.btn_Activate_update2);
        assertEquals("系统提示：旧序列号记录不存在 ！", click(sq, R.id.btn_Activate_update2));
        lookChangeBack(sq, R.id.btn_update_Look2, R.id.img_update2_btnChange, R.id.img_update2_btnBack, "update");
    }

    @Test
    public void smsGoesThroughTheServer() throws Exception {
        // 发出激活码后才发，这里直接调画面的 SendSMS
        MainThreadNetwork.allow();
        // SendSMS is called by reflection with login name, password, phone and text, and its
        // String result "1" is compared.
        assertEquals("1", ReflectionHelpers.callInstanceMethod(open(GetActivationCodeActivity.class, login()), "SendSMS", from(String.class, "dealer"),
                from(String.class, "secret"), from(String.class, "13900000000"), from(String.class, "序列号：" + SERIAL)));
        // The outbox file holds one line per message: the phone, a tab, then the text.
        assertTrue(Files.readString(Path.of("target/standin/outbox.txt")).contains("13900000000\t序列号：" + SERIAL + "\n"));
    }

    // ---- 这些工作所依靠的规则

    @Test
    public void blankChoicesAreRefusedBeforeAnyCall() throws Exception {
        // 服务端的列表以逗号开头时（如代码注释 ",1,2,3,"），第一项为空，即还没有选
        GetActivationCodeActivity ac = open(GetActivationCodeActivity.class, login());
        // Card, password and serial are filled in next, so the blank version is the first check to
        // fail.
        blank(ac, R.id.spinner_ActivateVersion);
        type(ac, R.id.et_cardId, CARD, R.id.et_cardpwd, PWD, R.id.et_SerialNumber, SERIAL);
        assertEquals("请选择激活版本！", click(ac, R.id.btn_Activate_OK));
        SqNewActivationCode2 sq = signedIn(open(SqNewActivationCode2.class, login().putExtra("qrinfo", DEVICE_QR)), R.id.btn_Activate_new2);
        blank(sq, R.id.new2_spinner_bindType);
        assertEquals("请选绑定方式", click(sq, R.id.btn_Activate_new2));
        // bindType is still blank when EquipType is blanked, yet the device-type prompt is shown,
        // so device type is checked before bind type.
        blank(sq, R.id.new2_spinner_EquipType);
        assertEquals("请选设备类型", click(sq, R.id.btn_Activate_new2));
    }

    @Test
    public void wrongPasswordLeavesOrderScreensIdle() throws Exception {
        // The toast count is reset so that the two login failures are counted from zero.
        ShadowToast.reset();
        SqNewActivationCode2 sqNew = open(SqNewActivationCode2.class, wrong());
        SqUpdateActivationCode sqUpdate = open(SqUpdateActivationCode.class, wrong());
        // Each screen logs in on its own thread with the wrong password; this waits for both
        // failure toasts.
        BuyingTest.await(() -> ShadowToast.shownToastCount() == 2);
        // performClick returns false when the view has no click listener, so the activate buttons
        // were never set up, and no third toast follows.
        assertFalse(sqNew.findViewById(R.id.btn_Activate_new2).performClick());
        assertFalse(sqUpdate.findViewById(R.id.btn_Activate_update2).performClick());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("用户名或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- 画面之间

    static Intent login() {
        // The dealer/secret login that the screens pass on to the scanner, as lookChangeBack
        // checks.
        return new Intent().putExtra("loginName", "dealer").putExtra("loginPass", "secret");
    }

    static Intent wrong() {
        // The same login with a wrong password, plus the device QR under the qrinfo extra.
        return login().putExtra("loginPass", "wrong").putExtra("qrinfo", DEVICE_QR);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // 画面在线程里登录，等它接上激活按钮
    static <T extends Activity> T signedIn(T a, int ok) throws Exception {
        // This waits about five seconds at most and does not fail when time runs out; a click on a
        // button with no listener then gives "no answer".
        BuyingTest.await(() -> a.findViewById(ok).hasOnClickListeners());
        return a;
    }

    static Intent next(Activity a) {
        // Each call takes the next started intent off the shadow's queue, so two calls see two
        // different intents, and null means none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    // 主画面上点激活入口，返回它打开画面的 intent
    static Intent entry(int button) {
        // Each call builds a new main screen, logged in as dealer.
        RtMainActivity main = open(RtMainActivity.class, login());
        main.findViewById(button).performClick();
        return next(main);
    }

    // 确认 intent 正是打开 screen 的，再打开它
    static <T extends Activity> T land(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    // 带 Tag 打开的扫描画面见到 text 的二维码后，打开下一个画面的 intent
    static Intent scan(Intent toScanner, String tag, String text) throws Exception {
        // Class and Tag are joined into one string so that a failure message shows both.
        assertEquals(IScannerMainActivity.class.getName() + " " + tag, toScanner.getComponent().getClassName() + " " + toScanner.getStringExtra("Tag"));
        return IScannerMainActivityTest.scan(toScanner, text);
    }

    // 查看打开激活记录，切换带 Tag 和登录信息重新扫描，返回关闭画面
    static void lookChangeBack(Activity a, int look, int change, int back, String tag) {
        a.findViewById(look).performClick();
        // The look button opens the activation records.
        assertEquals(ActivationRecordActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(change).performClick();
        Intent scanner = next(a);
        // All four values are joined, so for the Tag "ac" the expected string is the scanner's
        // class name followed by "acdealersecret".
        assertEquals(IScannerMainActivity.class.getName() + tag + "dealersecret", scanner.getComponent().getClassName() + scanner.getStringExtra("Tag")
                + scanner.getStringExtra("loginName") + scanner.getStringExtra("loginPass"));
        a.findViewById(back).performClick();
        // The back button finishes the screen.
        assertTrue(a.isFinishing());
    }

    // 扫码填入的序列号、版本被清空时逐项提示，恢复后才交给服务端
    static void checkSerialAndVersion(Activity a, int serial, int version, int ok) throws Exception {
        // An empty serial is refused first; with the serial restored and the version empty, the
        // version prompt comes next; the version is restored last so the caller's next click
        // reaches the server.
        type(a, serial, "");
        assertEquals("请输入序列号！", click(a, ok));
        type(a, serial, SERIAL, version, "");
        assertEquals("请选择激活版本！", click(a, ok));
        type(a, version, "RT.T.19.00");
    }

    // ---- 输入与提示

    // 依次填入：框的 id，文字，……
    static void type(Activity a, Object... idsAndTexts) {
        // Arguments alternate between an Integer id and a String text; an odd count throws at
        // idsAndTexts[i + 1].
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String texts(Activity a, int... ids) {
        String texts = "";
        for (int id : ids) {
            texts += ((EditText) a.findViewById(id)).getText() + " ";
        }
        return texts;
    }

    static String items(Activity a, int id) {
        Spinner spinner = a.findViewById(id);
        String items = "";
        for (int i = 0; i < spinner.getCount(); i++) {
            items += spinner.getItemAtPosition(i) + ",";
        }
        return items;
    }

    static void blank(Activity a, int id) {
        ((Spinner) a.findViewById(id)).setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, new String[] { "" }));
    }

    static String click(Activity a, int id) throws Exception {
        return answer(() -> a.findViewById(id).performClick());
    }

    // 焦点离开卡号框，到下一个框
    static String leave(Activity a, int field, int nextField) throws Exception {
        a.findViewById(field).requestFocus();
        return answer(() -> a.findViewById(nextField).requestFocus());
    }

    // 等画面的线程把消息交给主线程、主线程处理完，返回新的提示：Toast 的文字，或对话框的标题和消息
    static String answer(Runnable action) throws Exception {
        // The baselines are taken before the action, so only a toast or dialog that comes after it
        // counts.
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Up to 1000 rounds of 10 ms, about ten seconds; each idle runs the messages that the
        // screen's thread has posted to the main looper.
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (ShadowToast.shownToastCount() > toasts) {
                return ShadowToast.getTextOfLatestToast();
            } else if (dialog != before && !(dialog instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) dialog).getTitle() + "" + shadowOf((AlertDialog) dialog).getMessage();
            }
        }
        // Returned rather than thrown, so the calling assertEquals shows what reply was expected.
        return "no answer";
    }
}
