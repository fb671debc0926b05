/*
 * Calls the four licensing helpers with a scratch-card number, dealer credentials and a serial,
 * and checks the exact string each gives back. The card lookup's full reply is also checked
 * through the log entry it leaves under the checkUserLogin tag.
 */
package com.sollemex.rtscanner.webservice;

import static org.junit.Assert.assertEquals;

import com.sollemex.rtscanner.RunningStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicensingHelpersTest {

    @Test
    public void helpersReachTheLicenceServerAndGetNoCode() throws Exception {
        // Started inside the test rather than in a BeforeClass method, since this class has only
        // this one test.
        RunningStandIn.start();
        String serial = "0123456789abcdef";
        // 这两个只看回复有没有内容，拒绝也当作 "1"；版本列表、激活码（都是空的）不取
        assertEquals("1", GetCardMapListWebUtil.getActCodeforCardNew("12345678901", ""));
        // The last entry under this tag holds the reply as SoapObject.toString prints it: the
        // name, then each property as name=value followed by "; ". An element with no children
        // shows as anyType{}.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("checkUserLogin");
        assertEquals("结果：GetCardMapListResponse{GetCardMapListResult=该刮刮卡号不存在！; strMapList=anyType{}; }", log.get(log.size() - 1).msg);
        assertEquals("1", GetActCodeforCardNewWebUtil.getActCodeforCardNew("dealer", "secret", "12345678901", "ABCDEFGHIJKLMNOP", serial, "RT.T.19.00", null));
        // 这两个交回回复的第一段，含服务端的 e 代码
        assertEquals("getActCodeforOpenUpdateResponse{getActCodeforOpenUpdateResult=e012;",
                GetActCodeforOpenUpdateWebUtil.getActCodeforCardNew("dealer", "secret", serial, serial, "RT.T.19.00", null));
        assertEquals("checkUpdateSerialNoResponse{checkUpdateSerialNoResult=e010;",
                CheckUpdateSerialNoWebUtil.getActCodeforCardNew("dealer", "0123", "0123", "RT.T.19.00", "RTNAVI", "RT-100"));
    }
}
