/*
 * Exercises the generic SOAP helpers, the login checks, the document client and the fault-detail
 * formatter against fixed replies, asserting the exact text or boolean each gives back. Reply
 * objects are compared through SoapObject.toString, so an expected string reads name{key=value; }.
 * RunningStandIn.start runs once before the class, and every SOAP call here goes to the URL
 * constant unless a test swaps it.
 */
package com.sollemex.rtscanner.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sollemex.rtscanner.RunningStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebServiceHelpersTest {

    /**
     * Endpoint that the generic calls use and that the login test restores into
     * CheckUserLoginWebUtil afterwards.
     */
    private static final String URL = "http://203.0.113.10:8013/ClientHandle.asmx";

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    @Test
    public void genericCallsSendAnyMethodAndReturnItsReply() {
        // Both entries go out as request properties, and the same map is reused for all four
        // calls.
        HashMap<String, Object> params = new HashMap<>();
        params.put("strDataCode", "LevelOfUrgency");
        params.put("s", "");
        // Both helpers must give the same reply to the same request, so each is checked against
        // one expected string.
        assertEquals("getProblemTypeResponse{getProblemTypeResult=1; s=一般,紧急,非常紧急; }",
                WebServiceLib.comWebService("getProblemType", params, "http://vendor.example/", "http://vendor.example/getProblemType", URL).toString());
        assertEquals("getProblemTypeResponse{getProblemTypeResult=1; s=一般,紧急,非常紧急; }",
                MyWebServiceUtil.comWebService("getProblemType", params, "http://vendor.example/", "http://vendor.example/getProblemType", URL).toString());
        // a method the service doesn't know comes back as a SOAP fault
        assertNull(WebServiceLib.comWebService("noSuchMethod", params, "http://vendor.example/", "", URL));
        assertNull(MyWebServiceUtil.comWebService("noSuchMethod", params, "http://vendor.example/", "", URL));
    }

    @Test
    public void loginChecksAcceptOnlyTheAccountsPassword() throws Exception {
        // The same account must pass with its password and fail with any other, for both the
        // instance check and the static one.
        assertTrue(new WebServiceUtil().ValidateLogin("dealer", "secret"));
        assertFalse(new WebServiceUtil().ValidateLogin("dealer", "wrong"));
        assertTrue(CheckUserLoginWebUtil.checkUserLogin("shop", "shop123", null, null));
        assertFalse(CheckUserLoginWebUtil.checkUserLogin("shop", "wrong", null, null));
        // the app's sign-in service answers a refusal with its text, not empty
        Field url = CheckUserLoginWebUtil.class.getDeclaredField("URL");
        url.setAccessible(true);
        url.set(null, "http://203.0.113.40:8013/ClientHandleForMobile.asmx");
        try {
            assertTrue(CheckUserLoginWebUtil.checkUserLogin("shop", "shop123", null, null));
            assertFalse(CheckUserLoginWebUtil.checkUserLogin("shop", "wrong", null, null));
        } finally {
            url.set(null, URL);
        }

        // checkUserLogin is called on the activity directly, not through its views. A passing
        // check must show the reply as a toast, here the empty-element text anyType{}.
        LoginValidateWebServiceActivity activity = Robolectric.buildActivity(LoginValidateWebServiceActivity.class).setup().get();
        assertTrue(activity.checkUserLogin("dealer", "secret"));
        assertEquals("anyType{}", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.checkUserLogin("dealer", "wrong"));
    }

    @Test
    public void documentClientStoresADocumentInALoggedInSession() throws Exception {
        // login gives a token that create and logout take; after logout the same token must be
        // refused.
        String token = AuthClient.login("agent", "agent123");
        DocumentClient.create(token, "/okm:root/orders/note.txt", "订单备注".getBytes("UTF-8"));
        // The stored bytes are read back from the file at the repository path under
        // target/standin/okm and compared as UTF-8.
        assertEquals("订单备注", new String(Files.readAllBytes(Path.of("target/standin/okm/okm:root/orders/note.txt")), "UTF-8"));
        AuthClient.logout(token);
        try {
            DocumentClient.create(token, "/okm:root/late.txt", new byte[] { 1 });
            // Reaching fail() means the call did not throw, that is, the logged-out token was
            // accepted.
            fail();
        } catch (IOException e) {
            assertEquals("AccessDeniedException: invalid token", e.getMessage());
        }
        try {
            AuthClient.login("agent", "wrong");
            fail();
        } catch (IOException e) {
            // The IOException message must carry the server's exception name, a colon and its
            // text.
            assertEquals("AccessDeniedException: wrong user or password", e.getMessage());
        }
    }

    @Test
    public void utilityListsEachRecordWithItsDetails() throws Exception {
        // kXML builds a kdom Document from a fault detail. Utility.parse must join the exception
        // element's name, its message and its field as "name: message: field".
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader("<detail><SchemaException><message>bad date</message><field>paytime</field></SchemaException></detail>"));
        Document document = new Document();
        document.parse(parser);
        assertEquals("SchemaException: bad date: paytime", Utility.parse(document));
    }
}
