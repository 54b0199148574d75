/*
 * Callback receiving a ResultData paired with a ResultSource.
 */
package unnamed;

public interface ResultCallback {
    void onResult(ResultSource source, ResultData data);
}
