/*
 * Extends the base Cia with a read counter on register 1 and a queue that types keys into the
 * keyboard. Reads of registers 0 and 1 AND the base register value with a keyboard matrix scan and
 * a joystick mask, so a 0 bit from any of these sources reads as 0. readState and writeState
 * append tickCount after the base state, so both must keep that order. Registers other than 0 and
 * 1 pass straight through to the base class.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CIA1 at $DC00: reads the keyboard and both joystick ports, counts reads of register 1 and
 * feeds queued keys to the keyboard on those reads.
 */
public final class BitmaskState extends Cia {
    /**
     * Incremented on every read of register 1. It is saved in snapshots and cleared by resetState.
     */
    public int tickCount;

    @Override
    public final void readState(DataInputStream stream) throws IOException {
        super.readState(stream);
        // Must come after super.readState to mirror writeState. Swapping the two would misalign
        // every later field in the stream.
        this.tickCount = stream.readInt();
    }

    @Override
    public final void writeState(DataOutputStream stream) throws IOException {
        super.writeState(stream);
        stream.writeInt(this.tickCount);
    }

    @Override
    public final int readRegister(int register) {
        int resultMask;

        switch (register) {
            case 0: {
                int incoming = super.readRegister(register);
                Keyboard keyboard = machine.keyboard;
                // The scan is driven by register 1 masked by joystick port 0, with rowMaskB. The
                // result is then ANDed with register 0 and joystick port 1's mask.
                int rows = keyboard.pressedKeys(
                    super.readRegister(1) & machine.joystickPorts[0].getMask(),
                    keyboard.rowMaskB
                );
                return incoming & rows & machine.joystickPorts[1].getMask();
            }

            case 1: {
                this.tickCount += 1;
                resultMask = super.readRegister(register);
                Keyboard keyboard = machine.keyboard;
                int scanned = super.readRegister(0) & machine.joystickPorts[1].getMask();
                // This mirrors the register 0 case: register 0 masked by joystick port 1 drives
                // the scan with rowMaskA.
                int scanResultB = keyboard.pressedKeys(scanned, keyboard.rowMaskA);

                // Feeds queued keys one at a time: press, hold, release, pause
                synchronized (keyboard) {
                    // Each read of register 1 advances the queue one step. For example, with "A"
                    // queued and a delay of 0, read n presses it and sets the delay to 20. Reads
                    // n+1 to n+20 count down, and read n+21 releases and removes it with a delay
                    // of 5. The next key is pressed on read n+27.
                    int pending = keyboard.pendingDelay;
                    if (pending > 0) {
                        keyboard.pendingDelay = pending - 1;
                    } else if (keyboard.queueActive) {
                        keyboard.releaseKey((String) keyboard.pendingKeys.get(0));
                        keyboard.pendingKeys.remove(0);
                        keyboard.queueActive = false;
                        keyboard.pendingDelay = 5;
                    } else if (!keyboard.pendingKeys.isEmpty()) {
                        keyboard.pressKey((String) keyboard.pendingKeys.get(0));
                        keyboard.queueActive = true;
                        keyboard.pendingDelay = 20;
                    }
                }

                return resultMask & scanResultB & machine.joystickPorts[0].getMask();
            }
        }

        return super.readRegister(register);
    }

    @Override
    public final void resetState() {
        // Clears interrupt, alarm and timer-start state and the read counter without calling
        // super.resetState(), so other base-class state is left as it was.
        this.interruptFlags = 0;
        this.interruptMask = 0;
        this.timerBControl = 0;
        this.alarmHours = 0;
        this.alarmMinutes = 0;
        this.alarmSeconds = 0;
        this.alarmTenths = 0;
        this.timerA.started = false;
        this.timerB.started = false;
        this.tickCount = 0;
        registers[2] = 0xff;
        registers[3] = 0;
    }

    public BitmaskState(C64Machine c64, int type) {
        super(c64, type);
    }
}
