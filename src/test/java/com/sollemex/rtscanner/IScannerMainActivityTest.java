/*
 * Tests the QR scanner screen by drawing a real QR code with ZXing into a made-up NV21 camera
 * frame and passing it to the shadow camera's preview callback. scan() is the part other tests
 * reuse: it opens the scanner with the given intent, calls surfaceCreated so the screen sets up
 * its camera, hands over one frame, and returns the intent the screen starts. The tests check
 * where the decoded text is sent for each Tag, how the result screen shows it, sharing, the scan
 * record and the torch button.
 */
package com.sollemex.rtscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IScannerMainActivityTest {

    @Test
    public void plainTextFromMainScreenShowsScanResult() throws Exception {
        IScannerManager manager = Robolectric.buildActivity(IScannerManager.class, scanFromMain("x:y")).setup().get();
        // Text not in the serial:...-VERSION-SERIAL form is shown as it is, with the failure
        // message.
        assertEquals("扫描结果是：\nx:y", text(manager, R.id.txt_ActivationMessage));
        assertEquals(manager.getString(R.string.activation_fail), text(manager, R.id.txt_ActivationResult));
    }

    @Test
    public void activationQrShowsSerial() throws Exception {
        IScannerManager manager = Robolectric.buildActivity(IScannerManager.class, scanFromMain("A1B2C3D4:RT2014-VERSION-SERIAL")).setup().get();
        // For text in that form, the part before the colon is shown and success is reported.
        assertEquals("您的激活码是：\nA1B2C3D4", text(manager, R.id.txt_ActivationMessage));
        assertEquals(manager.getString(R.string.activation_success), text(manager, R.id.txt_ActivationResult));
    }

    @Test
    public void shareMenuSharesRawText() throws Exception {
        IScannerManager manager = Robolectric.buildActivity(IScannerManager.class, scanFromMain("x:y")).setup().get();
        shadowOf(manager).clickMenuItem(0);
        Intent send = shadowOf(manager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("x:y", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scanIsRecordedAndBarSwitchesTorch() throws Exception {
        // scanFromMain records this scan; the new scanner opened after it still lists it on its
        // records screen.
        scanFromMain("扫码测试");
        IScannerMainActivity scanner = Robolectric.buildActivity(IScannerMainActivity.class).setup().get();
        Camera camera = camera(scanner);
        scanner.findViewById(R.id.home_bottom_shopping_bn1).performClick();
        // The first click turns the torch on, and the second turns it off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.home_bottom_shopping_bn1).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.home_bottom_shopping_bn).performClick();
        ScanRecordActivity records = Robolectric.buildActivity(ScanRecordActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.lstView_scanrecord);
        // populateItems builds the list's child views so getChildAt(0) can be read.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("扫码测试", ((TextView) list.getChildAt(0).findViewById(R.id.tv_scan_content)).getText().toString());
    }

    @Test
    public void eachTagHandsTheTextOn() throws Exception {
        String qr = "A1B2C3D4:RT2014-VERSION-SERIAL";
        // Four Tags name their target screens; a Tag that is a card QR text rather than one of
        // these words also leads to IScanQrActivationActivity.
        String[][] cases = { { "Buy", "BuyActivationCode2" }, { "new", "SqNewActivationCode2" },
                { "update", "SqUpdateActivationCode" }, { "ac", "IScanQrActivationActivity" },
                { "12345678901:ABCDEFGHIJKLMNOP", "IScanQrActivationActivity" } };
        for (String[] c : cases) {
            Intent next = scan(new Intent().putExtra("loginName", "li").putExtra("loginPass", "pw").putExtra("Tag", c[0]), qr);
            assertEquals("com.sollemex.rtscanner." + c[1], next.getComponent().getClassName());
            assertEquals(qr, next.getStringExtra("qrinfo"));
            // Only IScanQrActivationActivity receives the Tag, and every target receives qrinfo
            // and both login extras.
            assertEquals(c[1].equals("IScanQrActivationActivity") ? c[0] : null, next.getStringExtra("Tag"));
            assertEquals("li", next.getStringExtra("loginName"));
            assertEquals("pw", next.getStringExtra("loginPass"));
        }
    }

    // 从主画面的扫一扫进入扫描画面，返回它扫到 text 后打开的画面
    private static Intent scanFromMain(String text) throws Exception {
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class, new Intent().putExtra("loginName", "li")).setup().get();
        main.findViewById(R.id.Ly_ritumain_scan).performClick();
        return scan(shadowOf(main).getNextStartedActivity(), text);
    }

    static Intent scan(Intent toScanner, String text) throws Exception {
        IScannerMainActivity scanner = Robolectric.buildActivity(IScannerMainActivity.class, toScanner).setup().get();
        // Returns what the screen started after this one frame, or null if nothing was started.
        shadowOf(camera(scanner)).invokePreviewCallback(frame(text));
        return shadowOf(scanner).getNextStartedActivity();
    }

    // 设备的一方：预览画面建好，交回扫描画面打开的相机
    private static Camera camera(IScannerMainActivity scanner) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // surfaceCreated is called by hand on each registered callback, so the screen goes through
        // its camera setup.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The screen's private "camera" field is read by reflection.
        return ReflectionHelpers.getField(scanner, "camera");
    }

    // 640x480 的 NV21 预览帧，中间是 text 的二维码
    private static byte[] frame(String text) throws Exception {
        // UTF-8 is set so that Chinese text such as "扫码测试" is encoded intact.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a 640*480 = 307200-byte luma plane followed by interleaved chroma at quarter
        // size, 153600 bytes, for 460800 in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Luma 255 makes a white background, and chroma 128 makes it colourless.
        Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                if (qr.get(x, y)) {
                    // Dark modules get luma 0 at offset (200, 120), which centres the 240x240
                    // code: (640-240)/2 = 200 and (480-240)/2 = 120.
                    nv21[(120 + y) * 640 + 200 + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static String text(IScannerManager manager, int id) {
        return ((TextView) manager.findViewById(id)).getText().toString();
    }
}
