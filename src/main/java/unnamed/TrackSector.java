/*
 * Immutable pair that names one disk block; both values are fixed at construction.
 */
package unnamed;

/**
 * The address of one block of a disk: track (from 1) and sector (from 0).
 */
public final class TrackSector {
    public final int track;
    public final int sector;

    public TrackSector(int track, int sector) {
        this.track = track;
        this.sector = sector;
    }
}
