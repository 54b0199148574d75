package unnamed;

public final class TouchFlagsState extends Via
	implements EventHandler
{

	public final IecBus memory;

	public TouchFlagsState(FloppyDrive floppydrive, IecBus memory1)
	{
		super(floppydrive);
		memory = memory1;
	}

	@Override
	public final void onEvent(Object obj, Object obj1)
	{
		if (obj == memory)
		{
			if (SignalEvent.ATN == obj1)
			{
				registers[13] = 2 | registers[13];
				registers[0] = 2 | registers[0];
				updateInterrupt();
			} else
			if (SignalEvent.CONTROLLER_FLAG_MODIFIED != obj1)
			{
				return;
			}
			updateFlags();
		}
	}

	@Override
	public final int readRegister(int i)
	{
		if (i != 0)
		{
			if (i != 15)
			{
				return super.readRegister(i);
			} else
			{
				return 255;
			}
		} else
		{
			int j = super.readRegister(i);
			FloppyDrive floppydrive = machine;
			IecBus memory1 = memory;
			return j & 0x1a | floppydrive.driveId << 5 | (memory1.isSet(1) ? 128 : 0) | (memory1.isSet(2) ? 4 : 0) | (memory1.isSet(3) ? 1 : 0);
		}
	}

	public final void updateFlags()
	{
		IecBus memory1 = memory;
		FloppyDrive floppydrive = machine;
		C64Machine c64machine = memory1.machine;
		memory1.writeBit(floppydrive, 3, memory1.readBit(floppydrive, 3) | memory1.readBit(c64machine, 1) ^ (0x10 & super.readRegister(0)) != 0);
	}

	@Override
	public final void writeRegister(int i, int j)
	{
		super.writeRegister(i, j);
		if (i == 0 || i == 2)
		{
			int k = super.readRegister(0);
			boolean flag;
			boolean flag1;
			if ((8 & k) != 0)
			{
				flag = true;
			} else
			{
				flag = false;
			}
			k = super.readRegister(0);
			if ((k & 2) != 0)
			{
				flag1 = true;
			} else
			{
				flag1 = false;
			}
			memory.writeBit(machine, 2, flag);
			memory.writeBit(machine, 3, flag1);
			updateFlags();
		}
	}
}
