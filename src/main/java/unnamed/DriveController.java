package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The disk drive controller, which encodes disk sectors as GCR data and steps between tracks.
 */
public final class DriveController extends Via implements EventHandler {

  public static final int ENCODE_TABLE[] = new int[]{
      0x0a, 0x0b, 0x12, 0x13, 0x0e, 0x0f, 0x16, 0x17, 0x09, 0x19, 0x1a, 0x1b, 0x0d, 0x1d, 0x1e, 0x15};
  public static final int DECODE_TABLE[] = new int[]{
      -1, -1, -1, -1, -1, -1, -1, -1, -1, 8, 0, 1, -1, 12, 4, 5,
      -1, -1, 2, 3, -1, 15, 6, 7, -1, 9, 10, 11, -1, 13, 14, -1};
  public boolean diskMounted;
  public int halfTrack;
  public int track;
  public int sector;
  public int[] trackData;
  public int dataIndex;
  public long bitBuffer;
  public int bitCount;
  public boolean dirty;
  public long lastUpdate;
  public boolean dataReady;
  public boolean writing;

  public DriveController(final FloppyDrive drive) {
    super(drive);
  }

  @Override
  public final void readState(final DataInputStream in) throws IOException {
    super.readState(in);
    diskMounted = in.readBoolean();
    halfTrack = in.readInt();
    track = in.readInt();
    sector = in.readInt();
    final int len = in.readInt();
    if (len > 0) {
      trackData = new int[len];
      for (int i = 0; i < len; i++) {
        trackData[i] = in.readInt();
      }
    } else {
      trackData = null;
    }
    dataIndex = in.readInt();
    bitBuffer = in.readLong();
    bitCount = in.readInt();
    dirty = in.readBoolean();
    lastUpdate = in.readLong();
    dataReady = in.readBoolean();
    writing = in.readBoolean();
  }

  @Override
  public final void writeState(final DataOutputStream out) throws IOException {
    super.writeState(out);
    out.writeBoolean(diskMounted);
    out.writeInt(halfTrack);
    out.writeInt(track);
    out.writeInt(sector);
    final int len = trackData == null ? 0 : trackData.length;
    out.writeInt(len);
    for (int i = 0; i < len; i++) {
      out.writeInt(trackData[i]);
    }
    out.writeInt(dataIndex);
    out.writeLong(bitBuffer);
    out.writeInt(bitCount);
    out.writeBoolean(dirty);
    out.writeLong(lastUpdate);
    out.writeBoolean(dataReady);
    out.writeBoolean(writing);
  }

  @Override
  public final void onEvent(Object source, Object event) {
    if (source.equals(drive) && event == DriveEvent.DISK_MOUNTED) {
      diskMounted = true;
    }
  }

  @Override
  public final void reset(final C64Machine c64) {
    super.reset(c64);
    lastUpdate = c64.cpu.cycles;
  }

  @Override
  public final int readRegister(final int register) {
    switch (register) {
      case 0: {
        final int value = (super.readRegister(register) & 0x6f)
            // Bit 4 is low after a disk was mounted.
            | (diskMounted ? 0 : 0x10)
            // Bit 7 is low while the head is on a sync marker.
            | (isGapEnd() ? 0 : 0x80);
        diskMounted = false;
        if (!isGapEnd()) {
          if (drive.awake) {
            if (trackData != null) {
              advanceSector();
            }
          }
        }
        return value;
      }
      case 1:
      case 0xf: {
        final int value = registers[1];
        if (drive.awake) {
          if (trackData != null) {
            advanceSector();
          }
        }
        return value;
      }
      default:
        return super.readRegister(register);
    }
  }

  @Override
  public final void writeRegister(final int register, final int value) {
    switch (register) {
      case 0: {
        // Moving the track by comparing the stepper motor bits.
        final int last = registers[0] & 3;
        final int moveUp = value + 1 & 3;
        final int moveDown = value - 1 & 3;
        if (last == moveUp) {
          // This will decrease the track number.
          halfTrack = Math.max(2, halfTrack - 1);
          if (halfTrack % 2 == 0) {
            // Then we change track.
            track = halfTrack / 2;
            // A new track must be formatted.
            sector = 0; // Start at the beginning of the track.
            formatTrack();
            lastUpdate = drive.cpu.cycles;
          }
          drive.updateCycle();
        } else if (last == moveDown) {
          // This will increase the track number.
          halfTrack = Math.min(70, halfTrack + 1);
          if (halfTrack % 2 == 0) {
            // Then we change track.
            track = halfTrack / 2;
            // A new track must be formatted.
            sector = 0; // Start at the beginning of the track.
            formatTrack();
            lastUpdate = drive.cpu.cycles;
          }
          drive.updateCycle();
        }
      }
      super.writeRegister(register, value);
      break;
      case 1:
        // Write the data byte to the disk at the current location.
        super.writeRegister(1, value);
        if (drive.awake) {
          if (trackData != null) {
            advanceSector();
          }
        }
        break;
      case 0x0c:
        // Bit 5 write/read mode.
        writing = (value & 0x20) == 0;
        super.writeRegister(0x0c, value);
        break;
      default:
        super.writeRegister(register, value);
    }
  }

  /**
   * Whether the current position is on a sync marker.
   */
  public final boolean isGapEnd() {
    if (dataIndex >= 0) {
      return trackData[dataIndex] == 0x1ff;
    }
    return false;
  }

  /**
   * Reads the byte at the current index as a GCR byte.
   */
  public final int readGcrByte() {
    if (bitCount <= 0) {
      bitBuffer = 0;
      bitCount = 4;
      for (int i = 32; i >= 0; i -= 8) {
        bitBuffer |= (trackData[dataIndex++] & 0xffl) << i;
      }
    }
    bitCount--;
    final int gcr = (int) (bitBuffer >> bitCount * 10) & 0x3ff;
    final int high = DECODE_TABLE[gcr >> 5];
    final int low = DECODE_TABLE[gcr & 0x1f];
    if (low < 0 || high < 0) {
      ErrorHandler.report("Error when converting GCR bytes!");
      return 0;
    }
    return low | high << 4;
  }

  /**
   * Encodes the current sector of the current track as GCR data.
   */
  public final void formatTrack() {
    trackData = new int[354];
    bitBuffer = 0;
    bitCount = 0;
    dataIndex = 1;
    trackData[0] = 0x1ff;
    final int id1 = drive.currentImage.getDiskId()[0];
    final int id2 = drive.currentImage.getDiskId()[1];
    // Write block header.
    writeGcrByte(0x8);
    // Write the XOR of ID, track and sector before writing these.
    writeGcrByte(id1 ^ id2 ^ track ^ sector);
    writeGcrByte(sector);
    writeGcrByte(track);
    writeGcrByte(id2);
    writeGcrByte(id1);
    // Write 0x0F 0x0F to end the header block.
    writeGcrByte(0xf);
    writeGcrByte(0xf);

    for (int i = 0; i < 9; i++) {
      trackData[dataIndex++] = 0x55;
    }
    trackData[dataIndex++] = 0x1ff;
    // Seek to the desired track and sector.
    drive.currentImage.seek(track, sector);
    // Read the sector bytes.
    final byte[] block = drive.currentImage.readBlock();
    if (block.length != 256) {
      ErrorHandler.report("Illegal block length of " + block.length + " bytes when converting to GCR block!");
      return;
    }
    writeGcrByte(0x07);
    int checksum = 0;
    for (int i = 0; i < block.length; i++) {
      final int val = block[i] & 0xff;
      writeGcrByte(val);
      checksum = checksum ^ val;
    }
    // Write a checksum byte
    writeGcrByte(checksum);
    writeGcrByte(0x00);
    writeGcrByte(0x00);
    // Write eight x 0x55 to create the data block trailer.
    for (int i = 0; i < 8; i++) {
      trackData[dataIndex++] = 0x55;
    }
    // Check.
    if (bitCount != 0) {
      ErrorHandler.report("Wrong conversion of GCR bytes!");
      return;
    }
    if (dataIndex != trackData.length) {
      ErrorHandler.report("GCR sector too short!");
      return;
    }
    dirty = false;
    // Will start waiting for next sync byte.
    dataIndex = -1;
    registers[1] = 0;
    drive.updateCycle();
  }

  /**
   * Advances to the next data byte, writing back and moving to the next sector at the end.
   */
  public final void advanceSector() {
    if (writing) {
      if (dataIndex >= 0 && registers[3] == 0xff) {
        // Setting the data byte from the registers.
        if (registers[1] != (trackData[dataIndex])) {
          trackData[dataIndex] = registers[1];
          dirty = true;
        }
      }
    }
    dataIndex++;
    if (dataIndex >= 354) {
      if (dirty) {
        final byte[] block = new byte[256];
        bitBuffer = 0;
        bitCount = 0;
        dataIndex = 21;
        final int startByte = readGcrByte();
        if (startByte != 7) {
          ErrorHandler.report("Writing illegal block start byte to disk!");
          return;
        }
        // Convert the GCR data back to data array.
        for (int i = 0; i < block.length; i++) {
          block[i] = (byte) readGcrByte();
        }
        // Write track and sector.
        drive.currentImage.writeBlock(block);
        drive.updateCycle();
      }
      // Reset to new position.
      sector++;
      if (sector >= DiskImage.SECTORS_PER_TRACK[track - 1]) {
        // We start at the beginning again.
        sector = 0;
      }
      formatTrack();
      lastUpdate += 1000;
    }
    if (!writing) {
      if (dataIndex >= 0) {
        registers[1] = trackData[dataIndex] & 0xff;
      }
    }
    dataReady = writing | !isGapEnd();
  }

  /**
   * Encodes one byte as GCR and flushes every four encoded bytes into the track data.
   */
  public final void writeGcrByte(final int value) {
    bitBuffer <<= 5;
    bitBuffer |= ENCODE_TABLE[value >> 4];
    bitBuffer <<= 5;
    bitBuffer |= ENCODE_TABLE[value & 0xf];
    bitCount++;
    if (bitCount >= 4) {
      for (int i = 32; i >= 0; i -= 8) {
        trackData[dataIndex++] = (int) ((bitBuffer >> i) & 0xff);
      }
      bitBuffer = 0;
      bitCount = 0;
    }
  }
}
