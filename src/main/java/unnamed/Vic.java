package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The video interface controller. It renders the raster lines into the frame buffer, fetches the sprite data and
 * raises the raster and collision interrupts.
 */
public final class Vic extends Component implements Persistable, EventHandler, Clockable {

    // The 16 colors of the palette (ARGB)
    public static final int[] PALETTE_COLORS = {-16777216, -1, -2080704, -10420225, -2072352, -12525504, -12566304,
            -192, -2056128, -6523832, -24416, -11250604, -7829368, -6226016, -6250241, -4144960};
    public static final Palette[] PALETTES = new Palette[16];

    static {
        for (int i = 0; i < PALETTES.length; i++) {
            PALETTES[i] = new Palette(PALETTE_COLORS[i]);
        }
    }

    public final byte[] vram;	// Memory contents seen by the chip
    public final Cpu cpu;
    public final Cia cia2; // Needed for latching the VIC bank
    public final C64Machine machine;

    // Control
    public final int[] registers = new int[64];
    public int graphicsByte;
    public int videoCounter = 0;
    public int videoCounterBase = 0;
    public int rowCounter = 7;
    public boolean busAvailable = true;
    // Rendering
    public boolean displayState = true;
    public boolean displayEnabled = false;
    // Current step within the raster line
    public int stepIndex = 1;
    // Current scanline being rendered
    public int scanline = 311;
    // The 8 sprites
    public final SpriteSlot[] sprites = new SpriteSlot[8];
    // Color nibbles of the fetched cells
    public final int[] colorNibbles = new int[40];
    // Screen codes (video matrix bytes) of the fetched cells
    public final int[] screenCodes = new int[40];
    public boolean mainBorder = true;
    public boolean verticalBorder = true;
    public int graphicsMode = 0;
    // Bit 6 of register 17
    public boolean extendedColorMode = false;

    // Bit 5 of register 17
    public boolean bitmapMode = false;

    // Bit 4 of register 22
    public boolean multicolorMode = false;

    // The start of the current 16K bank (in bytes)
    public int bankAddress;

    // The current screen (video matrix) address (in bytes)
    public int screenAddress;

    // The current character set address (in bytes)
    public int charsetAddress;

    // The current bitmap address (in bytes)
    public int bitmapAddress;

    public final int[] backgroundColorCodes = new int[4];

    // Colors used for the background of the cells
    public final int[] backgroundColors = new int[4];

    // The screen backdrop color
    public int backdropColor = PALETTE_COLORS[0];

    public int xScroll = 0;

    public int fineY = 0;

    public int statusFlags = 0;

    // Interrupt mask
    public int interruptMask = 0;

    // Scanline on which to trigger the raster IRQ
    public int rasterCompareLine = 0;

    // The output pixels
    public int[] lineBuffer = null;

    // Current index into the line buffer
    public int pixelIndex;
    // Saved line buffer position while sprites are drawn
    public int lineStartIndex;
    // The current frameskip
    public int frameSkip = 1;
    // The current frame count
    public int frameCounter = 0;
    // Whether or not to render the current frame
    public boolean frameSkipOk = true;
    // Whether the full 280 lines or only the 200 inner lines are rendered
    public boolean extendedTiming = true;
    // Number of cycles run
    public long cycles = 0L;
    public long cycleLimit = 63L;

    public int bufferIndex = 0;
    public int spriteRow = 0;
    // Whether main rendering is executed in the current scanline
    public boolean renderingLine = false;
    // Whether sprites are drawn in the current scanline
    public boolean spriteInRange = false;
    public boolean badLine = false;
    // Combines the graphics mode, the scroll offsets, the sprite count and fineY into the cell cache keys
    public int cellCacheSeed = 0;

    // Per pixel of the current line: 0x100 for foreground pixels, the low bits mark sprites
	public final short[] pixelFlags = new short[448];

    // Saved pixelFlags of each rendered line
    public final short[][] linePixelFlags = new short[280][448];

    // Keys of the cells rendered on each line; the last row is used to reset a line
    public final int[][] lineCache = new int[281][50];

    // Current index into pixelFlags
    public int bufferWriteIndex = 0;

    public int lineIndex = 0;

    public Vic(C64Machine machine) {
        this.machine = machine;
        this.cpu = machine.cpu;
		this.cia2 = machine.ciaChips[1];
		this.vram = cpu.memory;

        // Initialize the sprites
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new SpriteSlot(this);
        }
    }

	/**
	 * Fields are read in exactly the order saveState writes them, so changing either method breaks
	 * existing saved states.
	 */
	@Override // Persistable
    public final void readState(DataInputStream in) throws IOException {
        StreamUtil.readInts(in, registers);
		videoCounter = in.readInt();
		videoCounterBase = in.readInt();
		rowCounter = in.readInt();
		busAvailable = in.readBoolean();
		displayState = in.readBoolean();
		displayEnabled = in.readBoolean();
		stepIndex = in.readInt();
		scanline = in.readInt();
		StreamUtil.readAll(in, sprites);
		StreamUtil.readInts(in, colorNibbles);
		StreamUtil.readInts(in, screenCodes);
		graphicsByte = in.readInt();
		mainBorder = in.readBoolean();
		verticalBorder = in.readBoolean();
		graphicsMode = in.readInt();
		extendedColorMode = in.readBoolean();
		bitmapMode = in.readBoolean();
		multicolorMode = in.readBoolean();
		bankAddress = in.readInt();
		screenAddress = in.readInt();
		charsetAddress = in.readInt();
		bitmapAddress = in.readInt();
		StreamUtil.readInts(in, backgroundColorCodes);
		StreamUtil.readInts(in, backgroundColors);
		backdropColor = in.readInt();
        changed = true;
        notifyObservers(new Palette(backdropColor));
		xScroll = in.readInt();
		fineY = in.readInt();
		statusFlags = in.readInt();
		interruptMask = in.readInt();
		rasterCompareLine = in.readInt();
		pixelIndex = in.readInt();
		lineStartIndex = in.readInt();
		frameSkipOk = in.readBoolean();
		extendedTiming = in.readBoolean();
		cycles = in.readLong();
		cycleLimit = in.readLong();
		bufferIndex = in.readInt();
		spriteRow = in.readInt();
		renderingLine = in.readBoolean();
		spriteInRange = in.readBoolean();
		badLine = in.readBoolean();
		cellCacheSeed = in.readInt();
        // Only the stored count is read; entries past it keep their current values.
        for (int i = 0, len = in.readInt(); i < len; i++) {
			pixelFlags[i] = in.readShort();
		}
		bufferWriteIndex = in.readInt();
		lineIndex = in.readInt();

		// The stored hash is always read, and compared only at debug level 3 or higher.
		if (in.readInt() != computeStateHash() && C64Machine.debugLevel >= 3) {
			System.out.println(Vic.class.getSimpleName() + " has a different hashcode after deserialization");
		}

        // Clearing the frame and setting every cache key to -1 keeps cells cached before the load
        // from being skipped as unchanged; lineBuffer must already exist here.
        Arrays.fill(lineBuffer, 0);
        for (int[] line : lineCache) {
            Arrays.fill(line, -1);
        }
    }

    /**
     * Must write fields in the same order loadState reads them, ending with the hash from
     * computeStateHash.
     */
    @Override // Persistable
    public final void writeState(DataOutputStream out) throws IOException {
        StreamUtil.writeInts(out, registers);
        out.writeInt(videoCounter);
        out.writeInt(videoCounterBase);
        out.writeInt(rowCounter);
        out.writeBoolean(busAvailable);
        out.writeBoolean(displayState);
        out.writeBoolean(displayEnabled);
        out.writeInt(stepIndex);
        out.writeInt(scanline);
        StreamUtil.writeAll(out, sprites);
        StreamUtil.writeInts(out, colorNibbles);
        StreamUtil.writeInts(out, screenCodes);
        out.writeInt(graphicsByte);
        out.writeBoolean(mainBorder);
        out.writeBoolean(verticalBorder);
        out.writeInt(graphicsMode);
        out.writeBoolean(extendedColorMode);
        out.writeBoolean(bitmapMode);
        out.writeBoolean(multicolorMode);
        out.writeInt(bankAddress);
        out.writeInt(screenAddress);
        out.writeInt(charsetAddress);
        out.writeInt(bitmapAddress);
        StreamUtil.writeInts(out, backgroundColorCodes);
        StreamUtil.writeInts(out, backgroundColors);
        out.writeInt(backdropColor);
        out.writeInt(xScroll);
        out.writeInt(fineY);
        out.writeInt(statusFlags);
        out.writeInt(interruptMask);
        out.writeInt(rasterCompareLine);
        out.writeInt(pixelIndex);
        out.writeInt(lineStartIndex);
        out.writeBoolean(frameSkipOk);
        out.writeBoolean(extendedTiming);
        out.writeLong(cycles);
        out.writeLong(cycleLimit);
        out.writeInt(bufferIndex);
        out.writeInt(spriteRow);
        out.writeBoolean(renderingLine);
        out.writeBoolean(spriteInRange);
        out.writeBoolean(badLine);
        out.writeInt(cellCacheSeed);
        out.writeInt(pixelFlags.length);
        for (int i = 0; i < pixelFlags.length; i++) {
            out.writeShort(pixelFlags[i]);
        }
        out.writeInt(bufferWriteIndex);
        out.writeInt(lineIndex);
		out.writeInt(computeStateHash());
    }

    @Override // EventHandler
    public final void onEvent(Object source, Object event) {
        if (source instanceof Cia) {
            // Only an event of type 0xDD00 from a Cia re-latches the memory pointers.
            if (Integer.valueOf(0xDD00).equals(event)) {
                updateMemoryPointers();
            }
        }
    }

	/**
	 * Raises one interrupt source: 1 is the raster line, 2 a sprite/foreground collision and 4 a
	 * sprite/sprite collision. While the flag stays set, no further request is made for it.
	 */
	public final void triggerIrq(int flagBit) {
        // Only if the flag is not set yet
        if ((statusFlags & flagBit) == 0) {
            // Set the IRQ status flag
            statusFlags |= flagBit;
            // If the interrupt request is enabled
            if ((interruptMask & flagBit) != 0) {
                // Set the master IRQ flag
                statusFlags |= 0b10000000;
                // Signal the IRQ
                cpu.setInterrupt(this, true);
            }
        }
    }

	/**
	 * XOR of the field hashes; loadState compares it with the stored value at debug level 3 or
	 * higher.
	 */
	public final int computeStateHash() {
        // XOR the values to compute the final hash code
        int hash = Arrays.hashCode(registers)
		^ Arrays.hashCode(new Object[] {
			videoCounter, videoCounterBase, rowCounter, busAvailable, displayState, displayEnabled, stepIndex,
			scanline, graphicsByte, mainBorder, verticalBorder, graphicsMode, extendedColorMode, bitmapMode,
			multicolorMode, bankAddress, screenAddress, charsetAddress, bitmapAddress,
			backdropColor, xScroll, fineY, statusFlags, interruptMask, rasterCompareLine, pixelIndex,
			lineStartIndex, frameSkipOk, extendedTiming, cycles, cycleLimit, bufferIndex, spriteRow,
			renderingLine, spriteInRange, badLine, bufferWriteIndex, lineIndex, cellCacheSeed,
		});

		for (SpriteSlot slot : sprites) {
            hash ^= slot.computeStateHash();
        }
        hash ^= Arrays.hashCode(colorNibbles);
        hash ^= Arrays.hashCode(screenCodes);
        hash ^= Arrays.hashCode(backgroundColorCodes);
        hash ^= Arrays.hashCode(backgroundColors);
        hash ^= Arrays.hashCode(pixelFlags);

        return hash;
    }

    /**
     * Recalculates the `cellCacheSeed` from `graphicsMode`, the `backgroundColorCodes`, `xScroll` and `fineY`.
     */
    public final void updateCacheSeed() {
        // The seed is XORed into every cell key, so any change here changes the key of the same
        // cell data. No cached entry matches, and every cell is redrawn.
        cellCacheSeed = graphicsMode << 8
        ^ backgroundColorCodes[0] << 14
        ^ backgroundColorCodes[1] << 16
        ^ backgroundColorCodes[2] << 18
        ^ backgroundColorCodes[3] << 20
        ^ (xScroll ^ fineY) << 28;
    }

    /** Returns whether the current scanline lies in lines 48-247 and its low 3 bits equal fineY. */
    public final boolean isBadLine() {
        return displayEnabled && scanline >= 48 && scanline <= 247 && (scanline & 7) == fineY;
    }

    /** Updates the mode flags and the graphics mode from registers 17 and 22. */
    public final void updateDisplayMode() {
        extendedColorMode = (registers[17] & (1 << 6)) != 0;
        bitmapMode = (registers[17] & (1 << 5)) != 0;
        multicolorMode = (registers[22] & 16) != 0;
        // Mode 0-7: bit 0 is multicolorMode, bit 1 bitmapMode, bit 2 extendedColorMode; e.g.
        // bitmap with grayscale gives 3.
        graphicsMode = (bitmapMode ? 2 : 0) + (extendedColorMode ? 4 : 0) + (multicolorMode ? 1 : 0);
        updateCacheSeed();
    }

    /** Sets the base address from the input port and the data addresses from register 24. */
    public final void updateMemoryPointers() {
        // The inverted low 2 bits of port register 0 pick a 16K bank: value 3 gives 0x0000, value
        // 0 gives 0xC000.
        bankAddress = ((~cia2.readRegister(0)) & 3) << 14;
        // Register 24 bits 4-7 select a 1K block, bits 1-3 a 2K block and bit 3 an 8K half; e.g.
        // 0x14 in bank 0 puts attributes at 0x0400 and patterns at 0x1000.
        screenAddress = bankAddress + ((registers[24] & 0b11110000) << 6);
        charsetAddress = bankAddress + ((registers[24] & 0b00001110) << 10);
        bitmapAddress = bankAddress + ((registers[24] & 0b00001000) << 10);
    }

	/**
	 * Fetches the graphics byte of the next cell into `graphicsByte`. Sets it to 0 if no fetch is pending.
	 */
    public final void fetchGraphicsByte() {
        if(displayState) {
			// Each cell has 8 bytes and rowCounter picks the row; e.g. character 1 on row 2 reads
			// charsetAddress | 10.
			int addr = bitmapMode? (bitmapAddress | videoCounter << 3) | rowCounter :
				(charsetAddress | screenCodes[stepIndex - 16] << 3) | rowCounter;
			// Clears address bits 9 and 10. In character mode these are bits 6 and 7 of the code,
			// so only 64 patterns are reachable.
			if(extendedColorMode) {
				addr &= 0x1F9FF;
			}
			videoCounter = (videoCounter + 1) & 0x3FF; // 10-bit counter wraparound
			graphicsByte = Byte.toUnsignedInt(readVram(addr));
		} else {
			graphicsByte = 0;
		}
    }

	/**
	 * Reads one 24-bit sprite row for an active, enabled sprite. The 8 pointers are the last 8
	 * bytes of the 1K block at screenAddress (1024 - 8 = 1016). A pointer selects a 64-byte
	 * block in the bank, e.g. 13 gives bankAddress + 832.
	 */
	public final void fetchSpriteData(int index) {
        SpriteSlot slot = sprites[index];
        if (slot.active) {
            int address = Byte.toUnsignedInt(readVram(screenAddress + 1016 + index)) << 6;
            slot.currentAddress = bankAddress + address;

            if (slot.enabled) {
                busAvailable = false;
                int data = slot.currentAddress + slot.dataOffset;
                // The first byte lands in bits 16-23, so the leftmost pixel is bit 23.
                slot.pixelData = (readVram(data) & 0xFF) << 16
                | (readVram(data + 1) & 0xFF) << 8
                | (readVram(data + 2) & 0xFF);

                // With expandY the offset advances only on every second fetch, so each row is
                // used on two lines. Since toggle starts true, the first fetch does not advance.
                if (slot.expandY) {
                    if (!slot.toggle) {
                        slot.dataOffset += 3;
                    }
                    slot.toggle = !slot.toggle;
                } else {
                    slot.dataOffset += 3;
                }
                if (slot.currentAddress != slot.lastAddress) {
                    slot.dirty = true;
                    slot.lastAddress = slot.currentAddress;
                }
                // One shift per pixel: 24, or 48 when each bit is drawn twice.
                slot.shiftCount = slot.expandX ? 48 : 24;
            } else {
				busAvailable = true;
            }
        } else {
			busAvailable = true;
		}
    }

	/** Fetches the screen code and the color nibble of the current cell. */
	public final void fetchScreenByte() {
		int index = stepIndex - 15;
		if (displayState) {
			// Fetched two steps before the cell is drawn: step 15 fills index 0, which
			// renderCell uses at step 17.
			screenCodes[index] = Byte.toUnsignedInt(readVram(videoCounter + screenAddress));
			// The color nibbles sit from 65536 on and are indexed by the same 10-bit counter.
			colorNibbles[index] = Byte.toUnsignedInt(vram[65536 + videoCounter]) & 15;
		} else {
			screenCodes[index] = colorNibbles[index] = 0;
		}
	}

    /**
     * Fills 8 pixels with the current backdrop color, unless the cell at this column already holds them.
     *
     * @param offset the cell column in the line cache
     */
    public final void fillBackdropRow(int offset) {
		// Backdrop cells are cached as the negated color. Every palette color is negative, so this
		// value is positive, and the -255 written before some calls never matches it, forcing a
		// redraw.
		int[] cache = lineCache[bufferIndex];
		if(cache[offset] != -backdropColor) {
			cache[offset] = -backdropColor;

			for(int i = 0, pos = bufferWriteIndex; i < 8; i++)  {
				writePixel(backdropColor);
				pixelFlags[pos++] = 0; // No foreground pixel
			}
		} else { // Already drawn; skip the pixels
			pixelIndex += 8;
		}
		bufferWriteIndex += 8;
    }

    /**
     * Renders the 8 pixels of the next cell in the current graphics mode, unless the cached cell is unchanged.
     */
    public final void renderCell() {
		// Steps 17-56 draw the 40 cells into cache columns 5-44; columns 0-4 and 45-49 are the
		// borders.
		int index = stepIndex - 17;
		// Cell column in the line cache
		lineIndex = stepIndex - 12;

		// Only the backdrop color is drawn
		if (mainBorder) {
			fillBackdropRow(lineIndex);
			return;
		}

		int data = graphicsByte;
		int x = 128; // Bit mask of the current pixel
		int screenCode = screenCodes[index];
		int colorNibble = colorNibbles[index];

        int key = data ^ (screenCode << 10) ^ (colorNibble << 24) ^ cellCacheSeed;
		// Check if we can re-use a previously rasterized cell from the cache
		int[] cache = lineCache[bufferIndex];
		// On a hit neither lineBuffer nor pixelFlags is written; pixelFlags still holds
		// this line's bits, restored at step 1.
		if(cache[lineIndex] != key) {
			cache[lineIndex] = key;
			int p = bufferWriteIndex;
			int bit;
			switch (graphicsMode) {
				// Two bits per pixel if bit 3 of the color nibble is set, else one
				case 1: {
					int color1 = PALETTE_COLORS[colorNibble & 7];
					if ((colorNibble & 8) != 0) {
						int[] palette = {backgroundColors[0], backgroundColors[1], backgroundColors[2], color1};
						// The mask takes the top two bits first; data 0b10010011 gives indices 2,
						// 1, 0, 3, each 2 pixels wide. Indices 2 and 3 count as foreground.
						for (int i = 0, mask = 192; i < 8; i += 2, mask >>= 2) {
							int pixelValue = (data & mask) >> (6 - i);
							int color = palette[pixelValue];
							writePixel(color);
							writePixel(color);
							pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
							pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
						}
					} else {
						int color0 = backgroundColors[0];
						while (x > 0) {
							bit = (data & x) != 0 ? 1 : 0;
							writePixel(bit != 0 ? color1 : color0);
							pixelFlags[p++] = (short) (bit != 0?0x100:0); // Update foreground mode bit
							x >>= 1;
						}
					}
					break;
				}

				// Both colors from the attribute byte
				case 2: {
					int color1 = PALETTE_COLORS[screenCode >> 4];
					int color0 = PALETTE_COLORS[screenCode & 15];
					while (x > 0) {
						bit = (data & x) != 0 ? 1 : 0;
						writePixel(bit != 0 ? color1 : color0);
						pixelFlags[p++] = (short) (bit != 0?0x100:0); // Update foreground mode bit
						x >>= 1;
					}
					break;
				}

				// Two bits per pixel
				case 3: {
					int[] palette = {
						backgroundColors[0],
						PALETTE_COLORS[screenCode >> 4],
						PALETTE_COLORS[screenCode & 15],
						PALETTE_COLORS[colorNibble]
					};
					for (int i = 0, mask = 192; i < 8; i += 2, mask >>= 2) {
						int pixelValue = (data & mask) >> (6 - i);
						int color = palette[pixelValue];
						writePixel(color);
						writePixel(color);
						pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
						pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
					}
					break;
				}

				// One bit per pixel, foreground from the color nibble
				case 0: {
					int color1 = PALETTE_COLORS[colorNibble];
					int color0 = backgroundColors[0];
					while (x > 0) {
						bit = (data & x) != 0 ? 1 : 0;
						writePixel(bit != 0 ? color1 : color0);
						pixelFlags[p++] = (short) (bit != 0?0x100:0); // Update foreground mode bit
						x >>= 1;
					}
					break;
				}

				// Background color selected by the top 2 bits of the attribute byte
				case 4: {
					int color1 = PALETTE_COLORS[colorNibble];
					int color0 = backgroundColors[screenCode >> 6];
					while (x > 0) {
						bit = (data & x) != 0 ? 1 : 0;
						writePixel(bit != 0 ? color1 : color0);
						pixelFlags[p++] = (short) (bit != 0?0x100:0); // Update foreground mode bit
						x >>= 1;
					}
					break;
				}

				// Black pixels; only the foreground bits are kept
				case 5:
				case 6:
					while (x > 0) {
						bit = (data & x) != 0 ? 1 : 0;
						writePixel(0);
						pixelFlags[p++] = (short) (bit != 0?0x100:0); // Update foreground mode bit
						x >>= 1;
					}
					break;

				case 7:
					for (int i = 0, mask = 192; i < 8; i += 2, mask >>= 2) {
						int pixelValue = (data & mask) >> (6 - i);
						writePixel(0);
						writePixel(0);
						pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
						pixelFlags[p++] = (short) (pixelValue > 1?0x100:0); // Update foreground mode bit
					}
					break;

				default:		// Illegal graphics mode
					ErrorHandler.report("Illegal graphics mode: " + graphicsMode + "!");
					return; // End execution without updating buffer index
			}
		} else { // Unchanged; skip the pixels
			pixelIndex += 8;
		}

		bufferWriteIndex += 8;
    }

    /**
	 * Sets the line buffer position.
	 *
	 * @param column the pixel column within the line
	 * @param line   the line within the buffer
	 */
    public final void setLinePosition(int column, int line) {
        pixelIndex = 400 * line + column;
    }

    /** Reads a byte from VRAM. Addresses 0x1000-0x1FFF of each 32K half are read from offset 83456. */
    public final byte readVram(int address) {
		return (address & 0x7000) == 0x1000 ? vram[83456 + (address & 0xFFF)] : vram[address];
    }

    /** Returns whether bit 3 of register 22 is set. */
    public final boolean is40Columns() {
        return (registers[0x16] & 8) != 0;
    }

    /** Sets the frameskip. */
    public final void setFrameSkip(int frames) {
        // Values below 1 are reported and ignored, since frameSkip is used as a modulus.
        if (frames < 1) {
            ErrorHandler.report("Frameskip cannot be set to values < 1!");
        } else {
			if (frames != frameSkip && machine.logger != null) {
				machine.logger.log("Setting frameskip to " + frames, 1);
			}
            frameSkip = frames;
        }
    }

    /** Places a 32-bit pixel in the frame buffer */
    public final void writePixel(int argb) {
        lineBuffer[pixelIndex++] = argb;
    }

    /**
	 * Runs until the given cycle count is reached. A raster line has 63 steps; the steps 58-62 and 1-9 fetch the
	 * sprite data.
	 */
	public final void runUntil(long cycles) {
		// Steps that end with continue add their own cycles; all others advance one step and one
		// cycle at the bottom.
		while (this.cycles < cycles) {
			int spriteBit, x, k, y1, y2;

			switch (stepIndex) {
				// Step 1 falls through to fetch sprite 3; steps 3-9 fetch sprites 4-7, two steps
				// each.
				case 1: // Start of a new line
					scanline++;
					changed = true;
					notifyObservers(ScanEvent.NEW_LINE);
                    // New frame
                    if (scanline >= 312) {
                        scanline = 0;
						videoCounterBase = 0;

						// The finished frame counts as changed only if it was rendered. With
						// frameSkip 3 only every third frame is rendered. One cache row is reset
						// per frame, so all 280 rows are reset every 280 frames.
						changed = frameSkipOk;
						notifyObservers(ScanEvent.NEW_FRAME);
						frameSkipOk = (++frameCounter % frameSkip) == 0;

						// Reset one line of the cache from the spare row
						System.arraycopy(lineCache[280], 0, lineCache[frameCounter % 280], 0, 50);
					}

                    if (scanline == rasterCompareLine) {
                        triggerIrq(0b00000001);
					}

                    if (scanline == 48) {
                        displayEnabled = (registers[0x11] & 0x10) != 0;
                    }
                    badLine = isBadLine();
					// Bad lines fetch even after step 58 has cleared displayState.
					displayState |= badLine;

					y1 = bufferIndex = scanline - 11;

					spriteRow = scanline - 51;
					spriteInRange = spriteRow >= 0 && spriteRow < 200 && frameSkipOk;

					this.renderingLine = extendedTiming? scanline >= 11 && scanline < 291
							: scanline >= 51 && scanline < 251;
					// Cache hits skip writing pixelFlags, so the copy saved at step 57 is
					// restored to keep the foreground bits in step with the reused pixels.
					if(renderingLine) { // Init
						setLinePosition(0, y1);
						this.renderingLine &= pixelIndex >= 0 && pixelIndex < lineBuffer.length;
                        // Restore the pixel attributes saved for this line
                        System.arraycopy(linePixelFlags[y1], 0, pixelFlags, 0, pixelFlags.length);
                    }
                    bufferWriteIndex = 0;
					// fall through

				// Sprite fetches for the sprites 3 to 7
				case 3: case 5:
				case 7: case 9:
					// Steps 1-9 map to 0-4, so sprites 3-7.
					fetchSpriteData(((stepIndex - 1) >> 1) + 3);
					this.cycles += 2; stepIndex += 2;
					continue;

				case 11:
					// Skipped frames jump to step 57, charging the 46 cycles from step 11, so
					// finished sprites are still released.
					if (!frameSkipOk) {
						// Skip the rendering of this line
						this.cycles += 57 - stepIndex;
						stepIndex = 57;
						continue;
					}
					busAvailable = true;
					break;

				case 12:
					if(badLine) busAvailable = false;
					break;

				case 13: if(renderingLine) {
					// Without extended timing the 40 border pixels are skipped, not drawn.
					if(extendedTiming) { // Fill the left border
						for(k = 0; k < 5; k++) {
							fillBackdropRow(k);
						}
					} else pixelIndex += 40;
				} break;

				case 14:
					// Each line of a character row restarts from the same 40 cells; step 58 saves
					// the counter when the row ends.
					videoCounter = videoCounterBase;
					// Bad lines start a new character row at pixel row 0.
					if(badLine) rowCounter = 0;
					break;

				case 15:
					if(badLine) fetchScreenByte();
					break;

				case 16:
					if(renderingLine) fetchGraphicsByte();
					if(badLine) fetchScreenByte();
					break;

				case 17:
					if(scanline == ((registers[0x11] & 8) != 0? 251 : 247))
						verticalBorder = true;
					else if(scanline == ((registers[0x11] & 8) != 0? 51 : 55) &&
							(registers[0x11] & 16) != 0)
						verticalBorder = false;
					// mainBorder is set at step 57, so until step 56 it equals verticalBorder, and
					// lines outside the window draw only backdrop.
					mainBorder &= verticalBorder;

					if(renderingLine) {
						// The cells are shifted right by xScroll pixels.
						for(k = 0; k < xScroll; k++) writePixel(backdropColor);
						bufferWriteIndex += xScroll;
                        renderCell();
                        if(!is40Columns()) {
                            setLinePosition(40, bufferIndex);
                            // -255 never matches a cached backdrop value, so the cell just drawn
                            // at column 5 is covered.
                            lineCache[bufferIndex][5] = -255;
                            fillBackdropRow(5);
                        }
						fetchGraphicsByte();
						if(badLine) fetchScreenByte();
						break;
					}
					// Skip the rendering of this line
                    this.cycles += 39;
                    stepIndex = 56;
					continue;

				case 55:
					if(renderingLine) {
						renderCell();
						fetchGraphicsByte();
                    }
                    break;

				case 56:
					if(!sprites[0].enabled) busAvailable = true;
					if(renderingLine) {
						renderCell();
                        if(!is40Columns()) {
							setLinePosition(352, bufferIndex);
							lineCache[bufferIndex][44] = -255;
                            fillBackdropRow(44);
                        }
                    } break;

				case 57: // Render the sprites
					mainBorder = true;
					if(renderingLine) {
						setLinePosition(360, bufferIndex);
						if(extendedTiming) {
							lineCache[bufferIndex][45] = -255;
							// Fill the right border
							for(k = 45; k < 50; k++)
								fillBackdropRow(k);
						}
						else pixelIndex += 40;

						// Saved before the sprites mark pixelFlags, so the next frame starts
						// from the background bits only.
						System.arraycopy(pixelFlags, 0, linePixelFlags[bufferIndex], 0, pixelFlags.length);
						lineStartIndex = pixelIndex;

						// Sprite pixels are visible only in columns 42-361, or 49-352 when bit 3
						// of register 22 is clear.
						y1 = is40Columns()? 42 : 49;
						y2 = is40Columns()? 362 : 353;

						boolean overForeground;
						boolean drawn;
						int column;

						// Render sprites (in reverse priority order)
						for(k = sprites.length - 1, spriteBit = 0b10000000; k >= 0; k--, spriteBit >>= 1) {
							// Sprite 7 is drawn first and sprite 0 last, so lower sprites end
							// up on top; spriteBit is the sprite's bit, 0x80 down to 1.
							SpriteSlot sprite = sprites[k];
							// A start of at most 400 plus at most 48 pixels stays within the 448
							// entries of pixelFlags.
							if(sprite.active && (column = sprite.posX + 16) <= 400) {
								setLinePosition(column, bufferIndex);
								// Cell column of the first sprite pixel
								lineIndex = 5 + ((sprite.posX - xScroll - 24) >> 3);
								x = 0;
								while(sprite.shiftCount > 0) {
									if(sprite.shiftCount-- > 0) {
										// The count runs down, so bit 23 is the first pixel. With
										// expandX the shift is halved so each bit covers two
										// pixels. Multicolor clears bit 0 to pick a pair, e.g.
										// shift 23 reads bits 22-23. A single-color bit becomes 2,
										// selecting colors[2].
										int shift = sprite.shiftCount;
										if(sprite.expandX) shift >>= 1;
										if(sprite.multicolor)
											x = (sprite.pixelData >> (shift & 0b11111110)) & 3;
										else
											x = ((sprite.pixelData >> shift) & 1) << 1;
									}

									overForeground = false;
									drawn = false;

									if(x != 0) {
                                        short val = pixelFlags[column];
                                        // Check for sprite/background and sprite/sprite collisions
										if(val != 0) {
                                            // Foreground pixel below the sprite
											if((val & 256) != 0) {
												if((registers[0x1F] |= spriteBit) != 0) {
													triggerIrq(0b00000010);
												}
                                                overForeground = true;
                                            }

                                            // Another sprite below this one
                                            if((val &= 255) != 0) {
												registers[0x1E] |= spriteBit | val;
                                                if(registers[0x1E] != 0) {
  													triggerIrq(0b00000100);
                                                }
                                            }
                                        }

                                        // Mark the pixel as covered by this sprite
                                        pixelFlags[column] |= spriteBit;

										// Over a foreground pixel the sprite shows only if its
										// inFront is set; collisions are recorded either way.
										if(spriteInRange && column >= y1 && column < y2 && (!overForeground || sprite.inFront)) {
											writePixel(sprite.colors[x]);
											// Invalidates this column's cached key so the cell is
											// redrawn over the sprite pixel next time.
											lineCache[bufferIndex][lineIndex] = -1;
											drawn = true;
										}
                                    }

									column++;
									if(!drawn) {
										// Pixels not drawn keep what lineBuffer already holds.
										pixelIndex++;
									}
									if((column % 8) == 0) {
										lineIndex++;
									}
									x = 0;
								}
							}
						}
						pixelIndex = lineStartIndex; // Reset latch
					}

					// Release finished sprites
					for(SpriteSlot sprite : sprites) {
						// 21 rows of 3 bytes make 63.
						if(sprite.active && sprite.dataOffset >= 63) {
							sprite.active = sprite.dirty = false;
						}
					}
					break;

				case 58:
					// After pixel row 7 the counter, now past this row's cells, is saved for step
					// 14 of the next line. Fetching stops until a bad line sets
					// displayState again.
					if(rowCounter == 7) {
						videoCounterBase = videoCounter;
						displayState = false;
					}

					if((badLine || displayState)) {
						// The pixel row counts 0-7 and wraps.
						rowCounter = (rowCounter + 1) & 7;
					}
					// Start the sprites that begin on this line
					for(SpriteSlot sprite : sprites)
						if(sprite.enabled && sprite.posY == (scanline & 255)) {
							sprite.dataOffset = 0;
							sprite.active = true; sprite.toggle = true;
						}
					// fall through

				// Sprite fetches for the sprites 0 and 1
				case 60:
					// Steps 58, 60 and 62 fetch sprites 0, 1 and 2.
					fetchSpriteData((stepIndex - 58) >> 1);
					this.cycles += 2; stepIndex += 2;
					continue;

				// Sprite fetch for sprite 2
				case 62:
					fetchSpriteData((stepIndex - 58) >> 1);
					break;

				// End of the line
				case 63:
					cycleLimit = 63 + this.cycles;
					// The increment below starts the next line at step 1.
					stepIndex = 0;
					break;

				default:
					// Steps 18-54 draw and fetch the middle cells.
					if(renderingLine) {
						renderCell();
						fetchGraphicsByte();
					}
					if(badLine) fetchScreenByte();
					break;
			}

			this.cycles++; stepIndex++;
		}
	}
}
