package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A class to handle the access to a virtual IEC bus.
 * Implements the whole bus protocol, incl. handshake.
 * Bus lines used here: 1 = ATN, 2 = CLOCK, 3 = DATA.
 */
public final class IecBusHandler extends IecBusDevice {
    /**
     * The drive whose bus outputs are used when a command is addressed to another device.
     */
    public final FloppyDrive controller;

    /**
     * The current state of the bus state machine.
     */
    public byte state = 0;

    /**
     * Flag to the last ATN state arrived at the bus.
     */
    public boolean wasAttentionActive = false;

    /**
     * The cycle at which the next timed transition is expected.
     */
    public long deadlineCycle = -1L;

    /**
     * The state the bus is expected to be switched to at the expected time.
     */
    public byte pendingState = 0;

    /**
     * Set after an EOI acknowledge, cleared once the next byte arrives.
     */
    public boolean eoiReceived = false;

    /**
     * Bits of the byte currently being transferred, as '0' and '1' characters.
     */
    public final StringBuffer bitBuffer = new StringBuffer();

    /**
     * Bytes received from the bus until they are handed to a channel.
     */
    public final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    /**
     * Set while this device is addressed as listener.
     */
    public boolean listening = false;

    /**
     * The channels, one for each secondary address (0-15).
     */
    public Channel[] channels;

    /**
     * The current target channel for writing or last read request.
     */
    public int currentChannel;

    /**
     * Set while this device is addressed as talker.
     */
    public boolean talking = false;

    public IecBusHandler(FloppyDrive controller, FloppyDrive busDevice) {
        super(busDevice);
        this.controller = controller;
    }

    /**
     * Creates the channels, with the command channel at address 15.
     */
    @Override
    public final void initChannels() {
        // Only the command channel exists at first. Other slots stay null until selectChannel
        // fills them, and state 6 resets the bus when it meets a null channel.
        channels = new Channel[16];
        channels[15] = new CommandChannel(drive, channels);
        currentChannel = 0;
    }

    /**
     * Runs the timed transition once its deadline has been reached.
     *
     * @param cycle the current cycle.
     */
    @Override
    public final void tick(long cycle) {
        // The deadline counts emulator cycles. With no deadline it is -1, so this test passes on
        // every tick, but pendingState 0 then does nothing.
        if (cycle >= deadlineCycle) {
            IecBus bus = drive.iecBus;

            switch (pendingState) {
                case 1:
                    // Clear the timer before re-entering processEvent, because that call may
                    // schedule the next one and clearing afterwards would drop it.
                    deadlineCycle = -1;
                    pendingState = 0;
                    processEvent(bus, null);
                    break;
                case 2: {
                    bus.writeBit(drive, 2, true);
                    Computer computer = bus.machine;
                    // If state 8 sees the listener's acknowledge first, it replaces this
                    // 1000-cycle timeout. Otherwise tick 6 releases CLOCK and resets.
                    if (bitBuffer.length() == 0) {
                        // last bit of the byte has been sent
                        bus.writeBit(drive, 3, false);
                        deadlineCycle = computer.cpu.cycles + 1000L;
                        pendingState = 6;
                        state = 8;
                        break;
                    }
                    // More bits follow, so state 7 sends the next one 70 cycles from now.
                    deadlineCycle = computer.cpu.cycles + 70L;
                    pendingState = 1;
                    break;
                }
                case 3:
                    bus.writeBit(drive, 2, true);
                    deadlineCycle = bus.machine.cpu.cycles + 100L;
                    pendingState = 1;
                    break;
                case 4:
                    // Reached only when CLOCK stayed released for 200 cycles after a byte. DATA is
                    // held for 100 cycles and released by case 5 as the EOI acknowledge.
                    bus.writeBit(drive, 3, true);
                    deadlineCycle = cycle + 100L;
                    pendingState = 5;
                    break;
                case 5:
                    deadlineCycle = -1;
                    pendingState = 0;
                    bus.writeBit(drive, 3, false);
                    eoiReceived = true;
                    break;
                case 6:
                    deadlineCycle = -1;
                    pendingState = 0;
                    // Release clock!
                    bus.writeBit(drive, 2, false);
                    reset();
                    break;
                default:
                    break;
            }
            // No deadline maps to Long.MAX_VALUE, so the drive schedules no event.
            drive.wakeCycle = deadlineCycle < 0 ? Long.MAX_VALUE : deadlineCycle;
        }
    }

    /**
     * Advances the bus state machine after a change of the bus lines.
     *
     * @param device  the bus whose lines changed; other objects are ignored.
     * @param message not used.
     */
    @Override
    public final void processEvent(Object device, Object message) {
        // Bus addresses are offset by 8: driveId 0 answers LISTEN $28 and TALK $48.
        int driveId = drive.driveId;
        if (device instanceof IecBus) {
            IecBus bus = (IecBus) device;
            Computer computer = bus.machine;
            boolean atnStatus = bus.readBit(computer, 1);
            boolean clockStatus = bus.readBit(computer, 2);
            boolean dataStatus = bus.readBit(computer, 3);
            // Only a rising ATN edge resets, because wasAttentionActive is updated at the end of
            // this call.
            if (atnStatus && (!wasAttentionActive)) {
                reset();
            }
            switch (state) {
                case 1:
                    // As talker with ATN off, hold DATA and raise CLOCK after 50 cycles (tick 3).
                    // State 4 then releases CLOCK and waits in state 6 for the listener.
                    if (!clockStatus && !atnStatus && dataStatus && talking) {
                        bus.writeBit(drive, 3, false);
                        deadlineCycle = computer.cpu.cycles + 50L;
                        pendingState = 3;
                        state = 4;
                    } else if (!clockStatus) {
                        bus.writeBit(drive, 3, false);
                        deadlineCycle = computer.cpu.cycles + 200L;
                        pendingState = 4;
                        state = 2;
                    }
                    break;
                /* Receive bits until a whole byte has arrived. */
                case 2:
                    if (clockStatus) {
                        // CLOCK asserted again cancels a pending EOI pulse. With 8 bits and DATA
                        // released the byte is complete; with fewer bits, state 3 samples the next
                        // one.
                        deadlineCycle = -1;
                        pendingState = 0;
                        if (bitBuffer.length() == 8) {
                            if (!dataStatus) {
                                bus.writeBit(drive, 3, true);
                                // Bits were inserted at the front, so the string reads high bit
                                // first. Bits arriving 1,0,0,0,0,0,0,0 give "00000001" = 1.
                                int value = Integer.parseInt(bitBuffer.toString(), 2);
                                byteBuffer.write(value);
                                bitBuffer.delete(0, bitBuffer.length());
                                if (atnStatus) {
                                    IecBus controllerBus = controller.iecBus;
                                    // Under ATN the byte is a bus command: high nibble command,
                                    // low five bits device address, low four bits secondary. For
                                    // example, $28 is command $20 with address 8.
                                    int command = value & 0xf0;
                                    int address = value & 0x1f;
                                    int secondary = value & 0xf;
                                    if (command == 32 || command == 48) {
                                        if (address == 31) {
                                            // hand the buffered command bytes to their channel
                                            byte[] bytes = byteBuffer.toByteArray();
                                            // Only a buffer starting with a LISTEN to this device
                                            // is handled, not one to another device on the bus.
                                            // The secondary byte selects CLOSE ($E0), DATA ($60)
                                            // or OPEN ($F0); DATA to a channel never opened is
                                            // dropped.
                                            if (bytes[0] == 40 + driveId) {
                                                int bufferedCommand = bytes[1] & 0xf0;
                                                int bufferedSecondary = bytes[1] & 0xf;
                                                if (bufferedCommand == 224) {
                                                    try {
                                                        channels[bufferedSecondary].close();
                                                    } catch (Exception e) {
                                                        // a channel that can't be closed is ignored
                                                    }
                                                } else if (bufferedCommand == 240 || bufferedCommand == 96 && channels[currentChannel] != null) {
                                                    try {
                                                        if (bufferedCommand == 240) {
                                                            // OPEN replaces the channel at that address with a
                                                            // new one, while DATA writes to the current channel.
                                                            selectChannel(bufferedSecondary);
                                                        }
                                                        Channel channel = channels[currentChannel];
                                                        ChannelStatus status = channel.status;
                                                        status.active = true;
                                                        status.setMode(ChannelMode.WRITING);
                                                        // The buffer holds LISTEN, secondary, payload and
                                                        // this UNLISTEN byte. For $28, $F2, 'A', 'B', 'C',
                                                        // $3F that is 6 bytes, so 6 - 3 = 3 payload bytes
                                                        // are written from offset 2.
                                                        channel.output.write(bytes, 2, bytes.length - 3);
                                                        channels[currentChannel].process();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        // A write failure surfaces as an unchecked exception
                                                        // naming the command and secondary address.
                                                        throw new RuntimeException("IOException while writing to the IECBus. Command=$"
                                                                + Integer.toHexString(bufferedCommand) + ", Sec=" + bufferedSecondary
                                                                + ".\nThe error message was " + e);
                                                    }
                                                }
                                            }
                                            // After UNLISTEN the buffer is emptied and this device
                                            // no longer listens.
                                            listening = false;
                                            byteBuffer.reset();
                                        } else if (address == driveId + 8) {
                                            // On LISTEN to this device, restart the buffer with
                                            // the LISTEN byte so it is bytes[0] at UNLISTEN.
                                            byteBuffer.reset();
                                            byteBuffer.write(value);
                                            listening = true;
                                        } else {
                                            // When another device is addressed, DATA is released
                                            // on the controller's bus.
                                            controllerBus.writeBit(drive, 3, false);
                                        }
                                    } else if (command == 64 || command == 80) {
                                        if (address == 31) {
                                            // UNTALK ends talking and drops the buffered bytes.
                                            talking = false;
                                            byteBuffer.reset();
                                        } else if (address == driveId + 8) {
                                            talking = true;
                                        } else {
                                            controllerBus.writeBit(drive, 3, false);
                                        }
                                    } else if (command == 96) {
                                        // A secondary address is accepted only after this device
                                        // was addressed; otherwise it is meant for another device,
                                        // and the acknowledge on DATA is let go so that it does not
                                        // hold the bus for the device addressed.
                                        if (!listening && !talking) {
                                            bus.writeBit(drive, 3, false);
                                        } else {
                                            currentChannel = secondary;
                                            // Channel 15 is recreated if absent, so DATA $6F finds
                                            // a command channel.
                                            if (15 == secondary && channels[secondary] == null) {
                                                channels[15] = new CommandChannel(drive, channels);
                                            }
                                        }
                                    } else if (command != 224 && command != 240) {
                                        ErrorHandler.report("Unknown ATN command: " + command + "!");
                                        return;
                                    }
                                }
                                state = 1;
                                if (eoiReceived) {
                                    eoiReceived = false;
                                }
                            }
                            break;
                        }
                        state = 3;
                    }
                    break;
                case 3:
                    if (!clockStatus) {
                        // Bits arrive low bit first, and a set DATA line reads as 0.
                        bitBuffer.insert(0, dataStatus ? '0' : '1');
                        state = 2;
                    }
                    break;
                case 4:
                    bus.writeBit(drive, 2, false);
                    state = 6;
                    break;
                case 5:
                    if (dataStatus) {
                        state = 9;
                    }
                    break;
                case 6:
                    if (!dataStatus) {
                        try {
                            // With exactly one byte left, the talker waits in states 5 and 9 for
                            // the listener's EOI pulse on DATA before sending it. A null channel
                            // or a read error resets the bus.
                            if (channels[currentChannel].input.available() != 1) {
                                bus.writeBit(drive, 2, true);
                                state = 7;
                                deadlineCycle = computer.cpu.cycles + 100L;
                                pendingState = 1;
                                break;
                            }
                            state = 5;
                        } catch (IOException | NullPointerException e) {
                            reset();
                        }
                    }
                    break;
                /* Send the next bit from the current channel. */
                case 7:
                    try {
                        if (bitBuffer.length() == 0) {
                            Channel channel = channels[currentChannel];
                            ChannelStatus status = channel.status;
                            status.active = true;
                            status.setMode(ChannelMode.READING);
                            int b = channel.input.read();
                            // End of channel data takes the same path as a read error: both lines
                            // are released and the bus is reset.
                            if (b < 0)
                                throw new IOException("End of data channel!");

                            // One byte is received from the data channel,
                            // convert it to a String of '1' and '0'.
                            bitBuffer.append(Integer.toBinaryString(b));
                            // Add leading zeros (if necessary)
                            if (bitBuffer.length() < 8) {
                                // Pad to 8 characters: b = 5 gives "101", padded to "00000101".
                                bitBuffer.insert(0, "0000000".substring(0, 8 - bitBuffer.length()));
                            }
                        }
                        // Remove lowest bit for sending
                        int index = bitBuffer.length() - 1;
                        // Bits go out low bit first, and a 0 bit sets DATA, matching the receiver
                        // in state 3.
                        boolean newDataState = bitBuffer.charAt(index) == '0';
                        bitBuffer.deleteCharAt(index);
                        // Set data
                        bus.writeBit(drive, 3, newDataState);
                        // Releasing CLOCK marks the bit valid, and tick 2 raises it again after
                        // 100 cycles.
                        bus.writeBit(drive, 2, false);
                        deadlineCycle = computer.cpu.cycles + 100L;
                        pendingState = 2;
                    } catch (IOException ioe) {
                        // No more data: release the lines and the bus.
                        bus.writeBit(drive, 2, false);
                        bus.writeBit(drive, 3, false);
                        reset();
                    }
                    break;
                case 8:
                    // The listener acknowledged the byte. States 4 and 6 prepare the next one 100
                    // cycles later, superseding the 1000-cycle timeout.
                    if (dataStatus) {
                        state = 4;
                        deadlineCycle = computer.cpu.cycles + 100L;
                        pendingState = 1;
                    }
                    break;
                case 9:
                    if (!dataStatus) {
                        bus.writeBit(drive, 2, true);
                        state = 7;
                        deadlineCycle = computer.cpu.cycles + 100L;
                        pendingState = 1;
                    }
                    break;
                default:
                    // When idle, respond only with CLOCK set, ATN or a pending LISTEN, and only
                    // while media is present.
                    if (clockStatus && (atnStatus || listening) && drive.currentImage != null) {
                        bus.writeBit(drive, 3, true);
                        state = 1;
                    }
                    break;
            }
            wasAttentionActive = atnStatus;
            drive.wakeCycle = deadlineCycle < 0 ? Long.MAX_VALUE : deadlineCycle;
        }
    }

    /**
     * Creates a new channel for the current c64 for the secondary address.
     *
     * @param secAddress The secondary address.
     */
    public final void selectChannel(int secAddress) {
        // Each call replaces the channel at that address, except 15, which keeps its existing
        // command channel.
        this.currentChannel = secAddress;
        switch (secAddress) {
            case 0:
                channels[secAddress] = new LoadChannel(drive);
                break;
            case 1: {
                SaveChannel channel = new SaveChannel(drive);
                channel.appendOnWrite = null;
                channels[secAddress] = channel;
                break;
            }
            case 15:
                break;
            default: {
                FileChannel channel = new FileChannel(drive);
                channel.dirty = false;
                channel.plus4Mode = false;
                channel.cbm2Mode = null;
                channels[secAddress] = channel;
            }
        }
    }

    /**
     * Resets the state machine and drops the pending bits.
     */
    public final void reset() {
        // This clears only the bit-level handshake. Channels, the byte buffer, listening and
        // talking survive, so addressing outlives an ATN edge.
        state = 0;
        eoiReceived = false;
        deadlineCycle = -1;
        pendingState = 0;
        bitBuffer.delete(0, bitBuffer.length());
    }
}
