/*
 * Emulates a CIA chip's register file, two interval timers and a BCD time-of-day clock with alarm,
 * all advanced lazily from CPU cycle counts. Every register access first calls advance with the
 * current cycle. That fires any due timer underflow or TOD tick and stores in nextEventClock the
 * next cycle at which advance must run again. Sources latch bits into interruptFlags, and those
 * enabled in interruptMask hold the CPU interrupt line until the flag register is read. State is
 * saved and restored field by field, with a trailing hash for checking.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Emulates a complex interface adapter (CIA) with two timers and a time of day clock.
 */
public abstract class Cia extends Component implements Persistable, Clockable {

	public final transient C64Machine machine;

	public final transient Cpu cpu;

	/**
	 * getClass() runs in the field initializer, so each timer is named after the runtime subclass.
	 */
	public final Timer timerA = new Timer(this, getClass().getName() + " (Timer A)");

	public final Timer timerB = new Timer(this, getClass().getName() + " (Timer B)");

	/**
	 * Mirrors register 0xf; bit 7 routes TOD writes to the alarm, and bits 5 and 6 equal to 0x40
	 * chain timer B to timer A.
	 */
	public int timerBControl = 0;

	/**
	 * Enable bits per interrupt source, changed only through writes to register 0xd.
	 */
	public int interruptMask = 0;

	/**
	 * The alarm uses the same BCD layout as the TOD fields and is set by writes to registers 8 to
	 * 0xb while bit 7 of timerBControl is on.
	 */
	public int alarmTenths = 0;

	public int alarmSeconds = 0;

	public int alarmMinutes = 0;

	public int alarmHours = 0;
	/**
	 * Current time of day in BCD; bit 7 of todHours is the AM/PM flag.
	 */
	public int todTenths = 0;
	public int todSeconds = 0;
	public int todMinutes = 0;
	public int todHours = 0;
	/**
	 * Cycle at which the next tenth-of-second tick is due; starting at 0 makes the first advance
	 * tick at once.
	 */
	public long nextTodTick = 0L;
	/**
	 * Earliest cycle at which advance must run again; recomputed at the end of every advance.
	 */
	public long nextEventClock = 0L;

	/**
	 * Register values.
	 */
	public final int[] registers = new int[0x10];
	/**
	 * Latched sources: 0x01 timer A, 0x02 timer B, 0x04 alarm, 0x08 serial data; bit 7 is set once
	 * an enabled source fires.
	 */
	public int interruptFlags;
	/**
	 * What kind of chip is being emulated.
	 */
	public int chipType;

	/**
	 * The CPU is read from the machine once here, so the machine must already hold its CPU.
	 */
	public Cia(C64Machine machine, int type) {
		this.machine = machine;
		cpu = machine.cpu;

		chipType = type;
	}

	/**
	 * Reads fields in exactly the order writeState writes them. A change to one method must be
	 * matched in the other.
	 */
	@Override
	public void readState(DataInputStream in) throws IOException {
		alarmHours = in.readInt();
		alarmMinutes = in.readInt();
		alarmSeconds = in.readInt();
		alarmTenths = in.readInt();

		timerBControl = in.readInt();
		interruptFlags = in.readInt();
		interruptMask = in.readInt();
		nextTodTick = in.readLong();
		nextEventClock = in.readLong();

		chipType = in.readInt();
		todHours = in.readInt();
		todMinutes = in.readInt();
		todSeconds = in.readInt();
		todTenths = in.readInt();

		StreamUtil.readInts(in, registers);

		timerA.readState(in);
		timerB.readState(in);

		// The trailing hash is always read, and compared only at debug level 3 or above. A
		// mismatch is printed, not thrown.
		if (in.readInt() != computeStateHash() && C64Machine.debugLevel >= 3) {
			System.out.println(getClass().getSimpleName() + " has a different hashcode after deserialization");
		}
	}

	@Override
	public void writeState(DataOutputStream out) throws IOException {
		out.writeInt(alarmHours);
		out.writeInt(alarmMinutes);
		out.writeInt(alarmSeconds);
		out.writeInt(alarmTenths);

		out.writeInt(timerBControl);
		out.writeInt(interruptFlags);
		out.writeInt(interruptMask);
		out.writeLong(nextTodTick);
		out.writeLong(nextEventClock);

		out.writeInt(chipType);
		out.writeInt(todHours);
		out.writeInt(todMinutes);
		out.writeInt(todSeconds);
		out.writeInt(todTenths);

		StreamUtil.writeInts(out, registers);

		timerA.writeState(out);
		timerB.writeState(out);

		// The hash goes last, matching the final readInt in readState.
		out.writeInt(computeStateHash());
	}

	/**
	 * Covers every serialized field so a save and load round trip can be checked. Equal hashes do
	 * not prove equal state.
	 */
	public final int computeStateHash() {
		// roughly identifies an equivalent state of the chip
		return Arrays.hashCode(new Object[] {interruptFlags, timerBControl, interruptMask, alarmTenths, alarmHours, alarmMinutes, alarmSeconds, todTenths, todHours, todMinutes, todSeconds, nextTodTick, nextEventClock, chipType}) ^ Arrays.hashCode(registers) ^ timerA.stateHash() ^ timerB.stateHash();
	}

	public void releaseInterrupt() {
		cpu.setInterrupt(this, false);
	}

	public int readRegister(int address) {
		// Brings the timers and TOD up to the current cycle first, so reads see underflows and
		// flags that are already due.
		advance(cpu.cycles);

		switch (address) {
			case 0x0:  // port A; input lines read as 1
			case 0x1:  // port B; input lines read as 1
				// With direction 0x3F and data 0x15, the low byte reads 0xD5, since every input
				// bit reads as 1.
				return registers[address] | ~registers[address + 2];
			case 0x4:  // Timer A low byte
				// While running, this is the number of cycles left before the scheduled underflow,
				// clamped at 0. When stopped, it is the stored value.
				return (int) ((timerA.started ? Math.max(0L, timerA.underflowTime - cpu.cycles) : timerA.value) & 0x00ff);
			case 0x5:  // Timer A high byte
				return (int) ((timerA.started ? Math.max(0L, timerA.underflowTime - cpu.cycles) : timerA.value) >> 8);
			case 0x6:  // Timer B low byte
				return (int) ((timerB.started ? Math.max(0L, timerB.underflowTime - cpu.cycles) : timerB.value) & 0x00ff);
			case 0x7:  // Timer B high byte
				return (int) ((timerB.started ? Math.max(0L, timerB.underflowTime - cpu.cycles) : timerB.value) >> 8);
			case 0x8:  // TOD (1/10 seconds)
				// TOD reads return the live counters; nothing is frozen between reading the hours
				// and reading the tenths.
				return todTenths;
			case 0x9:  // TOD (1 second)
				return todSeconds;
			case 0xa:  // TOD (1 minute)
				return todMinutes;
			case 0xb:  // TOD (1 hour)
				return todHours;
			default:
				// Covers the direction masks, the serial data register and both control registers,
				// returned as last stored.
				return registers[address];
			// Reading clears every flag, bit 7 included, and drops the interrupt line, so a second
			// read returns 0.
			case 0xd:  // IDR
				// flag in the IDR indicates the cause of the interrupt
				int flags = interruptFlags;
				interruptFlags = 0;
				// has side-effect of clearing the interrupt as well
				releaseInterrupt();
				return flags;
		}
	}

	/**
	 * The TOD counters, timer latches and other registers keep their values.
	 */
	public void resetState() {
		// put the ICR/CIA in its initial state
		interruptFlags = 0;
		interruptMask = 0;
		timerBControl = 0;
		alarmHours = 0;
		alarmMinutes = 0;
		alarmSeconds = 0;
		alarmTenths = 0;

		timerA.started = false;
		timerB.started = false;
		// Registers 2 and 3 act as the direction masks of ports A and B, where set bits are
		// writable outputs. Port B starts with every line as input.
		registers[0x02] = 0x3F;
		registers[0x03] = 0x00;
	}

	/**
	 * The flag is always latched. Bit 7 and the interrupt line are set only when the source is enabled
	 * in interruptMask, and a flag of 0 changes nothing.
	 */
	public final void triggerInterrupt(int flag) {
		// the low bits are the interrupt sources; bit 7 indicates the global state of the chip (irq or not)
		interruptFlags |= flag;

		if ((interruptMask & flag) != 0) {
			// bit 7 indicates the interrupt request state of the chip
			interruptFlags |= 0x80;

			raiseInterrupt();
		}
	}

	public void raiseInterrupt() {
		cpu.setInterrupt(this, true);
	}

	/**
	 * Handles at most one underflow per timer per call, so it relies on being called by
	 * nextEventClock.
	 */
	public final void advance(long cycle) {
		// look ahead at most 37 cycles
		nextEventClock = cycle + 37;

		// The >= test lets a late call still fire the underflow, though only once.
		if (timerA.started && cycle >= timerA.underflowTime) {
			triggerInterrupt(0x01);
			if (!timerA.oneShot) {
				// next underflow
				timerA.underflowTime += timerA.latch + 1;
			} else {
				// one-shot mode -> stop timer
				timerA.started = false;
				// Bit 0 of register 0xe is the start bit, so a read of the control register shows
				// the timer stopped.
				registers[0x0e] &= 0xfe;
			}
		}

		if (timerB.started && cycle >= timerB.underflowTime) {
			triggerInterrupt(0x02);
			if (!timerB.oneShot) {
				if ((timerBControl & 0x60) == 0x40) {
					// approximates counting timer A underflows
					timerB.underflowTime += (long) timerB.latch * timerA.latch;
				} else {
					timerB.underflowTime += timerB.latch;
				}

				timerB.underflowTime += 1;
			} else {
				// one-shot mode -> stop timer
				timerB.started = false;
				// Clears the start bit in both the register copy and timerBControl.
				timerBControl = registers[0x0f] &= 0xfe;
			}
		}

		if (cycle >= nextTodTick) {
			// schedule the next time of day tick
			nextTodTick += 1000000 / 10;

			// advance the tenths counter
			int tenths = (todTenths & 0x0f) + 1;
			todTenths = tenths;
			if (tenths > 9) {
				// tenths wrap at 10; advance the second counter
				tenths %= 10;
				todTenths = tenths;

				int secondTmp = todSeconds & 0x7f;
				int seconds = secondTmp + 1;
				todSeconds = seconds;
				// For example, seconds 0x09 becomes 0x0A, so 7 is added to 0x09 instead, giving
				// 0x10.
				if ((seconds & 0x0f) > 9) {
					// lowest digit wraps at 10; set next digit
					seconds = secondTmp + 7;
					todSeconds = seconds;
				}
				// For example, 0x59 becomes 0x5A, which is corrected to 0x60 and wraps to 0 while
				// the minutes advance.
				if (seconds >= 0x60) {
					// second highest digit wraps at 6; advance the minute counter
					todSeconds = seconds % 0x60;

					int minuteTmp = todMinutes & 0x7f;
					int minutes = minuteTmp + 1;
					todMinutes = minutes;
					if ((minutes & 0x0f) > 9) {
						// lowest digit wraps at 10; set next digit
						minutes = minuteTmp + 7;
						todMinutes = minutes;
					}
					if (minutes >= 0x60) {
						// second highest digit wraps at 6; advance the hour counter
						todMinutes = minutes % 0x60;

						// The 0x9f mask keeps the AM/PM bit and the two hour digits.
						int hourTmp = todHours & 0x9f;
						todHours = hourTmp + 1;
						if ((todHours & 0x0f) > 9) {
							// lowest digit wraps at 10; set next digit
							hourTmp += 7;
							todHours = hourTmp;
						}
						// For example, 0x11 becomes 0x12 and then 0x80, which flips the flag and
						// clears the digits; 0x91 becomes 0x92 and then 0.
						if ((todHours & 0x7f) >= 18) {
							// toggle AM/PM and wrap the hour
							todHours = (todHours ^ 0x80) & 0x80;
						}
					}
				}
			}

			// is alarm time reached?
			if (alarmTenths == tenths && alarmSeconds == todSeconds && alarmMinutes == todMinutes && alarmHours == todHours) {
				// The alarm is checked only when a tick occurs, and all four fields must match
				// exactly.
				triggerInterrupt(0x04);
			}
		}

		if (timerA.started) {
			nextEventClock = Math.min(timerA.underflowTime, nextEventClock);
		}
		if (timerB.started) {
			nextEventClock = Math.min(timerB.underflowTime, nextEventClock);
		}
		// Ends as the earliest of cycle + 37, either running timer's underflow and the next TOD
		// tick.
		nextEventClock = Math.min(nextTodTick, nextEventClock);
	}

	public void writeRegister(int address, int value) {
		// advance runs before the write, so any underflow already due is handled with the old
		// latch and control values.
		advance(cpu.cycles);

		switch (address) {
			default:
				registers[address] = value;
				break;
			case 0x0:  // port A
			case 0x1:  // port B
				// read only ports are masked out
				registers[address] = (registers[address] & ~registers[address + 2]) | (value & registers[address + 2]);
				break;
			case 0x4:  // Timer A low byte
				// The value is expected in 0..255, since it is not masked. Only the latch changes
				// here.
				timerA.latch = (timerA.latch & 0xff00) | value;
				break;
			case 0x5:  // Timer A high byte
				timerA.latch = (timerA.latch & 0x00ff) | (value << 8);
				break;

			case 0x6:  // Timer B low byte
				timerB.latch = (timerB.latch & 0xff00) | value;
				break;
			case 0x7:  // Timer B high byte
				timerB.latch = (timerB.latch & 0x00ff) | (value << 8);
				break;

			case 0x8:  // TOD (1/10 seconds)
				// if the highest bit of the timer B control is set; it's the alarm time
				if ((timerBControl & 0x80) != 0) {
					alarmTenths = value;
				} else {
					todTenths = value;
				}
				break;

			case 0x9:  // TOD (1 second)
				if ((timerBControl & 0x80) != 0) {
					alarmSeconds = value;
				} else {
					todSeconds = value;
				}
				break;
			case 0xa:  // TOD (1 minute)
				if ((timerBControl & 0x80) != 0) {
					alarmMinutes = value;
				} else {
					todMinutes = value;
				}
				break;
			case 0xb:  // TOD (1 hour)
				if ((timerBControl & 0x80) != 0) {
					alarmHours = value;
				} else {
					todHours = value;
				}
				break;

			case 0xc:  // SDR
				// Every write latches the serial-data flag, which raises the interrupt when that
				// source is enabled.
				triggerInterrupt(0x08);
				registers[address] = value;
				break;

			case 0xd:  // Interrupt Mask Register
				// For example, writing 0x81 enables timer A's source, while writing 0x01 disables
				// it.
				if ((value & 0x80) != 0) {
					// bit #7 of the written value indicates whether we should set or clear the mask bits
					// only the lower seven bits are used
					interruptMask |= (value & 0x7f);
				} else {
					// Clearing a mask bit never drops the interrupt line in this class; only a
					// read of register 0xd does.
					interruptMask &= ~value;
				}

				// set bit #7 if an enabled interrupt has already fired
				triggerInterrupt(interruptMask & interruptFlags);
				break;

			case 0xe:  // Timer A Control Register
				// setControl receives the raw value, and register 0xe keeps the copy whose start
				// bit advance clears.
				timerA.setControl(value);

				registers[address] = value;
				break;
			case 0xf:  // Timer B Control Register
				// The copy also selects alarm or clock for TOD writes and chained counting in
				// advance.
				timerBControl = value;

				timerB.setControl(value);

				registers[address] = value;
				break;
		}
	}
}
