/*
 * Timeline with exactly one placeholder window and one period. The window is filled from the
 * factory on each request, and the period gets ids only when asked.
 */
package unnamed;

/**
 * A {@link Timeline} with exactly one window.
 */
public final class SingleWindowTimeline extends Timeline {

  public final WindowFactory windowFactory;

  /**
   * Creates a timeline with a single period and window.
   */
  public SingleWindowTimeline(WindowFactory windowFactory) {
    this.windowFactory = windowFactory;
  }

  @Override
  public final int getWindowCount() {
    return 1;
  }

  @Override
  public final Window2 getWindow(int windowIndex, Window2 window, long defaultPositionProjectionUs) {
    final Object defaultUid = Window2.DEFAULT_UID;
    window.set(windowFactory, false, true, null, -9223372036854775807L);
    window.isPlaceholder = true;
    return window;
  }

  @Override
  public final int getPeriodCount() {
    return 1;
  }

  @Override
  public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
    // With setIds, the period gets id 0 and the shared unknown-placeholder uid; otherwise both are
    // null.
    Integer id = setIds ? 0 : null;
    Object uid = setIds ? ReplacingTimeline.UNKNOWN_PLACEHOLDER : null;
    final AdSchedule adSchedule = AdSchedule.NONE;
    period.set(id, uid, 0, -9223372036854775807L, true);
    return period;
  }

  @Override
  public final int getIndexOfPeriodUid(Object uid) {
    // The uid is matched by identity, so only the placeholder object itself finds period 0.
    return uid == ReplacingTimeline.UNKNOWN_PLACEHOLDER ? 0 : -1;
  }

  @Override
  public final Object getUidOfPeriod(int periodIndex) {
    return ReplacingTimeline.UNKNOWN_PLACEHOLDER;
  }
}
