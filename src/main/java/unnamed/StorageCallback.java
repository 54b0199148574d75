package unnamed;

/**
 * Work that needs write access to the external storage (see ActivityExt.requestStoragePermission);
 * it runs on a thread of its own.
 */
public interface StorageCallback extends Runnable {
}
