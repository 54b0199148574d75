/*
 * Unsupported-operation exception that keeps the missing Feature and reports it as "Missing "
 * followed by the feature's string form.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {

  public final Feature feature;

  public MissingFeatureException(Feature feature) {
    this.feature = feature;
  }

  @Override
  public final String getMessage() {
    String valueOf = String.valueOf(this.feature);
    return valueOf.length() != 0 ? "Missing ".concat(valueOf) : new String("Missing ");
  }
}
