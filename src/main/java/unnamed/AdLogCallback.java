/*
 * Receives log events tied to an AdTask: start, success, error with a throwable, or a plain
 * message.
 */
package unnamed;

public interface AdLogCallback {
    void onError(AdTask task, String message, Throwable throwable);

    void onMessage(String message);

    void onStarted(String message, AdTask task);

    void onSuccess(String message, AdTask task);
}
