/*
 * Pairs a message with an integer code by handing both to ErrorCodeBase.
 */
package unnamed;

public final class CodedException extends ErrorCodeBase {
    public CodedException(String message, int code) {
        super(message, code);
    }
}
