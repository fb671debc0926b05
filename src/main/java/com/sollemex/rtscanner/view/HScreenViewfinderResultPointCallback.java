/*
 * Passes each candidate point that ZXing reports while decoding straight to the viewfinder view
 * given at construction, so the view can mark where a code may be.
 */
package com.sollemex.rtscanner.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public class HScreenViewfinderResultPointCallback implements ResultPointCallback {

  private final HScreenViewfinderView hscreenviewfinderView;

  public HScreenViewfinderResultPointCallback(HScreenViewfinderView hscreenviewfinderView) {
    this.hscreenviewfinderView = hscreenviewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    hscreenviewfinderView.addPossibleResultPoint(point);
  }

}
