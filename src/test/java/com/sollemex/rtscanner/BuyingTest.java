/*
 * Walks the buying flow: a buy screen opened from the login or main screen waits for its price,
 * then opens the order screen, whose invoice options and confirmation are checked against what the
 * server stores. await() is also used by ActivationTest: it polls a condition while idling the
 * main looper, giving the screens' threads time to post results. click() waits for the progress
 * dialog its button shows to close, then reads the latest toast. order() and confirmed() chain
 * these steps so that later tests start from an open BuyOrderOK.
 */
package com.sollemex.rtscanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

    public static final String SERIAL = "0123456789abcdef";

    @BeforeClass
    public static void standIn() throws Exception {
        // Runs RunningStandIn.start() once, before any test in this class.
        RunningStandIn.start();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    // 画面的线程向主线程发消息：等到 done 成立，其间处理主线程的消息
    public static void await(BooleanSupplier done) throws Exception {
        // At most 500 tries of 10 ms, about five seconds; on timeout it returns without failing,
        // so the caller's next assertion fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    // 点击按钮，等它的线程做完、进度框关掉，返回最后的提示
    public static String click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // The latest dialog right after the click is taken to be that click's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // If this click showed no toast, the text returned is the last toast from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    // 已登录（dealer）的主画面点 tile 打开的画面
    static Intent fromMain(int tile) {
        RtMainActivity main = open(RtMainActivity.class, new Intent().putExtra("loginName", "dealer").putExtra("loginPass", "secret"));
        main.findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T priced(Class<T> screen, Intent intent, int price) throws Exception {
        T buy = open(screen, intent);
        // The price label is filled in by the screen's thread; non-empty text means the price has
        // arrived.
        await(() -> !text(buy, price).isEmpty());
        return buy;
    }

    // 从主画面网上购买，填好序列号和手机号确认，打开的订单画面
    public static BuyOrderOK order() throws Exception {
        // Opens the buy screen from the main screen, with the version spinner left on its default
        // of RT.T.18.00.
        BuyActivationCode buy = priced(BuyActivationCode.class, fromMain(R.id.Ly_ritumain_Buy), R.id.buy_tv_priceInfo);
        type(buy, R.id.buy_et_SerialNumber, SERIAL);
        type(buy, R.id.buy_et_MoblePhone, "13800138000");
        click(buy, R.id.btn_Activate_buy);
        // Opens BuyOrderOK by hand with the intent the buy screen started.
        return open(BuyOrderOK.class, shadowOf(buy).getNextStartedActivity());
    }

    // 订单确认成功后打开的支付画面
    public static Intent confirmed(BuyOrderOK ok) throws Exception {
        assertEquals("订单添加成功！", click(ok, R.id.btn_Activate_buy_OK));
        return shadowOf(ok).getNextStartedActivity();
    }

    // 服务保存的该订单号的订单（按发送的样子）
    static List<String> stored(String orderId) throws Exception {
        // Each line of orders.txt is split on tabs, and the order id is the second column; a line
        // without a tab throws at [1].
        return Files.readAllLines(Paths.get("target/standin/orders.txt")).stream().filter(l -> l.split("\t")[1].equals(orderId)).toList();
    }

    // 打开的画面及所带的内容
    static String extras(Intent intent, String... names) {
        // Everything up to the last dot is cut off, leaving the simple class name, e.g.
        // "BuyOrderOK"; an extra that is missing is appended as "null".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        for (String name : names) {
            text.append(' ').append(intent.getStringExtra(name));
        }
        return text.toString();
    }

    @Test
    public void loginBuyButtonOpensPricedOrder() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_login_Buy).performClick();
        BuyActivationCode buy = priced(BuyActivationCode.class, shadowOf(login).getNextStartedActivity(), R.id.buy_tv_priceInfo);
        assertEquals("120.00", text(buy, R.id.buy_tv_priceInfo));
        Spinner versions = buy.findViewById(R.id.buy_spinner_ActivateVersion);
        assertEquals(3, versions.getCount());
        // Choosing position 1 gives RT.T.19.00, as the extras checked below show.
        versions.setSelection(1);
        type(buy, R.id.buy_et_SerialNumber, SERIAL);
        type(buy, R.id.buy_et_MoblePhone, "13800138000");
        click(buy, R.id.btn_Activate_buy);
        Intent next = shadowOf(buy).getNextStartedActivity();
        // The order id is today's MMdd followed by 11 digits or hyphens, e.g. 0612 plus 11 such
        // characters.
        assertTrue(next.getStringExtra("OrderId").matches(new SimpleDateFormat("MMdd").format(new Date()) + "[-\\d]{11}"));
        // loginName is null because the login screen was opened with an empty intent, and the
        // price extra is 120.0 while the label shows 120.00.
        assertEquals("BuyOrderOK null " + SERIAL + " RT.T.19.00 13800138000 120.0", extras(next, "loginName", "SerialNumber", "VersionCode", "mobile", "price"));
    }

    @Test
    public void mainBuyChecksFieldsThenScanFixesSerialAndVersion() throws Exception {
        BuyActivationCode buy = priced(BuyActivationCode.class, fromMain(R.id.Ly_ritumain_Buy), R.id.buy_tv_priceInfo);
        // The serial is checked before the phone number.
        assertEquals("请输入序列号！", click(buy, R.id.btn_Activate_buy));
        type(buy, R.id.buy_et_SerialNumber, SERIAL);
        assertEquals("请输入手机号码！", click(buy, R.id.btn_Activate_buy));
        // A refused click starts no screen.
        assertNull(shadowOf(buy).getNextStartedActivity());
        buy.findViewById(R.id.btn_buy_Look).performClick();
        assertEquals("ActivationRecordActivity", extras(shadowOf(buy).getNextStartedActivity()));
        buy.findViewById(R.id.img_buy_btnChange).performClick();
        Intent toScanner = shadowOf(buy).getNextStartedActivity();
        assertEquals("Buy", toScanner.getStringExtra("Tag"));
        // The Tag "Buy" sends the scanned text to BuyActivationCode2, which takes the serial and
        // RT.T.20.00 from it.
        Intent scanned = IScannerMainActivityTest.scan(toScanner, SERIAL + ":RT.T.20.00-VERSION-SERIAL");
        BuyActivationCode2 buy2 = priced(BuyActivationCode2.class, scanned, R.id.buy_tv_priceInfo2);
        assertEquals("120.00", text(buy2, R.id.buy_tv_priceInfo2));
        assertEquals(SERIAL, text(buy2, R.id.buy_et_SerialNumber2));
        assertEquals("RT.T.20.00", text(buy2, R.id.et_ActivateVersion2));
        // Serial and version from the scan cannot be edited.
        assertFalse(buy2.findViewById(R.id.buy_et_SerialNumber2).isEnabled() || buy2.findViewById(R.id.et_ActivateVersion2).isEnabled());
        type(buy2, R.id.buy_et_MoblePhone2, "13900139000");
        click(buy2, R.id.btn_Activate_buy2);
        // The login passed through the scanner reaches the order intent, together with the new
        // phone number.
        assertEquals("BuyOrderOK dealer secret " + SERIAL + " RT.T.20.00 13900139000 120.0",
                extras(shadowOf(buy2).getNextStartedActivity(), "loginName", "loginPass", "SerialNumber", "VersionCode", "mobile", "price"));
    }

    @Test
    public void buy2WithoutSerialQrChecksInOrder() throws Exception {
        // A qrinfo text without a serial leaves serial and version to be typed, and the checks
        // then run in the order serial, version, phone.
        BuyActivationCode2 buy2 = open(BuyActivationCode2.class, new Intent().putExtra("Tag", "Buy").putExtra("qrinfo", "hello"));
        assertEquals("请输入序列号！", click(buy2, R.id.btn_Activate_buy2));
        type(buy2, R.id.buy_et_SerialNumber2, SERIAL);
        assertEquals("请选择激活版本！", click(buy2, R.id.btn_Activate_buy2));
        type(buy2, R.id.et_ActivateVersion2, "RT.T.18.00");
        assertEquals("请输入手机号码！", click(buy2, R.id.btn_Activate_buy2));
        assertNull(shadowOf(buy2).getNextStartedActivity());
    }

    @Test
    public void mainNewCodeOpensPricedOrder() throws Exception {
        SqNewActivationCode sqNew = priced(SqNewActivationCode.class, fromMain(R.id.Ly_ritumain_XingQD), R.id.new_tv_priceInfo);
        assertEquals("120.00", text(sqNew, R.id.new_tv_priceInfo));
        // The version spinner starts on its first item.
        assertEquals("RT.T.18.00", ((Spinner) sqNew.findViewById(R.id.new_spinner_ActivateVersion)).getSelectedItem());
        type(sqNew, R.id.new_et_SerialNumber, SERIAL);
        type(sqNew, R.id.new_et_MoblePhone, "13800138000");
        click(sqNew, R.id.btn_Activate_new);
        assertEquals("BuyOrderOK dealer " + SERIAL + " RT.T.18.00 120.0", extras(shadowOf(sqNew).getNextStartedActivity(), "loginName", "SerialNumber", "VersionCode", "price"));
        sqNew.findViewById(R.id.img_new_btnChange).performClick();
        // The change button sends the Tag "Buy" as well.
        assertEquals("Buy", shadowOf(sqNew).getNextStartedActivity().getStringExtra("Tag"));
    }

    @Test
    public void invoiceAddsPostageAndOrderIsStoredAsSent() throws Exception {
        BuyOrderOK ok = order();
        String id = ok.getIntent().getStringExtra("OrderId");
        // The lines are joined with \r\n, and order() left the version on RT.T.18.00.
        assertEquals("您的订单号是：" + id + "\r\n序列号：" + SERIAL + "\r\n激活版本：RT.T.18.00\r\n激活费用：120.0", text(ok, R.id.buy_OK_tv_priceInfo));
        assertEquals("120.0", text(ok, R.id.buy_OK_totalPrice_tv));
        click(ok, R.id.buy_OK_chkreceipt);
        // Ticking the invoice box adds 10.0 to the total: 120.0 becomes 130.0.
        assertEquals("130.0", text(ok, R.id.buy_OK_totalPrice_tv));
        // Recipient name and postcode are already filled in when the invoice part opens.
        assertEquals("王力", text(ok, R.id.buy_OK_et_ReceiptName));
        assertEquals("100080", text(ok, R.id.buy_OK_et_ReceiptPost));
        // The invoice title is the only required field still empty.
        assertEquals("请输入发票抬头！", click(ok, R.id.btn_Activate_buy_OK));
        type(ok, R.id.buy_OK_et_ReceiptTitle, "北京导航科技有限公司");
        assertEquals("GetOrderInfo " + id + " 130.0", extras(confirmed(ok), "OrderId", "price"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The stored line keeps the base price 120.0 next to the total 130.0, holds the serial
        // twice and has today's date in yyyy-MM-dd form.
        assertEquals(List.of(String.join("\t", "dealer", id, "RT.T.18.00", SERIAL, "13800138000", "120.0", "130.0", "未付款", "快递", "", "需要发票", "新装", SERIAL, today,
                "北京导航科技有限公司", "导航软件激活码", "王力", "13800138000", "北京市海淀区中关村大街1号", "100080")), stored(id));
    }

    @Test
    public void invoiceFieldsAreCheckedInOrderAndUntickRestoresPrice() throws Exception {
        BuyOrderOK ok = order();
        click(ok, R.id.buy_OK_chkreceipt);
        type(ok, R.id.buy_OK_et_ReceiptTitle, "北京导航科技有限公司");
        type(ok, R.id.buy_OK_et_ReceiptPhone, "");
        type(ok, R.id.buy_OK_et_ReceiptPost, "");
        // Recipient name and phone are checked before address and postcode.
        assertEquals("请输入收件人名称和联系电话！", click(ok, R.id.btn_Activate_buy_OK));
        type(ok, R.id.buy_OK_et_ReceiptPhone, "13800138000");
        assertEquals("请输入邮寄地址和邮政编号！", click(ok, R.id.btn_Activate_buy_OK));
        // Unticking the box takes the postage off again and hides the invoice fields.
        ok.findViewById(R.id.buy_OK_chkreceipt).performClick();
        assertEquals("120.0", text(ok, R.id.buy_OK_totalPrice_tv));
        assertEquals(View.GONE, ok.findViewById(R.id.buy_OK_layout_receipt).getVisibility());
        // Nothing is stored until the order is confirmed.
        assertTrue(stored(ok.getIntent().getStringExtra("OrderId")).isEmpty());
    }

    @Test
    public void repeatedOrderIsRefusedWithItsText() throws Exception {
        BuyOrderOK ok = order();
        assertEquals("120.0", confirmed(ok).getStringExtra("price"));
        // Confirming the same order id a second time is refused, and only one line stays stored.
        assertEquals("订单号已存在！", click(ok, R.id.btn_Activate_buy_OK));
        assertNull(shadowOf(ok).getNextStartedActivity());
        assertEquals(1, stored(ok.getIntent().getStringExtra("OrderId")).size());
    }

    @Test
    public void cancelAsksThenReturnsToMain() throws Exception {
        BuyOrderOK ok = order();
        ok.findViewById(R.id.btn_buy_OK_Look).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定取消吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler, which starts the main screen.
        shadowOf(getMainLooper()).idle();
        assertEquals("RtMainActivity dealer", extras(shadowOf(ok).getNextStartedActivity(), "loginName"));
    }
}
