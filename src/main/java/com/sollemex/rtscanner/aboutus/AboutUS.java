/*
 * Shows the about screen from the aboutus layout and sets a slide-in-left, slide-out-right
 * transition. It also builds a string with four styled ranges: a link, a red background, yellow
 * text and bold italic.
 */
package com.sollemex.rtscanner.aboutus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Menu;

import com.sollemex.rtscanner.R;

public class AboutUS extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		SpannableString sp = new SpannableString("这句话中有百度超链接,有高亮显示，这样，或者这样，还有斜体.");
		// Span offsets are character indices, start inclusive and end exclusive, so 5 to 7 covers
		// two characters.
		sp.setSpan(new URLSpan("http://www.baidu.com"), 5, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new BackgroundColorSpan(Color.RED), 17, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// EXCLUSIVE_INCLUSIVE lets text inserted right after the range join the span.
		sp.setSpan(new ForegroundColorSpan(Color.YELLOW), 20, 24,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 27, 29,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
