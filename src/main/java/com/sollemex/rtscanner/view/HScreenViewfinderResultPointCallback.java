package com.sollemex.rtscanner.view;

import com.sollemex.rtscanner.google.zxing.ResultPoint;
import com.sollemex.rtscanner.google.zxing.ResultPointCallback;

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
