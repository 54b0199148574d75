#!/usr/bin/env python3
"""build-disks.py OUTDIR - writes the 11 builtin disks the file dialog lists under /builtin as the
assets OUTDIR/builtin/disk01.d64 ... disk11.d64 (the names of AndroidC64.BUILTIN_FILES): blank,
formatted 35-track D64 images named "DISK 01" ... "DISK 11", laid out as D64Disk.formatDisk
writes them (header and BAM at track 18 sector 0, empty directory at track 18 sector 1)."""
import os
import sys

SECTORS = [21] * 17 + [19] * 7 + [18] * 6 + [17] * 5


def offset(track, sector):
    return (sum(SECTORS[:track - 1]) + sector) * 256


def disk(number):
    data = bytearray(sum(SECTORS) * 256)
    bam = offset(18, 0)
    data[bam:bam + 4] = bytes([18, 1, 0x41, 0])
    for track in range(1, 36):
        free = set(range(SECTORS[track - 1])) - ({0, 1} if track == 18 else set())
        mask = sum(1 << s for s in free)
        entry = bam + 4 * track
        data[entry:entry + 4] = bytes([len(free), mask & 0xFF, mask >> 8 & 0xFF, mask >> 16 & 0xFF])
    name = b"DISK %02d" % number
    data[bam + 0x90:bam + 0xA0] = name.ljust(16, b"\xa0")
    data[bam + 0xA0:bam + 0xAB] = b"\xa0\xa0" + b"%02d" % number + b"\xa02A\xa0\xa0\xa0\xa0"
    directory = offset(18, 1)
    data[directory:directory + 2] = bytes([0, 0xFF])
    return data


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: build-disks.py OUTDIR")
    out = os.path.join(sys.argv[1], "builtin")
    os.makedirs(out, exist_ok=True)
    for number in range(1, 12):
        with open(os.path.join(out, "disk%02d.d64" % number), "wb") as f:
            f.write(disk(number))
    print("11 builtin disks written to " + out)


if __name__ == "__main__":
    main()
