/*
 * Draws one line per keyline across a carousel's RecyclerView, coloured by each keyline's
 * fraction. The layout manager's O0() result decides whether each line is vertical or horizontal.
 * The line ends come from the layout manager's y bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R$dimen;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Draws the keylines of a carousel for debugging. */
public final class CarouselDebugDecoration extends DecorationBase {
  public final Paint paint = new Paint();

  /**
   * Starts as an empty unmodifiable list, so nothing is drawn until another list is assigned. Its
   * entries must be Keyline instances, or the cast in the loop fails.
   */
  public List keylines = Collections.unmodifiableList(new ArrayList<>());

  public CarouselDebugDecoration() {
    paint.setStrokeWidth(5);
    paint.setColor(Color.MAGENTA);
  }

  @Override
  public final void drawKeylines(
      Canvas canvas,
      RecyclerView child) {
    // Overrides the constructor's stroke width of 5 on every draw with the dimension resource.
    float keylineWidth = child.getResources().getDimension(R$dimen.m3_carousel_debug_keyline_width);
    paint.setStrokeWidth(keylineWidth);
    for (Keyline keyline : (List<Keyline>) keylines) {
      float progress = keyline.fraction;
      // Blends from magenta to blue as the fraction grows
      float inverse = 1.0F - progress;
      float red = 255.0F * inverse;
      float offset = progress * 0.0F;
      // Alpha and blue are 255p + 255(1 - p), which is 255 for any p. Green and offset are always
      // 0. For example, p = 0 gives red 255, which is magenta; p = 1 gives red 0, which is blue; p
      // = 0.5 gives red 127.
      int alphaAndBlue = (int) (255.0F * progress + red);
      paint.setColor(
          Color.argb(alphaAndBlue, (int) (red + offset), (int) (0.0F * inverse + offset), alphaAndBlue));
      // When O0() is true, the position is an x coordinate for a line from y.e() to y.a().
      // Otherwise it is a y coordinate for a line from y.b() to y.c().
      if (((CarouselLayoutManager) child.F).O0()) {
        float keylineX = keyline.position;
        canvas.drawLine(
            keylineX,
            ((CarouselLayoutManager) child.F).y.e(),
            keylineX,
            ((CarouselLayoutManager) child.F).y.a(),
            paint);
      } else {
        float keylineY = keyline.position;
        canvas.drawLine(
            ((CarouselLayoutManager) child.F).y.b(),
            keylineY,
            ((CarouselLayoutManager) child.F).y.c(),
            keylineY,
            paint);
      }
    }
  }
}
