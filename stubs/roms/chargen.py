#!/usr/bin/env python3
"""Generate a stand-in character ROM (4096 bytes) for the emulator.

This is not the Commodore character ROM.  It copies the glyphs of the 8x8
Linux console font "Uni2-VGA8" (/usr/share/consolefonts/Uni2-VGA8.psf.gz,
from Debian's console-setup-linux package) into the layout of the C64
character ROM:

  bytes    0-1023  upper-case/graphics set, screen codes 0-127
  bytes 1024-2047  the same set reversed (screen codes 128-255)
  bytes 2048-3071  lower-case set, screen codes 0-127
  bytes 3072-4095  the lower-case set reversed

Each character is 8 bytes, top row first, bit 7 = leftmost pixel.
Screen codes: 0 '@', 1-26 letters, 27 '[', 28 pound, 29 ']', 30 up arrow,
31 left arrow, 32-63 ASCII 32-63.  Codes 64-127 of the upper-case set are
the PETSCII graphics, approximated with the font's box-drawing and block
glyphs (block elements the font lacks are drawn here; anything else is
blank).  The lower-case set has 'a'-'z' at 1-26 and 'A'-'Z' at 65-90, and
reuses the graphics of the upper-case set at 64 and 91-127.

Usage: chargen.py OUTFILE [FONT.psf(.gz)]
"""

import gzip
import struct
import sys

DEFAULT_FONT = "/usr/share/consolefonts/Uni2-VGA8.psf.gz"


def read_psf(path):
    """Return {codepoint: 8 row bytes} for an 8x8 PSF1 or PSF2 font."""
    opener = gzip.open if path.endswith(".gz") else open
    with opener(path, "rb") as f:
        data = f.read()
    glyphs = {}
    if data[:2] == b"\x36\x04":  # PSF1
        mode, height = data[2], data[3]
        count = 512 if mode & 1 else 256
        width = 8
        size = height
        start = 4
        bitmaps = [data[start + i * size:start + (i + 1) * size] for i in range(count)]
        pos = start + count * size
        if mode & 2:  # unicode table: uint16 values, $FFFF ends a glyph
            glyph = 0
            in_seq = False
            while glyph < count and pos + 1 < len(data):
                (value,) = struct.unpack_from("<H", data, pos)
                pos += 2
                if value == 0xFFFF:
                    glyph += 1
                    in_seq = False
                elif value == 0xFFFE:
                    in_seq = True  # following values are combining sequences
                elif not in_seq:
                    glyphs.setdefault(value, bitmaps[glyph])
        else:
            for i in range(min(count, 256)):
                glyphs.setdefault(i, bitmaps[i])
    elif data[:4] == b"\x72\xb5\x4a\x86":  # PSF2
        (_, _, hdr, flags, count, size, height, width) = struct.unpack_from("<8I", data, 0)
        bitmaps = [data[hdr + i * size:hdr + (i + 1) * size] for i in range(count)]
        pos = hdr + count * size
        if flags & 1:  # UTF-8 table: $FF ends a glyph, $FE starts sequences
            for glyph in range(count):
                end = data.index(b"\xff", pos)
                entry = data[pos:end].split(b"\xfe")[0]
                for ch in entry.decode("utf-8", "replace"):
                    glyphs.setdefault(ord(ch), bitmaps[glyph])
                pos = end + 1
        else:
            for i in range(count):
                glyphs.setdefault(i, bitmaps[i])
    else:
        raise SystemExit("%s: not a PSF font" % path)
    if width != 8 or height != 8:
        raise SystemExit("%s: font is %dx%d, need 8x8" % (path, width, height))
    return {cp: bytes(bm[:8]) for cp, bm in glyphs.items()}


def block(fn):
    """Draw an 8x8 glyph: fn(x, y) -> pixel set."""
    rows = []
    for y in range(8):
        row = 0
        for x in range(8):
            if fn(x, y):
                row |= 0x80 >> x
        rows.append(row)
    return bytes(rows)


def quadrants(ul, ur, ll, lr):
    return block(lambda x, y: (ul, ur, ll, lr)[(y >= 4) * 2 + (x >= 4)])


# Block elements and triangles drawn here when the font lacks them.
DRAWN = {
    0x2580: block(lambda x, y: y < 4),
    0x2581: block(lambda x, y: y >= 7),
    0x2582: block(lambda x, y: y >= 6),
    0x2583: block(lambda x, y: y >= 5),
    0x2584: block(lambda x, y: y >= 4),
    0x2588: block(lambda x, y: True),
    0x258C: block(lambda x, y: x < 4),
    0x258D: block(lambda x, y: x < 3),
    0x258E: block(lambda x, y: x < 2),
    0x258F: block(lambda x, y: x < 1),
    0x2590: block(lambda x, y: x >= 4),
    0x2592: block(lambda x, y: (x + y) % 2 == 0),
    0x2594: block(lambda x, y: y < 1),
    0x2595: block(lambda x, y: x >= 7),
    0x2596: quadrants(0, 0, 1, 0),
    0x2597: quadrants(0, 0, 0, 1),
    0x2598: quadrants(1, 0, 0, 0),
    0x259A: quadrants(1, 0, 0, 1),
    0x259D: quadrants(0, 1, 0, 0),
    0x25E4: block(lambda x, y: x + y <= 7),
    0x25E5: block(lambda x, y: x >= y),
    # pieces without a Unicode block element of their own
    "upper quarter": block(lambda x, y: y < 2),
    "upper 3/8": block(lambda x, y: y < 3),
    "right quarter": block(lambda x, y: x >= 6),
    "right 3/8": block(lambda x, y: x >= 5),
    "left shade": block(lambda x, y: x < 4 and (x + y) % 2 == 0),
    "lower shade": block(lambda x, y: y >= 4 and (x + y) % 2 == 0),
}

# Upper-case set screen codes 64-127: candidates, first one found wins.
GRAPHICS = {
    64: [0x2500], 65: [0x2660], 66: [0x2502], 67: [0x2500],
    68: [0x2500], 69: [0x2500], 70: [0x2500], 71: [0x2502],
    72: [0x2502], 73: [0x256E, 0x2510], 74: [0x2570, 0x2514], 75: [0x256F, 0x2518],
    76: [0x2514], 77: [0x2572], 78: [0x2571], 79: [0x250C],
    80: [0x2510], 81: [0x25CF], 82: [0x2500], 83: [0x2665],
    84: [0x2502], 85: [0x256D, 0x250C], 86: [0x2573], 87: [0x25CB],
    88: [0x2663], 89: [0x2502], 90: [0x2666, 0x25C6], 91: [0x253C],
    92: ["left shade"], 93: [0x2502], 94: [0x03C0], 95: [0x25E5],
    96: [], 97: [0x258C], 98: [0x2584], 99: [0x2594],
    100: [0x2581], 101: [0x258F], 102: [0x2592], 103: [0x2595],
    104: ["lower shade"], 105: [0x25E4], 106: ["right quarter"], 107: [0x251C],
    108: [0x2597], 109: [0x2514], 110: [0x2510], 111: [0x2582],
    112: [0x250C], 113: [0x2534], 114: [0x252C], 115: [0x2524],
    116: [0x258E], 117: [0x258D], 118: ["right 3/8"], 119: ["upper quarter"],
    120: ["upper 3/8"], 121: [0x2583], 122: [0x2518], 123: [0x2596],
    124: [0x259D], 125: [0x2518], 126: [0x2598], 127: [0x259A],
}

BLANK = bytes(8)


def build(font):
    def glyph(*candidates):
        for c in candidates:
            if isinstance(c, str) and len(c) == 1:
                c = ord(c)
            if c in font:
                return font[c]
            if c in DRAWN:
                return DRAWN[c]
        return BLANK

    common = {}  # screen codes 27-63, shared by both sets
    common[27] = glyph("[")
    common[28] = glyph(0xA3, "#")
    common[29] = glyph("]")
    common[30] = glyph(0x2191, "^")
    common[31] = glyph(0x2190, "<")
    for code in range(32, 64):
        common[code] = glyph(code)

    graphics = {code: glyph(*cands) for code, cands in GRAPHICS.items()}

    upper = [BLANK] * 128
    lower = [BLANK] * 128
    upper[0] = lower[0] = glyph("@")
    for i in range(26):
        upper[1 + i] = glyph(chr(ord("A") + i))
        lower[1 + i] = glyph(chr(ord("a") + i))
        lower[65 + i] = glyph(chr(ord("A") + i))
    for code, g in common.items():
        upper[code] = lower[code] = g
    for code, g in graphics.items():
        upper[code] = g
        if code == 64 or code >= 91:
            lower[code] = g

    out = bytearray()
    for charset in (upper, lower):
        normal = b"".join(charset)
        out += normal
        out += bytes(b ^ 0xFF for b in normal)
    assert len(out) == 4096
    return bytes(out)


def main():
    if len(sys.argv) not in (2, 3):
        sys.stderr.write("usage: chargen.py OUTFILE [FONT.psf(.gz)]\n")
        return 2
    font_path = sys.argv[2] if len(sys.argv) == 3 else DEFAULT_FONT
    data = build(read_psf(font_path))
    with open(sys.argv[1], "wb") as f:
        f.write(data)
    return 0


if __name__ == "__main__":
    sys.exit(main())
