/*
 * Robolectric tests that open the settings screen from the main screen's settings tile and follow
 * each row to the screen it opens or the message it shows. The rows covered are the QR maker, the
 * guide pages, the two record lists, the version check with its download, and the about page. The
 * error cases cover empty QR text, swiping past the guide's ends, and declining an update. Rows
 * are reached by their visible label rather than a view id. Touches are faked with three
 * MotionEvents, and RunningStandIn.start runs once before any test in the class.
 */
package com.sollemex.rtscanner.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollemex.rtscanner.ActivationRecordActivity;
import com.sollemex.rtscanner.ICreateQR;
import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtMainActivity;
import com.sollemex.rtscanner.RtScannerStartActivity;
import com.sollemex.rtscanner.RunningStandIn;
import com.sollemex.rtscanner.ScanRecordActivity;
import com.sollemex.rtscanner.aboutus.AboutUS;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    /**
     * Runs once for the whole class, before the first test builds any activity.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    /** Settings as the main screen's settings tile opens it. */
    private static MainSettingActivity settings() {
        // setup() takes the main activity through create, start and resume, so its layout and
        // click listeners exist before the tile is clicked.
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class).setup().get();
        // The click only records the intent in the shadow and nothing is launched, so the next
        // line builds the settings activity from that intent by hand.
        main.findViewById(R.id.iv_home_Setting).performClick();
        return Robolectric.buildActivity(MainSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Clicks the settings row with this label; returns the screen it starts, if any. */
    private static Intent row(MainSettingActivity settings, String label) {
        // find gives null when no TextView has exactly this label, so a renamed row fails here
        // with a NullPointerException rather than a failed assertion.
        find(settings.findViewById(R.id.ll_main), label).performClick();
        // Idling the main looper runs whatever the click posted, such as a dialog or a toast,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so a second read for the
        // same click gives null.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Depth-first, in child order: the first TextView whose whole text equals the label wins.
     * Buttons match too, since Button extends TextView. A leaf or a group with no match gives
     * null.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain leaf view ends the loop at
        // once without being cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void qrMakerMakesCodeOfTypedText() throws Exception {
        // row presses the QR maker row, and the intent it returns builds ICreateQR.
        ICreateQR qr = Robolectric.buildActivity(ICreateQR.class, row(settings(), "生成二维码")).setup().get();
        ((EditText) qr.findViewById(R.id.eTxtQRContent)).setText("RtScanner 二维码 0123");
        qr.findViewById(R.id.btnCreateQR).performClick();
        // The cast assumes the screen puts a BitmapDrawable into the ImageView after the button
        // click.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills w*h ARGB ints row by row with stride w, the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing reads the code back from the pixels. Matching the typed text, Chinese characters
        // included, shows that the code was made from the EditText's content.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("RtScanner 二维码 0123", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void guidePagesThenBackToSettings() {
        MainSettingActivity settings = settings();
        RtScannerStartActivity guide = Robolectric.buildActivity(RtScannerStartActivity.class, row(settings, "引导页面")).setup().get();
        ViewFlipper pages = guide.findViewById(R.id.guidePages);
        // The flipper shows child 0 on open, so the count starts at 1. Each right-to-left swipe
        // must advance exactly one page: after n swipes the displayed child is n.
        for (int page = 1; page < pages.getChildCount(); page++) {
            swipe(pages, 300, 20);
            assertEquals(page, pages.getDisplayedChild());
        }
        guide.findViewById(R.id.startBtn).performClick();
        // The start button must finish only the guide and leave the settings activity under it
        // running.
        assertTrue(guide.isFinishing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void recordRowsOpenTheirLists() {
        MainSettingActivity settings = settings();
        // Both rows are pressed on the same settings activity; since row takes each intent off the
        // queue, the second check sees only the scan list's intent.
        Intent activations = row(settings, "激活记录");
        assertEquals(ActivationRecordActivity.class.getName(), activations.getComponent().getClassName());
        Intent scans = row(settings, "扫描记录");
        assertEquals(ScanRecordActivity.class.getName(), scans.getComponent().getClassName());
        // Building the scan list from its own intent checks only that setup runs without throwing.
        Robolectric.buildActivity(ScanRecordActivity.class, scans).setup();
    }

    @Test
    public void newerVersionDownloadsToInstallIntent() throws Exception {
        MainSettingActivity settings = settings();
        row(settings, "检查新版本");
        // The version check's notice is read through ShadowAlertDialog, and its message must be
        // the update-info string.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.soft_update_info), shadowOf(notice).getMessage());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // The download finishes later, so the loop polls up to 200 times, 25 ms apart (about five
        // seconds). It idles the looper each time so posted work can start the install screen. If
        // nothing comes, install stays null and the next line throws a NullPointerException.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK must sit directly in the app's files directory, not in a subfolder of it.
        assertEquals(settings.getFilesDir(), apk.getParentFile());
        try (ZipFile zip = new ZipFile(apk)) {
            // An APK is a zip, so its manifest is read as UTF-8 text. The assertion message is the
            // whole manifest, so a failure shows what was downloaded.
            String manifest = new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8");
            assertTrue(manifest, manifest.contains("Version-Code: 2"));
        }
    }

    @Test
    public void sameVersionIsUpToDate() {
        MainSettingActivity settings = settings();
        // Setting this app's own installed versionCode to 2 in the shadow package manager makes
        // the check answer with a toast instead of the update dialog.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
        row(settings, "检查新版本");
        assertEquals(settings.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensAboutUs() {
        Intent about = row(settings(), "关于");
        assertEquals(AboutUS.class.getName(), about.getComponent().getClassName());
        AboutUS us = Robolectric.buildActivity(AboutUS.class, about).setup().get();
        String text = us.getString(R.string.aboutus_context);
        // The about text must start with the app name and must be found, shown, somewhere in the
        // window's view tree.
        assertTrue(text.startsWith(us.getString(R.string.app_name)));
        View shown = find(us.getWindow().getDecorView(), text);
        assertTrue(shown != null && shown.isShown());
    }

    @Test
    public void backClosesSettings() {
        MainSettingActivity settings = settings();
        // The back image is clicked directly; the activity must finish without any intent being
        // read.
        settings.findViewById(R.id.img_service_btnBack).performClick();
        assertTrue(settings.isFinishing());
    }

    // faults

    @Test
    public void qrMakerRefusesEmptyTextAndBackCloses() {
        // Built with no intent, so the QR maker is tested on its own. Clicking with an empty
        // EditText must give the prompt toast and leave the ImageView without a drawable.
        ICreateQR qr = Robolectric.buildActivity(ICreateQR.class).setup().get();
        qr.findViewById(R.id.btnCreateQR).performClick();
        assertEquals(qr.getString(R.string.input_qr_context), ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) qr.findViewById(R.id.imageView)).getDrawable());
        qr.findViewById(R.id.img_Qrcode_change_btnBack).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void guideStopsAtFirstAndLastPage() {
        ViewFlipper pages = Robolectric.buildActivity(RtScannerStartActivity.class).setup().get().findViewById(R.id.guidePages);
        // A left-to-right swipe on the first page must not move the flipper back.
        swipe(pages, 20, 300);
        assertEquals(0, pages.getDisplayedChild());
        int last = pages.getChildCount() - 1;
        // setDisplayedChild jumps to the last page without any touch events; a right-to-left swipe
        // there must not move it on.
        pages.setDisplayedChild(last);
        swipe(pages, 300, 20);
        assertEquals(last, pages.getDisplayedChild());
    }

    @Test
    public void laterDownloadsNothing() {
        MainSettingActivity settings = settings();
        row(settings, "检查新版本");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that the refusal opened no second dialog, and isShowing false shows
        // that the notice was dismissed.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(notice.isShowing());
        // Nothing may be started, so no download or install screen follows a refusal.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Sends a down, one midpoint move and an up, 10 ms apart, at y=40. For example, swipe(pages,
     * 300, 20) goes 300, 160, 20: a 280-pixel leftward drag.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40, 0));
    }
}
