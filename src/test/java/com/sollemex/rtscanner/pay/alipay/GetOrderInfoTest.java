/*
 * Drives the GetOrderInfo payment screen under Robolectric through BuyingTest's static helpers
 * (confirmed, order, open, text, click), with BuyingTest.standIn run once before either test. The
 * first test checks the order summary shown for a confirmed order, that both pay buttons report it
 * unpaid, that each attempt adds a line to target/standin/payments.txt, and that the back image
 * finishes the screen. The second appends the order id to target/standin/paid.txt before clicking
 * and then expects the success message.
 */
package com.sollemex.rtscanner.pay.alipay;

import static com.sollemex.rtscanner.BuyingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollemex.rtscanner.BuyingTest;
import com.sollemex.rtscanner.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetOrderInfoTest {

    @BeforeClass
    public static void standIn() throws Exception {
        BuyingTest.standIn();
    }

    @Test
    public void payingEndsUnpaidAndSaysSo() throws Exception {
        // The OrderId extra of the confirmed intent is the key that both the summary text and the
        // payments.txt lines are matched on.
        Intent toPay = confirmed(order());
        String id = toPay.getStringExtra("OrderId");
        GetOrderInfo pay = open(GetOrderInfo.class, toPay);
        assertEquals("订单号：" + id + "\r\n序列号：" + SERIAL + "\r\n激活版本：RT.T.18.00\r\n手机号码：13800138000\r\n应付金额：120.0", text(pay, R.id.buy_tv_OrderInfo));
        assertEquals("支付未完成，订单尚未付款！", click(pay, R.id.btn_Order_buyAlipay));
        assertEquals("支付未完成，订单尚未付款！", click(pay, R.id.btn_Order_buyBankLink));
        // Only lines containing this order id are kept, so lines for other orders in the shared
        // file do not affect the comparison; the alipay line comes before the banklink line
        // because the buttons were clicked in that order.
        assertEquals(List.of("alipay\t" + id + "\t120.0\tWAIT_BUYER_PAY", "banklink\t" + id + "\t120.0\tWAIT_BUYER_PAY"),
                Files.readAllLines(Paths.get("target/standin/payments.txt")).stream().filter(l -> l.contains(id)).toList());
        pay.findViewById(R.id.img_buy_order_btnBack).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderTheTestMarksPaidShowsPaid() throws Exception {
        Intent toPay = confirmed(order());
        GetOrderInfo pay = open(GetOrderInfo.class, toPay);
        // 测试自己把订单记为已付款
        Files.writeString(Paths.get("target/standin/paid.txt"), toPay.getStringExtra("OrderId") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        assertEquals("支付成功！", click(pay, R.id.btn_Order_buyAlipay));
    }
}
