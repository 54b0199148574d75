/*
 * Immutable value holding ICY stream header fields: bitrate, genre, name, description, public flag
 * and metadata interval. The constructor validates only the interval. applyTo copies the name as
 * title and the genre into a metadata builder, and equals and hashCode cover all six fields.
 */
package unnamed;

import java.util.Objects;

public final class IcyHeaders implements MediaMetadataProvider {

  public final int bitrate;

  /**
   * The genre, or {@code null} if unknown.
   */
  public final String genre;

  /**
   * The name, or {@code null} if unknown.
   */
  public final String name;

  /**
   * The description, or {@code null} if unknown.
   */
  public final String description;

  public final boolean isPublic;

  /**
   * The metadata interval, or -1 if unset.
   */
  public final int metadataInterval;

  /**
   * Rejects any interval that is neither -1 nor positive, so 0 or -5 fails Checks.checkArgument
   * while 16000 passes. Other fields are stored without checks.
   */
  public IcyHeaders(
      int bitrate,
      int metadataInterval,
      String genre,
      String name,
      String description,
      boolean isPublic) {
    Checks.checkArgument(metadataInterval == -1 || metadataInterval > 0);
    this.bitrate = bitrate;
    this.genre = genre;
    this.name = name;
    this.description = description;
    this.isPublic = isPublic;
    this.metadataInterval = metadataInterval;
  }

  @Override
  public void applyTo(MediaMetadataBuilder builder) {
    // A null name or genre leaves the builder's existing value untouched rather than clearing it.
    if (name != null) {
      builder.title = name;
    }
    if (genre != null) {
      builder.genre = genre;
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    IcyHeaders that = (IcyHeaders) other;
    return bitrate == that.bitrate
        && Objects.equals(genre, that.genre)
        && Objects.equals(name, that.name)
        && Objects.equals(description, that.description)
        && isPublic == that.isPublic
        && metadataInterval == that.metadataInterval;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + bitrate;
    result = 31 * result + (genre != null ? genre.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (isPublic ? 1 : 0);
    result = 31 * result + metadataInterval;
    return result;
  }

  @Override
  public String toString() {
    return "IcyHeaders: name=\""
        + name
        + "\", genre=\""
        + genre
        + "\", bitrate="
        + bitrate
        + ", metadataInterval="
        + metadataInterval;
  }
}
