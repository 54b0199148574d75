#!/bin/bash
# build-roms.sh OUTDIR - builds the stand-in ROM images the emulator loads as
# assets: OUTDIR/roms/kernal.c64 (assembled from kernal.asm with acme),
# OUTDIR/roms/basic.c64 (8192 zero bytes: there is no BASIC) and
# OUTDIR/roms/chargen.c64 (made by chargen.py from a Debian console font).
# None of these is Commodore's ROM code; see the comments in each source.
# Needs the Debian packages acme, python3 and console-setup-linux.
set -e

if [ $# -ne 1 ]; then
    echo "usage: $0 OUTDIR" >&2
    exit 2
fi

HERE="$(cd "$(dirname "$0")" && pwd)"
OUT="$1/roms"
mkdir -p "$OUT"

acme -DOUTFILE_FROM_CMDLINE=1 -f plain -o "$OUT/kernal.c64" "$HERE/kernal.asm"
head -c 8192 /dev/zero > "$OUT/basic.c64"
python3 "$HERE/chargen.py" "$OUT/chargen.c64"

check_size() {
    local size
    size=$(wc -c < "$1")
    if [ "$size" -ne "$2" ]; then
        echo "$1: $size bytes, expected $2" >&2
        exit 1
    fi
}
check_size "$OUT/kernal.c64" 8192
check_size "$OUT/basic.c64" 8192
check_size "$OUT/chargen.c64" 4096
# OUTDIR/roms/floppy.c64: the drive CPU's stand-in firmware, from floppy.asm.
acme -DOUTFILE_FROM_CMDLINE=1 -f plain -o "$OUT/floppy.c64" "$HERE/floppy.asm"
check_size "$OUT/floppy.c64" 16384
echo "ROM images written to $OUT"
