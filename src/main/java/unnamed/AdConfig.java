/*
 * Holds layout sizes, flags, style arrays, a listener, a response matrix and a bounds set in final
 * fields, each filled once from an AdConfigBuilder. equals and hashCode compare and hash these
 * field values rather than object identity, so two configs built from builders holding the same
 * values compare equal and hash alike and can act as keys in hash-based collections.
 */
package unnamed;

public class AdConfig {

  public final int minWidth;
  public final int minHeight;
  public final int maxWidth;
  public final int maxHeight;
  public final int paddingLeft;
  public final boolean visible;
  public final int flags;
  public final boolean fullscreen;
  public final ImmutableObjectArray titleStyle;
  public final ImmutableObjectArray bodyStyle;
  public final ImmutableObjectArray headerStyle;
  public final ImmutableObjectArray footerStyle;
  public final int count;
  public final int mode;
  public final ImmutableObjectArray iconStyle;
  public final ConfigPreferences listener;
  public final ImmutableObjectArray textStyle;
  public final ImmutableObjectArray actionStyle;
  public final ImmutableObjectArray colorStyle;
  public final boolean enabled;
  public final Response matrix;
  public final ImmutableObjectSet bounds;

  static {
    // builds a default configuration and reads ModuleInfo.TAG, both results are unused
    AdConfigBuilder builder = new AdConfigBuilder();
    new AdConfig(builder);
    String tag = ModuleInfo.TAG;
  }

  /**
   * Each field is taken from the builder as it stands, except matrix and bounds, which first pass
   * through copyOf. The builder must be non-null, and its primitive values are fixed here, so
   * later changes to the builder do not reach them.
   */
  public AdConfig(AdConfigBuilder builder) {
    this.minWidth = builder.minWidth;
    this.minHeight = builder.minHeight;
    this.maxWidth = builder.maxWidth;
    this.maxHeight = builder.maxHeight;
    this.paddingLeft = builder.paddingLeft;
    this.visible = builder.visible;
    this.flags = builder.flags;
    this.fullscreen = builder.fullscreen;
    this.titleStyle = builder.titleStyle;
    this.bodyStyle = builder.bodyStyle;
    this.headerStyle = builder.headerStyle;
    this.footerStyle = builder.footerStyle;
    this.iconStyle = builder.iconStyle;
    this.count = builder.count;
    this.mode = builder.mode;
    this.actionStyle = builder.actionStyle;
    this.listener = builder.listener;
    this.textStyle = builder.textStyle;
    this.colorStyle = builder.colorStyle;
    this.enabled = builder.enabled;
    this.matrix = Response.copyOf(builder.matrix);
    this.bounds = ImmutableObjectSet.copyOf(builder.bounds);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;
    AdConfig adConfig = (AdConfig) object;
    return minWidth == adConfig.minWidth && minHeight == adConfig.minHeight &&
            maxWidth == adConfig.maxWidth && maxHeight == adConfig.maxHeight &&
            visible == adConfig.visible && paddingLeft == adConfig.paddingLeft &&
            flags == adConfig.flags && fullscreen == adConfig.fullscreen &&
            titleStyle.equals(adConfig.titleStyle) && bodyStyle.equals(adConfig.bodyStyle) &&
            footerStyle.equals(adConfig.footerStyle) && headerStyle.equals(adConfig.headerStyle) &&
            count == adConfig.count && iconStyle.equals(adConfig.iconStyle) &&
            mode == adConfig.mode && actionStyle.equals(adConfig.actionStyle) &&
            listener.equals(adConfig.listener) && textStyle.equals(adConfig.textStyle) &&
            colorStyle.equals(adConfig.colorStyle) && enabled == adConfig.enabled &&
            CollectionUtils.areEqual(adConfig.matrix, matrix) &&
            bounds.equals(adConfig.bounds);
  }

  @Override
  public int hashCode() {
    int result = minWidth + 31;
    result = 31 * result + minHeight;
    result = 31 * result + maxWidth;
    result = 31 * result + maxHeight;
    result = 28629151 * result + (visible ? 1 : 0);
    result = 31 * result + paddingLeft;
    result = 31 * result + flags;
    result = 31 * result + (fullscreen ? 1 : 0);
    result = 31 * result + titleStyle.hashCode();
    result = 31 * result + bodyStyle.hashCode();
    result = 31 * result + footerStyle.hashCode();
    result = 961 * result + headerStyle.hashCode();
    result = 961 * result + count;
    result = 31 * result + iconStyle.hashCode();
    result = 31 * result + mode;
    result = 31 * result + actionStyle.hashCode();
    // listener takes part in equals but adds nothing here; a fixed constant fills its slot, so
    // configs that differ only in listener hash alike yet stay unequal.
    result = 31 * result + 29791;
    result = 961 * result + colorStyle.hashCode();
    result = 961 * result + (enabled ? 1 : 0);
    result = 31 * result + textStyle.hashCode();
    result = 887503681 * result + matrix.hashCode();
    result = 31 * result + bounds.hashCode();
    return result;
  }
}
