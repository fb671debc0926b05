/*
 * Guide screen built from five page layouts in a ViewFlipper, with one dot per page underneath. A
 * GestureDetector fed from the flipper's touch listener detects flings. A leftward fling moves
 * forward and a rightward one moves back, both stopping at the ends, and the dots are recolored
 * after every fling. The start button closes the activity.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * 引导页面：左右滑动翻页，下方圆点标出当前页，最后一页的开始按钮关闭引导
 */
public class RtScannerStartActivity extends Activity {

	private static final int[] PAGES = { R.layout.guideview_01, R.layout.guideview_02, R.layout.guideview_03, R.layout.guideview_04,
			R.layout.guideview_start };

	private ViewFlipper guidePages;
	private View[] dots;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_activity_main);

		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

		// 加入各页和对应的圆点
		LayoutInflater inflater = LayoutInflater.from(this);
		// 10 dp in pixels. On a screen with density 2, each dot is 20 px square with 10 px margins
		// on each side.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		dots = new View[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			// Passing the parent with attachToRoot set to false applies the page's layout
			// parameters, and addView then attaches the page once.
			guidePages.addView(inflater.inflate(PAGES[i], guidePages, false));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = params.rightMargin = size / 2;
			dots[i] = new View(this);
			viewGroup.addView(dots[i], params);
		}
		// Runs after all pages are added, so the dot of the first displayed page starts out white.
		showDots();

		// 开始使用：关闭引导
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 向左滑看下一页，向右滑看上一页，第一页和最后一页不再循环
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector receive the rest of the gesture and
				// report the fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int page = guidePages.getDisplayedChild();
				if (velocityX < 0 && page < PAGES.length - 1) {
					guidePages.showNext();
				} else if (velocityX > 0 && page > 0) {
					guidePages.showPrevious();
				}
				showDots();
				return true;
			}
		});
		guidePages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	// 当前页的圆点为白色，其余为灰色
	private void showDots() {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundColor(i == guidePages.getDisplayedChild() ? Color.WHITE : Color.GRAY);
		}
	}
}
