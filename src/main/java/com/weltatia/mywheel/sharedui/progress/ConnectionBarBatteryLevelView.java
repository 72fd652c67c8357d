/*
 * Draws the battery level as a solid white bar growing from the left edge, its width proportional
 * to the stored percentage.
 */
package com.weltatia.mywheel.sharedui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ConnectionBarBatteryLevelView extends BatteryView {

  public ConnectionBarBatteryLevelView(Context context) {
    super(context);
  }

  public ConnectionBarBatteryLevelView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public ConnectionBarBatteryLevelView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int height = getMeasuredHeight();
    int width = getMeasuredWidth();
    float truePercentFull = mPercentFull;

    // Bar width scales linearly with the level: a 200 px wide view at 40 percent gives an 80 px
    // bar.
    float offsetOfBarFromLeft = width * (truePercentFull / FULL_BATTERY);

    // The path is shared across instances, so rewind clears the previous shape before the
    // rectangle is rebuilt.
    mPath.rewind();
    mPath.moveTo(0, 0);
    mPath.lineTo(0, height);
    mPath.lineTo(offsetOfBarFromLeft, height);
    mPath.lineTo(offsetOfBarFromLeft, 0);
    mPath.close();

    canvas.drawPath(mPath, getPaintWithParams());
  }

  @Override
  protected Paint getPaintWithParams() {
    return super.getPaintWithParams();
  }
}
