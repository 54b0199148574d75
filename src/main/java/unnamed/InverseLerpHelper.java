/*
 * Converts a float value into its fraction of the way between two float endpoints.
 */
package unnamed;

public final class InverseLerpHelper
{
  public int currentIndex = 0;
  public static final int[] STEP_ONE = { 1 };
  public static final int[] STEP_ONE_ZERO = { 1, 0 };
  public float startValue;
  public float endValue;

  public static float inverseLerp(float v, float start, float end) {
    // Start 0, end 10, v 5 gives 1 - (-5)/(-10) = 0.5.
    return 1.0F - (v - end) / (start - end);
  }
}
