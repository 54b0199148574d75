/*
 * Abstract BaseHolder subtype whose only member is the constant NONE, equal to zero.
 */
package unnamed;

public abstract class BaseConstants extends BaseHolder {
    public static final int NONE = 0;
}
