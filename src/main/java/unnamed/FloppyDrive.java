/*
 * Emulates a drive on a serial bus: a drive CPU with extra opcodes patched into its ROM, two VIA
 * objects, and a table of disk image handlers keyed by file extension. insertImage picks a handler
 * by extension, mounts the bytes, joins the bus with a new BusSlot and observes it; detachImage
 * undoes those steps. Bus events go to the current emulation handler, which setEmulationLevel
 * swaps. Idleness comes from lastAccessCycle against the machine CPU's cycle count, and writeState
 * refuses to save unless the drive is idle.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * Emulated C1541 floppy drive.
 */
public final class FloppyDrive extends Computer implements EventHandler, Clockable {

  /**
   * Holds the same four extensions the constructor registers in imageTypes.
   */
  public static final LinkedHashSet SUPPORTED_EXTENSIONS = new LinkedHashSet(Arrays.asList("d64", "t64", "prg", "p00"));

  public transient DiskImage currentImage;
  /**
   * lastAccessCycle starts at Integer.MIN_VALUE so isIdle is true before any access: at machine
   * cycle 0 the gap is 2,147,483,648, above the 1,000,000 limit.
   */
  public long lastAccessCycle = Integer.MIN_VALUE, wakeCycle = Long.MAX_VALUE;

  /**
   * Maps a lowercase extension to its DiskImage handler; insertImage looks it up here.
   */
  public final transient Hashtable imageTypes;

  /**
   * Starts at -1 so the constructor's setEmulationLevel(50) is not skipped by its equality check.
   */
  public int emulationLevel = -1;
  public final transient int driveId;
  public final Via[] vias;
  public final transient IecBus iecBus;


  public transient boolean compatibleMode = false, extendedMode = false, timingEnabled = true;
  public transient IecBusDevice emulation = null;

  /**
   * The drive name adds 8 to id, so id 1 gives "C1541 #9". An id outside 0-3 is reported, but
   * construction still continues.
   */
  public FloppyDrive(int id, ResourceContext context, IecBus iecBus) {
    super("C1541 #" + (8 + id), context);
    imageTypes = new Hashtable();

    if (id < 0 || id > 3) ErrorHandler.report("C1541 drive ID must be 0-3!");

    driveId = id;
    this.iecBus = iecBus;
    // Registers seven extra opcodes on the drive CPU; the patched ROM bytes below hold these same
    // opcode values.
    cpu.addOpcode(new Opcode(0x02, -1, 0, 0, "XI0", false));
    cpu.addOpcode(new Opcode(0x12, -1, 0, 0, "XI1", false));
    cpu.addOpcode(new Opcode(0x22, -1, 0, 0, "XI2", false));
    cpu.addOpcode(new Opcode(0x32, -1, 1, 0, "XI3", false));
    cpu.addOpcode(new Opcode(0x42, -1, 1, 0, "XI4", false));
    cpu.addOpcode(new Opcode(0x52, -1, 1, 0, "XI5", false));
    cpu.addOpcode(new Opcode(0x62, -1, 1, 0, "XI6", false));

    // patch the drive ROM to use the extra opcodes
    cpu.memory[0x3AB0] = 0x02;
    cpu.memory[0x32C9] = 0x12;
    cpu.memory[0x33FF] = 0x22;
    cpu.memory[0x1FB4] = 0x32;
    cpu.memory[0x3D8C] = 0x42;
    cpu.memory[0x3DA3] = 0x52;
    cpu.memory[0x44B1] = 0x62;
    cpu.memory[0x44DC] = 0x62;
    vias = new Via[2];
    // vias[0] takes the bus; vias[1] is the drive controller, set to an empty, unmounted state and
    // registered as an observer of the drive.
    vias[0] = new TouchFlagsState(this, iecBus);
    DriveController controller = new DriveController(this);
    controller.diskMounted = false;
    controller.halfTrack = 2;
    controller.track = 1;
    controller.sector = 0;
    controller.trackData = null;
    controller.dataIndex = -1;
    controller.bitBuffer = 0L;
    controller.bitCount = 0;
    controller.dirty = false;
    controller.lastUpdate = 0L;
    controller.dataReady = false;
    controller.writing = false;
    addObserver(controller);
    vias[1] = controller;

    imageTypes.put("d64", new D64Disk());
    T64Reader t64Reader = new T64Reader();
    t64Reader.offset = 0;
    imageTypes.put("t64", new ImageAdapter(t64Reader));
    imageTypes.put("prg", new ImageAdapter(new P00FileReader((byte) 1)));
    imageTypes.put("p00", new ImageAdapter(new P00FileReader((byte) 0)));
    Enumeration images = imageTypes.elements();
    while (images.hasMoreElements()) ((DiskImage) images.nextElement()).attach(this);

    addObserver(this);
    setEmulationLevel(50);
  }

  @Override
  public final void readState(DataInputStream in) throws IOException {
    // Reads in the same order writeState writes: VIAs, level, access cycle, wake cycle, hash. A
    // changed level resets the drive CPU cycle count.
    StreamUtil.readAll(in, vias);
    setEmulationLevel(in.readInt());
    lastAccessCycle = in.readLong();
    wakeCycle = in.readLong();
    // A hash mismatch is only printed at debug level 3 or above; loading continues either way.
    if (in.readInt() != stateHash() && C64Machine.debugLevel >= 3) {
      System.out.println(FloppyDrive.class.getSimpleName() + " has a different hashcode after deserialization");
    }
  }

  @Override
  public final void writeState(DataOutputStream out) throws IOException {
    // Throws unless more than 1,000,000 machine cycles have passed since the last access.
    if (!isIdle()) throw new SerializationException("Cannot serialize a running floppy drive!");
    StreamUtil.writeAll(out, vias);
    out.writeInt(emulationLevel);
    out.writeLong(lastAccessCycle);
    out.writeLong(wakeCycle);
    out.writeInt(stateHash());
  }

  @Override
  public final void onEvent(Object source, Object event) {
    if (source instanceof DiskImage) {
      changed = true;
      notifyObservers(event);
    } else if (source.equals(iecBus)) {
      emulation.processEvent(source, event);
    } else if (event == DriveEvent.DISK_MOUNTED || event == DriveEvent.WRITING || event == DriveEvent.READING) {
      updateCycle();
    }
  }

  @Override
  public final void finalize() {
    detachImage();
  }

  @Override
  public final Cpu createCpu() {
    return new FloppyBusMemory(this);
  }

  public final void insertImage(InputStream in, String filename) throws IOException {
    int at = filename.indexOf('@');
    // Only the part before the last '@' names the file, so "disk.d64@3" yields extension "d64"; an
    // '@' at index 0 is kept in the name.
    String ext = at > 0 ? filename.substring(0, filename.lastIndexOf('@')) : filename;
    ext = ext.toLowerCase();
    if (ext.indexOf('.') < 0) {
      ErrorHandler.report("Could not determine the file type for the image " + filename + "!");
      return;
    }
    ext = ext.substring(ext.lastIndexOf('.') + 1);

    // The old image is detached before the lookup, so an unsupported extension still leaves the
    // drive empty.
    detachImage();
    DiskImage image = (DiskImage) imageTypes.get(ext);
    if (image == null) {
      ErrorHandler.report("Image type '" + ext + "' not supported!");
      return;
    }

    // Preallocates 175000 bytes, falling back to a default-sized buffer if that allocation fails.
    int size = 175000;
    ByteArrayOutputStream buffer;
    try {
      buffer = new ByteArrayOutputStream(size);
    } catch (OutOfMemoryError e) {
      buffer = new ByteArrayOutputStream();
    }
    int b;
    while ((b = in.read()) >= 0) buffer.write((byte) b);
    // The image enters the drive only once it is mounted, so an unreadable one leaves it empty.
    image.mountImage(buffer.toByteArray());
    currentImage = image;
    currentImage.attach(this);
    // Joins the bus with a fresh slot and observes it; detachImage removes both.
    BusSlot slot = new BusSlot();
    iecBus.slotsByDevice.put(this, slot);
    iecBus.slots.add(slot);
    iecBus.addObserver(this);
    changed = true;
    notifyObservers(DriveEvent.DISK_MOUNTED);
    if (logger != null) logger.log("Attached disk image '" + currentImage.diskName.trim() + "' to drive #" + (8 + driveId), 1);
  }

  /**
   * Combines settings with the XOR of every VIA hash. readState compares it against the
   * stored value.
   */
  public final int stateHash() {
    int hash = Arrays.hashCode(new Object[]{driveId, emulationLevel, compatibleMode, extendedMode, timingEnabled});
    for (Via via : vias) hash ^= via.stateHash();
    return hash;
  }

  public final void detachImage() {
    if (currentImage != null) {
      // A modified image is sent to observers before its listener and name are cleared.
      if (currentImage.dirty) {
        changed = true;
        notifyObservers(currentImage);
      }
      currentImage.listener = null;
      currentImage.diskName = "";
      currentImage = null;
      BusSlot slot = (BusSlot) iecBus.slotsByDevice.remove(this);
      if (slot != null) iecBus.slots.remove(slot);
      iecBus.observers.remove(this);
      if (logger != null) logger.log("Detached disk image from drive #" + (8 + driveId), 1);
    }
  }

  public final ArrayList listImageFiles() {
    ArrayList fileNames = new ArrayList();
    if (currentImage != null) {
      for (Enumeration files = currentImage.listFiles(); files.hasMoreElements(); ) {
        DiskDirectoryEntry entry = (DiskDirectoryEntry) files.nextElement();
        fileNames.add(entry.name.trim());
      }
    }
    return fileNames;
  }

  public final boolean isIdle() {
    // For example, a machine at 2,500,000 cycles with its last access at 1,400,000 gives a gap of
    // 1,100,000, so the drive is idle.
    return (iecBus.machine.cpu.cycles - lastAccessCycle) > 1000000L;
  }

  public final void updateCycle() {
    lastAccessCycle = iecBus.machine.cpu.cycles;
  }

  public final byte[] readFile(String name, String type) throws DiskException {
    // Observers are told READING before the image is read.
    changed = true;
    notifyObservers(DriveEvent.READING);
    if (logger != null) logger.log("Reading file '" + name + "'", 1);
    return currentImage.readFile(name, type);
  }

  public final void setEmulationLevel(int level) {
    // The same level returns early, keeping the emulation handler and cycle count. Levels of 100
    // and above are compatible, 50 to 99 are balanced, and anything below 50 is fast, which turns
    // off timing and uses IecBusHandler.
    if (level == emulationLevel) return;

    String desc;
    if (level >= 100) {
      timingEnabled = true;
      compatibleMode = true;
      extendedMode = true;
      emulation = new StandardEmulationHandler(this, this);
      desc = "'compatible'";
    } else if (level >= 50) {
      timingEnabled = true;
      compatibleMode = false;
      extendedMode = false;
      emulation = new StandardEmulationHandler(this, this);
      desc = "'balanced'";
    } else {
      timingEnabled = false;
      compatibleMode = false;
      extendedMode = false;
      emulation = new IecBusHandler(this, this);
      desc = "'fast'";
    }
    if (logger != null) logger.log("Setting drive #" + (8 + driveId) + " emulation " + desc + " mode", 1);

    // The new handler's channels are set up and the drive CPU cycle count restarts at 0.
    emulation.initChannels();
    cpu.cycles = 0L;
    emulationLevel = level;
  }

  @Override
  public final void run() {
    super.run();
    awake = true;
    stopped = false;
    emulation.tick(Long.MAX_VALUE);
    logger.log(name + " ready", 1);
  }

  public final void sleep() {
    // Only an awake drive goes to sleep; wakeCycle returns to Long.MAX_VALUE only when the drive
    // is also idle.
    if (!awake) return;
    awake = false;
    if (isIdle()) {
      wakeCycle = Long.MAX_VALUE;
      logger.log(name + " now sleeping", 1);
    }
  }

  /**
   * Aligns the drive cycle counter with the machine, records an access, and resets both
   * VIAs. The log check runs before updateCycle, while isIdle still reflects the sleep.
   */
  public final void wakeUp() {
    Computer machine = iecBus.machine;
    if (isIdle()) logger.log(name + " waking up", 1);
    Cpu machineCpu = machine.cpu;
    cpu.cycles = machineCpu.cycles;
    wakeCycle = machineCpu.cycles;
    updateCycle();
    C64Machine c64 = iecBus.machine;
    wakeCycle = c64.cpu.cycles;
    vias[0].reset(c64);
    vias[1].reset(c64);
  }
}
