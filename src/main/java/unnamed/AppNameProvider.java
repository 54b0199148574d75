/*
 * Supplies one string, the application class name, to its callers.
 */
package unnamed;

/**
 * Gives the name of the application class, which also names the app's preferences file.
 */
public interface AppNameProvider {
    String getApplicationClassName();
}
