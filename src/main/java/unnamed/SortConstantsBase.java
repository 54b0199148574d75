/*
 * Abstract BaseSettings subclass that adds only DEFAULT_ORDER, equal to zero.
 */
package unnamed;

public abstract class SortConstantsBase extends BaseSettings {

    public static final int DEFAULT_ORDER = 0;

}
