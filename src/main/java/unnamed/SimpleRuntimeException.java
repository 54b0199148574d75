/*
 * Unchecked exception that carries only a message.
 */
package unnamed;

public final class SimpleRuntimeException extends RuntimeException {

  public SimpleRuntimeException(String message) {
    super(message);
  }
}
