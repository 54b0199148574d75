/*
 * Mutable per-request record: label starts null, both flags false, timestamp zero and result null.
 */
package unnamed;

public final class RequestState {
    public String label;
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public long timestamp = 0;
    public ResultInfo result = null;
}
