/*
 * Tests two values against two bounds under a mask of four 3-bit groups. A zero group skips its
 * comparison, and every enabled comparison must match.
 */
package unnamed;

public final class RangeComparator
{
    public int mask;
    public int firstBound;
    public int secondBound;
    public int firstValue;
    public int secondValue;

    // Each 3-bit group of the mask selects greater (1), equal (2) or less (4) for one value/bound pair
    public final boolean matches() {
        if ((this.mask & 0x7) != 0x0 && (((this.firstValue > this.firstBound) ? 1 : ((this.firstValue == this.firstBound) ? 2 : 4)) & this.mask) == 0x0) {
            return false;
        }
        if ((this.mask & 0x70) != 0x0 && (((this.firstValue > this.secondBound) ? 1 : ((this.firstValue == this.secondBound) ? 2 : 4)) << 4 & this.mask) == 0x0) {
            return false;
        }
        if ((this.mask & 0x700) != 0x0 && (((this.secondValue > this.firstBound) ? 1 : ((this.secondValue == this.firstBound) ? 2 : 4)) << 8 & this.mask) == 0x0) {
            return false;
        }
        // Example: mask 0x1000, secondValue 5, secondBound 3 gives 1<<12 = 0x1000, so true;
        // secondValue 3 gives 0x2000, so false.
        return (this.mask & 0x7000) == 0x0 || (this.mask & ((this.secondValue > this.secondBound) ? 1 : ((this.secondValue == this.secondBound) ? 2 : 4)) << 12) != 0x0;
    }
}
