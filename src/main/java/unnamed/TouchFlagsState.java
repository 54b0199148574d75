package unnamed;

/**
 * VIA1 of the 1541 at $1800: its port B is the drive's side of the serial bus (DATA, CLK and ATN
 * in, DATA and CLK out, ATN acknowledge) and reads the device number jumpers.
 */
public final class TouchFlagsState extends Via
	implements EventHandler
{

	public final IecBus iecBus;

	public TouchFlagsState(FloppyDrive drive, IecBus iecBus)
	{
		super(drive);
		this.iecBus = iecBus;
	}

	@Override
	public final void onEvent(Object source, Object event)
	{
		if (source == iecBus)
		{
			if (SignalEvent.ATN == event)
			{
				registers[13] = 2 | registers[13];
				registers[0] = 2 | registers[0];
				updateInterrupt();
			} else
			if (SignalEvent.CONTROLLER_FLAG_MODIFIED != event)
			{
				return;
			}
			updateAtnAcknowledge();
		}
	}

	@Override
	public final int readRegister(int register)
	{
		if (register != 0)
		{
			if (register != 15)
			{
				return super.readRegister(register);
			} else
			{
				return 255;
			}
		} else
		{
			int value = super.readRegister(register);
			return value & 0x1a | drive.driveId << 5 | (iecBus.isSet(1) ? 128 : 0) | (iecBus.isSet(2) ? 4 : 0) | (iecBus.isSet(3) ? 1 : 0);
		}
	}

	public final void updateAtnAcknowledge()
	{
		iecBus.writeBit(drive, 3, iecBus.readBit(drive, 3) | iecBus.readBit(iecBus.machine, 1) ^ (0x10 & super.readRegister(0)) != 0);
	}

	@Override
	public final void writeRegister(int register, int value)
	{
		super.writeRegister(register, value);
		if (register == 0 || register == 2)
		{
			boolean clock = (8 & super.readRegister(0)) != 0;
			boolean data = (super.readRegister(0) & 2) != 0;
			iecBus.writeBit(drive, 2, clock);
			iecBus.writeBit(drive, 3, data);
			updateAtnAcknowledge();
		}
	}
}
