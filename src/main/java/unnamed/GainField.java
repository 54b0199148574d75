package unnamed;

/**
 * Immutable gain entry decoded from a packed int: index, originator and gain.
 */
public final class GainField {
  /**
   * Index taken from the bits above bit 12; 0 means there is no entry.
   */
  public final int index;

  /**
   * Originator as encoded in the entry (bits 10..12).
   */
  public final byte originator;

  /**
   * Signed gain; the magnitude is stored in tenths and the sign in bit 0x200.
   */
  public final float gain;

  /**
   * Takes already decoded fields; the originator is narrowed to a byte, so only its low 8 bits are
   * kept.
   */
  public GainField(float gain, int index, int originator) {
    this.index = index;
    this.originator = (byte) originator;
    this.gain = gain;
  }

  public static GainField decode(int encoded) {
    // Arithmetic shift, so a negative packed value gives a negative index rather than null.
    int index = encoded >> 13;
    if (index == 0) {
      return null;
    }

    // Bit 9 holds the sign, bits 0..8 the magnitude in tenths
    int gainSign = 1 - ((encoded & 0x0200) >> 9) * 2;
    // The int product is divided as a float; for example 0x2205 gives index 1, originator 0 and
    // gain -0.5.
    float gain = gainSign * (encoded & 0x01ff) / 10f;
    int originator = (encoded >> 10) & 0x0007;
    return new GainField(gain, index, originator);
  }

  @Override
  public final boolean equals(Object o) {
    return (o instanceof GainField)
        && this.index == ((GainField) o).index
        && this.originator == ((GainField) o).originator
        && Float.compare(this.gain, ((GainField) o).gain) == 0;
  }

  @Override
  public final int hashCode() {
    return (index * 31 + originator) * 31 + Float.hashCode(gain);
  }

  @Override
  public final String toString() {
    return "GainField{"
        + "name"
        + "="
        + index
        + ", "
        + "originator"
        + "="
        + originator
        + ", "
        + "gain"
        + "="
        + gain
        + '}';
  }
}
