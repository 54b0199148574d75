/*
 * Copies the fields of a ConfigSource into a holder with public mutable fields; the no-argument
 * constructor leaves every field at its zero, false or null default.
 */
package unnamed;

public final class ConfigSnapshot {
    public int firstInt;
    public int secondInt;
    public long firstLong;
    public long secondLong;
    public long thirdLong;
    public long fourthLong;
    public ConfigOptions options;
    public boolean firstFlag;
    public ConfigList firstList;
    public ConfigList secondList;
    public int thirdInt;
    public int fourthInt;
    public boolean secondFlag;
    public ConfigEntry[] entries;

    /**
     * Only field values are copied: options, both lists and the entries array are shared
     * references, so changes made through them show in the source too.
     */
    public ConfigSnapshot(ConfigSource configSource) {
        this.firstInt = configSource.firstInt;
        this.secondInt = configSource.secondInt;
        this.firstLong = configSource.firstLong;
        this.secondLong = configSource.secondLong;
        this.thirdLong = configSource.thirdLong;
        this.fourthLong = configSource.fourthLong;
        this.options = configSource.options;
        this.firstFlag = configSource.firstFlag;
        this.entries = configSource.entries;
        this.thirdInt = configSource.thirdInt;
        this.firstList = configSource.firstList;
        this.secondList = configSource.secondList;
        this.secondFlag = configSource.secondFlag;
        this.fourthInt = configSource.fourthInt;
    }

    public ConfigSnapshot() {}
}
