/*
 * Draws a scanning overlay: a centred square frame whose side is three fifths of the view's
 * shorter edge, a dimming mask around it, a red line that sweeps down the frame and wraps, and
 * dots for possible result points. Decoder code adds points through addPossibleResultPoint. Each
 * onDraw takes the pending list under the lock, draws it once scaled from the preview size set by
 * setPreviewSize, then schedules the next frame after ANIMATION_DELAY.
 */
package com.sollemex.rtscanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏取景框：盖在相机预览上，画出扫描框、扫描线和解码时找到的可能结果点。
 */
public final class HScreenViewfinderView extends View {

  private static final long ANIMATION_DELAY = 80L;
  private static final int MASK_COLOR = 0x60000000;
  private static final int FRAME_COLOR = 0xffffffff;
  private static final int LASER_COLOR = 0xffff0000;
  private static final int POINT_COLOR = 0xc0ffff00;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
  // 预览帧的大小：结果点是帧上的坐标，按它换算到视图上
  private int previewWidth, previewHeight;
  private int laserOffset;

  public HScreenViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPreviewSize(int width, int height) {
    previewWidth = width;
    previewHeight = height;
  }

  /**
   * Synchronized with the list swap in onDraw, since points can be added from another thread while
   * drawing runs.
   */
  public synchronized void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    // For example, an 800 by 480 view gives side 288, left 256 and top 96.
    int side = Math.min(width, height) * 3 / 5;
    int left = (width - side) / 2, top = (height - side) / 2;
    int right = left + side, bottom = top + side;
    // 框外的半透明遮罩
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(MASK_COLOR);
    canvas.drawRect(0, 0, width, top, paint);
    canvas.drawRect(0, top, left, bottom, paint);
    canvas.drawRect(right, top, width, bottom, paint);
    canvas.drawRect(0, bottom, width, height, paint);
    // 上下移动的扫描线
    if (side > 0) {
      // Moves 6 pixels per frame and wraps at the frame side. With side 288, a full sweep takes 48
      // frames, about 3.8 seconds at 80 ms each.
      laserOffset = (laserOffset + 6) % side;
      paint.setColor(LASER_COLOR);
      canvas.drawRect(left, top + laserOffset, right, top + laserOffset + 2, paint);
    }
    // 可能的结果点，画一次后清掉
    List<ResultPoint> points;
    synchronized (this) {
      points = possibleResultPoints;
      // Swapping in a fresh list lets drawing iterate without holding the lock while new points
      // collect.
      possibleResultPoints = new ArrayList<ResultPoint>();
    }
    // Until setPreviewSize gives a nonzero size, the points are dropped undrawn, which also avoids
    // dividing by zero.
    if (previewWidth > 0 && previewHeight > 0) {
      paint.setColor(POINT_COLOR);
      for (ResultPoint point : points) {
        // For example, x 320 in a 640-wide preview lands at 400 on an 800-wide view.
        canvas.drawCircle(point.getX() * width / previewWidth, point.getY() * height / previewHeight, 6, paint);
      }
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3);
    paint.setColor(FRAME_COLOR);
    canvas.drawRect(left, top, right, bottom, paint);
    // Always schedules another draw, so the view keeps animating for as long as it is shown.
    postInvalidateDelayed(ANIMATION_DELAY);
  }

}
