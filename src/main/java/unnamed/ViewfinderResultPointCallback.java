/*
 * Passes each possible result point reported by the ZXing decoder straight to the ViewfinderView.
 */
package unnamed;

import com.dalritro.ierp.qrcode.view.ViewfinderView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final ViewfinderView viewfinder;

  public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
    this.viewfinder = viewfinder;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    // The decoder calls this from the decode thread, because the callback travels in the decode
    // hints.
    viewfinder.addPossibleResultPoint(point);
  }

}
