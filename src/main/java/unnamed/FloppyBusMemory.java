/*
 * Emulates a drive processor's memory map on top of Cpu. read and write route each address to 2 KB
 * of RAM, to the registers of the drive's two VIAs, or to the ROM loaded at construction, and
 * writes to ROM are dropped. executeCommand intercepts a set of command ids, does the drive work
 * directly in Java against the disk image, then moves programCounter; all other ids go to Cpu.
 * prepareCommand folds the controller's data-ready state into the overflow flag before each
 * command, and writeState and readState save and restore the interrupt-source lists in a fixed
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FloppyBusMemory extends Cpu
{
	public final FloppyDrive drive;

	public FloppyBusMemory(FloppyDrive drive)
	{
		super(drive, 0x4800);
		ramSize = 0x800;
		this.drive = drive;
		logger = drive.logger;
		loadRom("/roms/floppy.c64", 0x0800, 0x4000);
		programCounter = resetVector();
	}

	@Override
	public final void reset()
	{
		super.reset();

		// Only the 0x800 RAM bytes are cleared; indices from 0x0800 up hold the ROM and survive a
		// reset.
		for (int i = 0; i < 0x800; ++i)
		{
			memory[i] = 0;
		}

		programCounter = resetVector();
	}

	@Override
	public final byte read(int addr)
	{
		switch (addr & 0xF000)
		{
		case 0x0000:
		{
			// RAM is 2 KB mirrored across 0x0000–0x0FFF, so for example 0x0812 reads index 0x0012.
			return memory[addr & 0x07FF];
		}

		case 0x1000:
		{
			// Only the 0x18xx and 0x1Cxx pages are decoded, to the first and second VIA. The low
			// nibble picks the register, so 0x1C04 is register 4 of vias[1]. Other 0x1xxx pages,
			// such as 0x1900, read as 0.
			switch (addr & 0xFF00)
			{
			case 0x1800:
			{
				return (byte)drive.vias[0].readRegister(addr & 0x000F);
			}

			case 0x1C00:
			{
				return (byte)drive.vias[1].readRegister(addr & 0x000F);
			}

			default:
			{
				return 0;
			}
			}
		}

		case 0xC000:
		case 0xD000:
		case 0xE000:
		case 0xF000:
		{
			// Subtracting 0xB800 maps 0xC000–0xFFFF onto indices 0x0800–0x47FF, matching the
			// 0x0800 and 0x4000 passed to loadRom; addresses in 0x2000–0xBFFF read as 0.
			return memory[addr - 0xB800];
		}

		default:
		{
			return 0;
		}
		}
	}

	@Override
	public final void write(int addr, byte value)
	{
		switch (addr & 0xF000)
		{
		case 0x0000:
		{
			memory[addr & 0x07FF] = value;
			return;
		}

		case 0x1000:
		{
			switch (addr & 0xFF00)
			{
			case 0x1800:
			{
				// The VIA receives the value as an unsigned int, so a byte of -1 arrives as 255.
				drive.vias[0].writeRegister(addr & 0x000F, value & 0xFF);
				return;
			}

			case 0x1C00:
			{
				drive.vias[1].writeRegister(addr & 0x000F, value & 0xFF);
				return;
			}

			default:
			{
				return;
			}
			}
		}

		// Writes anywhere else, including the ROM range, are ignored, which keeps ROM unchanged.
		default:
		{
			return;
		}
		}
	}

	@Override
	public final void readState(DataInputStream in) throws IOException
	{
		// Reads must follow the order writeState writes: IRQ sources, then NMI sources.
		super.readState(in);
		{
			final int count = in.readInt();
			irqSources.clear();

			for (int i = 0; i < count; ++i)
			{
				irqSources.add(source(in.readUTF()));
			}
		}
		{
			final int count = in.readInt();
			nmiSources.clear();

			for (int i = 0; i < count; ++i)
			{
				nmiSources.add(source(in.readUTF()));
			}
		}
		// A hash that differs from stateHash after loading is reported only when
		// C64Machine.debugLevel is at least 3; loading goes on either way.
		final int storedHash = in.readInt();
		{
			if (storedHash != stateHash() && C64Machine.debugLevel >= 3)
			{
				System.out.println(FloppyBusMemory.class.getSimpleName() + " has a different hashcode after deserialization");
			}
		}
	}

	@Override
	public final void prepareCommand(Opcode command)
	{
		final DriveController controller = (DriveController)drive.vias[1];
		// This only ORs into the overflow flag and never clears it. The flag picks up dataReady,
		// or bit 2 of controller register 0 while the controller is not writing. Clearing
		// dataReady afterwards makes one ready event raise the flag once.
		overflowFlag = overflowFlag | controller.dataReady | ((controller.registers[0] & 0x04) != 0 && !controller.writing);
		controller.dataReady = false;
		super.prepareCommand(command);
	}

	@Override
	public final void writeState(DataOutputStream out) throws IOException
	{
		super.writeState(out);
		{
			out.writeInt(irqSources.size());
			for (Object source : irqSources)
			{
				// Only the class name of each source is kept, so source restores it by matching
				// that name.
				out.writeUTF(source.getClass().getName());
			}
		}
		{
			out.writeInt(nmiSources.size());
			for (Object source : nmiSources)
			{
				out.writeUTF(source.getClass().getName());
			}
		}
		out.writeInt(stateHash());
	}

	/** The drive's VIA of the given class, which was an interrupt source when saved. */
	private Object source(String className)
	{
		for (Via via : drive.vias)
		{
			if (via.getClass().getName().equals(className))
			{
				return via;
			}
		}
		// With no VIA of that class, the name string itself is stored as the source, so the list
		// counts still match what was saved.
		return className;
	}

	@Override
	public final void executeCommand(Opcode command)
	{
		// Intercepted ids replace the interpreted code with Java work on the drive state and then
		// set programCounter directly; every other id goes to Cpu.executeCommand.
		switch (command.id)
		{
		case 0x42:
		{
			// Skips sectors on the controller until isGapEnd reports true.
			while (!((DriveController)drive.vias[1]).isGapEnd())
			{
				((DriveController)drive.vias[1]).advanceSector();
			}

			programCounter = 0xF594;
			return;
		}

		case 0x52:
		{
			final DriveController controller = (DriveController)drive.vias[1];
			// Stores 511 at the controller's current data position; outside write mode the
			// controller also moves to the next sector.
			controller.trackData[controller.dataIndex] = 511;

			if (!controller.writing)
			{
				controller.advanceSector();
			}

			programCounter = 0xF5B1;
			return;
		}

		case 0x12:
		{
			programCounter = 0xEAEA;
			return;
		}

		case 0x62:
		{
			final DriveController controller = (DriveController)drive.vias[1];
			controller.trackData[controller.dataIndex] = 511;

			if (!controller.writing)
			{
				controller.advanceSector();
			}

			// Same as 0x52, but continues 11 bytes further on instead of jumping to a fixed
			// address.
			programCounter += 11;
			return;
		}

		case 0x32:
		{
			prepareCommand(commands[0xA5]);
			String filename = "";

			// The file name is read from up to 16 bytes at 0x200 and stops at the first byte that
			// is zero or negative, so a byte of 0x80 or above also ends the name.
			for (int i = 0x200; i < 0x210; ++i)
			{
				if (memory[i] > 0)
				{
					filename += (char)memory[i];
				}
				else
				{
					break;
				}
			}

			logger.log("Opening file '" + filename + "'", 1);

			return;
		}

		case 0x22:
		{
			prepareCommand(commands[0x58]);
			drive.sleep();
			return;
		}
		case 0x02:
		{
			// With no image loaded, command 0xBA is prepared and no jobs run.
			if (drive.currentImage == null) //No disk image in drive.
			{
				prepareCommand(commands[0xBA]);
			}
			else
			{
				read(0x1C04);

				// Run the jobs queued in the five job slots.
				for (int i = 0; i < 5; ++i)
				{
					// Each of the five slots at addresses 0–4 holds a job code in its high nibble,
					// its track and sector at 0x06+2i and 0x07+2i, and a 256-byte buffer at
					// 0x300+256i. Slot 2, for example, uses track 0x0A, sector 0x0B and buffer
					// 0x500. A code of 0x81 still runs as 0x80.
					int job = read(i) & 0xF0;
					int track = read((i << 1) + 0x06) & 0xFF;
					int sector = read((i << 1) + 0x07) & 0xFF;
					int buffer = 0x300 + (i << 8);

					if (job > 0) {
						//Ensure CPU cycle is up to date with the state.
						drive.updateCycle();
					}

					//Store the current job number.
					write(0x3F, (byte)i);

					// Jobs 0x80 to 0xC0 write 1 back into their slot; codes below 0x80 fall to
					// default and leave the slot as it was.
					switch (job)
					{
					case 0x80:
					{
						drive.currentImage.seek(track, sector);
						// The whole sector from the image is copied into the slot's buffer, and
						// its sector number is then stored at 0x4C.
						byte[] data = drive.currentImage.readSector();
						int j = 0;

						while (j < data.length)
						{
							write(buffer + j, data[j]);
							++j;
						}

						write(0x4C, (byte)sector);
						write(i, (byte)1);

						break;
					}

					case 0x90:
					{
						drive.currentImage.seek(track, sector);
						byte[] data = new byte[256];
						int j = 0;

						// Writing always takes exactly 256 bytes from the slot's buffer.
						while (j < 256) {
							data[j] = read(buffer + j);
							++j;
						}

						drive.currentImage.writeSector(data);
						write(0x4C, (byte)sector);
						write(i, (byte)1);

						break;
					}

					case 0xA0:
					{
						write(i, (byte)1);

						break;
					}

					case 0xB0:
					{
						write(0x22, (byte)track);
						// SECTORS_PER_TRACK is indexed from track 1, so track 1 uses entry 0.
						write(0x43, (byte)DiskImage.SECTORS_PER_TRACK[track - 1]);
						write(0x4D, (byte)sector);
						write(i, (byte)1);

						break;
					}

					case 0xC0:
					{
						write(i, (byte)1);

						break;
					}

					case 0xD0:
					case 0xE0:
					{
						ErrorHandler.report("Executing jobs not yet implemented!");

						break;
					}

					default:
					{
						break;
					}
					}
				}

				// After all five slots are done, execution continues at a fixed address.
				programCounter = 0xFAC6;
			}

			return;
		}

		default:
		{
			super.executeCommand(command);
			return;
		}
		}
	}
}
