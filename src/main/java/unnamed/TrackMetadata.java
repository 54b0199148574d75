/*
 * Holds one set of media metadata in final fields, built from a va1 builder. The constructor first
 * reconciles three linked builder values, k (isPlayable), j (folderType) and z (userRating),
 * filling in whichever can be derived from the others, then copies the remaining builder fields
 * across. toBuilder goes the other way, loading a new va1 from the fields so that a changed copy
 * can be built. equals compares the fields one by one, CharSequences and artwork bytes by content,
 * and hashCode mixes them with Objects.hash.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Objects;

public final class TrackMetadata {
    public static final TrackMetadata EMPTY;

    static {
        // EMPTY is built from a fresh va1 with only A set to dh3.x, and it goes through the same
        // constructor, so the reconciliation below runs on it too.
        va1 builder = new va1();
        yf3 listConstant = bg3.u;
        builder.A = dh3.x;
        EMPTY = new TrackMetadata(builder);
    }

    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence albumTitle;
    public final CharSequence albumArtist;
    public final CharSequence displayTitle;
    public final CharSequence subtitle;
    public final CharSequence description;
    public final byte[] artworkData;
    public final Integer trackNumber;
    public final Integer totalTrackCount;
    public final Integer year;

    public final Integer recordingYear;
    public final Integer recordingMonth;
    public final Integer recordingDay;
    public final Integer releaseYear;
    public final Integer releaseMonth;
    public final Integer releaseDay;
    public final Integer writer;
    public final CharSequence composer;
    public final CharSequence conductor;
    public final CharSequence discNumber;
    public final CharSequence totalDiscCount;
    public final bg3 rating;

    public TrackMetadata(va1 builder) {
        Boolean isPlayable = builder.k;
        Integer folderType = builder.j;
        Integer userRating = builder.z;
        // A present isPlayable decides. False forces folderType to -1. True keeps a given
        // folderType unless that is null or -1, in which case one is derived from userRating.
        if (isPlayable != null) {
            if (!isPlayable) {
                folderType = -1;
            } else if (folderType == null || folderType == -1) {
                // Mapping from userRating: 1 to 19 give 1, 21 to 25 give 2 to 6, and anything
                // else, including 20, gives 0. A null userRating also gives 0. Example: isPlayable
                // true, folderType null and userRating 22 give folderType 3.
                folderType = userRating != null ? switch (userRating) {
                    case 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 -> 1;
                    case 21 -> 2;
                    case 22 -> 3;
                    case 23 -> 4;
                    case 24 -> 5;
                    case 25 -> 6;
                    default -> 0;
                } : 0;
            }
        } else if (folderType != null) {
            isPlayable = folderType != -1;
            if (isPlayable && userRating == null) {
                // Reverse of the mapping above: 1 gives 0, 2 to 6 give 21 to 25, and any other
                // folderType gives 20. Example: folderType 4 with no userRating gives isPlayable
                // true and userRating 23, while folderType 0 gives userRating 20.
                userRating = switch (folderType) {
                    case 1 -> 0;
                    case 2 -> 21;
                    case 3 -> 22;
                    case 4 -> 23;
                    case 5 -> 24;
                    case 6 -> 25;
                    default -> 20;
                };
            }
        }

        this.title = builder.a;
        this.artist = builder.b;
        this.albumTitle = builder.c;
        this.albumArtist = builder.d;
        this.displayTitle = builder.e;
        this.artworkData = builder.f;
        this.trackNumber = builder.g;
        this.totalTrackCount = builder.h;
        this.year = builder.i;
        // folderType, isPlayable and userRating take the reconciled locals, not the raw builder
        // fields.
        this.folderType = folderType;
        this.isPlayable = isPlayable;
        this.recordingYear = builder.i;
        this.recordingMonth = builder.l;
        this.recordingDay = builder.m;
        this.releaseYear = builder.n;
        this.releaseMonth = builder.o;
        this.releaseDay = builder.p;
        this.writer = builder.q;
        this.composer = builder.r;
        this.conductor = builder.s;
        this.discNumber = builder.t;
        this.totalDiscCount = builder.u;
        this.genre = builder.v;
        this.mediaType = builder.w;
        this.subtitle = builder.x;
        this.description = builder.y;
        this.userRating = userRating;
        this.rating = builder.A;
    }

    public final Integer genre;
    public final Integer folderType;
    public final Boolean isPlayable;
    public final Integer mediaType;

    public final Integer userRating;

    /**
     * The reconciled folderType, isPlayable and userRating go back into j, k and z. A builder made
     * here therefore already holds the derived values rather than the ones first given.
     */
    public final va1 toBuilder() {
        va1 builder = new va1();
        builder.a = this.title;
        builder.b = this.artist;
        builder.c = this.albumTitle;
        builder.d = this.albumArtist;
        builder.e = this.displayTitle;
        builder.f = this.artworkData;
        builder.g = this.trackNumber;
        builder.h = this.totalTrackCount;
        builder.i = this.year;
        builder.j = this.folderType;
        builder.k = this.isPlayable;
        builder.l = this.recordingMonth;
        builder.m = this.recordingDay;
        builder.n = this.releaseYear;
        builder.o = this.releaseMonth;
        builder.p = this.releaseDay;
        builder.q = this.writer;
        builder.r = this.composer;
        builder.s = this.conductor;
        builder.t = this.discNumber;
        builder.v = this.genre;
        builder.u = this.totalDiscCount;
        builder.w = this.mediaType;
        builder.x = this.subtitle;
        builder.y = this.description;
        builder.z = this.userRating;
        builder.A = this.rating;
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || TrackMetadata.class != other.getClass()) {
            return false;
        }
        TrackMetadata that = (TrackMetadata) other;
        // TextUtils.equals compares CharSequences character by character, so a String and another
        // CharSequence with the same text count as equal. artworkData is compared by content with
        // Arrays.equals, and boxed values with Objects.equals, so two nulls match.
        return TextUtils.equals(this.title, that.title)
                && TextUtils.equals(this.artist, that.artist)
                && TextUtils.equals(this.albumTitle, that.albumTitle)
                && TextUtils.equals(this.albumArtist, that.albumArtist)
                && TextUtils.equals(this.displayTitle, that.displayTitle)
                && Arrays.equals(this.artworkData, that.artworkData)
                && Objects.equals(this.trackNumber, that.trackNumber)
                && Objects.equals(this.totalTrackCount, that.totalTrackCount)
                && Objects.equals(this.year, that.year)
                && Objects.equals(this.folderType, that.folderType)
                && Objects.equals(this.isPlayable, that.isPlayable)
                && Objects.equals(this.recordingMonth, that.recordingMonth)
                && Objects.equals(this.recordingDay, that.recordingDay)
                && Objects.equals(this.releaseYear, that.releaseYear)
                && Objects.equals(this.releaseMonth, that.releaseMonth)
                && Objects.equals(this.releaseDay, that.releaseDay)
                && Objects.equals(this.writer, that.writer)
                && TextUtils.equals(this.composer, that.composer)
                && TextUtils.equals(this.conductor, that.conductor)
                && TextUtils.equals(this.discNumber, that.discNumber)
                && TextUtils.equals(this.totalDiscCount, that.totalDiscCount)
                && Objects.equals(this.genre, that.genre)
                && Objects.equals(this.mediaType, that.mediaType)
                && TextUtils.equals(this.subtitle, that.subtitle)
                && TextUtils.equals(this.description, that.description)
                && Objects.equals(this.userRating, that.userRating)
                && Objects.equals(this.rating, that.rating);
    }

    @Override
    public final int hashCode() {
        // artworkData enters as Arrays.hashCode of its bytes, so arrays that Arrays.equals accepts
        // in equals make the same contribution here. The literal null and true entries add the
        // same amount for every instance.
        return Objects.hash(
                this.title,
                this.artist,
                this.albumTitle,
                this.albumArtist,
                null,
                null,
                this.displayTitle,
                null,
                null,
                null,
                Arrays.hashCode(this.artworkData),
                this.trackNumber,
                null,
                this.totalTrackCount,
                this.year,
                this.folderType,
                this.isPlayable,
                null,
                this.recordingMonth,
                this.recordingDay,
                this.releaseYear,
                this.releaseMonth,
                this.releaseDay,
                this.writer,
                this.composer,
                this.conductor,
                this.discNumber,
                this.totalDiscCount,
                this.genre,
                this.mediaType,
                this.subtitle,
                null,
                this.description,
                this.userRating,
                true,
                this.rating);
    }

    static {
        String t = k13.a;
    }
}
