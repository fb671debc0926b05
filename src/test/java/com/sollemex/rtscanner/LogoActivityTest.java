/*
 * Exercises the screen between sign-in and the main screen: built with loginName and loginPass
 * extras, it starts RtMainActivity carrying the same pair and later finishes on its own, while a
 * second instance finishes as soon as its back button is clicked.
 */
package com.sollemex.rtscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void forwardsTheLoginToTheMainScreenAndClosesAfterItsDelay() throws Exception {
        Intent login = new Intent().putExtra("loginName", "dealer").putExtra("loginPass", "secret");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, login).setup().get();
        Intent main = shadowOf(logo).getNextStartedActivity();
        assertEquals(RtMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("dealer/secret", main.getStringExtra("loginName") + "/" + main.getStringExtra("loginPass"));
        // Polls in real time for up to 80 × 100 ms = 8 s, stopping early once the screen has
        // finished itself.
        for (int i = 0; i < 80 && !logo.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(logo.isFinishing());

        LogoActivity again = Robolectric.buildActivity(LogoActivity.class, login).setup().get();
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }
}
