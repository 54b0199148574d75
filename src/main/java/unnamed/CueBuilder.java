/*
 * Mutable holder for Cue fields; build passes every field, plus a trailing 0, to the Cue
 * constructor, so one builder can produce several cues.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

public final class CueBuilder {

  public CharSequence text = null;
  public Bitmap bitmap = null;

  public Layout.Alignment textAlignment = null;
  public Layout.Alignment multiRowAlignment = null;

  /**
   * Float fields default to -3.4028235E38F, the negative of Float.MAX_VALUE, and int fields to
   * Integer.MIN_VALUE; build passes these on unchanged unless a caller sets them, and defaultSize
   * can never change.
   */
  public float line = -3.4028235E38F;
  public int lineType = Integer.MIN_VALUE;
  public int lineAnchor = Integer.MIN_VALUE;
  public float position = -3.4028235E38F;
  public int positionAnchor = Integer.MIN_VALUE;

  public int textSizeType = Integer.MIN_VALUE;
  public float textSize = -3.4028235E38F;
  public float bitmapHeight = -3.4028235E38F;
  public int windowColor;
  public float shear;
  public final float defaultSize;

  public CueBuilder() {
    defaultSize = -3.4028235E38F;
    windowColor = Integer.MIN_VALUE;
  }

  public final Cue build() {
    return new Cue(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, bitmapHeight, defaultSize, windowColor, shear, 0);
  }
}
