/*
 * Custom view that shows a title above an icon. onMeasure sizes it to the wider of the two and to
 * their combined height. The map group places it from point during layout, so refresh only needs
 * to request a new layout and a redraw. Dispose detaches the view from its parent and drops the
 * icon.
 */
package com.sollemex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.sollemex.rtscanner.R;

/**
 * 地图上的标记：上面是名称，下面是图标，底边中点对准标记的位置
 */
public class RotateMarkerView extends View {
	public Coordinates point;
	private String title;
	private Drawable icon;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RotateMarkerView(Context context, Coordinates point, String title) {
		super(context);
		this.point = point;
		this.title = title;
		icon = context.getResources().getDrawable(R.drawable.icon_marka);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the wider of the icon and the title. Height is the icon plus one line of font
		// spacing. The parent's measure specs are ignored.
		int textWidth = (int) Math.ceil(paint.measureText(title));
		setMeasuredDimension(Math.max(icon.getIntrinsicWidth(), textWidth),
				icon.getIntrinsicHeight() + (int) Math.ceil(paint.getFontSpacing()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The baseline is set at minus ascent, so the top of the text touches the top of the view.
		// The icon fills the bottom of the view, centered horizontally.
		canvas.drawText(title, (getWidth() - paint.measureText(title)) / 2, -paint.ascent(), paint);
		int left = (getWidth() - icon.getIntrinsicWidth()) / 2;
		icon.setBounds(left, getHeight() - icon.getIntrinsicHeight(), left + icon.getIntrinsicWidth(), getHeight());
		icon.draw(canvas);
	}

	/**
	 * 地图移动后重新定位：地图布局时按 point 摆放标记
	 */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * 从地图上移除
	 */
	public void Dispose() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// onMeasure and onDraw both use icon, so the view must not be measured or drawn after
		// Dispose.
		icon = null;
	}
}
