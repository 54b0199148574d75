/*
 * Checked exception for storage failures, with or without a wrapped cause.
 */
package unnamed;

public final class StorageException extends Exception {
   public StorageException() {
   }

   public StorageException(Throwable cause) {
      super(cause);
   }
}
