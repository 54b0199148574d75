package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main class representing the C64 emulator
 */
public final class C64Machine extends Computer implements EventHandler, Clockable {
    /**
     * Debug level. From 3 on, the state hash is verified after deserialization.
     */
    public static int debugLevel;

    /**
     * The VIC
     */
    public Vic vic;

    /**
     * The serial bus to the drives
     */
    public final IecBus iecBus;

    /**
     * The SID
     */
    public final Synthesizer sidChip;

    /**
     * The Keyboard
     */
    public final Keyboard keyboard;

    /**
     * The joystick ports
     */
    public final JoystickPort[] joystickPorts;

    /**
     * The currently active floppy device number
     */
    public int deviceNumber = 0;

    /**
     * The number of drives
     */
    public final byte driveCount = 4;

    /**
     * The individual floppy disk drives
     */
    public final FloppyDrive[] drives;

    /** The speed limiter */
    public final SpeedLimiter speedLimiter;

    /**
     * Id of the software joystick to send key events to (0 or 1).
     */
    public int joystickId = 0;

    /**
     * Lower bound for the frame skip chosen by the adaptive throttle.
     */
    public int throttleLevel = 1;

    /**
     * If true, the frame skip is chosen automatically.
     */
    public boolean adaptiveThrottle = true;

    /**
     * Creates a C64 emulator with default values
     */
    public C64Machine(ResourceContext context) {
        super("C64", context);

        // Set up logging
        logger = new Logger();
        if (cpu != null) {
            cpu.logger = logger;
        }
        // This machine observes itself, so its own run-state events reach onEvent through the
        // source == this branch.
        addObserver(this);

        // Set up the CIAs
        ciaChips = new Cia[2];
        BitmaskState cia1 = new BitmaskState(this, 0xDC00);
        cia1.interruptMask = 0;
        cia1.registers[2] = 0xFF;
        cia1.registers[3] = 0;
        ciaChips[0] = cia1;
        ciaChips[1] = new Cia2(this);

        // setVic needs ciaChips[1] and a C64Memory, so it must run after the CIAs are built. At
        // construction running is false, so its pause check passes.
        setVic(new Vic(this));

        // Set up the serial bus
        iecBus = new IecBus(this);

        // Create the SID
        sidChip = new Synthesizer(this);

        // Create the virtual keyboard
        keyboard = new Keyboard();

        joystickPorts = new JoystickPort[2];
        joystickPorts[0] = new JoystickPort();
        joystickPorts[1] = new JoystickPort();

        // Create disk drives
        drives = new FloppyDrive[driveCount];

        // Every drive and its CPU, if it has one, log to the machine's shared logger.
        for (int i = 0; i < driveCount; i++) {
            // Create and add the drive
            drives[i] = new FloppyDrive(i, context, iecBus);

            // Set log
            Computer drive = drives[i];
            drive.logger = logger;
            if (drive.cpu != null) {
                drive.cpu.logger = logger;
            }
        }

        // Start speed limiter
        speedLimiter = new SpeedLimiter(cpu);
        // Performance readings from the limiter come back to onEvent through the source == sp
        // branch.
        speedLimiter.addObserver(this);

        // Now the machine has been built
        logger.log(name + " initialized",
                1);
    }

    /**
     * Reads the C64 context from an input stream
     *
     * @param in the stream to read from
     * @throws IOException if reading fails
     */
    @Override
    public final void readState(DataInputStream in) throws IOException {
        // Sections must be read in exactly the order writeState writes them, each followed by its
        // Integer.MAX_VALUE marker.
        StreamUtil.readAll(in, ciaChips);
        StreamUtil.readMarker(in);
        keyboard.readState(in);
        StreamUtil.readMarker(in);
        StreamUtil.readAll(in, joystickPorts);
        StreamUtil.readMarker(in);
        iecBus.readState(in);
        StreamUtil.readMarker(in);
        sidChip.readState(in);
        StreamUtil.readMarker(in);
        vic.readState(in);
        StreamUtil.readMarker(in);

        // CPU state
        cpu.readState(in);
        StreamUtil.readMarker(in);

        // Drives
        StreamUtil.readAll(in, drives);
        StreamUtil.readMarker(in);

        // Restart the performance measurement
        long cycleCounter = cpu.cycles;
        // The restored cycle counter does not match the limiter's old baseline, so the measurement
        // restarts here; otherwise the throttle would sleep or run free.
        SpeedLimiter sp = speedLimiter;
        sp.startNanos = System.nanoTime();
        sp.startCycles = cycleCounter;
        sp.measureStartCycles = cycleCounter;
        sp.nextMeasurementNanos = System.nanoTime() + 5000000000L;

        // Check hash: always written last and always read, compared from level 3 on.
        {
            final int savedHash = in.readInt();
            if (debugLevel >= 3 && savedHash != stateHash()) {
                System.out.println(C64Machine.class.getSimpleName()
                        + " has a different hashcode after deserialization");
            }
        }
    }

    /**
     * Write out the current C64 state.
     *
     * @param out the stream to write to
     * @throws IOException if writing fails
     */
    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        // Same section order as readState, with an Integer.MAX_VALUE marker after each section.
        StreamUtil.writeAll(out, ciaChips);
        out.writeInt(Integer.MAX_VALUE);
        keyboard.writeState(out);
        out.writeInt(Integer.MAX_VALUE);
        StreamUtil.writeAll(out, joystickPorts);
        out.writeInt(Integer.MAX_VALUE);
        iecBus.writeState(out);
        out.writeInt(Integer.MAX_VALUE);
        sidChip.writeState(out);
        out.writeInt(Integer.MAX_VALUE);
        vic.writeState(out);
        out.writeInt(Integer.MAX_VALUE);
        cpu.writeState(out);
        out.writeInt(Integer.MAX_VALUE);
        StreamUtil.writeAll(out, drives);
        out.writeInt(Integer.MAX_VALUE);
        out.writeInt(stateHash());
    }

    /**
     * Performance throttling. Something happened in the computer that we need
     * to act upon. Called by the other components in the computer when an
     * event occur.
     *
     * @param source The component that has changed
     * @param data   the data that has changed.
     */
    @Override
    public final void onEvent(Object source, Object data) {
        final SpeedLimiter sp = speedLimiter;
        // PAUSED and RESUMED are skipped so that pausing never changes the frame skip.
        if (source == this
                && data != RunState.PAUSED
                && data != RunState.RESUMED) {

            /*
             * This is the Adaptive Throttle Algorithm. It will try to find a
             * good frame skip and throttling level based on the current
             * CPU and speed index.
             */
            if (adaptiveThrottle) {
                // throttle is the percent of the last 5 s spent sleeping. A heavy throttle lowers
                // the floor, and a full-speed run lowers the frame skip down to the floor. Below
                // 90 % the skip rises to at most 4 and the floor to at most 5. Example:
                // performance 85, skip 2 becomes 3 and floor 1 becomes 2.
                int cpuLevel = sp.performance; // 0 to 100 percent
                Vic chip = vic;
                int frameSkip = chip.frameSkip;
                int speedIndex = sp.throttle;

                if (speedIndex >= 50 && throttleLevel > 1) {
                    throttleLevel--;
                }

                if ((cpuLevel > 95)
                        && (frameSkip > throttleLevel)
                        && (speedIndex >= 20)) {
                    chip.setFrameSkip(frameSkip - 1);
                } else if ((cpuLevel < 90)
                        && (frameSkip < 4)) {
                    chip.setFrameSkip(frameSkip + 1);

                    if (throttleLevel <= 4) {
                        throttleLevel++;
                    }
                }
            }
        } else if (source == vic
                && ScanEvent.NEW_LINE == data) {
            /*
             * On every 3rd line, look at the cycle count and possibly
             * throttle limit
             */
            if ((((Vic) source)
                    .scanline % 3) == 0) {

                // This runs every third scanline, so a single sleep never holds back more than a
                // few lines.
                final long cycles = cpu.cycles;
                Cpu limitedCpu = sp.cpu;

                // startNanos of 0 means no baseline yet; the first call only sets one.
                if (sp.startNanos == 0L) {
                    // First call: start the measurement
                    sp.startNanos = System.nanoTime();
                    sp.startCycles = cycles;
                    sp.measureStartCycles = cycles;
                    sp.nextMeasurementNanos = System.nanoTime() + 5000000000L;
                    return;
                }

                long now = System.nanoTime();
                if (sp.enabled) {
                    // 985248 cycles per second
                    long elapsedNanos = now - sp.startNanos;
                    long elapsedCycles = cycles - sp.startCycles;
                    // Example: 10 ms elapsed gives 10,000,000 * 985248 / 1e9 = 9852 expected
                    // cycles. The baseline resets every 5 s, which keeps the nanosecond product
                    // far from long overflow.
                    long expectedCycles = elapsedNanos * 985248L / 1000000000L * 100L / 100L;
                    if (elapsedCycles > expectedCycles) {
                        // Example: 2000 cycles ahead gives 2 ms. Less than about 986 cycles ahead
                        // rounds to 0 and no sleep happens.
                        long aheadMillis = (elapsedCycles - expectedCycles) * 1000L / 985248L;
                        if (aheadMillis >= 1L) {
                            // Each sleep is capped at 25 ms to keep the emulation responsive.
                            long sleepMillis = Math.min(aheadMillis, 25L);
                            long before = System.currentTimeMillis();
                            try {
                                Thread.sleep(sleepMillis);
                                // Only time actually slept is counted; an interrupted sleep adds
                                // nothing.
                                limitedCpu.throttledMillis += System.currentTimeMillis() - before;
                            } catch (InterruptedException e) {
                                // Skip this throttling step
                            }
                        }
                    }
                }

                // Example: 4,926,240 cycles in the window gives performance 100; 1000 ms slept
                // gives throttle 20.
                if (now > sp.nextMeasurementNanos) {
                    // A new reading over the last five seconds
                    long measuredCycles = cycles - sp.measureStartCycles;
                    sp.throttle = (int) Math.round(limitedCpu.throttledMillis * 100.0 / 5000.0);
                    limitedCpu.throttledMillis = 0L;
                    int performance = sp.performance = (int) Math.round(measuredCycles * 100.0 / 985248.0 / 5.0);
                    sp.changed = true;
                    PerformanceMeasurement measurement = new PerformanceMeasurement();
                    measurement.performance = performance;
                    measurement.throttle = sp.throttle;
                    sp.notifyObservers(measurement);
                    // Resetting startNanos also restarts the throttle baseline at the same moment.
                    sp.startNanos = System.nanoTime();
                    sp.startCycles = cycles;
                    sp.measureStartCycles = cycles;
                    sp.nextMeasurementNanos = System.nanoTime() + 5000000000L;
                }
            }
        } else if (source == sp) {
            /* We have a new performance reading */
            logger.log(data.toString(), 1);
            changed = true;
            notifyObservers(C64event.NEW_PERFORMANCE_MEASUREMENT);
        }
    }

    @Override
    public final Cpu createCpu() {
        // setVic casts cpu to C64Memory, so this must keep returning that type.
        return new C64Memory(this);
    }

    /**
     * Returns a unique code that identifies the current state of the C64
     */
    public final int stateHash() {
        // Parts are combined with XOR, so their order does not affect the result.
        int hash = name.hashCode()
                ^ cpu.stateHash()
                ^ Arrays.hashCode(
                new int[]{deviceNumber, driveCount});

        for (FloppyDrive drive : drives) {
            hash ^= drive.stateHash();
        }

        for (Cia ciaChip : ciaChips) {
            hash ^= ciaChip.computeStateHash();
        }

        // The computer's own slot and every slot on the bus all feed the bus part.
        int busHash = iecBus.computerSlot.lineBits;
        List slots = iecBus.slots;
        for (int i = 0; i < slots.size(); i++) {
            busHash ^= ((BusSlot) slots.get(i)).lineBits;
        }
        hash ^= busHash;

        hash ^= vic.computeStateHash();

        hash ^= sidChip.stateHash();

        return hash;
    }

    /**
     * Runs the C64
     */
    @Override
    public final void run() {
        super.run();

        // Fields are copied to locals once for the hot loop.
        Cpu cpu = this.cpu;
        Synthesizer sid = sidChip;
        Cia cia1 = ciaChips[0];
        Cia cia2 = ciaChips[1];
        long nextChipCheck = 0;

        // nextDriveCheck and nextChipCheck hold the next cycle at which drives, and SID/CIAs,
        // need checking. Starting at 0 forces a check on the first step.
        long nextDriveCheck = 0;
        while (running) {
            try {
                // The VIC is re-read on each outer pass, so one set while paused takes effect on
                // resume.
                final Vic chip = vic;

                // A pause, a stop or an exception leaves this loop
                while (running) {
                    final boolean paused = this.paused;

                    if (paused) {
                        Thread.sleep(10);
                        // a snapshot restored while paused may have moved the clock back
                        nextDriveCheck = 0;
                        nextChipCheck = 0;
                        break;
                    }

                    cpu.step();
                    final long cycle = cpu.cycles;

                    // The VIC catches up to the CPU after every instruction.
                    chip.runUntil(cycle);

                    if (cycle >= nextDriveCheck) {
                        // Drives are checked at least every 1000 cycles, or earlier if a drive
                        // wakes sooner. Example: at cycle 5000 with a wake-up at 5300,
                        // nextDriveCheck becomes 5300. A wake-up cycle already passed keeps
                        // nextDriveCheck there, and the drives are then checked every step.
                        nextDriveCheck = 1000 + cycle;

                        for (byte i = 0; i < driveCount; i++) {
                            if (cycle >= drives[i].wakeCycle) {
                                drives[i].running = true;
                                drives[i].paused = false;
                                drives[i].emulation.tick(cycle);
                            }

                            nextDriveCheck = Math.min(nextDriveCheck, drives[i].wakeCycle);
                        }
                    }
                    if (cycle >= nextChipCheck) {

                        // Only voice 0's event cycle decides when the SID advances.
                        if (cycle >= sid.voices[0].nextSampleCycle) {
                            sid.advance(cycle);
                        }

                        if (cycle >= cia1.nextEventClock) {
                            cia1.advance(cycle);
                        }

                        if (cycle >= cia2.nextEventClock) {
                            cia2.advance(cycle);
                        }

                        nextChipCheck = Math.min(
                                Math.min(sid.voices[0].nextSampleCycle, cia1.nextEventClock), cia2.nextEventClock);
                    }
                }
            } catch (Exception exp) {
                if (logger != null) {
                    logger.log("Exception before $" + Integer.toHexString(cpu.getProgramCounter())
                                    + ", exception: " + exp,
                            4);
                    exp.printStackTrace();
                    ArrayList<Integer> calls = new ArrayList<>();
                    // This walks the 6502 stack page above the stack pointer in two-byte
                    // little-endian steps. A stack pointer of 0xFF starts at 0x100 and lists
                    // nothing. The upper bound keeps i + 1 at most 0x1FF.
                    for (int i = 0x100 | ((cpu.stackPointer + 1) & 0xFF);
                         i > 0x100 && i < 0x1FF; i += 2) {
                        int addr =
                                (cpu.memory[i] & 0xFF)
                                        + ((cpu.memory[i + 1] & 0xFF) << 8);
                        if (addr == 0) {
                            break;
                        }
                        // JSR pushes the address of its own last byte, so subtracting 2 gives the
                        // JSR's address. Example: bytes 0x02 0xC0 give $c000.
                        calls.add((addr - 2) & 0xFFFF);
                    }
                    StringBuffer list = new StringBuffer();
                    list.append("Call-stack:");
                    for (int i = 0; i < calls.size(); i++) {
                        list.append(' ');
                        list.append('$');
                        list.append(Integer.toHexString(calls.get(i)));
                    }
                    logger.log(list.toString(), 4);
                }
                exp.printStackTrace();
                changed = true;
                // The exception is passed to observers, and the outer loop continues while running
                // is true.
                notifyObservers(exp);
            }
        }
    }

    /**
     * Loads a single file program into memory.
     *
     * @param programName the filename of the program on the disk to load
     */
    public final void loadProgram(String programName) throws DiskException {
        // deviceNumber indexes drives directly, so it must be 0 to 3.
        FloppyDrive drive = drives[deviceNumber];
        byte[] data = drive.readFile(programName, "PRG");

        // The first two bytes hold the load address
        int address = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
        // Bytes go straight into ram without write(); past $FFFF they wrap to $0000.
        for (int i = 2; i < data.length; i++) {
            cpu.memory[address & 0xFFFF] = data[i];
            address++;
        }

        // address is now one past the last loaded byte; 174/175 get it before clamping.
        cpu.write(174, (byte) (address & 0xFF));
        cpu.write(175, (byte) (address >> 8 & 0xFF));

        // Example: an end of 41216 is clamped to 40704, giving low 0 and high 159.
        if (address > 40704) {
            address = 40704;
        }
        byte low = (byte) (address & 0xFF);
        cpu.write(45, low);
        cpu.write(47, low);
        cpu.write(49, low);
        byte high = (byte) ((address & 0xFF00) >> 8);
        cpu.write(46, high);
        cpu.write(48, high);
        cpu.write(50, high);
    }

    /**
     * Puts a LOAD command for the specified filename into the keyboard buffer.
     *
     * @param filename the file to type
     */
    public final void typeLoadCommand(String filename) {
        // Drive indexes 0 to 3 become device numbers 8 to 11 in the typed command.
        final String command = "Load \"" + filename + "\"," + (deviceNumber + 8) + ",1";
        keyboard.typeText(command);
        keyboard.typeText("\n");
    }

    /**
     * Sets that id of the software joystick to send key events to
     *
     * @param id The ID (0 or 1) to set.
     */
    public final void setJoystickId(int id) {
        // Any other id is reported and the current one is kept.
        if ((id < 0) || (id > 1)) {
            ErrorHandler.report("Cannot activate joystick ID " + id
                    + "!");
            return;
        }

        joystickId = id;
    }

    /**
     * Set a new VIC chip
     */
    public final void setVic(Vic vic) {

        // Checking that the C64 is not running
        if (!(!running || paused)) {
            // A new VIC is accepted only while the machine is stopped or paused.
            ErrorHandler.report(
                    "C64 must be paused while setting a new VIC!");

            return;
        }

        // The old VIC is detached from both observer lists so it stops receiving events.
        if (this.vic != null) {
            this.vic.observers.remove(this);
            ciaChips[1].observers.remove(this.vic);
        }

        this.vic = vic;
        vic.addObserver(this);
        ((C64Memory) cpu).vic = vic;

        ciaChips[1].addObserver(vic);

    }

    public final Cia[] ciaChips;


    public final void stop() {

        // Drives are halted on every call, even if the machine was not running.
        for (byte i = 0; i < driveCount; i++) {
            drives[i].halt();
        }

        // STOPPED is sent only once, on the running-to-stopped transition.
        if (running) {
            logger.log(name
                            + " stopping",
                    1);
            halt();
            running = false;

            changed = true;
            notifyObservers(RunState.STOPPED);
        }

        // Drives sleep and lose their images on every call.
        for (byte i = 0; i < driveCount; i++) {
            drives[i].sleep();
            drives[i].detachImage();
        }
    }
}
