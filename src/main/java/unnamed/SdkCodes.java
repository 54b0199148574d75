/*
 * Builds one shared IntegerSet of numeric codes when the class loads, picking the list by the
 * device's SDK_INT; the list for level 32 and up starts with the same four values and adds
 * fourteen more.
 */
package unnamed;

import android.os.Build;

public abstract class SdkCodes {
  public static final IntegerSet codes;

  static {
    // The longer list is only used from API level 32 on
    codes = (Build.VERSION.SDK_INT < 32)
        ? IntegerSet.fromArray(new Object[] {12, 252, 6396, 4}, 4)
        : IntegerSet.of(
            12,
            252,
            6396,
            4,
            3145980,
            82172,
            new Integer[] {
              737532,
              9126140,
              33904892,
              202070268,
              744444,
              67108860,
              743676,
              3152124,
              88316,
              81980,
              205215996,
              3890172
            });
  }
}
