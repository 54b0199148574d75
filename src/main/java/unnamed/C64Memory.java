/*
 * Maps a C64's 16-bit address space onto one byte array and routes I/O accesses to the host's
 * video, sound and CIA chips. read and write choose a target by the top four address bits and,
 * inside $D000-$DFFF, by the page. Writes to locations 0 and 1 recompute the four visibility
 * flags, and both read and setBase consult them. setBase keeps mappedBase, the array index of the
 * current program byte, in step with those flags. readState and writeState must keep the same
 * field order and end with a hash check.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The C64's CPU with its memory map: bank switching through locations 0 and 1.
 *
 * <p>The BASIC, KERNAL and character ROMs and the I/O area are kept above the 64K of RAM in the
 * backing array; accesses to $A000-$BFFF, $D000-$DFFF and $E000-$FFFF are redirected there
 * depending on which banks are visible.
 */
public final class C64Memory extends Cpu {
  /**
   * Polled by read until its bus is free; register reads and writes go through host.vic instead.
   */
  public Vic vic;

  /**
   * Index into memory of the byte at programCounter, updated by setBase and adjustAddress.
   */
  public int mappedBase;

  /**
   * mappedBase minus programCounter for the current 4K page: 26112 under visible BASIC, 17920
   * under visible KERNAL, otherwise 0; setBase reuses it while the page stays the same.
   */
  public int mappingOffset;

  /**
   * The four flags start as the banks that reset's writes of 47 and 55 select: BASIC, KERNAL and
   * I/O visible, character ROM hidden; write changes them only for locations 0 and 1.
   */
  public boolean basicVisible = true;

  public boolean kernalVisible = true;

  public boolean charVisible = false;

  public boolean ioVisible = true;

  public final C64Machine host;

  public C64Memory(C64Machine machine) {
    // 87552 bytes: 65536 of RAM, 1024 of colour RAM at 65536, 512 for $DE00-$DFFF at 66560, then
    // 8192 of BASIC at 67072, 8192 of KERNAL at 75264 and 4096 of character ROM at 83456.
    super(machine, 87552);
    this.romStart = 67072;
    this.host = machine;
    this.context = machine.context;
    // Each load target equals its window plus the offset read adds, e.g. $E000 (57344) + 17920 =
    // 75264.
    loadRom("/roms/kernal.c64", 75264, 8192);
    loadRom("/roms/basic.c64", 67072, 8192);
    loadRom("/roms/chargen.c64", 83456, 4096);
    setBase(64738);
  }

  @Override
  public final byte read(int address) {
    // Let the video chip catch up before the bus is read
    while (!this.vic.busAvailable) {
      // Each pass advances cycles by one; the loop only ends once busAvailable is true.
      this.vic.runUntil(++this.cycles);
    }

    // BASIC and KERNAL windows return the ROM copy when visible and the RAM underneath otherwise,
    // e.g. $A000 reads index 67072 with BASIC visible.
    switch (0xf000 & address) {
      case 0xA000:
      case 0xB000:
        return memory[basicVisible ? address + 26112 : address];

      case 0xE000:
      case 0xF000:
        return memory[kernalVisible ? address + 17920 : address];

      case 0xD000:
        if (ioVisible) {
          switch (address & 0xff00) {
            case 0xD000:
            case 0xD100:
            case 0xD200:
            case 0xD300: {
              // VIC
              int value = 255;
              // The VIC registers repeat every 64 bytes across $D000-$D3FF, so $D040 reads the
              // same register as $D000.
              int register = address & 0x3f;
              Vic vic = host.vic;
              int[] registers = vic.registers;
              if (register == 0x11) {
                // Bit 7 reports bit 8 of the scanline: on scanline 300 (0x12C) it is set and
                // register 0x12 reads 44.
                value = registers[register] & 0x7f | (vic.scanline & 0x100) >> 1;
              } else if (register == 0x12) {
                value = 0xff & vic.scanline;
              } else if (register == 0x19) {
                // Bits 4-6 of the status and bits 4-7 of the mask always read as 1.
                value = vic.statusFlags | 0x70;
              } else if (register == 0x1A) {
                value = vic.interruptMask | 0xf0;
              } else if (register == 0x1E || register == 0x1F) {
                // These two registers are cleared when read
                value = registers[register];
                registers[register] = 0;
              } else if (register < 0x20) {
                value = registers[register];
              } else if (register < 0x2f) {
                // Registers 0x20-0x2E read with their upper four bits set; offsets 0x2F-0x3F match
                // no branch and read 255.
                value = registers[register] | 0xf0;
              }
              return (byte) value;
            }

            case 0xD400:
            case 0xD500:
            case 0xD600:
            case 0xD700: {
              // SID
              int sidValue = 0;
              Synthesizer sid = host.sidChip;
              SidVoice[] voices = sid.voices;
              // SID registers repeat every 32 bytes; 25 and 26 read 0, 27 and 28 give voice 2's
              // waveOutput shifted right by 4 (low 8 bits) and its envelope, and every other
              // register returns busValue, the last byte written to the SID.
              switch (address & 0x1f) {
                case 25:
                case 26:
                  break;
                case 27:
                  sidValue = voices[2].waveOutput >> 4 & 0xff;
                  break;
                case 28:
                  sidValue = (int) voices[2].envelope;
                  break;
                default:
                  sidValue = sid.busValue;
                  break;
              }
              return (byte) sidValue;
            }

            case 0xD800:
            case 0xD900:
            case 0xDA00:
            case 0xDB00:
              // Colour RAM reads with the upper four bits set; $D800 maps to index 65536.
              return (byte) (memory[address + 10240] | 0xf0);

            // Each CIA's 16 registers repeat every 16 bytes within its page.
            case 0xDC00:
              // CIA 1
              return (byte) host.ciaChips[0].readRegister(address & 0xf);

            case 0xDD00:
              // CIA 2
              return (byte) host.ciaChips[1].readRegister(address & 0xf);

            case 0xDE00:
            case 0xDF00:
              // $DE00 maps to index 66560 ($DE00 + 9728).
              return memory[address + 9728];

            default:
              return memory[kernalVisible ? address + 17920 : address];
          }
        }
        // With I/O hidden, $D000-$DFFF shows the character ROM when charVisible (e.g. $D000 at
        // 83456) and RAM otherwise.
        return memory[charVisible ? address + 30208 : address];

      default:
        return memory[address];
    }
  }

  @Override
  public final void reset() {
    super.reset();
    // Only the 64K of RAM is cleared; colour RAM, the $DE00 area and the ROM copies keep their
    // contents.
    for (int i = 0; i < 65536; i ++) {
      this.memory[i] = 0;
    }
    // Written through write so the bank flags are recomputed: 47 and 55 give banks 0xF7, which
    // shows BASIC, KERNAL and I/O.
    write(0, (byte) 47);
    write(1, (byte) 55);
    // Called after the bank writes so the reset address is mapped with the new flags.
    this.setBase(resetVector());
  }

  @Override
  public final void setBase(int address) {
    // The mapping only has to be recomputed when the 4K page changes
    if ((address & 0xf000) != (this.programCounter & 0xf000)) {
      this.programCounter = address;
      int mapped;
      // Only BASIC and KERNAL are redirected, so code in $D000-$DFFF runs from RAM indices. With
      // KERNAL visible, moving to $E100 from another page gives mappedBase 75520 and offset 17920;
      // a later setBase($E200) only adds 17920.
      switch (0xf000 & address) {
        case 0xA000:
        case 0xB000:
          mapped = basicVisible ? address + 26112 : address;
          break;
        case 0xE000:
        case 0xF000:
          mapped = kernalVisible ? address + 17920 : address;
          break;
        default:
          mapped = address;
          break;
      }
      this.mappedBase = mapped;
      this.mappingOffset = mapped - address;
      return;
    }
    this.programCounter = address;
    this.mappedBase = address + this.mappingOffset;
  }

  @Override
  public final void write(int address, byte data) {
    int page = address & 0xf000;
    // Every page except $0000 and $D000 writes straight to RAM, including the BASIC and KERNAL
    // windows, so the ROM copies are never changed by stores.
    if (page != 0) {
      if (page != 0xD000) {
        memory[address] = data;
        return;
      }
      if (this.ioVisible) {
        // Cases ending in break io or return skip the raster-compare step after the inner switch;
        // only registers 0x11 and 0x12 leave just the inner switch and reach it.
        io:
        switch (address & 0xff00) {
          case 0xD000:
          case 0xD100:
          case 0xD200:
          case 0xD300: {
            // VIC-II
            Vic vic = host.vic;
            int register = address & 0x3f;
            int value = data & 0xff;
            Cpu cpu = vic.cpu;
            int[] registers = vic.registers;
            int[] paletteColors = Vic.PALETTE_COLORS;
            SpriteSlot[] spriteSlots = vic.sprites;
            // Stored first, because the sprite position and raster-line code below read the new
            // value from registers.
            registers[register] = value;
            switch (register) {
              case 0x00:
              case 0x02:
              case 0x04:
              case 0x06:
              case 0x08:
              case 0x0A:
              case 0x0C:
              case 0x0E: {
                int index = register >> 1;
                SpriteSlot sprite = spriteSlots[index];
                // X is the low byte plus 256 when the sprite's bit in register 0x10 is set: sprite
                // 3 with register 6 = 40 and bit 3 of 0x10 set gets 296; the sprite is marked
                // dirty only if it is enabled and the value changed.
                int x = registers[index << 1] + ((registers[0x10] & 1 << index) != 0 ? 256 : 0);
                if (sprite.enabled && sprite.posX != x) {
                  sprite.dirty = true;
                }
                sprite.posX = x;
                return;
              }
              case 0x01:
              case 0x03:
              case 0x05:
              case 0x07:
              case 0x09:
              case 0x0B:
              case 0x0D:
              case 0x0F: {
                int index = register >> 1;
                SpriteSlot sprite = spriteSlots[index];
                int y = registers[(index << 1) + 1];
                if (sprite.enabled && sprite.posY != y) {
                  sprite.dirty = true;
                }
                sprite.posY = y;
                return;
              }
              case 0x10:
                // Register 0x10 holds bit 8 of all eight X positions, so each one is recomputed.
                for (int i = 0; i < 8; i++) {
                  SpriteSlot spriteSlot = spriteSlots[i];
                  int x = registers[i << 1] + ((registers[0x10] & 1 << i) != 0 ? 256 : 0);
                  if (spriteSlot.enabled && spriteSlot.posX != x) {
                    spriteSlot.dirty = true;
                  }
                  spriteSlot.posX = x;
                }
                break io;
              case 0x11:
                // displayEnabled follows bit 4 only when the write lands on scanline 48; the
                // bad-line state is re-evaluated after fineY changes.
                vic.fineY = registers[0x11] & 7;
                vic.updateDisplayMode();
                vic.updateCacheSeed();
                if (vic.scanline == 48) {
                  vic.displayEnabled = (registers[0x11] & 0x10) != 0;
                }
                vic.badLine = vic.isBadLine();
                break;
              case 0x12:
                break;
              case 0x15:
                for (int i = 0, bit = 1; i < 8; i++, bit <<= 1) {
                  SpriteSlot spriteSlot = spriteSlots[i];
                  boolean on = (value & bit) != 0;
                  // A change of the enable bit marks the sprite dirty whether it is turning on or
                  // off.
                  if (spriteSlot.enabled != on) {
                    spriteSlot.dirty = true;
                  }
                  spriteSlot.enabled = on;
                }
                break io;
              case 0x16:
                vic.xScroll = registers[0x16] & 7;
                vic.updateDisplayMode();
                vic.updateCacheSeed();
                return;
              case 0x17:
                for (int i = 0, bit = 1; i < 8; i++, bit <<= 1) {
                  SpriteSlot spriteSlot = spriteSlots[i];
                  boolean expanded = (value & bit) != 0;
                  if (spriteSlot.enabled && spriteSlot.expandY != expanded) {
                    spriteSlot.dirty = true;
                  }
                  spriteSlot.expandY = expanded;
                }
                break io;
              case 0x18:
                vic.updateMemoryPointers();
                return;
              case 0x19: {
                // Writing 1 bits clears those latched flags: status 0x81 and a write of 0x01 leave
                // 0x80 with no masked flag, so the status becomes 0 and the VIC drops its
                // interrupt; if a masked flag remains, bit 7 is set and the line is left as it
                // was.
                int flags = vic.statusFlags & ~(data & 0x0F);
                vic.statusFlags = flags;
                if ((vic.interruptMask & flags & 0x0F) != 0) {
                  vic.statusFlags = flags | 0x80;
                  return;
                }
                vic.statusFlags = flags & 0x0F;
                cpu.setInterrupt(vic, false);
                return;
              }
              case 0x1A: {
                // A new mask can raise the interrupt at once when an already latched flag becomes
                // enabled, or release it when none does.
                int mask = vic.interruptMask = data & 0x0F;
                int status = vic.statusFlags;
                if ((mask & status & 0x0F) != 0) {
                  vic.statusFlags = status | 0x80;
                  cpu.setInterrupt(vic, true);
                  return;
                }
                vic.statusFlags = status & 0x0F;
                cpu.setInterrupt(vic, false);
                return;
              }
              case 0x1B:
                for (int i = 0, bit = 1; i < 8; i++, bit <<= 1) {
                  SpriteSlot spriteSlot = spriteSlots[i];
                  // A set bit puts the sprite behind, so inFront is the inverted bit.
                  boolean front = (value & bit) == 0;
                  if (spriteSlot.enabled && spriteSlot.inFront != front) {
                    spriteSlot.dirty = true;
                  }
                  spriteSlot.inFront = front;
                }
                break io;
              case 0x1C:
                for (int i = 0, bit = 1; i < 8; i++, bit <<= 1) {
                  // Multicolour changes do not mark sprites dirty.
                  spriteSlots[i].multicolor = (value & bit) != 0;
                }
                break io;
              case 0x1D:
                for (int i = 0, bit = 1; i < 8; i++, bit <<= 1) {
                  SpriteSlot spriteSlot = spriteSlots[i];
                  boolean expanded = (value & bit) != 0;
                  if (spriteSlot.enabled && spriteSlot.expandX != expanded) {
                    spriteSlot.dirty = true;
                    int width = spriteSlot.width;
                    // A width already worked out is doubled or halved, e.g. 24 becomes 48; a width
                    // of 0 stays 0.
                    if (width > 0) {
                      if (expanded) {
                        spriteSlot.width = width << 1;
                      } else {
                        spriteSlot.width = width >> 1;
                      }
                    }
                  }
                  spriteSlot.expandX = expanded;
                }
                break io;
              case 0x20: {
                int colour = registers[0x20];
                // Only the low four bits pick the colour, so a write of 0x1E selects entry 14.
                vic.backdropColor = paletteColors[colour & 0x0F];
                vic.changed = true;
                vic.notifyObservers(Vic.PALETTES[colour & 0x0F]);
                return;
              }
              case 0x21:
              case 0x22:
              case 0x23:
              case 0x24: {
                // 0x21 is 33, so registers 0x21-0x24 fill slots 0-3.
                int slot = register - 33;
                int colour = data & 0x0F;
                vic.backgroundColorCodes[slot] = colour;
                vic.backgroundColors[slot] = paletteColors[colour];
                vic.updateCacheSeed();
                return;
              }
              case 0x25:
                // Colours 1 and 3 are shared by all eight sprites; the stored register gets its
                // upper bits set so reads see them as 1.
                for (int i = 0; i < 8; i++) {
                  spriteSlots[i].colors[1] = paletteColors[data & 0x0F];
                }
                registers[register] |= 0xf0;
                return;
              case 0x26:
                for (int i = 0; i < 8; i++) {
                  spriteSlots[i].colors[3] = paletteColors[data & 0x0F];
                }
                registers[register] |= 0xf0;
                return;
              case 0x27:
              case 0x28:
              case 0x29:
              case 0x2A:
              case 0x2B:
              case 0x2C:
              case 0x2D:
              case 0x2E: {
                // 0x27 is 39, so registers 0x27-0x2E set colour 2 of sprites 0-7.
                SpriteSlot sprite = spriteSlots[register - 39];
                sprite.colors[2] = paletteColors[data & 0x0F];
                registers[register] |= 0xf0;
                return;
              }
              default:
                break io;
            }
            // Registers 0x11 and 0x12 set the line compared against the scanline
            int oldLine = vic.rasterCompareLine;
            int low = registers[0x12];
            int control = registers[0x11];
            // The compare line is register 0x12 plus bit 7 of 0x11 as bit 8: 0x11 = 0x9B and 0x12
            // = 0x2C give 256 + 44 = 300. If the new line equals the current scanline the
            // interrupt fires at once; an unchanged line does nothing.
            if (oldLine != ((control & 0x80) << 1) + low) {
              int line = vic.rasterCompareLine = low + ((control & 0x80) << 1);
              if (vic.scanline == line) {
                vic.triggerIrq(1);
                return;
              }
            }
            break;
          }

          case 0xD400:
          case 0xD500:
          case 0xD600:
          case 0xD700: {
            // SID
            Synthesizer sid = host.sidChip;
            int register = address & 0x1f;
            int value = data & 0xff;
            // Kept for reads, which return it for most SID registers.
            sid.busValue = value;
            if (register < 21) {
              // Registers 0-20 are three voices of seven registers each: register 15 goes to voice
              // 2, register 1.
              sid.voices[register / 7].setRegister(register % 7, value);
              return;
            }
            sid.registers[register] = value;
            return;
          }

          case 0xD800:
          case 0xD900:
          case 0xDA00:
          case 0xDB00:
            // The full byte is stored; reads set the upper four bits.
            memory[address + 10240] = data;
            return;

          // Only the low four address bits select a CIA register.
          case 0xDC00:
            // CIA 1
            host.ciaChips[0].writeRegister(address & 0xf, data & 0xff);
            return;

          case 0xDD00:
            // CIA 2
            host.ciaChips[1].writeRegister(address & 0xf, data & 0xff);
            return;

          case 0xDE00:
          case 0xDF00:
            memory[address + 9728] = data;
            return;

          default:
            break;
        }
        return;
      }
      // I/O not visible: the write goes to RAM
      memory[address] = data;
      return;
    }
    if (address <= 1) {
      memory[address] = data;
      // Bits 0-2 of locations 0 and 1 select the visible banks
      int banks = memory[0] ^ 0xFF | memory[1];
      this.kernalVisible = (banks & 2) == 2;
      this.basicVisible = (banks & 3) == 3;
      this.charVisible = (banks & 3) != 0 && (banks & 4) == 0;
      this.ioVisible = (banks & 3) != 0 && (banks & 4) != 0;
      return;
    }
    memory[address] = data;
  }

  @Override
  public final void readState(DataInputStream stateIn) throws IOException {
    // Reads must follow writeState's order exactly: Cpu state, the flags as basic, char, io,
    // kernal, mappedBase, mappingOffset, both source lists, then the hash.
    super.readState(stateIn);
    this.basicVisible = stateIn.readBoolean();
    this.charVisible = stateIn.readBoolean();
    this.ioVisible = stateIn.readBoolean();
    this.kernalVisible = stateIn.readBoolean();
    this.mappedBase = stateIn.readInt();
    this.mappingOffset = stateIn.readInt();
    int count = stateIn.readInt();
    this.irqSources.clear();
    for (int i = 0; i < count; i++) {
      this.irqSources.add(source(stateIn.readUTF()));
    }
    count = stateIn.readInt();
    this.nmiSources.clear();
    for (int i = 0; i < count; i++) {
      this.nmiSources.add(source(stateIn.readUTF()));
    }
    // A hash mismatch does not stop loading; it is only printed at debugLevel 3 or higher.
    if (stateIn.readInt() != this.stateHash() && C64Machine.debugLevel >= 3) {
      System.out.println(C64Memory.class.getSimpleName().concat(" has a different hashcode after deserialization"));
    }
  }

  @Override
  public final void writeState(DataOutputStream stateOut) throws IOException {
    super.writeState(stateOut);
    stateOut.writeBoolean(basicVisible);
    stateOut.writeBoolean(charVisible);
    stateOut.writeBoolean(ioVisible);
    stateOut.writeBoolean(kernalVisible);
    stateOut.writeInt(mappedBase);
    stateOut.writeInt(mappingOffset);
    stateOut.writeInt(this.irqSources.size());
    for (Object source : this.irqSources) {
      // Only the class name is saved; source maps it back to a machine part on load.
      stateOut.writeUTF(source.getClass().getName());
    }

    stateOut.writeInt(this.nmiSources.size());
    for (Object source : this.nmiSources) {
      stateOut.writeUTF(source.getClass().getName());
    }

    stateOut.writeInt(this.stateHash());
  }

  /** The machine's part of the given class, which was an interrupt source when saved. */
  private Object source(String className) {
    // Returns the first of the VIC and the two CIAs whose class name matches; a name that matches
    // none comes back as the String itself.
    for (Object part : new Object[] {host.vic, host.ciaChips[0], host.ciaChips[1]}) {
      if (part.getClass().getName().equals(className)) {
        return part;
      }
    }
    return className;
  }

  @Override
  public final void adjustAddress(int offset) {
    // mappingOffset is left as is, so the shifted address keeps the current page's mapping.
    this.programCounter += offset;
    this.mappedBase += offset;
  }

  @Override
  public final int stateHash() {
    // Covers the bank flags and mapping fields on top of the Cpu state; writeState stores it and
    // readState compares against it.
    return (super.stateHash() ^ Arrays.hashCode(new Object[] {this.basicVisible, this.charVisible,
        this.kernalVisible, this.ioVisible, this.mappedBase, this.mappingOffset}));
  }

  @Override
  public final int getMappedBase() {
    return this.mappedBase;
  }
}
